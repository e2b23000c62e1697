/*
 * Holds one to-do item (a name, a description and a Persian calendar date), set directly or
 * through the three-argument constructor.
 */
package ir.cyleto.samstudent.models

import saman.zamani.persiandate.PersianDate

class Todoes() {
        var todo_Name:String=""
        var todo_Descripte:String=""
        var todo_Date: PersianDate=PersianDate()

    constructor(_Todo_Name:String,_Todo_Descripte:String,_Todo_Date: PersianDate) : this() {
       this.todo_Name=_Todo_Name
       this.todo_Descripte=_Todo_Descripte
        this.todo_Date=_Todo_Date


    }
}
