package ir.cyleto.samstudent.models

import org.json.JSONObject

import saman.zamani.persiandate.PersianDate

class FinalExam {
    var Ex_Name: String = ""
    var lessonName: String = ""
    var Ex_Date: PersianDate = PersianDate()
    var Ex_Time: String = ""

    constructor()
    constructor(jsonobj: JSONObject) {
        Ex_Name = jsonobj.getString("name")
        lessonName = jsonobj.getString("lessonName")
        val ex_date = jsonobj.getString("exDate")
        if (ex_date.length > 8) {
            Ex_Date = PersianDate().initGrgDate(
                    ex_date.split("-")[0].toInt(),
                    ex_date.split("-")[1].toInt(),
                    ex_date.split("-")[2].toInt()
            )
        }
        Ex_Time = jsonobj.getString("exTime").removeRange(4, 7).toString()
    }
}
