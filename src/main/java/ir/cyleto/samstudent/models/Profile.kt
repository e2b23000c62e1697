package ir.cyleto.samstudent.models

import org.json.JSONObject

class Profile() {
    var ID: String = ""
    var Pass: String = ""
    var St_FirstName: String = ""
    var St_LastName: String = ""
    var St_Code: String = ""
    var Sc_ID: Int = 0
    var Sc_Name: String = ""
    var Cl_ID: Int = 0
    var cl_Name: String = ""
    var St_Address: String = ""
    var St_Phone: String = ""
    var St_Healthy: String = ""
    var cl_St_Num: Int = 0
    var rate: Int = 0
    var device:String=""
    /**
     * Every key is read with getString or getInt, so a missing or mistyped key throws
     * JSONException. cl_St_Num, rate and device are never filled here and keep their defaults.
     */
    constructor(jsonobj:JSONObject) : this() {
        ID = jsonobj.getString("userName")
        Pass = jsonobj.getString("passWord")
        St_FirstName = jsonobj.getString("firstName")
        St_LastName = jsonobj.getString("lastName")
        St_Code = jsonobj.getString("studentCode")
        Sc_ID = jsonobj.getInt("schoolID")
        Sc_Name = jsonobj.getString("schoolName")
        Cl_ID = jsonobj.getInt("classroomID")
        cl_Name = jsonobj.getString("clName")
        St_Address = jsonobj.getString("address")
        St_Phone = jsonobj.getString("phone")
        St_Healthy = jsonobj.getString("healthy")
    }

    /**
     * Sends only the login pair plus the three editable contact fields. Its keys "username" and
     * "pass" differ from the "userName" and "passWord" the constructor reads.
     */
    fun toParams():JSONObject {
        val obj = JSONObject()
        obj.put("username", ID)
        obj.put("pass", Pass)
        obj.put("address", St_Address)
        obj.put("phone", St_Phone)
        obj.put("healthy", St_Healthy)
        return obj
    }
}
