/*
 * Receives push messages through the Pushe listener service and writes their custom JSON payload
 * to the Android log; nothing is stored or forwarded.
 */
package ir.cyleto.samstudent.models

import android.util.Log
import co.ronash.pushe.PusheListenerService
import org.json.JSONException
import org.json.JSONObject

class MyPushListener : PusheListenerService() {

    /**
     * Logs a received [customContent] message together with its title and content.
     */
    override fun onMessageReceived(customContent: JSONObject?, pushMessage: JSONObject?) {
        // A null or empty payload ends the handler without logging anything.
        if (customContent == null || customContent.length() == 0)
            return
        Log.i("Pushe", "Custom json Message: $customContent")

        // Both keys must be present; if either is missing, the JSONException is logged and not
        // rethrown.
        try {
            val title = customContent.getString("title")
            val content = customContent.getString("content")

            Log.i("Pushe", "Json Message\n title: $title\n content: $content")
        } catch (e: JSONException) {
            Log.e("TAG", "Exception in parsing json", e)
        }

    }
}
