package ir.cyleto.samstudent.models

import org.json.JSONObject

class Schedule() {
    var Scd_ID:Int = 0;
    var le_ID:Int = 0;
    var scd_DayNum:Int=0;
    var scd_TimeNum:Int=0;
    var scd_Selected:Boolean=false;

    /**
     * scd_Selected is not part of the JSON and always starts false. A missing key throws
     * JSONException.
     */
    constructor(jsonobj:JSONObject) : this() {
        Scd_ID= jsonobj.getInt("id")
        scd_DayNum=jsonobj.getInt("dayNum")
        scd_TimeNum=jsonobj.getInt("timeNum")
        le_ID=jsonobj.getInt("lessonID")
    }
}
