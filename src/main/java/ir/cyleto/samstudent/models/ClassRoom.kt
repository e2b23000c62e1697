/*
 * Mutable holder for a class's id, name, rate and student count.
 */
package ir.cyleto.samstudent.models

class ClassRoom {
    var Cl_ID: Int = 0
    var Cl_Name: String = ""
    var Cl_Rate: Int = 0
    var Cl_NumOfStudents: Int = 0
    var Cl_Tops: ArrayList<String> = ArrayList()

    constructor()

    /**
     * Sets the four scalar fields, while Cl_Tops is left empty by both constructors.
     */
    constructor(_Cl_ID: Int, _Cl_Name: String, _Cl_Rate: Int, _Cl_NumOfStudents: Int) {
        Cl_ID = _Cl_ID
        Cl_Name = _Cl_Name
        Cl_Rate = _Cl_Rate
        Cl_NumOfStudents = _Cl_NumOfStudents
    }


}
