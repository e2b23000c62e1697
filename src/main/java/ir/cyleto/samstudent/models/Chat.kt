/*
 * Holds one chat's identity, person name fields, device and package text, and its message list.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject

class Chat {
    var ID: Int = 0
    var isChannel: Boolean = false
    var username: String = ""
    var personFirstName: String = ""
    var personLastName: String = ""
    var device: String = ""
    var pakage: String = ""
    var messages: ArrayList<Message> = ArrayList()

    constructor()
    /**
     * Fills only the five text fields, leaving ID, isChannel and messages at their defaults, and
     * getString throws JSONException if any key is missing.
     */
    constructor(jsonobj: JSONObject) {
        this.username = jsonobj.getString("username")
        this.personFirstName = jsonobj.getString("firstName")
        this.personLastName = jsonobj.getString("lastName")
        this.device = jsonobj.getString("device")
        this.pakage = jsonobj.getString("pakage")
    }
}
