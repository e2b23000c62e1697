package ir.cyleto.samstudent.models

import org.json.JSONObject
import saman.zamani.persiandate.PersianDate

class News() {
    var ID: String = ""
    var Date: PersianDate = PersianDate()
    var Title: String = ""
    var Summary: String = ""

    constructor(jsonobj: JSONObject) : this() {
        ID = jsonobj.getString("id")
        val str = jsonobj.getString("newsDate")
        // Strings of eight characters or fewer keep the default date; longer ones are read as
        // Gregorian year-month-day.
        if (str.length > 8) {
            Date = PersianDate().initGrgDate(Integer.parseInt(str.split("-".toRegex())[0]), Integer.parseInt(str.split("-".toRegex())[1]), Integer.parseInt(str.split("-".toRegex())[2]))
        }
        Title = jsonobj.getString("title")
        Summary = jsonobj.getString("sumery")
    }
}
