/*
 * Builds an invoice from a JSON object, copying id, code, price, descripte and statuse, and
 * converting the "date" timestamp string into a PersianDate.
 */
package ir.cyleto.samstudent.models

import java.text.SimpleDateFormat
import org.json.JSONObject
import saman.zamani.persiandate.PersianDate

class Invoice() {
    var ID: Int = 0
    var code = ""
    var studentID = ""
    var price: Long = 0
    var statuse = 0
    var descripte = ""
    var invoiceDate: PersianDate = PersianDate()
    var payDate: PersianDate = PersianDate()

    /**
     * Throws JSONException if any read key is missing; studentID and payDate are never set from
     * JSON.
     */
    constructor(jsonobj: JSONObject) : this() {
        ID = jsonobj.getInt("id")
        code = jsonobj.getString("code")
        price = jsonobj.getLong("price")
        descripte = jsonobj.getString("descripte")
        statuse = jsonobj.getInt("statuse")

        // The pattern uses the default locale and time zone, and a string whose start does not
        // match it makes parse throw ParseException.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonobj.getString("date"))
        invoiceDate = PersianDate(date)
    }
}
