/*
 * Shows one conversation or channel, loads its messages over HTTP, sends new ones and fetches
 * attached documents. The shared selectedChat and selectedProfile objects decide what is loaded.
 * getMessages rebuilds selectedChat.messages from the server and installs a fresh adapter whose
 * image clicks either preview a picture, open a local document or start a download on a worker
 * thread. retsendMessage appends the newMessage field to the list only after the server answers
 * with a positive id. download streams into a temporary file, copies it into the messaging folder
 * and deletes the temporary copy, and the cancel button can stop it between chunks through the
 * allowDownload flag.
 */
package ir.cyleto.samstudent

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import ir.cyleto.samstudent.Adapter.MessagingAdapter
import ir.cyleto.samstudent.models.*

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL

import org.jetbrains.anko.longToast
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

class Messaging_Activity :  AppCompatActivity() {
    /**
     * Holds the message being sent; the send callback reads this field after the server answers,
     * so it must still be the same object when the response arrives.
     */
    var newMessage : Message = Message()
    /**
     * Cleared by the cancel button, read by the download loop before each chunk, and set back to
     * true by that loop when it stops, so the next download starts allowed.
     */
    private var allowDownload = true
    /**
     * Runs for each RECIEVE_PUSH broadcast while the activity exists: it removes every
     * notification this app has posted and reloads the message list from the server.
     */
    val broadCastReceiver = object : BroadcastReceiver(){
        override fun onReceive(contxt: Context?, intent: Intent?) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as (NotificationManager)
            notificationManager.cancelAll()
            getMessages()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.messaging_layout)

        // Paired with the unregister call in onDestroy; the receiver lives from creation to
        // destruction, not only while the screen is visible.
        registerReceiver(broadCastReceiver , IntentFilter(RECIEVE_PUSH))

        val chatName = selectedChat.personFirstName+" "+selectedChat.personLastName
        val messagingName : TextView = findViewById(R.id.m_title)
        messagingName.text = chatName

        // The layout manager is set before getMessages so the adapter that the response installs
        // has a manager to lay out its rows.
        findViewById<RecyclerView>(R.id.m_Recycler).layoutManager =  LinearLayoutManager(this)
        getMessages()


        findViewById<EditText>(R.id.m_message).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // Each edit of the input scrolls to the newest message, so the last message stays
                // in view while the user types.
                findViewById<RecyclerView>(R.id.m_Recycler).scrollToPosition(selectedChat.messages.size - 1)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        findViewById<ImageView>(R.id.m_send).setOnClickListener( object :View.OnClickListener{
            override fun onClick(v: View) {
                // A fresh Message is made on each tap, so the object kept in newMessage is the one
                // the response handler later appends.
                newMessage = Message()
                newMessage.message = findViewById<EditText>(R.id.m_message).text.toString()
                // Marks the outgoing message as the user's own, the same flag getMessages sets for
                // messages whose sender matches the profile ID.
                newMessage.isSent = true

                retsendMessage(newMessage.toParams())
            }
        })

        findViewById<ImageView>(R.id.m_goBack).setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<ImageView>(R.id.m_cancelDownloadFile).setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The running download sees this on its next chunk, closes its streams and
                // returns.
                allowDownload = false
                findViewById<LinearLayout>(R.id.m_downloadFileLay).visibility = View.GONE
            }
        })
    }

    override fun onBackPressed() {
        // Back closes the image preview first; while the download panel is showing, back only
        // shows a toast; otherwise the activity closes.
        if (findViewById<ImageView>(R.id.m_previewImage).visibility == View.VISIBLE){
            findViewById<ImageView>(R.id.m_previewImage).visibility = View.GONE
        } else if (findViewById<LinearLayout>(R.id.m_downloadFileLay).visibility == View.VISIBLE){
            longToast("تا پایان پروسه دریافت فایل منتظر بمانید ...")
        } else {
            super.onBackPressed()
            finish()
        }
    }

    override fun onDestroy() {
        // Must match the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadCastReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        // Channels hide the avatar and the input bar; direct chats show the bar and load the
        // partner's picture from the user-picture URL plus the username and ".jpg", with a
        // placeholder until it loads.
        if (selectedChat.isChannel){
            findViewById<CircleImageView>(R.id.m_image).visibility = View.GONE
            findViewById<LinearLayout>(R.id.m_sendingMessage).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.m_sendingMessage).visibility = View.VISIBLE
            Glide.with(this)
                    .load(BASE_USER_PIC_URL+selectedChat.username+".jpg")
                    .centerCrop()
                    .placeholder(R.drawable.user)
                    .into(findViewById<CircleImageView>(R.id.m_image))
        }
        findViewById<RecyclerView>(R.id.m_Recycler).scrollToPosition(selectedChat.messages.size - 1)
        super.onResume()
    }

    /**
     * Shows the progress bar, requests the message list with a GET and, on success, replaces the
     * contents of selectedChat.messages rather than appending, so repeated calls from pushes do
     * not duplicate messages.
     */
    fun getMessages(){
        findViewById<ProgressBar>(R.id.m_progress).visibility = View.VISIBLE
        val queue = volleyQueue(this)
        // A channel is fetched by its ID with 0 as the second value; a direct chat is fetched by
        // the profile ID and the partner's username.
        val url : String = if (selectedChat.isChannel) "${BASE_PUBLIC_URL}message.php?i1=${selectedChat.ID}&i2=0"
        else "${BASE_PUBLIC_URL}message.php?i1=${selectedProfile.ID}&i2=${selectedChat.username}"
        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->
                selectedChat.messages.clear()
                // The body must be a JSON object with a "messages" array; each element becomes one
                // Message, in server order.
                val jsonObject = JSONObject(response)
                val jsonArray = jsonObject.getJSONArray("messages")
                for (i in 0 until jsonArray.length()){
                    val mObject = jsonArray.getJSONObject(i)
                    val message = Message(mObject)

                    // In direct chats a message counts as sent when its sender equals the profile
                    // ID; channel messages are never marked as sent.
                    if (!selectedChat.isChannel && mObject.getString("sender") == selectedProfile.ID)
                        message.isSent = true

                    selectedChat.messages.add(message)
                }
                // A new adapter with its own click listener is created on each load; the listener
                // only reacts to clicks on the mi_image view.
                findViewById<RecyclerView>(R.id.m_Recycler).adapter = MessagingAdapter(selectedChat.messages, object : ChannelIMGClickListener {
                    override fun onItemClick(message: Message, viewId: Int) {
                        if (viewId == R.id.mi_image){
                            when(message.fileType){
                                "image" ->{
                                    Glide.with(this@Messaging_Activity)
                                        .load(BASE_CHANNEL_PIC_URL + message.file)
                                        .into(findViewById<ImageView>(R.id.m_previewImage))
                                    findViewById<ImageView>(R.id.m_previewImage).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.m_previewImage).setOnClickListener(object : View.OnClickListener{
                                        override fun onClick(p0: View?) {
                                            findViewById<ImageView>(R.id.m_previewImage).visibility = View.GONE
                                        }
                                    })
                                }
                                "doc"->{
                                    // A document already in the messaging folder opens at once;
                                    // otherwise it is fetched on a new thread, because download
                                    // uses a blocking HttpURLConnection that Android forbids on
                                    // the main thread.
                                    if(File(MESSAGING_FILES_LOCATION+"/"+message.file).exists())
                                    openFile(message.file)
                                    else
                                    Thread(Runnable { download("$BASE_CHANNEL_PIC_URL${message.file}", message.file) }).start()
                                }
                                "hm"->{
                                    // "hm" messages show a preview only when they carry a file
                                    // name; any other file type does nothing when clicked.
                                    if (message.file.isNotEmpty()){
                                        Glide.with(this@Messaging_Activity)
                                            .load(BASE_CHANNEL_PIC_URL + message.file)
                                            .into(findViewById<ImageView>(R.id.m_previewImage))
                                        findViewById<ImageView>(R.id.m_previewImage).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.m_previewImage).setOnClickListener(object : View.OnClickListener{
                                            override fun onClick(p0: View?) {
                                                findViewById<ImageView>(R.id.m_previewImage).visibility = View.GONE
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                })
                findViewById<RecyclerView>(R.id.m_Recycler).scrollToPosition(selectedChat.messages.size - 1)
                findViewById<ProgressBar>(R.id.m_progress).visibility = View.GONE
            },
            Response.ErrorListener { volleyError->
                Toast.makeText(this, getString(R.string.connectionError), Toast.LENGTH_LONG).show()
                // On a request failure a toast is shown and ConnectionErrorActivity is started on
                // top of this screen.
                this.startActivity(Intent(this , ConnectionErrorActivity::class.java))
            })
        queue.add(stringRequest)

    }

    private fun sendMessage(param : JSONObject){
        val Url = "${BASE_PUBLIC_URL}post/message.php"

        findViewById<ProgressBar>(R.id.m_progress).visibility = View.VISIBLE

        val jsonObjectReqest : JsonObjectRequest = JsonObjectRequest(Url , param, object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject?) {

                try {
                    findViewById<ImageView>(R.id.m_send).isEnabled = true
                    if (response!!.getInt("id")>0){
                        newMessage.ID = response.getInt("id")
                        selectedChat.messages.add(newMessage)

                        if (chatsList.all {chat->chat.username != selectedChat.username })
                            chatsList.add(selectedChat)

                        findViewById<RecyclerView>(R.id.m_Recycler).adapter!!.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.m_Recycler).scrollToPosition(selectedChat.messages.size - 1)
                        findViewById<ProgressBar>(R.id.m_progress).visibility = View.GONE
                        findViewById<EditText>(R.id.m_message).text.clear()
                    }

                } catch (e : JSONException){
                    e.printStackTrace()
                    Toast.makeText(this@Messaging_Activity , e.toString() , Toast.LENGTH_LONG).show()
                }

            }
        }, object : Response.ErrorListener{
            override fun onErrorResponse(err: VolleyError?) {
                Toast.makeText(this@Messaging_Activity , "خطا در اتصال به اینترنت"+err  , Toast.LENGTH_LONG).show()
                this@Messaging_Activity.startActivity(Intent(this@Messaging_Activity , ConnectionErrorActivity::class.java))
            }
        })

        jsonObjectReqest.retryPolicy = DefaultRetryPolicy( 5000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        volleyQueue(this).add(jsonObjectReqest)
    }

    /**
     * Sends the message JSON as a string through the Retrofit client; Retrofit on Android delivers
     * both callbacks on the main thread, so they can touch views directly.
     */
    private fun retsendMessage(param: JSONObject) {
        findViewById<ProgressBar>(R.id.m_progress).visibility = View.VISIBLE
        // The send button stays disabled until a callback runs, so a second tap cannot replace
        // newMessage while a request is still pending.
        findViewById<ImageView>(R.id.m_send).isEnabled = false
        val api = getClient().create(APIInterface::class.java)
        api.sendMessage(param.toString()).enqueue(object : Callback<String>{
            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                // A non-2xx reply skips parsing and only re-enables the button and hides the
                // progress bar below.
                if (response.isSuccessful){
                    try {
                        // The body is read as JSON with an integer "id"; a missing key or non-JSON
                        // body lands in the JSONException branch and is shown as a toast.
                        val id = JSONObject(response.body()!!).getInt("id")
                        if (id > 0){
                            newMessage.ID = id
                            selectedChat.messages.add(newMessage)

                            // The chat is added to chatsList only when no chat there has the same
                            // username, so sending several messages in one chat adds it once.
                            if (chatsList.all {chat->chat.username != selectedChat.username })
                                chatsList.add(selectedChat)

                            findViewById<RecyclerView>(R.id.m_Recycler).adapter!!.notifyDataSetChanged()
                            findViewById<RecyclerView>(R.id.m_Recycler).scrollToPosition(selectedChat.messages.size - 1)
                            findViewById<ImageView>(R.id.m_previewImage).visibility = View.GONE
                            findViewById<EditText>(R.id.m_message).text.clear()
                        } else {
                            // A zero or negative id means the server did not store the message;
                            // the text stays in the input so it can be sent again.
                            longToast(R.string.sendingMessageError)
                        }
                    } catch (e: JSONException){
                        e.printStackTrace()
                        Toast.makeText(this@Messaging_Activity , e.toString() , Toast.LENGTH_LONG).show()
                    }
                }
                // Runs after every response, successful or not, so the button never stays
                // disabled.
                findViewById<ImageView>(R.id.m_send).isEnabled = true
                findViewById<ProgressBar>(R.id.m_progress).visibility = View.GONE
            }

            // Called for network or conversion failures; it restores the button and progress bar
            // before opening the error screen.
            override fun onFailure(call: Call<String>, t: Throwable) {
                findViewById<ImageView>(R.id.m_send).isEnabled = true
                findViewById<ProgressBar>(R.id.m_progress).visibility = View.GONE
                Toast.makeText(this@Messaging_Activity , "خطا در اتصال به اینترنت"+t.message  , Toast.LENGTH_LONG).show()
                this@Messaging_Activity.startActivity(Intent(this@Messaging_Activity , ConnectionErrorActivity::class.java))
            }

        })
    }

    /**
     * Blocking call for a worker thread: it streams path into a temporary file, copies that into
     * the messaging folder under saveAs, removes the temporary file and refreshes the list. Each
     * view change goes through runOnUiThread.
     */
    fun download(path : String , saveAs: String){
        try {
            // Both target paths must resolve inside their folders; for example a saveAs of "../x"
            // resolves next to the folder, fails the check, and the method returns without showing
            // any progress.
            if (!isInsideFolder(TEMP_LOCATION, saveAs + TEMP_EXTENSION) || !isInsideFolder(MESSAGING_FILES_LOCATION, saveAs))
                return

            val url = URL(path)
            val httpURLConnection : HttpURLConnection = url.openConnection() as HttpURLConnection
            httpURLConnection.requestMethod = "GET"
            // A plain GET with no request body.
            httpURLConnection.doOutput = false
            httpURLConnection.connect()

            // The temporary folder is created on first use so the FileOutputStream below can open
            // its file.
            val file  = File(TEMP_LOCATION)
            if (!file.exists())
                file.mkdirs()

            val  fileOutput = FileOutputStream(File(TEMP_LOCATION , saveAs + TEMP_EXTENSION))
            val inputStream = httpURLConnection.inputStream

            val buff = ByteArray(1024)
            var temp = inputStream.read(buff)
            var downloaded : Int = 0
            // contentLength is -1 when the server sends no length; the progress runnable then
            // leaves the bar unchanged but still shows the byte counts.
            val fullSize = httpURLConnection.contentLength

            runOnUiThread(object : Runnable{
                override fun run() {
                    findViewById<ProgressBar>(R.id.m_downloadFileProgress).isIndeterminate = false
                    findViewById<LinearLayout>(R.id.m_downloadFileLay).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.m_downloadFileName).text = saveAs
                }
            })

            // read returns -1 at end of stream, which ends the loop; each pass writes up to 1024
            // bytes and posts a progress update.
            while (temp > 0){
                if (allowDownload){
                    fileOutput.write(buff, 0, temp)
                    downloaded += temp
                    temp = inputStream.read(buff)
                    runOnUiThread(object : Runnable{
                        override fun run() {
                            // The runnable captures the var itself, so it may show a later count
                            // than when it was posted. Example: 512000 of 1024000 bytes gives 50.
                            // The product is a Long, so files over 21 MB do not overflow it.
                            if (fullSize > 0) findViewById<ProgressBar>(R.id.m_downloadFileProgress).progress = (downloaded*100L/fullSize).toInt()
                            findViewById<TextView>(R.id.m_percentDownload).text = (findViewById<ProgressBar>(R.id.m_downloadFileProgress).progress).toString() + "%"
                            findViewById<TextView>(R.id.m_downloadFileAmount).text = "${roundSize(downloaded)}  /  ${roundSize(fullSize)}"
                        }
                    })
                } else {
                    // Cancelling resets the flag for the next download and closes both streams, so
                    // the copy and temp-file delete below do not run.
                    allowDownload = true
                    fileOutput.close()
                    inputStream.close()
                    return
                }
            }
            fileOutput.close()
            inputStream.close()

            // The copy runs only after both streams are closed, so the temporary file holds every
            // downloaded byte.
            copyFile(TEMP_LOCATION,saveAs + TEMP_EXTENSION, MESSAGING_FILES_LOCATION ,saveAs)

            // DELETE DOWNLOAD TEMP FILE
            File("$TEMP_LOCATION/$saveAs$TEMP_EXTENSION").delete()

            // The panel is hidden and the adapter refreshed; the next tap on the document finds
            // the file in the messaging folder and opens it.
            runOnUiThread(object : Runnable{
                override fun run() {
                    findViewById<LinearLayout>(R.id.m_downloadFileLay).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.m_Recycler).adapter!!.notifyDataSetChanged()
                }
            })

        } catch (e: Exception) {
            // the download layout goes, so back works again, and the user hears of the failure
            runOnUiThread {
                findViewById<LinearLayout>(R.id.m_downloadFileLay).visibility = View.GONE
                longToast(R.string.connectionError)
            }
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first; the trailing
     * separator keeps a folder "/a/temp" from matching a sibling such as "/a/temp2".
     */
    private fun isInsideFolder(base: String, name: String): Boolean {
        val dir = File(base).canonicalFile
        val target = File("$base/$name").canonicalFile
        return target.path.startsWith(dir.path + File.separator)
    }

    /**
     * Sizes above 1048576 bytes show as MB and above 1024 as KB, to two decimals rounded up; for
     * example 1536 gives "1.50KB", exactly 1048576 gives "1024.00KB", and 500 gives "500.0B".
     */
    private fun roundSize(b : Int) : String{
        val amount : String = if (b.toDouble() > 1048576){
            "${BigDecimal((b.toDouble() /1048576).toString()).setScale(2 , RoundingMode.UP)}MB"
        } else if (b.toDouble() > 1024){
            "${BigDecimal((b.toDouble() /1024).toString()).setScale(2 , RoundingMode.UP)}KB"
        } else {
            ("${b.toDouble()}B")
        }
        return amount
    }

    /**
     * Copies the file byte by byte in 1024-byte chunks; paths are joined with "/", and any
     * exception is logged and thrown again so the caller's catch handles it.
     */
    private fun copyFile(inputPath: String, inputFile: String, outputPath: String , outputFile : String) {
        try {
            Log.d("sss" , "$inputPath\n$inputFile\n$outputPath\n$outputFile\n")
            // create output directory if it doesn't exist
            val dir = File(outputPath)
            // Creates the output folder when needed; errors are logged and passed on to the
            // download, which then keeps the temporary file.
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Both streams are opened before anything is written; if the source is missing the
            // FileNotFoundException branch rethrows and no copy is made.
            val `in` = FileInputStream("$inputPath/$inputFile")
            val out = FileOutputStream("$outputPath/$outputFile")

            val buffer = ByteArray(1024)
            var read: Int = `in`.read(buffer)

            while (read > 0) {
                out.write(buffer, 0, read)
                read = `in`.read(buffer)
            }

            `in`.close()

            // write the output file (You have now copied the file)
            out.flush()
            out.close()

        } catch (fnfe1: FileNotFoundException) {
            Log.e("tag", fnfe1.message)
            throw fnfe1
        } catch (e: Exception) {
            Log.e("tag", e.message)
            throw e
        }

    }

    /**
     * Media files go to MediaPlayerActivity with only the bare file name as the "filename" extra;
     * every other file is handed to an outside app through a content URI.
     */
    fun openFile(fileName: String){
        val name = "$MESSAGING_FILES_LOCATION/$fileName"
        // The extension is the text after the last dot, e.g. "clip.mp4" gives index 5 and "mp4"; a
        // name with no dot gives index 0, so the whole name is used.
        val i = fileName.lastIndexOf(".")+1
        val extension = fileName.removeRange( 0 , i )
        if (extension == "3gpp" || extension == "mp4" ){
            val intent = Intent(this , MediaPlayerActivity::class.java)
            intent.putExtra("filename",fileName)
            startActivity(intent)
        } else {
            try {
                val ShareSelector = Intent(Intent.ACTION_VIEW)
                // The authority string must match the FileProvider declared in the manifest. The
                // MIME type is the one Android knows for the extension.
                ShareSelector.setDataAndType(FileProvider.getUriForFile(this , "ir.cyleto.samstudent.provider" , File(name)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
                // The read grant lets the receiving app open the content URI, since it has no
                // direct access to the file.
                ShareSelector.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity( ShareSelector)
            } catch (i : ActivityNotFoundException){
                // Shown when no installed app handles this MIME type; other exceptions are only
                // logged.
                longToast(R.string.openFileError)
            } catch (j : Exception){
                Log.d("Exception" , j.toString())
            }
        }
    }
}
