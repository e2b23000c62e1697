package ir.cyleto.samstudent.models

import org.json.JSONObject

class School() {
    var ID:Int = 0
    var Sc_lat:Double = 0.0
    var Sc_lng:Double = 0.0
    var Sc_grade:String=""
    var Sc_name:String=""
    var Sc_officers:ArrayList<Officers> = ArrayList()
    var Sc_address:String=""
    var Sc_phone:String=""
    var Sc_StudentsNum:Int = 0
    var Sc_ClassNum:Int = 0
    var sc_IsDescriptive:Boolean=false

    /**
     * Sc_officers and Sc_ClassNum are not read here and stay empty or 0.
     */
    constructor(jsonobj:JSONObject) : this() {
        ID = jsonobj.getInt("id")
        Sc_name = jsonobj.getString("schoolName")
        Sc_grade = jsonobj.getString("grade")
        Sc_StudentsNum = jsonobj.getInt("stCount")
        Sc_address = jsonobj.getString("address")
        Sc_phone = jsonobj.getString("phone")
        Sc_lat = jsonobj.getDouble("lat")
        Sc_lng = jsonobj.getDouble("lng")
        // The flag arrives as a number. Only 1 means true, and any other value, such as 0 or 2,
        // means false.
        sc_IsDescriptive = jsonobj.getInt("isDescriptive") == 1
    }
}
