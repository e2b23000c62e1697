/*
 * Plain holder for a teacher's identity, working days and picture, filled field by field.
 */
package ir.cyleto.samstudent.models

import android.graphics.Bitmap

class Teacher {
    var Te_ID:String=""
    var Te_Name:String=""
    var Te_LastName:String=""
    var Te_Days:ArrayList<Int> = ArrayList()
    var Te_Pic: Bitmap =Bitmap.createBitmap(100,100, Bitmap.Config.RGB_565);

}
