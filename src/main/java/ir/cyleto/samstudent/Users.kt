/*
 * Holds one user record. The JSON constructor copies four string fields, and getString throws
 * JSONException if any of those keys is missing.
 */
package ir.cyleto.samstudent

import org.json.JSONObject

class Users() {
    var id=""
    var username=""
    var password=""
    var created=""

    constructor(jin: JSONObject):this(){
        id=jin.getString("id")
        username=jin.getString("username")
        password=jin.getString("password")
        created=jin.getString("created")
    }
}
