package ir.cyleto.samstudent

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ir.cyleto.samstudent.models.*
import kotlinx.android.synthetic.main.chat_item_layout.view.*
import kotlinx.android.synthetic.main.chats_layout.*
import kotlinx.android.synthetic.main.do_online_hm_layout.*
import kotlinx.android.synthetic.main.images_item_layout.view.*
import kotlinx.android.synthetic.main.media_player_layout.*
import kotlinx.android.synthetic.main.messaging_item_layout.view.*
import kotlinx.android.synthetic.main.messaging_layout.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class MessagingTest {
    @Before fun begin() = Host.begin()
    @After fun settle() = Host.run(1500)

    private val app get() = RuntimeEnvironment.getApplication()
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Gives null instead of failing while the row is not yet bound, so it can be polled inside
     * Host.until.
     */
    private fun RecyclerView.desc(i: Int) = findViewHolderForAdapterPosition(i)?.itemView?.ci_desc?.text?.toString()
    /**
     * Masks out the vertical bits. The result is RIGHT for messages the user sent, which use
     * send_bg, and LEFT for received ones.
     */
    private fun side(rv: RecyclerView, i: Int) = (rv.row(i).mi_item as LinearLayout).gravity and Gravity.HORIZONTAL_GRAVITY_MASK
    /**
     * A body switches the request to POST. Reading inputStream sends it and throws on an error
     * status, and the answer is parsed as a JSON object.
     */
    private fun api(path: String, body: String? = null) = (URL("http://school-server.example/api05/$path").openConnection() as HttpURLConnection).run {
        if (body != null) { requestMethod = "POST"; doOutput = true; outputStream.write(body.toByteArray()) }
        JSONObject(inputStream.readBytes().decodeToString())
    }
    /**
     * Ids of the messages the server stores between user 1001 and i2, used to confirm that
     * deletions reached the server.
     */
    private fun ids(i2: String) = api("public/message.php?i1=1001&i2=$i2").getJSONArray("messages").let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("id") } }

    /**
     * Kept in a field so tests can check the list again after Host.back from a conversation.
     */
    private lateinit var chats: Chats_Activity
    private fun openChats(): Chats_Activity {
        Host.signIn().findViewById<View>(R.id.bnm_Message).performClick()
        chats = Host.next() as Chats_Activity
        return chats
    }

    /**
     * Waits until the conversation shows the expected number of rows, then runs once more so the
     * row holders are bound.
     */
    private fun openChat(row: Int, rows: Int): Messaging_Activity {
        openChats()
        Host.run()
        chats.ch_Recycler.row(row).performClick()
        val m = Host.next() as Messaging_Activity
        assertTrue(Host.until { m.m_Recycler.adapter?.itemCount == rows })
        Host.run()
        return m
    }

    @Test
    fun chatsShowLastMessageAndUnreadsAndDeleteAConversation() {
        val rv = openChats().ch_Recycler
        assertEquals(4, rv.adapter!!.itemCount)
        // Each row's last message loads on its own, so both rows are polled.
        assertTrue(Host.until { rv.desc(0) == "لطفاً تکلیف را در سامانه بفرستید." && rv.desc(1) == "آیا فردا کلاس جبرانی داریم؟" })
        // The unread badge shows only on a chat that has unread messages.
        assertEquals("2", rv.row(0).ci_chatUnreads.text.toString())
        assertTrue(rv.row(0).ci_chatUnreads.isShown)
        assertFalse(rv.row(1).ci_chatUnreads.isShown)
        rv.row(1).ci_optionMenu.performClick()
        // The popup menu and the confirmation dialog are driven through their shadows. Afterwards
        // the chat leaves the list, a toast confirms, and the server keeps no messages with 2002.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.mom_deleteConversation, 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Host.until { rv.adapter!!.itemCount == 3 })
        assertFalse((0..2).any { rv.row(it).ci_name.text == "زهرا نوری" })
        assertEquals(app.getString(R.string.conversationDeleted), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Int>(), ids("2002"))
    }

    @Test
    fun chatShowsSidesAndSendsAndTheListShowsTheNewMessage() {
        val m = openChat(0, 5)
        val rv = m.m_Recycler
        assertEquals(Gravity.RIGHT, side(rv, 0))
        assertEquals(R.drawable.send_bg, shadowOf(rv.row(0).mi_textContainer.background).createdFromResId)
        assertEquals(Gravity.LEFT, side(rv, 1))
        // With every request answered by 500, a failed send must end with the progress hidden and
        // the send button enabled again.
        Host.answering(500, "") {
            m.m_send.performClick()
            assertTrue(Host.until { !m.m_progress.isShown })
            assertTrue(m.m_send.isEnabled)
        }
        // Each successful send adds one row, 5 becoming 6 and then 7, so the wait target is 6 + i.
        for ((i, text) in listOf("سلام", "فردا می‌آیم").withIndex()) {
            m.m_message.setText(text)
            m.m_send.performClick()
            assertTrue(Host.until { rv.adapter!!.itemCount == 6 + i })
        }
        Host.run()
        assertEquals(listOf("سلام", "فردا می‌آیم"), (5..6).map { rv.row(it).mi_message.text.toString() })
        assertEquals(Gravity.RIGHT, side(rv, 6))
        assertEquals("", m.m_message.text.toString())
        // Back on the chat list, the first row's preview must show the last text sent.
        Host.back(m)
        assertTrue(Host.until { chats.ch_Recycler.desc(0) == "فردا می‌آیم" })
    }

    @Test
    fun messageMenuCopiesAndDeletes() {
        val rv = openChat(0, 5).m_Recycler
        rv.row(0).mi_optionMenu.performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.mom_copyMessage, 0)
        // Copy places the full message text on the clipboard and shows a toast.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals("سلام استاد، تمرین صفحه ۲۰ را نفهمیدم.", clip.toString())
        assertEquals(app.getString(R.string.copiedText), ShadowToast.getTextOfLatestToast())
        rv.row(0).mi_optionMenu.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Delete is offered on the user's own message. Removing it leaves 4 rows on screen and ids
        // 2 to 5 on the server.
        assertTrue(menu.findItem(R.id.mom_deleteMessage).isVisible)
        menu.performIdentifierAction(R.id.mom_deleteMessage, 0)
        assertTrue(Host.until { rv.adapter!!.itemCount == 4 })
        Host.run()
        assertEquals("سلام، فردا در کلاس توضیح می\u200cدهم.", rv.row(0).mi_message.text.toString())
        assertEquals(listOf(2, 3, 4, 5), ids("2001"))
    }

    @Test
    fun channelIsReadOnlyPreviewsPicturesDownloadsAndOpensDocuments() {
        // Row 3 is a channel, so the bar for sending messages is hidden.
        val m = openChat(3, 4)
        val rv = m.m_Recycler
        assertEquals(View.GONE, m.m_sendingMessage.visibility)
        // A picture row opens the preview inside the screen.
        rv.row(1).performClick()
        assertTrue(m.m_previewImage.isShown)
        // one phone, one external storage: the one the app's folders were computed from
        ShadowEnvironment.setExternalStorageDirectory(File(MESSAGING_FILES_LOCATION).parentFile!!.parentFile!!.toPath())
        // Deleting the file first forces the click to download it, and the served bytes are
        // fetched directly for comparison.
        val file = File(MESSAGING_FILES_LOCATION, "guide.pdf").apply { delete() }
        val served = URL("http://school-server.example/pic01/channel/guide.pdf").readBytes()
        rv.row(2).performClick()
        // Done means the file exists with the same bytes and the download bar is hidden.
        assertTrue(Host.until { file.exists() && file.readBytes().contentEquals(served) && !m.m_downloadFileLay.isShown })
        // A click on an already downloaded file opens it through a content URI under the app's
        // provider authority, typed by its extension.
        rv.row(2).performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
        assertEquals("ir.cyleto.samstudent.provider", view.data!!.authority)
        assertEquals("application/pdf", view.type)
        File(MESSAGING_FILES_LOCATION, "notes.txt").writeText("...")
        // A local .txt file opened through openFile gets the text/plain type.
        m.openFile("notes.txt")
        assertEquals("text/plain", shadowOf(app).nextStartedActivity.type)
        // With no server the download fails: an error toast appears and the bar is hidden again.
        Host.serverDown {
            file.delete()
            rv.row(2).performClick()
            assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.connectionError) })
            assertFalse(m.m_downloadFileLay.isShown)
        }
        // The online-homework button on row 3 starts DoOnlineHMActivity with id 13.
        rv.row(3).mi_visitOnlineHM.performClick()
        val hm = shadowOf(app).nextStartedActivity
        assertEquals(DoOnlineHMActivity::class.java.name, hm.component!!.className)
        assertEquals(13, hm.getIntExtra("id", 0))
    }

    @Test
    fun onlineHomeworkPicksPreviewsRemovesAndSendsOnce() {
        Host.signIn()
        val open = Intent(app, DoOnlineHMActivity::class.java).putExtra("id", 13)
        val a = Host.launch(DoOnlineHMActivity::class.java, open)
        assertTrue(Host.until { a.doh_send.isShown })
        // The picked file holds the server's profile-picture bytes, so the app gets real image
        // data.
        val png = File.createTempFile("pick", ".png").apply { writeBytes(URL("http://school-server.example/pic01/users/1001.jpg").readBytes()) }
        // Each pick is answered through receiveResult and adds one image, so two picks give two
        // rows.
        repeat(2) {
            a.doh_pickImage.performClick()
            val pick = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        Host.run()
        val rv = a.doh_recyclerView
        assertEquals(2, rv.adapter!!.itemCount)
        assertFalse(a.doh_noImage.isShown)
        rv.row(0).ii_image.performClick()
        assertTrue(a.doh_previewImageLay.isShown)
        a.doh_previewImage.performClick()
        rv.row(1).ii_removeImage.performClick()
        Host.run()
        assertEquals(1, rv.adapter!!.itemCount)
        // With no server, a send returns to idle: the button is shown and the progress hidden.
        Host.serverDown {
            a.doh_send.performClick()
            assertTrue(Host.until { a.doh_send.isShown && !a.doh_progressBar.isShown })
        }
        // With every request answered by 500, each of the two sends reaches the server once. A
        // fresh launch then fails to load the homework and finishes with an error toast.
        val sent = Host.answering(500, "") {
            repeat(2) {
                a.doh_send.performClick()
                assertTrue(Host.until { a.doh_send.isShown })
            }
            val broken = Host.launch(DoOnlineHMActivity::class.java, open)
            assertTrue(Host.until { broken.isFinishing })
            assertEquals(app.getString(R.string.errorInGetOnlineHM), ShadowToast.getTextOfLatestToast())
        }
        // Both recorded onlinehm posts carry one file, the image left after the removal.
        assertEquals(listOf(1, 1), sent.filter { it.first.endsWith("onlinehm") }.map { JSONObject(it.second).getJSONArray("files").length() })
        // With the real server back, the send succeeds and the activity finishes. Opening it again
        // finds the homework already sent and closes with that toast.
        a.doh_send.performClick()
        assertTrue(Host.until { a.isFinishing })
        assertEquals(app.getString(R.string.SendingOnlineHMSucced), ShadowToast.getTextOfLatestToast())
        val again = Host.launch(DoOnlineHMActivity::class.java, open)
        assertTrue(Host.until { again.isFinishing })
        assertEquals(app.getString(R.string.onlineHMSended), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playerPlaysTheFileAndMarksSongs() {
        val dir = File(MESSAGING_FILES_LOCATION).apply { mkdirs() }
        // The files only need to exist, since the shadow VideoView records the path it was given.
        listOf("a.3gpp", "b.mp4").forEach { File(dir, it).writeBytes(ByteArray(64)) }
        fun play(name: String) = Host.launch(MediaPlayerActivity::class.java, Intent(app, MediaPlayerActivity::class.java).putExtra("filename", name))
        val song = play("a.3gpp")
        // A .3gpp file shows the song marker, while .mp4 plays as video. Playback is started right
        // away.
        assertTrue(song.mp_isSong.isShown)
        assertEquals("$MESSAGING_FILES_LOCATION/a.3gpp", shadowOf(song.mp_videoView).videoPath)
        assertEquals(ShadowVideoView.START, shadowOf(song.mp_videoView).prevVideoState)
        val video = play("b.mp4")
        assertFalse(video.mp_isSong.isShown)
        assertEquals("$MESSAGING_FILES_LOCATION/b.mp4", shadowOf(video.mp_videoView).videoPath)
    }

    @Test
    fun pushReloadsTheOpenChat() {
        val rv = openChat(0, 5).m_Recycler
        // Stores a new message on the server directly, then starts the push service. The open
        // conversation reloads and gains row 6 with that text.
        api("public/post/message", """{"sender":"2001","receiver":"1001","message":"جلسه فردا لغو شد"}""")
        Robolectric.buildService(MyPushListener::class.java, Intent(app, MyPushListener::class.java)
            .putExtra("content", "{}").putExtra("metadata", "{}")).create().startCommand(0, 1)
        assertTrue(Host.until { rv.adapter!!.itemCount == 6 })
        Host.run()
        assertEquals("جلسه فردا لغو شد", rv.row(5).mi_message.text.toString())
        val m = rv.context as Messaging_Activity
        Host.back(m)
        // After going back, the activity's broadcast receiver must no longer be registered.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === m.broadCastReceiver })
    }

    @Test
    fun downloadStaysInsideItsFolderAndSizesRoundUp() {
        val m = Host.launch(Messaging_Activity::class.java)
        // A name containing "../" must not create a file outside the messaging folder or the temp
        // folder.
        m.download("http://school-server.example/pic01/channel/guide.pdf", "../x")
        assertFalse(File(MESSAGING_FILES_LOCATION, "../x").exists())
        assertFalse(File(TEMP_LOCATION, "../x.samDownload").exists())
        // roundSize is private, so it is called by reflection. 1024 bytes stay in B, 1025 bytes is
        // about 1.00098 KB and is shown rounded up as 1.01KB, and 1572864 bytes is exactly 1.50MB.
        val round = Messaging_Activity::class.java.getDeclaredMethod("roundSize", Int::class.javaPrimitiveType).apply { isAccessible = true }
        assertEquals(listOf("1024.0B", "1.01KB", "1.50MB"), listOf(1024, 1025, 1572864).map { round.invoke(m, it) })
    }
}
