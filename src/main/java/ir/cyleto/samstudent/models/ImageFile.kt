/*
 * Holds a file value and its type, settable through the two-argument constructor, and converts
 * both into a JSONObject under the same key names.
 */
package ir.cyleto.samstudent.models

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class ImageFile() {
    constructor(f:String,t:String):this(){
        file = f
        type = t
    }
    @SerializedName("file")
    var file = ""

    @SerializedName("type")
    var type = ""

    fun toParams(): JSONObject {
        val raw = JSONObject()
        raw.put("type", type)
        raw.put("file", file)
        return raw
    }
}
