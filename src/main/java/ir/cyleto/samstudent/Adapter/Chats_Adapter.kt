/*
 * Shows a list of chats in a RecyclerView and lets the user delete a personal conversation. Each
 * row is bound by ChatsHolder.bindChat, which draws the name and picture, then calls getMessages
 * to fetch that row's last message and unread count over Volley. The row view's tag holds the chat
 * it currently shows, so late replies for a recycled row are dropped. Deleting a chat goes through
 * the row's option menu, a confirmation dialog and deleteChat. Requests read selectedProfile, and
 * tapping a row sets selectedChat before opening the messaging screen.
 */
package ir.cyleto.samstudent.Adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide

import ir.cyleto.samstudent.ConnectionErrorActivity
import ir.cyleto.samstudent.Messaging_Activity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.BASE_PUBLIC_URL
import ir.cyleto.samstudent.models.BASE_USER_PIC_URL
import ir.cyleto.samstudent.models.Chat
import ir.cyleto.samstudent.models.chatsList
import ir.cyleto.samstudent.models.selectedChat
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.volleyQueue

import java.util.ArrayList

import kotlinx.android.synthetic.main.chat_item_layout.view.*

import org.json.JSONObject

/**
 * Row count and binding read chats, while deleteChat removes from chatsList before
 * notifyDataSetChanged, so a deleted row disappears only when chats is that same list.
 */
class Chats_Adapter(private val chats: ArrayList<Chat>) : RecyclerView.Adapter<Chats_Adapter.ChatsHolder>() {

    override fun onBindViewHolder(holder: ChatsHolder, position: Int) {
        val chat =chats[position]
        holder.bindChat(chat)

        // bindChat hides this button for channels, so only personal chats reach this menu.
        holder.itemView.ci_optionMenu.setOnClickListener {
            val popupMenu: PopupMenu= PopupMenu(holder.itemView.context,holder.itemView.ci_optionMenu)
            val builder: AlertDialog.Builder= AlertDialog.Builder(holder.itemView.context)
            popupMenu.inflate(R.menu.messaging_option_menu)
            val item=popupMenu.menu.findItem(R.id.mom_deleteConversation)
            item.isVisible=true
            builder.setTitle(holder.itemView.context.getString(R.string.deleteConversation))
            builder.setMessage(holder.itemView.context.getString(R.string.conversationDeleteConfirm))
            // The listener does not check which item was picked, so any menu item opens the delete
            // confirmation, and the buttons are set again on the same builder each time.
            popupMenu.setOnMenuItemClickListener {
                builder.setPositiveButton(
                    "بله"
                ) { _, _ ->
                    deleteChat(holder.itemView.context,chat)

                }
                builder.setNegativeButton("خیر") { dialog, _ ->
                    dialog.dismiss()
                }

                builder.create().show()

                true

            }
            popupMenu.show()
        }
    }
    /**
     * Asks the server to delete the conversation between selectedProfile and ch. On success the
     * chat is removed from chatsList and every row is redrawn. On failure a toast appears and
     * ConnectionErrorActivity starts.
     */
    fun deleteChat(context: Context,ch:Chat){
        val requestQueue=volleyQueue(context)
        // The queue cache is cleared and caching is turned off for this request, so the call
        // always reaches the server.
        requestQueue.cache.clear()
        val url= BASE_PUBLIC_URL+"deletechat.php?c=0&i="+ selectedProfile.ID+"&p="+ch.username
        val stringRequest = StringRequest(Request.Method.GET, url,
            com.android.volley.Response.Listener<String> {
                chatsList.remove(ch)
                notifyDataSetChanged()
                Toast.makeText(context,context.getString(R.string.conversationDeleted),Toast.LENGTH_LONG).show()
            },
            com.android.volley.Response.ErrorListener {
                Toast.makeText(
                    context,
                    context.getString(R.string.connectionError),
                    Toast.LENGTH_LONG
                ).show()
                context.startActivity(
                    Intent(
                        context,
                        ConnectionErrorActivity::class.java
                    )
                )
            }
        )
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatsHolder {
        val inflatedView = parent.inflate(R.layout.chat_item_layout, false)
        return ChatsHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return chats.size
    }


    /**
     * view is the same object as itemView and carries, as its tag, the chat the row currently
     * shows.
     */
    class ChatsHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        /**
         * This logging listener lasts only until bindChat replaces it with one that opens the
         * chat.
         */
        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }

        fun bindChat(chat: Chat) {
            // Channels get a fixed icon and no option menu. Other chats load the picture named by
            // their username, showing the placeholder while it loads.
            if (chat.isChannel) {
                itemView.ci_optionMenu.visibility=View.GONE
                itemView.ci_image.setImageResource(R.drawable.channel)
            }
            else {
                itemView.ci_optionMenu.visibility=View.VISIBLE
                Glide.with(itemView)
                    .load(BASE_USER_PIC_URL + chat.username+".jpg")
                    .centerCrop()
                    .placeholder(R.drawable.user)
                    .into(itemView.ci_image)
            }

            val name= chat.personFirstName+" "+chat.personLastName
            itemView.ci_name.text =name

            // Each bind starts a new request, and its reply writes into this holder's view
            // only while the holder still shows this chat.
            getMessages(view,chat)

            itemView.setOnClickListener {
                selectedChat =chat
                it.context.startActivity(Intent(it.context, Messaging_Activity::class.java))
            }

        }

        companion object {

            private const val Grad = "GRAD"
        }

        /**
         * Tags v with chat before sending, so the reply can tell whether the row still shows it.
         * Channels are queried by chat.ID with a zero second id, and personal chats by
         * selectedProfile.ID and username.
         */
        fun getMessages(v: View,chat :Chat){
            val requestQueue=volleyQueue(v.context)
            requestQueue.cache.clear()
            v.tag = chat
            val url:String
            if (chat.isChannel)
                url= BASE_PUBLIC_URL+"chatbrief.php?i1="+chat.ID+"&i2="+0
            else
                url= BASE_PUBLIC_URL+"chatbrief.php?i1="+ selectedProfile.ID+"&i2="+chat.username

            val stringRequest = StringRequest(Request.Method.GET, url,
                com.android.volley.Response.Listener<String> { response ->
                    if (v.tag !== chat) return@Listener
                    val jsonObject= JSONObject(response)

                    // Texts longer than 45 characters are cut to 40 plus " ...": a 50-character
                    // message shows as 44 characters, while a 45-character one stays whole.
                    var text=jsonObject.getString("last")
                    if (text.length>45)
                        text= text.removeRange(40,text.length)+" ..."
                    // getString yields the text "null" for a JSON null, which hides the
                    // description. The text is still set, so nothing from an earlier chat lingers
                    // in the row.
                    if (text=="null"){
                        v.ci_desc.visibility=View.GONE
                    }else{
                        v.ci_desc.visibility=View.VISIBLE
                    }

                    v.ci_desc.text=text
                    // A zero count hides the badge, but the number is written either way.
                    val unRead=jsonObject.getInt("unreads")
                    v.ci_chatUnreads.text=unRead.toString()
                    if (unRead>0)
                        v.ci_chatUnreads.visibility=View.VISIBLE
                    else
                        v.ci_chatUnreads.visibility=View.GONE

                },
                com.android.volley.Response.ErrorListener {
                    // a reused row shows nothing of the chat it showed before
                    if (v.tag === chat) {
                        v.ci_desc.visibility = View.GONE
                        v.ci_chatUnreads.visibility = View.GONE
                    }
                }
            )
            stringRequest.setShouldCache(false)
            requestQueue.add(stringRequest)
        }

    }

}
