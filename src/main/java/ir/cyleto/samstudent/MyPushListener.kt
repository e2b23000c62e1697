/*
 * On each push message from Pushe, sends an empty broadcast with action RECIEVE_PUSH so that
 * receivers registered for it can react. The message content and metadata are not read.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.util.Log
import co.ronash.pushe.PusheListenerService
import ir.cyleto.samstudent.models.RECIEVE_PUSH
import org.json.JSONException
import org.json.JSONObject

class MyPushListener: PusheListenerService() {

    override fun onMessageReceived(content: JSONObject?, metadata: JSONObject?) {
        super.onMessageReceived(content, metadata)

        try {


            // The intent carries no extras, so receivers learn only that a push arrived.
            val broadcastIntent = Intent()
            broadcastIntent.action = RECIEVE_PUSH
            sendBroadcast(broadcastIntent)


        } catch (e: JSONException) {
            Log.e("TAG", "Exception in parsing json", e)
        }
    }
}
