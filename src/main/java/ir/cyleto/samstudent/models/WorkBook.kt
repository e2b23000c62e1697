/*
 * Plain holder pairing a workbook entry with a lesson name and score.
 */
package ir.cyleto.samstudent.models

class WorkBook {
    var WB_ID:Int = 0
    var WB_Name:String=""
    var Le_Name:String=""
    var Le_Score:Double = 0.0

}
