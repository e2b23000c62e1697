// Stand-in for the Pushe push-notification SDK (co.ronash.pushe), which no registry serves. No
// push server is reached: the device id is a random UUID kept for this install, and a push is
// delivered by starting the app's PusheListenerService with an intent whose string extras
// "content" and "metadata" hold the push's JSON.
package co.ronash.pushe

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import org.json.JSONObject
import java.util.UUID

object Pushe {
    fun initialize(context: Context, showDialog: Boolean) {}

    fun getPusheId(context: Context): String {
        val prefs = context.getSharedPreferences("pushe", Context.MODE_PRIVATE)
        return prefs.getString("id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
    }
}

open class PusheListenerService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onMessageReceived(
            intent?.getStringExtra("content")?.let { JSONObject(it) },
            intent?.getStringExtra("metadata")?.let { JSONObject(it) })
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun onMessageReceived(content: JSONObject?, metadata: JSONObject?) {}
}
