/*
 * Models a school parsed from a JSON object, with map coordinates and counts. The constructor
 * reads each key with a throwing getter, so any missing key raises JSONException.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject

class School() {
    var ID:Int = 0
    var sc_lat:Double = 0.0
    var sc_lng:Double = 0.0
    var sc_grade:String=""
    var sc_name:String=""
    var sc_officers:ArrayList<Officers> = ArrayList()
    var sc_address:String=""
    var sc_phone:String=""
    var sc_StudentsNum:Int = 0
    var sc_ClassNum:Int = 0
    var sc_IsDescriptive:Boolean=false

    /**
     * sc_officers and sc_ClassNum are not read here and stay empty or 0.
     */
    constructor(jsonobj:JSONObject) : this() {
        ID = jsonobj.getInt("id")
        sc_name = jsonobj.getString("schoolName")
        sc_grade = jsonobj.getString("grade")
        sc_StudentsNum = jsonobj.getInt("stCount")
        sc_address = jsonobj.getString("address")
        sc_phone = jsonobj.getString("phone")
        sc_lat = jsonobj.getDouble("lat")
        sc_lng = jsonobj.getDouble("lng")
        // The flag is true only when isDescriptive is exactly 1; 0, 2 or any other number gives
        // false.
        sc_IsDescriptive = jsonobj.getInt("isDescriptive") == 1
    }
}
