package ir.cyleto.samstudent.models

import saman.zamani.persiandate.PersianDate

class Todoes() {
        var Todo_Name:String=""
        var Todo_Descripte:String=""
        var Todo_Date: PersianDate=PersianDate()

    /**
     * Overwrites the defaults from the primary constructor, including the PersianDate it created.
     */
    constructor(_Todo_Name:String,_Todo_Descripte:String,_Todo_Date: PersianDate) : this() {
       this.Todo_Name=_Todo_Name
       this.Todo_Descripte=_Todo_Descripte
        this.Todo_Date=_Todo_Date


    }
}
