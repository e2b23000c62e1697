/*
 * Holds one homework item for a lesson, parsed from a server JSON object whose regDate is a
 * dash-separated Gregorian year-month-day string that is converted into PersianDate fields.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject

import saman.zamani.persiandate.PersianDate

class HomeWorks {
    var ID: Int = 0
    var le_ID: Int = 0
    var descripte: String = ""
    var regDate: PersianDate = PersianDate()
    var doHM: Boolean = true
    var r_descripte: String = ""
    var isVisited: Boolean = false
    var visitDate: PersianDate = PersianDate()

    constructor()
    constructor(jsonobj: JSONObject) {
        ID = jsonobj.getInt("id")
        le_ID = jsonobj.getInt("lessonID")
        descripte = jsonobj.getString("descripte")
        val reg_Date = jsonobj.getString("regDate")

        // The length check skips empty or short values and leaves the default date; a longer
        // string must split into three integer parts, or the index access or toInt throws.
        if (reg_Date.length > 8) {
            regDate = PersianDate().initGrgDate(
                    reg_Date.split("-")[0].toInt(),
                    reg_Date.split("-")[1].toInt(),
                    reg_Date.split("-")[2].toInt()
            )
        }

        // visitDate is read from the same regDate key as regDate.
        val reg_DateS = jsonobj.getString("regDate")

        if (reg_DateS.length > 8) {
            visitDate = PersianDate().initGrgDate(
                    reg_DateS.split("-")[0].toInt(),
                    reg_DateS.split("-")[1].toInt(),
                    reg_DateS.split("-")[2].toInt()
            )
        }
        // The server sends isVisited as an integer, and only 1 counts as visited.
        isVisited = jsonobj.getInt("isVisited") == 1
    }

}
