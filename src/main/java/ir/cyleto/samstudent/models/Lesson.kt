package ir.cyleto.samstudent.models

import org.json.JSONObject

class Lesson() {
    var le_ID = 0
    var Le_Discipline = 0
    var le_Name = ""
    var te_ID = ""
    var te_lName = ""
    var te_fName = ""
    var te_device = ""
    var le_Ave = -1
    var le_Rate = 0
    var Le_Scores = Exam()
    var Le_HW = HomeWorks()

    constructor(jsonobj: JSONObject) : this() {
        le_ID = jsonobj.getInt("lessonID")
        le_Name = jsonobj.getString("lessonName")
        this.te_ID = jsonobj.getString("teacherID")
        te_lName = jsonobj.getString("tlName")
        te_fName = jsonobj.getString("tfName")
        te_device = jsonobj.getString("device")
        try {
            // A missing or non-integer "0" key leaves le_Rate at 0; otherwise it is stored one
            // higher, e.g. 4 becomes 5.
            le_Rate = jsonobj.getInt("0") + 1
        } catch (e: Exception) {
        }
        try {
            // le_Ave stays -1 when "avg" is absent.
            le_Ave = jsonobj.getInt("avg")
        } catch (e: Exception) {
        }
    }

}
