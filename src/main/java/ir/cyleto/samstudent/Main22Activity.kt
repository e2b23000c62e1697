/*
 * Fetches a user list from a backend with a Volley GET and shows how many users came back, and
 * posts a small JSON body and shows the raw reply. Both results go into tv_users. The first button
 * shows a non-cancelable progress dialog and then calls getUsers, whose listeners close that
 * dialog. The second button calls sendRequest2 without any dialog. Both requests are queued
 * through volleyQueue.
 */
package ir.cyleto.samstudent

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import ir.cyleto.samstudent.models.volleyQueue
import kotlinx.android.synthetic.main.activity_main22.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Main22Activity : AppCompatActivity() {


    /**
     * Only DisplayProgressDialog sets this, and getUsers' listeners read it, so
     * DisplayProgressDialog must run before getUsers or the lateinit access throws.
     */
    lateinit var pDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main22)


        val button = findViewById<Button>(R.id.tv_button)
        button.setOnClickListener {
            // The dialog is created before the request is queued so that pDialog is already
            // initialized when the response arrives.
            DisplayProgressDialog()
            getUsers()
        }

        val post = findViewById<Button>(R.id.tv_Post)
        post.setOnClickListener {

            sendRequest2("testttttttttttt")
        }
    }


    fun getUsers() {

        val stringUrl = "http://app-backend.example/logi.php?id=100"
        val queue = volleyQueue(this)

        // The reply is taken as plain text and parsed by hand, and it is expected to be an object
        // holding a "users" array.
        val request = StringRequest(Request.Method.GET, stringUrl,
                Response.Listener<String> {
                    try {
                        val veri = JSONObject(it)
                        val users: JSONArray = veri.getJSONArray("users")
                        val list = ArrayList<Users>()
                        // Each array element becomes one Users entry. A "users" array of 3 objects
                        // gives list.size 3 and tv_users shows "3", while an empty array shows
                        // "0".
                        for (i in 0 until users.length()) {
                            val user: JSONObject = users.getJSONObject(i)
                            list.add(Users(user))
                        }
                        tv_users!!.setText(list.size.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        tv_users!!.setText(e.toString())
                    }

                    // This runs after both the success path and the parse-failure path, so the
                    // dialog closes in either case.
                    if (pDialog.isShowing) {
                        pDialog.dismiss()
                    }
                },
                Response.ErrorListener {
                    tv_users!!.setText("That didn't work!")

                    // The dialog is not cancelable, so it must be closed on failure as well
                    if (pDialog.isShowing) {
                        pDialog.dismiss()
                    }
                })
        queue.add(request)

    }

    fun sendRequest2(searchStr: String) {
        // The body has two fields: "seed" with a fixed value and "str" with the caller's argument.
        val jsonBody = JSONObject()
        jsonBody.put("seed", "search")
        jsonBody.put("str", searchStr)
        // Volley's JsonObjectRequest sends a POST when it is given a non-null body and no explicit
        // method, and it parses the reply into a JSONObject before calling the listener.
        val stringRequest = JsonObjectRequest("http://app-backend.example/post.php", jsonBody,
            Response.Listener { response ->
                try {
                    // The already-parsed reply is shown in its string form.
                    tv_users.setText(response.toString())

                } catch (e: JSONException) {
                    e.printStackTrace()
                    tv_users.setText(e.toString())
                }
            }, Response.ErrorListener { error ->

                tv_users.setText("errorrrrrrr: " + error.toString() + "***")
            }
        )

        val requestQueue = volleyQueue(this)
        requestQueue.add( stringRequest)
    }


    fun DisplayProgressDialog() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Loading..")
        pDialog.setCancelable(false)
        pDialog.isIndeterminate = false
        pDialog.show()
    }


}
