package ir.cyleto.samstudent.models

import org.json.JSONObject

import saman.zamani.persiandate.PersianDate

class HomeWorks {
    var ID: Int = 0
    var Le_ID: Int = 0
    var Descripte: String = ""
    var RegDate: PersianDate = PersianDate()
    var DoHM: Boolean = true
    var r_descripte: String = ""
    var isVisited: Boolean = false
    var visitDate: PersianDate = PersianDate()

    constructor()
    constructor(jsonobj: JSONObject) {
        ID = jsonobj.getInt("id")
        Le_ID = jsonobj.getInt("lessonID")
        Descripte = jsonobj.getString("descripte")
        val reg_Date = jsonobj.getString("regDate")

        if (reg_Date.length > 8) {
            RegDate = PersianDate().initGrgDate(
                    reg_Date.split("-")[0].toInt(),
                    reg_Date.split("-")[1].toInt(),
                    reg_Date.split("-")[2].toInt()
            )
        }

        val reg_DateS = jsonobj.getString("regDate")

        if (reg_DateS.length > 8) {
            visitDate = PersianDate().initGrgDate(
                    reg_DateS.split("-")[0].toInt(),
                    reg_DateS.split("-")[1].toInt(),
                    reg_DateS.split("-")[2].toInt()
            )
        }
        isVisited = jsonobj.getInt("isVisited") == 1
    }

}
