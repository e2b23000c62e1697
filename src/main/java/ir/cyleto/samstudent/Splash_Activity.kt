/*
 * Logs the student in automatically when the splash screen resumes, and sends them to Home, to
 * LoginActivity or to ConnectionErrorActivity depending on the server's reply. onResume picks a
 * stored username and password, either the default pair or a numbered pair named by the "account"
 * intent extra, and passes them with the Pushe device id to login. login posts them to login.php
 * through the shared Volley queue. A non-empty "student" array replaces the global selectedProfile
 * and saves credentials; an empty one leads to the login screen.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import co.ronash.pushe.Pushe
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import ir.cyleto.samstudent.models.BASE_URL
import ir.cyleto.samstudent.models.Profile
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.volleyQueue
import org.jetbrains.anko.defaultSharedPreferences
import org.json.JSONException
import org.json.JSONObject

class Splash_Activity : AppCompatActivity() {

    /**
     * Account number taken from the "account" extra in onResume; 0 means the default account. The
     * response listener reads it later to decide whether to write numbered keys.
     */
    var newAccountID=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)
        val logo = findViewById<ImageView>(R.id.sp_logo)
        logo.animation = AnimationUtils.loadAnimation(this, R.anim.slideslow_down)
    }

    override fun onResume() {
        super.onResume()
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)


        val pr = defaultSharedPreferences

        // Runs on every resume, not just on creation, so returning to this screen sends the login
        // request again.
        newAccountID = intent!!.getIntExtra("account",0)
        var un=""
        var ps=""
        // For account 2 the keys are "user2" and "pass2"; with no extra the plain "user" and
        // "pass" keys are used. A missing key gives an empty string, which is still sent.
        if (newAccountID>0){
             un = pr.getString("user"+newAccountID, "")!!
             ps = pr.getString("pass"+newAccountID, "")!!
        }else{
              un = pr.getString("user", "")!!
              ps = pr.getString("pass", "")!!
        }


        val pusheId = Pushe.getPusheId(this)
        login(un, ps, pusheId)


    }

    fun login(userName: String, Pass: String, device: String) {
        val queue = volleyQueue(this)

        val url = BASE_URL + "login.php"

        val stringRequest = object : StringRequest(Request.Method.POST, url,
            Response.Listener<String> { response ->
                val jr = try {
                    val jb = JSONObject(response)
                    jb.getJSONArray("student")
                } catch (e: JSONException) {
                    // an error page or a reply without the student list: as a failed connection
                    startActivity(Intent(this, ConnectionErrorActivity::class.java))
                    return@Listener
                }
                // An empty "student" array is treated as rejected credentials, not as a connection
                // error.
                if (jr.length() > 0) {

                    val profile = jr.getJSONObject(0)
                    val  editor= defaultSharedPreferences.edit()

                    // This runs before selectedProfile is replaced below, so the numbered keys get
                    // the ID, password and full name of the profile that was selected before this
                    // reply.
                    if (newAccountID>0){
                        editor.putString("user"+newAccountID,selectedProfile.ID )
                        editor.putString("pass"+newAccountID,selectedProfile.pass )
                        editor.putString("name"+newAccountID, selectedProfile.st_FirstName+" "+selectedProfile.st_LastName)
                    }

                    selectedProfile = Profile(profile)
                    selectedProfile.device = device

                    // The plain keys always end up holding the newly logged-in student, so the
                    // next launch without an extra logs in as that student.
                    editor.putString("user", selectedProfile.ID)
                    editor.putString("pass", selectedProfile.pass)
                    editor.apply()

                    // The 3000 ms delay keeps the splash visible. finishAffinity also closes the
                    // activities below this one, so Back from Home does not return to them.
                    Handler().postDelayed({
                        val intent = Intent(this@Splash_Activity, Home::class.java)
                        startActivity(intent)
                        finishAffinity()
                    }, 3000)
                } else {
                    // finish closes only the splash, so any earlier activities remain below the
                    // login screen.
                    Handler().postDelayed({
                        val intent = Intent(this@Splash_Activity, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, 3000)
                }

            },
            Response.ErrorListener {
                // Network and HTTP errors open the error screen without finishing the splash, and
                // no retry is made.
                val intent = Intent(this, ConnectionErrorActivity::class.java)
                startActivity(intent)
            }) {
            // the password travels in the request body, not in the address that logs keep
            override fun getParams() = hashMapOf("u" to userName, "p" to Pass, "d" to device)
        }

        queue.add(stringRequest)
    }
}
