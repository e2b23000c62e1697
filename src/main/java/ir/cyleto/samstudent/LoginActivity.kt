/*
 * Drives the sign-in screen: a username and password login, and a recovery path where an
 * identifier is sent to the server, the returned password goes out by SMS, and typing the
 * five-character code logs in with it. The listeners set up in onCreate start network calls
 * through login and passRequest. passRequest hands the phone number and code to sendSMS, which
 * switches to the code entry layout and starts a one-minute resend timer. The fields username and
 * req carry data between these steps. A successful login replaces the shared selectedProfile,
 * saves credentials to default shared preferences, and opens Home.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.ronash.pushe.Pushe
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import ir.cyleto.samstudent.models.BASE_PUBLIC_URL
import ir.cyleto.samstudent.models.BASE_URL
import ir.cyleto.samstudent.models.Profile
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.volleyQueue
import java.util.Calendar
import java.util.TimeZone
import kotlinx.android.synthetic.main.login_layout.*
import org.jetbrains.anko.defaultSharedPreferences
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    var i: Int = 0
    /**
     * Read from the addAccount extra in onCreate; when true, login first saves the outgoing
     * selected profile as a numbered extra account before replacing it.
     */
    var isNewAccount = false
    /**
     * Empty until a passRequest reply names a user; the restore-code watcher logs in with this
     * value, so a code typed before that reply is sent with an empty username.
     */
    var username = ""
    /**
     * Identifier last submitted on the recovery form, kept so the resend handler attached in
     * sendSMS repeats the same request.
     */
    var req = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_layout)
        isNewAccount = intent.getBooleanExtra("addAccount", false)
        // Both watchers only ever enable the button once both fields are non-empty; clearing a
        // field later does not disable it, which is why the click handler checks the lengths
        // again.
        l_user.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (l_user.text.toString().length > 0) {
                    if (l_pass.text.toString().length > 0) {
                        l_Login.isEnabled = true
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        l_pass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (l_user.text.toString().length > 0) {
                    if (l_pass.text.toString().length > 0) {
                        l_Login.isEnabled = true
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        // Hides any earlier error first, so a stale message does not remain beside a new attempt.
        l_Login.setOnClickListener {
            l_loginError.visibility = View.GONE
            if (l_user.length() == 0 || l_pass.length() == 0) {
                l_loginError.visibility = View.VISIBLE
                l_loginError.text = getString(R.string.fillUP)
                return@setOnClickListener
            }
            // The device id from the push library is sent with the credentials and later stored on
            // the new profile.
            login(l_user.text.toString(), l_pass.text.toString(), Pushe.getPusheId(this))
        }
        // Swaps the login form for the recovery form; the error label is shared by both, so it is
        // cleared here.
        l_forgetPass.setOnClickListener {
            l_loginlay.visibility = View.GONE
            l_passReqlay.visibility = View.VISIBLE
            l_loginError.visibility = View.GONE
        }
        l_passRequest.setOnClickListener {
            req = l_userOrPhone.text.toString()
            passRequest(req)
        }
        l_restorePass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // the restore code is five characters long; log in as soon as it is complete
                if (s?.length == 5) {
                    login(username, l_restorePass.text.toString(), Pushe.getPusheId(this@LoginActivity))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Dialing is offered only when the local hour is 8 through 18 inclusive: at 18:59 the hour
        // is 18 and the dialer opens, while at 19:00 the red toast is shown instead.
        l_support.setOnClickListener {
            val now = Calendar.getInstance(TimeZone.getDefault())
            if (8 <= now.get(Calendar.HOUR_OF_DAY) && 18 >= now.get(Calendar.HOUR_OF_DAY)) {
                val i = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+982100000000", null))
                startActivity(i)
            } else {
                val toast = Toast.makeText(this, R.string.supportTime, Toast.LENGTH_LONG)
                toast.view.setBackgroundColor(Color.RED)
                val text = toast.view.findViewById<TextView>(android.R.id.message)
                text.setTextColor(Color.WHITE)
                text.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                toast.show()
            }
        }

    }


    /**
     * Posts the credentials to login.php and takes the first element of a non-empty student array
     * as the new selected profile. An empty array means the credentials were rejected and shows
     * the login error. The progress indicator replaces the button while the request runs.
     */
    private fun login(username: String, pass: String, device: String) {
        l_progress.visibility = View.VISIBLE
        l_Login.visibility = View.GONE
        val queue = volleyQueue(this)
        val url =
                BASE_URL + "login.php"
        val stringRequest = object : StringRequest(
                Request.Method.POST,
                url,
                reply@{ response ->
                    val jArray = try {
                        val jso = JSONObject(response)
                        jso.getJSONArray("student")
                    } catch (e: JSONException) {
                        // an error page or a reply without the student list: as a failed connection
                        l_progress.visibility = View.GONE
                        l_Login.visibility = View.VISIBLE
                        startActivity(Intent(this, ConnectionErrorActivity::class.java))
                        return@reply
                    }
                    // Only the first student entry is used; any further entries are ignored.
                    if (jArray.length() > 0) {
                        val jObj = jArray.getJSONObject(0)
                        val sp = defaultSharedPreferences.edit()
                        if (isNewAccount) {
                            // keep the current profile as an additional saved account
                            val accountsnum = defaultSharedPreferences.getInt("accountsNum", 0)
                            sp.putInt("accountsNum", accountsnum + 1)
                            sp.putString("user${accountsnum + 1}", selectedProfile.ID)
                            sp.putString("pass${accountsnum + 1}", selectedProfile.pass)
                            sp.putString("name${accountsnum + 1}", selectedProfile.st_FirstName + " " + selectedProfile.st_LastName)
                        }
                        // Replaced only after the block above, because that block reads the
                        // outgoing selectedProfile.
                        selectedProfile = Profile(jObj)
                        selectedProfile.device = device
                        // The unnumbered user and pass keys hold the most recently logged-in
                        // account.
                        sp.putString("user", selectedProfile.ID)
                        sp.putString("pass", selectedProfile.pass)
                        // apply writes to disk asynchronously, but the in-memory preferences
                        // already hold the new values when Home starts.
                        sp.apply()
                        l_done.visibility = View.VISIBLE
                        l_progress.visibility = View.GONE
                        startActivity(Intent(this, Home::class.java))
                        // finishAffinity closes this screen and those beneath it in the task, so
                        // Back from Home does not return here.
                        finishAffinity()
                    } else {
                        l_loginError.visibility = View.VISIBLE
                        l_loginError.text = getString(R.string.loginError)
                        l_progress.visibility = View.GONE
                        l_Login.visibility = View.VISIBLE
                    }
                },
                Response.ErrorListener { error ->
                    l_progress.visibility = View.GONE
                    l_Login.visibility = View.VISIBLE
                    startActivity(Intent(this, ConnectionErrorActivity::class.java))
                }) {
            // the password travels in the request body, not in the address that logs keep
            override fun getParams() = hashMapOf("u" to username, "p" to pass, "d" to device)
        }
        queue.add(stringRequest)
    }

    /**
     * Asks the public endpoint for the user matching the typed identifier. The reply carries a
     * user array and, at its root, the password to deliver. The parameter is URL-encoded so spaces
     * or plus signs survive the query string.
     */
    fun passRequest(param: String) {
        l_progress.visibility = View.VISIBLE
        val queue = volleyQueue(this)
        val url = BASE_PUBLIC_URL + "newpassreq.php?r=${Uri.encode(param)}"
        val stringRequest = StringRequest(
                Request.Method.GET,
                url,
                { response ->
                    val jso = JSONObject(response)
                    val jArray = jso.getJSONArray("user")
                    if (jArray.length() > 0) {
                        val jObj = jArray.getJSONObject(0)
                        // Read from the root object, not from the user entry.
                        val pass = jso.getString("pass")
                        username = jObj.getString("userName")
                        val phone = jObj.getString("phone")
                        // Only an 11-character phone value is passed to sendSMS; any other length
                        // shows the phone error and the recovery form stays open.
                        if (phone.length == 11)
                            sendSMS(phone, pass)
                        else {
                            l_loginError.text = getString(R.string.phoneError)
                            l_loginError.visibility = View.VISIBLE;
                        }
                    } else {
                        l_loginError.visibility = View.VISIBLE;
                        l_loginError.text = getString(R.string.noFindUser)
                    }
                    l_progress.visibility = View.GONE
                },
                Response.ErrorListener { error ->
                    startActivity(Intent(this, ConnectionErrorActivity::class.java))
                    l_progress.visibility = View.GONE
                })
        queue.add(stringRequest)
    }

    /**
     * Sends the password as the token of a template lookup to the receptor number. On success it
     * moves to the code entry layout and starts the resend countdown; on failure it shows an error
     * on the recovery form.
     */
    private fun sendSMS(receptor: String, pass: String) {
        val kavenegarApiKey = "YOUR_KAVENEGAR_API_KEY"
        val template = "verify"
        val queue = volleyQueue(this)
        val url = "https://api.kavenegar.com/v1/$kavenegarApiKey/verify/lookup.json?receptor=$receptor&token=$pass&template=$template"
        l_progress.visibility = View.VISIBLE
        val stringRequest = StringRequest(
                Request.Method.GET,
                url,
                Response.Listener<String> {
                    l_progress.visibility = View.GONE
                    l_passReqlay.visibility = View.GONE
                    l_checkPasslay.visibility = View.VISIBLE
                    l_loginError.visibility = View.GONE
                    // Removes every saved preference, including user, pass and all numbered
                    // accounts.
                    defaultSharedPreferences.edit().clear().apply()
                    // allow requesting a new password again after one minute
                    object : CountDownTimer(60000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val seconds = (millisUntilFinished / 1000).toInt()
                            l_regetPass.text = "ارسال مجدد رمز عبور بعد از $seconds ثانیه دیگر"
                        }

                        override fun onFinish() {
                            l_regetPass.text = "ارسال مجدد رمز عبور"
                            // The resend handler is attached here, when the countdown ends, and it
                            // uses req rather than the field's current text.
                            l_regetPass.setOnClickListener {
                                passRequest(req)
                            }
                        }
                    }.start()
                    l_progress.visibility = View.GONE
                },
                Response.ErrorListener { error ->
                    l_progress.visibility = View.GONE
                    l_loginError.visibility = View.VISIBLE;
                    l_loginError.text = "ارسال رمز عبور جدید با مشکل مواجه شد. لطفا دوباره تلاش کنید."
                })
        queue.add(stringRequest)
    }
}
