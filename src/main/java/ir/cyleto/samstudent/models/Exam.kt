package ir.cyleto.samstudent.models

import org.json.JSONObject
import saman.zamani.persiandate.PersianDate

class Exam {
    var ID: Int = 0
    var Le_ID: Int = 0
    var Exm_Name: String = ""
    var Exm_Descripte: String = ""
    var r_Descripte: String = ""
    var Exm_RegisterDate: PersianDate = PersianDate()
    var Exm_Date: PersianDate = PersianDate()
    /**
     * -1.0 is the default. The JSON constructor never sets it.
     */
    var r_Score: Double = -1.0
    var r_rate: Int = 0
    var Exm_Tested: Boolean = false
    var ex_Scores: Double = 0.0
    var ex_Avg: Int = 0

    constructor()
    /**
     * r_Descripte, r_Score, r_rate and ex_Avg are not read here and keep their defaults.
     */
    constructor(jsonobj: JSONObject) {
        this.ID = jsonobj.getInt("id")
        this.Le_ID = jsonobj.getInt("lessonID")
        this.Exm_Name = jsonobj.getString("examName")
        this.Exm_Descripte = jsonobj.getString("descripte")
        // Gregorian "yyyy-MM-dd" longer than 8 characters is converted. Anything shorter keeps the
        // default PersianDate, as with examDate.
        var date = jsonobj.getString("regDate")
        if (date.length > 8) {
            var indexes = date.split("-").toTypedArray()
            Exm_RegisterDate = PersianDate().initGrgDate(indexes[0].toInt(), indexes[1].toInt(), indexes[2].toInt())
        }
        date = jsonobj.getString("examDate")
        if (date.length > 8) {
            var indexes = date.split("-").toTypedArray()
            Exm_Date = PersianDate().initGrgDate(indexes[0].toInt(), indexes[1].toInt(), indexes[2].toInt())
        }
        // Only 1 counts as tested. Any other integer gives false.
        this.Exm_Tested = jsonobj.getInt("isexamed") == 1
        this.ex_Scores = jsonobj.getDouble("scores")
    }
}
