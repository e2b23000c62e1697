/*
 * Builds an exam record from JSON by copying the ids, name and description, turning the two
 * Gregorian "yyyy-MM-dd" dates into PersianDate values, and reading the examined flag and scores.
 * The constructor never writes r_Score, r_rate, r_Descripte or ex_Avg, so those keep their
 * defaults, such as r_Score at -1.0.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject
import saman.zamani.persiandate.PersianDate

class Exam {
    var ID: Int = 0
    var le_ID: Int = 0
    var exm_Name: String = ""
    var exm_Descripte: String = ""
    var r_Descripte: String = ""
    var exm_RegisterDate: PersianDate = PersianDate()
    var exm_Date: PersianDate = PersianDate()
    var r_Score: Double = -1.0
    var r_rate: Int = 0
    var exm_Tested: Boolean = false
    var ex_Scores: Double = 0.0
    var ex_Avg: Int = 0

    constructor()
    constructor(jsonobj: JSONObject) {
        this.ID = jsonobj.getInt("id")
        this.le_ID = jsonobj.getInt("lessonID")
        this.exm_Name = jsonobj.getString("examName")
        this.exm_Descripte = jsonobj.getString("descripte")
        var date = jsonobj.getString("regDate")
        // As in Discipline, a string longer than 8 characters is split on '-', so "2021-01-15"
        // gives year 2021, month 1 and day 15, while shorter strings keep the default
        // PersianDate().
        if (date.length > 8) {
            var indexes = date.split("-").toTypedArray()
            exm_RegisterDate = PersianDate().initGrgDate(indexes[0].toInt(), indexes[1].toInt(), indexes[2].toInt())
        }
        // The same local is reused, so the length check below applies to examDate alone.
        date = jsonobj.getString("examDate")
        if (date.length > 8) {
            var indexes = date.split("-").toTypedArray()
            exm_Date = PersianDate().initGrgDate(indexes[0].toInt(), indexes[1].toInt(), indexes[2].toInt())
        }
        // Only the value 1 marks the exam as taken.
        this.exm_Tested = jsonobj.getInt("isexamed") == 1
        this.ex_Scores = jsonobj.getDouble("scores")
    }
}
