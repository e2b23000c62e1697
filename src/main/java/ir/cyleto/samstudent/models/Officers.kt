/*
 * Holds an officer's id, names and official value, filled from JSON; the constructor throws
 * JSONException if any of the four keys is missing.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject

class Officers() {
    var ID = ""
    var firstName = ""
    var lastName = ""
    var official = ""

    constructor(jsonobj: JSONObject) : this() {
        ID = jsonobj.getString("id")
        firstName = jsonobj.getString("firstName")
        lastName = jsonobj.getString("lastName")
        official = jsonobj.getString("official")
    }
}
