/*
 * Builds a final-exam record from a server JSON object, converting the Gregorian exDate into a
 * PersianDate and trimming the seconds off exTime.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject

import saman.zamani.persiandate.PersianDate

class FinalExam {
    var ex_Name: String = ""
    var lessonName: String = ""
    var ex_Date: PersianDate = PersianDate()
    var ex_Time: String = ""

    constructor()
    constructor(jsonobj: JSONObject) {
        ex_Name = jsonobj.getString("name")
        lessonName = jsonobj.getString("lessonName")
        val ex_date = jsonobj.getString("exDate")
        // A date of eight characters or fewer keeps the default PersianDate.
        if (ex_date.length > 8) {
            ex_Date = PersianDate().initGrgDate(
                    ex_date.split("-")[0].toInt(),
                    ex_date.split("-")[1].toInt(),
                    ex_date.split("-")[2].toInt()
            )
        }
        // removeRange(5, 8) drops characters 5 to 7, so "08:30:00" becomes "08:30"; a string
        // shorter than eight characters throws.
        ex_Time = jsonobj.getString("exTime").removeRange(5, 8)
    }
}
