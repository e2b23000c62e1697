/*
 * Builds a news item from JSON, converting the Gregorian "newsDate" string into a PersianDate.
 */
package ir.cyleto.samstudent.models

import org.json.JSONObject
import saman.zamani.persiandate.PersianDate

class News() {
    var ID: String = ""
    var date: PersianDate = PersianDate()
    var title: String = ""
    var summary: String = ""

    constructor(jsonobj: JSONObject) : this() {
        ID = jsonobj.getString("id")
        val str = jsonobj.getString("newsDate")
        // Strings of 8 characters or fewer keep the current date; longer ones are split on "-"
        // into year, month and day, and each part must parse as an integer.
        if (str.length > 8) {
            date = PersianDate().initGrgDate(Integer.parseInt(str.split("-".toRegex())[0]), Integer.parseInt(str.split("-".toRegex())[1]), Integer.parseInt(str.split("-".toRegex())[2]))
        }
        title = jsonobj.getString("title")
        summary = jsonobj.getString("sumery")
    }
}
