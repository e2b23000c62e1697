package ir.cyleto.samstudent.models

import org.json.JSONObject

class Schedule() {
    var Scd_ID:Int = 0;
    var Le_ID:Int = 0;
    var Scd_DayNum:Int=0;
    var Scd_TimeNum:Int=0;
    var Scd_Selected:Boolean=false;

    /**
     * Scd_Selected is not part of the JSON and always starts false. A missing key throws
     * JSONException.
     */
    constructor(jsonobj:JSONObject) : this() {
        Scd_ID= jsonobj.getInt("id")
        Scd_DayNum=jsonobj.getInt("dayNum")
        Scd_TimeNum=jsonobj.getInt("timeNum")
        Le_ID=jsonobj.getInt("lessonID")
    }
}
