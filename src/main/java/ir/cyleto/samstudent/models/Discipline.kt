/*
 * Parses one discipline record from JSON, copying the ids, subject, description, points and flag,
 * and converting the Gregorian date string into a PersianDate.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject
import saman.zamani.persiandate.PersianDate
import kotlin.math.absoluteValue

class Discipline {
    var ID: Int = 0
    var le_ID: Int = 0
    var Te_ID: Int = 0
    /**
     * Keeps whatever PersianDate() yields when the JSON date is too short to parse.
     */
    var dp_Date: PersianDate = PersianDate()
    var dP_Subject: String = ""
    var dp_Descripte: String = ""
    var dp_Points: Int = 0
    var isDiscipline: Boolean = false

    constructor()
    constructor(jsonobj: JSONObject) {
        this.ID = jsonobj.getInt("id")
        this.le_ID = jsonobj.getInt("lessonID")
        this.Te_ID = jsonobj.getInt("teacherID")
        var date = jsonobj.getString("ddate")
        // Expects Gregorian "yyyy-MM-dd", e.g. "2020-03-21" gives 2020, 3, 21. Strings of 8
        // characters or fewer keep the default dp_Date.
        if (date.length > 8) {
            // The string must hold three dash-separated integers, because indexes[0] to [2] are
            // read and parsed with toInt.
            var indexes = date.split("-").toTypedArray()
            dp_Date = PersianDate().initGrgDate(indexes[0].toInt(), indexes[1].toInt(), indexes[2].toInt())
        }
        // The sign is dropped, so a JSON point of -3 and one of 3 both store 3.
        this.dp_Points = jsonobj.getInt("point").absoluteValue
        this.dp_Descripte = jsonobj.getString("descripte")
        this.dP_Subject = jsonobj.getString("subject")
        // Only exactly 1 gives true, and 0, 2 or any other integer gives false.
        this.isDiscipline = jsonobj.getInt("isdiscipline") == 1
    }
}
