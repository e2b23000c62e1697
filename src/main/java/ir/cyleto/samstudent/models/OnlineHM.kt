/*
 * Holds an online homework submission whose fields carry Gson names; toParams turns it into a
 * JSONObject request body and adds the files array as it is.
 */
package ir.cyleto.samstudent.models

import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONObject

class OnlineHM
{

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("lessonID")
    var lessonId: Int = 0

    @SerializedName("homeworkID")
    var homeworkId: Int = 0

    @SerializedName("descripte")
    var hmDescripte: String = ""

    @SerializedName("files")
    var images = JSONArray()

    fun toParams(): JSONObject {
        val raw = JSONObject()
        raw.put("id", id)
        // The school, class and student ids come from the shared selectedProfile rather than from
        // this object, so that profile must be set before calling.
        raw.put("schoolID",selectedProfile.sc_ID)
        raw.put("classID", selectedProfile.cl_ID)
        raw.put("lessonID", lessonId)
        raw.put("studentID", selectedProfile.ID)
        raw.put("homeworkID", homeworkId)
        raw.put("descripte", hmDescripte)
        raw.put("files", images)
        return raw
    }
}
