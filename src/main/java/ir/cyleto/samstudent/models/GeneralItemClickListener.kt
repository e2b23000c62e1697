package ir.cyleto.samstudent.models

/**
 * Callback for clicks on list items
 */
interface GeneralItemClickListener {
        fun onItemClick(id: Int, view: Int)
}
