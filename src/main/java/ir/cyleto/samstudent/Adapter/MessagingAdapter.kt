/*
 * Shows a list of chat or channel messages in a RecyclerView and gives each row a popup menu for
 * copying, deleting or saving an image. Binding checks the message's fileType: "hm" rows go to
 * bindOnlineHM, all others to bindMessage, and both fill the same row layout by showing and hiding
 * parts of it. Delete sends a Volley GET and then removes the message from selectedChat.messages
 * before refreshing the list. Save writes the row's rendered image as a JPEG under
 * MESSAGING_IMAGES_LOCATION after checking that the path stays inside that folder. The shared
 * selectedChat and selectedProfile values are read at bind time and again when a menu item is
 * chosen.
 */
package ir.cyleto.samstudent.Adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide

import ir.cyleto.samstudent.ConnectionErrorActivity
import ir.cyleto.samstudent.DoOnlineHMActivity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.BASE_CHANNEL_PIC_URL
import ir.cyleto.samstudent.models.BASE_PUBLIC_URL
import ir.cyleto.samstudent.models.ChannelIMGClickListener
import ir.cyleto.samstudent.models.MESSAGING_FILES_LOCATION
import ir.cyleto.samstudent.models.MESSAGING_IMAGES_LOCATION
import ir.cyleto.samstudent.models.Message
import ir.cyleto.samstudent.models.selectedChat
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.volleyQueue

import java.io.File
import java.io.FileOutputStream

/**
 * Adapter over the given message list; the row count and the message bound at each position both
 * come from that list.
 */
class MessagingAdapter(
    private val messages: ArrayList<Message>, IMGlistener: ChannelIMGClickListener
) :
        RecyclerView.Adapter<MessagingAdapter.MessagingHolder>() {

    /**
     * Passed to every bind and called when a row is tapped, with the message and the image view's
     * id.
     */
    var listener: ChannelIMGClickListener = IMGlistener

    /**
     * Overwritten on every bind, so it holds the type of the last bound row, not of any particular
     * row.
     */
    var isHM = false

    /**
     * Rows are recycled, so each bind resets visibility, layout and click listeners for the
     * message now at this position.
     */
    override fun onBindViewHolder(holder: MessagingHolder, position: Int) {
        val message = messages[position]
        isHM = message.fileType == "hm"
        if (isHM)
            holder.bindOnlineHM(message,listener)
        else holder.bindMessage(message,listener)
        // A new listener is set on each bind so that the menu acts on the message captured here,
        // not on whatever the recycled row showed before.
        holder.itemView.findViewById<TextView>(R.id.mi_optionMenu).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val menu= PopupMenu(holder.itemView.context,holder.itemView.findViewById<TextView>(R.id.mi_optionMenu))
                menu.inflate(R.menu.messaging_option_menu)
                // In a channel only copy is switched on here; in other chats delete is switched on
                // as well. Items not set here keep the visibility given by the menu resource.
                if (selectedChat.isChannel){
                    menu.menu.findItem(R.id.mom_copyMessage).isVisible = true
                }
                else {
                    menu.menu.findItem(R.id.mom_copyMessage).isVisible = true
                    menu.menu.findItem(R.id.mom_deleteMessage).isVisible = true
                }
                // Save is offered only for image messages, since it reads the bitmap from the
                // row's image view.
                menu.menu.findItem(R.id.mom_saveImage).isVisible = message.fileType=="image"
                menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        when(item?.itemId){
                            R.id.mom_copyMessage ->{
                                //get the CLIPBOARD SERVICE...
                                val clipboard = ContextCompat.getSystemService(
                                    holder.itemView.context,
                                    ClipboardManager::class.java
                                ) as ClipboardManager
                                //put the message text into a ClipData, then set the clipboard.
                                clipboard.setPrimaryClip(
                                    ClipData.newPlainText("samMessage", message.message))
                                //feedback
                                Toast.makeText(holder.itemView.context, holder.itemView.context.getString(R.string.copiedText), Toast.LENGTH_LONG).show()
                            }
                            R.id.mom_deleteMessage ->{
                                // Messages whose ID is zero or negative send no delete request.
                                if(message.ID>0){
                                    deleteMessages(holder.itemView.context,message.ID)
                                }
                            }
                            R.id.mom_saveImage ->{
                                // Saves the pixels currently drawn in the ImageView at its
                                // on-screen size, not the original file, under the name in
                                // message.file. The toast appears only when saveImage returns
                                // true.
                                if (saveImage((holder.itemView.findViewById<ImageView>(R.id.mi_image)).drawToBitmap(Bitmap.Config.ARGB_8888),message.file))
                                Toast.makeText(holder.itemView.context, holder.itemView.context.getString(R.string.imageSeaveInGallery), Toast.LENGTH_LONG).show()
                            }
                        }
                        // Every click is reported as handled, including ids that match no branch.
                        return true
                    }

                })
                menu.show()
            }

        })
    }


    /**
     * Asks the server to delete one message and, once a response arrives, drops it from the open
     * chat and redraws the list.
     */
    internal fun deleteMessages(context: Context, messageID:Int) {
        val requestQueue = volleyQueue(context)
        // Clears every cached response in this queue, not just the entry for this request.
        requestQueue.cache.clear()
        val url =
            BASE_PUBLIC_URL + "deletemessage.php" + "?c=" + 0 + "&i=" + messageID + "&u=" + selectedProfile.ID
        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> {
                // Takes the last message with a matching ID; if none matches, nothing is removed
                // but the list is still refreshed.
                var deletedMSG = selectedChat.messages.findLast<Message> {
                    it.ID==messageID
                }
                deletedMSG?.let { deleted->
                    selectedChat.messages.remove(deleted)
                }

                // The list removed from is selectedChat.messages, so the refresh shows the change
                // only when that is the list this adapter was built with.
                this.notifyDataSetChanged()
                Toast.makeText(context, context.getString(R.string.messageDeleted), Toast.LENGTH_LONG)
                    .show()
            },
            Response.ErrorListener {
                Toast.makeText(context, context.getString(R.string.connectionError), Toast.LENGTH_LONG).show()
                val i = Intent(context, ConnectionErrorActivity::class.java)
                context.startActivity(i)
            })
        // Caching is turned off so that a repeated delete is always sent to the server.
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)
    }

    /** True when the image was written. */
    internal fun saveImage(finalBitmap:Bitmap, fileName:String): Boolean {
        // Returns false if the target path resolves outside the images folder or if writing fails;
        // an existing file of the same name is replaced.
        val myDir = MESSAGING_IMAGES_LOCATION
        // fileName comes from the message and may contain path segments, which is why the check
        // below runs on the joined path.
        val fname = "$myDir/$fileName"
        val myFile = File(MESSAGING_IMAGES_LOCATION)
        // The result of mkdirs is not checked; if the folder still doesn't exist, the stream below
        // throws and the method returns false.
        myFile.mkdirs()
        val file = File(fname)
        // For example, a fileName of "../x.jpg" resolves to the parent folder and is rejected
        // before anything is written.
        if (!isInsideFolder(File("$myDir/"), file))
            return false
        // Deleting first ensures that the JPEG fully replaces any earlier file of that name.
        if (file.exists())
            file.delete()
        try {
            val out = FileOutputStream(file)
            // Always JPEG at quality 100, whatever extension fileName has.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Resolves both paths to canonical form, which removes "." and ".." and follows links, then
     * checks the file path starts with the folder path.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        return try {
            val folderPath = folder.canonicalPath
            // The trailing separator stops a sibling from matching: with folder /a/img, the file
            // /a/imgs/x fails because /a/imgs/ does not start with /a/img/.
            val prefix = if (folderPath.endsWith(File.separator)) folderPath else folderPath + File.separator
            file.canonicalPath.startsWith(prefix)
        } catch (e: java.io.IOException) {
            false
        }
    }


    /**
     * Every row uses the same layout, whatever type its message has.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessagingHolder {
        val view = parent.inflate(R.layout.messaging_item_layout, false)
        return MessagingHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    class MessagingHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private var view: View = v

        init {

            // Each bind sets its own row listener on the same view, replacing this one, so the log
            // line only runs before the first bind.
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }
        /**
         * Fills a row for plain, image or document messages and places the bubble according to the
         * chat type and the sender.
         */
        fun bindMessage(message: Message, listener: ChannelIMGClickListener) {

            // These parts belong only to "hm" rows, and a recycled row may still show them.
            view.findViewById<Button>(R.id.mi_visitOnlineHM).visibility =View.GONE
            view.findViewById<LinearLayout>(R.id.mi_onlineHMLay).visibility =View.GONE

            if(message.fileType == "image"){
                view.findViewById<ImageView>(R.id.mi_image).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.mi_fileLay).visibility = View.GONE
                // Images are loaded from the server using the message's file name.
                Glide.with(view).load(BASE_CHANNEL_PIC_URL + message.file)
                    .into(view.findViewById<ImageView>(R.id.mi_image))
            }
            else if(message.fileType == "doc"){
                view.findViewById<ImageView>(R.id.mi_image).visibility = View.GONE
                view.findViewById<TextView>(R.id.mi_fileName).text = message.file
                view.findViewById<LinearLayout>(R.id.mi_fileLay).visibility = View.VISIBLE
                // A document counts as downloaded when a file of that name exists in
                // MESSAGING_FILES_LOCATION.
                val file = File(MESSAGING_FILES_LOCATION+"/"+message.file)
                // A downloaded file hides the progress area and shows a play icon for 3gpp or mp4
                // files, and a file icon for other files. A missing file only switches the icon to
                // download and leaves the progress area as it was.
                if(file.exists()){
                    view.findViewById<RelativeLayout>(R.id.mi_fileDownloadingLay).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.mi_fileStatuse).visibility = View.VISIBLE
                    if(file.extension=="3gpp" || file.extension=="mp4"){
                        view.findViewById<ImageView>(R.id.mi_fileStatuse).setImageResource(R.drawable.play)
                    }
                    else view.findViewById<ImageView>(R.id.mi_fileStatuse).setImageResource(R.drawable.file)
                }
                else view.findViewById<ImageView>(R.id.mi_fileStatuse).setImageResource(R.drawable.download)
            }
            else {
                // Messages of any other type show only text.
                view.findViewById<LinearLayout>(R.id.mi_fileLay).visibility = View.GONE
                view.findViewById<ImageView>(R.id.mi_image).visibility = View.GONE
            }
            // Shows day/month name/year, two spaces, then hour:minute. The numbers are not
            // zero-padded, so minute 7 shows as 7.
            view.findViewById<TextView>(R.id.mi_date).text =
                message.sendDate.shDay.toString() + "/" + message.sendDate.monthName() + "/" + message.sendDate.shYear.toString() + "  " +
                        message.sendDate.hour.toString() + ":" + message.sendDate.minute.toString()
            view.findViewById<TextView>(R.id.mi_message).text = message.message
            view.findViewById<ImageView>(R.id.mi_seen).visibility = View.GONE
            // The seen mark appears only in non-channel chats, on messages this user sent with
            // status 1.
            if (!selectedChat.isChannel) {
                if (message.statuse == 1 && message.isSent)
                    view.findViewById<ImageView>(R.id.mi_seen).visibility =
                        View.VISIBLE
                else view.findViewById<ImageView>(R.id.mi_seen).visibility =
                    View.GONE
                // Sent messages are placed at the end edge with the send background, and received
                // ones at the start edge with the receive background.
                if (message.isSent) {
                    var params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    params.gravity = Gravity.END
                    view.findViewById<LinearLayout>(R.id.mi_textContainer).layoutParams = params
                    view.findViewById<LinearLayout>(R.id.mi_textContainer).background = ContextCompat.getDrawable(view.context,R.drawable.send_bg)
                    view.findViewById<LinearLayout>(R.id.mi_item).gravity = Gravity.RIGHT
                } else {
                    var params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    params.gravity = Gravity.START
                    view.findViewById<LinearLayout>(R.id.mi_textContainer).layoutParams = params
                    view.findViewById<LinearLayout>(R.id.mi_textContainer).background = ContextCompat.getDrawable(view.context,R.drawable.recieve_bg)
                    view.findViewById<LinearLayout>(R.id.mi_item).gravity = Gravity.LEFT

                }
            } else {
                // In a channel every message spans the full width, centered, with margins of 10
                // and 5 pixels.
                var params: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                params.gravity = Gravity.CENTER
                params.setMargins(10,5,10,5)
                view.findViewById<LinearLayout>(R.id.mi_textContainer).layoutParams = params
                view.findViewById<LinearLayout>(R.id.mi_textContainer).background = ContextCompat.getDrawable(view.context,R.drawable.send_bg)
            }
            // The id passed is always that of the image view, whether or not this row shows an
            // image.
            view.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val image = view.findViewById<ImageView>(R.id.mi_image)
                    listener.onItemClick(message, image.id)
                }

            })
        }

        /**
         * Fills an "hm" row: a centered full-width card with its own background, an optional
         * picture and a button that opens the item.
         */
        fun bindOnlineHM(message: Message, listener: ChannelIMGClickListener) {
            view.findViewById<Button>(R.id.mi_visitOnlineHM).visibility =View.VISIBLE
            view.findViewById<LinearLayout>(R.id.mi_onlineHMLay).visibility =View.VISIBLE

            // Document parts and the seen mark are hidden because this row type never uses them.
            view.findViewById<LinearLayout>(R.id.mi_fileLay).visibility = View.GONE
            view.findViewById<ImageView>(R.id.mi_seen).visibility = View.GONE
            var params: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            params.gravity = Gravity.CENTER
            params.setMargins(10,5,10,5)
            view.findViewById<LinearLayout>(R.id.mi_textContainer).layoutParams = params
            view.findViewById<LinearLayout>(R.id.mi_textContainer).background = ContextCompat.getDrawable(view.context,R.drawable.online_hm_bg)
           // The picture is shown only when the message names a file; otherwise the image view is
           // hidden.
           if(message.file.length>0){
               Glide.with(view).load(BASE_CHANNEL_PIC_URL + message.file)
                   .into(view.findViewById<ImageView>(R.id.mi_image))
               view.findViewById<ImageView>(R.id.mi_image).visibility = View.VISIBLE
           }
            else view.findViewById<ImageView>(R.id.mi_image).visibility = View.GONE


            view.findViewById<TextView>(R.id.mi_date).text =
                message.sendDate.shDay.toString() + "/" + message.sendDate.monthName() + "/" + message.sendDate.shYear.toString() + "  " +
                        message.sendDate.hour.toString() + ":" + message.sendDate.minute.toString()
            view.findViewById<TextView>(R.id.mi_message).text = message.message
            // Opens DoOnlineHMActivity with the message ID in the "id" extra.
            view.findViewById<Button>(R.id.mi_visitOnlineHM).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(view.context,DoOnlineHMActivity::class.java)
                    intent.putExtra("id",message.ID)
                    view.context.startActivity(intent)
                }
            })

            // Tapping the row reports the message just as in bindMessage.
            view.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val image = view.findViewById<ImageView>(R.id.mi_image)
                    listener.onItemClick(message, image.id)
                }

            })
        }

        companion object {

            private val Grad = "GRAD"
        }

    }
}
