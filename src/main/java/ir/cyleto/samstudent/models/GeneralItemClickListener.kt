package ir.cyleto.samstudent.models

/**
 * Callback for clicks on list items
 */
interface GeneralItemClickListener {
        fun onItemClick(position: Int, viewId: Int)
}
