package ir.cyleto.samstudent.models

import org.json.JSONObject

class Lesson() {
    var Le_ID = 0
    var Le_Discipline = 0
    var Le_Name = ""
    var Te_ID = ""
    var Te_lName = ""
    var Te_fName = ""
    var Te_device = ""
    var Le_Ave = -1
    var Le_Rate = 0
    var Le_Scores = Exam()
    var Le_HW = HomeWorks()

    constructor(jsonobj: JSONObject) : this() {
        Le_ID = jsonobj.getInt("lessonID")
        Le_Name = jsonobj.getString("lessonName")
        this.Te_ID = jsonobj.getString("teacherID")
        Te_lName = jsonobj.getString("tlName")
        Te_fName = jsonobj.getString("tfName")
        Te_device = jsonobj.getString("device")
        try {
            // A missing or non-integer "0" key leaves Le_Rate at 0; otherwise it is stored one
            // higher, e.g. 4 becomes 5.
            Le_Rate = jsonobj.getInt("0") + 1
        } catch (e: Exception) {
        }
        try {
            // Le_Ave stays -1 when "avg" is absent.
            Le_Ave = jsonobj.getInt("avg")
        } catch (e: Exception) {
        }
    }

}
