/*
 * Holds a student's account and school details, filled from a JSON object by the secondary
 * constructor and sent back as a smaller JSON object by toParams. cl_St_Num, rate and device are
 * not read from JSON, so they keep their defaults unless set later.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject

class Profile() {
    var ID: String = ""
    var pass: String = ""
    var st_FirstName: String = ""
    var st_LastName: String = ""
    var st_Code: String = ""
    var sc_ID: Int = 0
    var sc_Name: String = ""
    var cl_ID: Int = 0
    var cl_Name: String = ""
    var st_Address: String = ""
    var st_Phone: String = ""
    var st_Healthy: String = ""
    var cl_St_Num: Int = 0
    var rate: Int = 0
    var device:String=""
    constructor(jsonobj:JSONObject) : this() {
        ID = jsonobj.getString("userName")
        pass = jsonobj.getString("passWord")
        st_FirstName = jsonobj.getString("firstName")
        st_LastName = jsonobj.getString("lastName")
        st_Code = jsonobj.getString("studentCode")
        sc_ID = jsonobj.getInt("schoolID")
        sc_Name = jsonobj.getString("schoolName")
        cl_ID = jsonobj.getInt("classroomID")
        cl_Name = jsonobj.getString("clName")
        st_Address = jsonobj.getString("address")
        st_Phone = jsonobj.getString("phone")
        st_Healthy = jsonobj.getString("healthy")
    }

    /**
     * Sends only ID, pass and the three contact fields, under keys unlike the constructor's
     * ("username" and "pass" versus "userName" and "passWord"), so this output cannot be parsed
     * back by the constructor.
     */
    fun toParams():JSONObject {
        val obj = JSONObject()
        obj.put("username", ID)
        obj.put("pass", pass)
        obj.put("address", st_Address)
        obj.put("phone", st_Phone)
        obj.put("healthy", st_Healthy)
        return obj
    }
}
