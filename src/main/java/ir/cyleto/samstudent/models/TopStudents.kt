/*
 * Parses one top-student entry from JSON; avg uses getInt, so a fractional average such as 17.5
 * becomes 17.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject

class TopStudents() {

    var ID: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var avg: Int = 0

    constructor(jsonobj:JSONObject) : this() {
        ID=jsonobj.getString("studentID")
        firstName=jsonobj.getString("firstName")
        lastName=jsonobj.getString("lastName")
        avg=jsonobj.getInt("avg")
    }
}
