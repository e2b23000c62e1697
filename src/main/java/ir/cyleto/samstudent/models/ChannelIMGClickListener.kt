/*
 * Callback that receives a Message together with the id of the view that was clicked.
 */
package ir.cyleto.samstudent.models

interface ChannelIMGClickListener {
    fun onItemClick(message: Message, viewId: Int)
}
