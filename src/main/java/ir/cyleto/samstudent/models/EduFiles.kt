/*
 * Mutable holder with only a no-argument constructor, where Te_ID and EdF_Date are kept as
 * strings.
 */
package ir.cyleto.samstudent.models

class EduFiles {
    var EdF_ID: Int = 0
    var Le_ID: Int = 0
    var Te_ID: String = ""
    var EdF_Date: String = ""
    var EdF_Title: String = ""
    var EdF_Summary: String = ""

    constructor()
}
