/*
 * Models a chat message: the JSON constructor reads a received message, and toParams builds the
 * outgoing request body. Both read the shared selectedChat, so it must be set before either is
 * called, and toParams also reads selectedProfile.
 */
package ir.cyleto.samstudent.models

import java.text.SimpleDateFormat
import org.json.JSONObject
import saman.zamani.persiandate.PersianDate

class Message() {
    var ID = 0
    var sendDate: PersianDate = PersianDate()
    var message = ""
    var file = ""
    var statuse = 0
    var fileType = ""
    var isSent = false

    constructor(jsonobj: JSONObject) : this() {
        ID = jsonobj.getInt("id")

        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonobj.getString("sendDate"))
        sendDate = PersianDate(date)

        message = jsonobj.getString("message")
        // For a non-channel chat, statuse is read and file stays empty; for a channel, file is
        // read and statuse stays 0.
        if (!selectedChat.isChannel)
            statuse = jsonobj.getInt("statuse")
        else
            file = jsonobj.getString("file")
        // fileType is optional and stays an empty string when the key is absent.
        try {
            fileType = jsonobj.getString("fileType")
        } catch (e: Exception) {
        }

    }

    fun toParams(): JSONObject {
        val raw = JSONObject()
        // Receiver, title, sender and fileType are sent only for non-channel chats; the title
        // joins the profile's first name, last name and class name.
        if (!selectedChat.isChannel) {
            raw.put("receiver", selectedChat.username)
            raw.put("title", selectedProfile.st_FirstName + " " + selectedProfile.st_LastName + " کلاس " + selectedProfile.cl_Name)
            raw.put("sender", selectedProfile.ID)
            raw.put("fileType", fileType)
        }
        raw.put("message", message)
        raw.put("device", selectedChat.device)
        raw.put("pakage", selectedChat.pakage)
        return raw
    }
}
