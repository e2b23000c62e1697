package ir.cyleto.samstudent.models

interface ChannelIMGClickListener {
    /**
     * view is an Int, not an Android View.
     */
    fun onItemClick(message: Message, view: Int)
}
