/*
 * Covers the way into the app under Robolectric: the splash with saved credentials, the login
 * form, password reset by SMS code, support calls by time of day, several accounts, and the
 * connection-error screen. Two shadows make the framework behave as these paths need: a toast that
 * has a message view, and a finishAffinity that ends every activity. SMS codes are read back from
 * a JSON outbox served at a URL. Host.serverDown and Host.answering set up the failing-server
 * cases.
 */
package ir.cyleto.samstudent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import kotlinx.android.synthetic.main.connection_error_layout.*
import kotlinx.android.synthetic.main.login_layout.*
import org.jetbrains.anko.defaultSharedPreferences
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

/** A toast with the view a real toast has (a TextView android.R.id.message), which the support icons restyle. */
@Implements(Toast::class)
class ShadowToastWithView : ShadowToast() {
    companion object {
        /**
         * Bound by methodName to Toast.makeText(Context, int, int). It resolves the text and calls
         * the CharSequence overload, so it doesn't call itself, then gives the toast a
         * LinearLayout holding a TextView with id android.R.id.message.
         */
        @JvmStatic @JvmName("makeTextWithView") @Implementation(methodName = "makeText")
        fun makeText(context: Context, resId: Int, duration: Int): Toast = Toast.makeText(context, context.getText(resId), duration)
            .apply { view = LinearLayout(context).apply { addView(TextView(context).apply { id = android.R.id.message }) } }
    }
}

/** finishAffinity as Android runs it for the app's single task: every activity finishes, not only this one. */
@Implements(Activity::class)
class ShadowTaskActivity : ShadowActivity() {
    /**
     * Collects the activities in every lifecycle stage from the monitor registry and finishes each
     * one.
     */
    @Implementation
    public override fun finishAffinity() = Stage.values().flatMap { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(it) }.forEach { it.finish() }
}

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before fun begin() = Host.begin()
    @After fun settle() = Host.run(1500)

    private val app get() = RuntimeEnvironment.getApplication()
    private fun name(home: Home) = home.findViewById<TextView>(R.id.H_ProfileName).text.toString()
    /**
     * Reads the JSON array at the outbox URL and returns, in array order, the token of each entry
     * whose receptor equals the phone exactly.
     */
    private fun codes(phone: String) = JSONArray(URL("https://api.kavenegar.com/outbox").readText()).let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.filter { it.getString("receptor") == phone }.map { it.getString("token") }
    }
    /**
     * Launches the splash with no saved user and returns the LoginActivity it leads to; the cast
     * fails if it goes anywhere else.
     */
    private fun login(): LoginActivity = Host.follow(Host.launch(Splash_Activity::class.java)) as LoginActivity
    /**
     * Opens the forgotten-password form, enters a user code or phone, and asks for a code.
     */
    private fun requestPassword(login: LoginActivity, userOrPhone: String) {
        login.l_forgetPass.performClick()
        login.l_userOrPhone.setText(userOrPhone)
        login.l_passRequest.performClick()
    }

    @Test
    fun launcherSignsInSavedUser() {
        val home = Host.signIn("1003", "pass3")
        assertEquals("حسین رضایی", name(home))
    }

    @Test
    fun signInEnablesButtonReachesHomeAndSavesCredentials() {
        val login = login()
        login.l_user.setText("1001")
        // The button is enabled only once both the user and the password are filled.
        assertFalse(login.l_Login.isEnabled)
        login.l_pass.setText("pass1")
        assertTrue(login.l_Login.isEnabled)
        login.l_Login.performClick()
        val home = Host.follow(login) as Home
        assertTrue(Host.until { name(home) == "علی محمدی" })
        assertEquals("1001", home.defaultSharedPreferences.getString("user", ""))
        assertEquals("pass1", home.defaultSharedPreferences.getString("pass", ""))
    }

    @Test
    fun signInErrors() {
        val login = login()
        login.l_Login.performClick()
        // Empty fields are caught at once with fillUP, and the button stays visible.
        assertEquals(login.getString(R.string.fillUP), login.l_loginError.text.toString())
        assertEquals(View.VISIBLE, login.l_Login.visibility)
        login.l_user.setText("1001")
        login.l_pass.setText("wrong")
        login.l_Login.performClick()
        assertTrue(Host.until { login.l_loginError.text.toString() == login.getString(R.string.loginError) })
        assertEquals(View.VISIBLE, login.l_loginError.visibility)
        // After a failed sign-in, no activity has been started.
        assertNull(Host.next())
    }

    @Test
    fun resetPasswordBySmsCodeAndResend() {
        val login = login()
        requestPassword(login, "1001")
        assertTrue(Host.until { login.l_checkPasslay.visibility == View.VISIBLE })
        // The first request sends exactly one 5-character code to the user's phone.
        val first = codes("09120000001").single()
        assertEquals(5, first.length)
        assertTrue(login.l_regetPass.text.contains("ثانیه"))
        // Advancing main-looper time by 61 seconds ends the countdown and brings back the resend
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("ارسال مجدد رمز عبور", login.l_regetPass.text.toString())
        login.l_regetPass.performClick()
        assertTrue(Host.until { codes("09120000001").size == 2 })
        val code = codes("09120000001").last()
        // Entering the code alone, with no button press, signs in, and the code becomes the saved
        // password.
        login.l_restorePass.setText(code)
        val home = Host.follow(login) as Home
        assertTrue(Host.until { name(home) == "علی محمدی" })
        assertEquals(code, home.defaultSharedPreferences.getString("pass", ""))
    }

    @Test
    fun resetPasswordErrors() {
        val login = login()
        requestPassword(login, "9999")
        // An unknown user gives noFindUser; user 1002 gives phoneError.
        assertTrue(Host.until { login.l_loginError.text.toString() == login.getString(R.string.noFindUser) })
        requestPassword(login, "1002")
        assertTrue(Host.until { login.l_loginError.text.toString() == login.getString(R.string.phoneError) })
        Host.run(1000)
        // A second after the error, the code entry layout is still hidden.
        assertEquals(View.GONE, login.l_checkPasslay.visibility)
        assertTrue(codes("0912000").isEmpty())
    }

    /**
     * Clicks the icon with the default time zone shifted so the local hour is the given one. It
     * restores the zone even if the click throws, and returns the next started activity or null.
     * Example: at 09:xx UTC, hour 12 gives an offset of +3 h and hour 3 gives -6 h.
     */
    private fun supportAt(hour: Int, icon: View): Intent? {
        val zone = TimeZone.getDefault()
        // Whole hours since the epoch, modulo 24, give the current UTC hour.
        val utcHour = (System.currentTimeMillis() / 3_600_000 % 24).toInt()
        TimeZone.setDefault(SimpleTimeZone((hour - utcHour) * 3_600_000, "test"))
        try { icon.performClick() } finally { TimeZone.setDefault(zone) }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    @Config(shadows = [ShadowToastWithView::class])
    fun supportDialsInOfficeHoursElseRedToast() {
        val login = login()
        val home = Host.signIn("1003", "pass3")
        // Both support icons, on the login page and on Home, are checked, each with its own
        // number.
        for ((icon, tel) in listOf(login.l_support to "+982100000000", home.findViewById<View>(R.id.H_suport) to "+15555550100")) {
            val dial = supportAt(12, icon)!!
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals(listOf("tel", tel), listOf(dial.data!!.scheme, dial.data!!.schemeSpecificPart))
            // Clearing earlier toasts makes the latest toast the one from this click.
            ShadowToast.reset()
            // At 03:00 no dialer starts, and a supportTime toast shows instead.
            assertNull(supportAt(3, icon))
            assertEquals(app.getString(R.string.supportTime), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun addAndSwitchAccounts() {
        var home = Host.signIn()
        home.findViewById<View>(R.id.H_ProfileImage).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.h_accounts).visibility)
        home.findViewById<View>(R.id.h_addAccount).performClick()
        val login = Host.next() as LoginActivity
        login.l_user.setText("1003")
        login.l_pass.setText("pass3")
        login.l_Login.performClick()
        home = Host.follow(login) as Home
        assertTrue(Host.until { name(home) == "حسین رضایی" })
        val pr = home.defaultSharedPreferences
        // Adding an account moves the previous one into slot 1, with accountsNum at 1.
        assertEquals(listOf(1, "1001", "pass1", "علی محمدی"), listOf(pr.getInt("accountsNum", 0), pr.getString("user1", ""), pr.getString("pass1", ""), pr.getString("name1", "")))
        home.findViewById<View>(R.id.H_ProfileName).performClick()
        Host.run()
        val list = home.findViewById<ListView>(R.id.h_list)
        assertEquals(listOf("علی محمدی"), Host.texts(list))
        // Picking the saved account restarts Home as that user, and slot 1 then holds the account
        // that was active.
        list.performItemClick(list.getChildAt(0), 0, 0)
        home = Host.follow(home) as Home
        assertTrue(Host.until { name(home) == "علی محمدی" })
        assertEquals("1003", pr.getString("user1", ""))
    }

    @Test
    fun serverDownShowsConnectionErrorAndRetryReturns() {
        // Presets the saved user, pass and home entries so the splash signs in by itself.
        app.defaultSharedPreferences.edit().putString("user", "1001").putString("pass", "pass1").putString("home", "used").commit()
        lateinit var splash: Splash_Activity
        lateinit var error: ConnectionErrorActivity
        Host.serverDown {
            splash = Host.launch(Splash_Activity::class.java)
            // With the server down, the splash leads to ConnectionErrorActivity within the 1000
            // given to follow.
            error = Host.follow(splash, 1000) as ConnectionErrorActivity
        }
        error.cer_try.performClick()
        Host.run()
        // Retry only finishes the error screen. The test then drives the splash through onRestart,
        // onStart and onResume itself, and the splash signs in again.
        assertTrue(error.isFinishing)
        InstrumentationRegistry.getInstrumentation().run { callActivityOnRestart(splash); callActivityOnStart(splash); callActivityOnResume(splash) }
        val home = Host.follow(splash) as Home
        assertTrue(Host.until { name(home) == "علی محمدی" })
    }

    @Test
    fun signInPostsThePasswordAndTakesAnErrorPageAsAFailedConnection() {
        app.defaultSharedPreferences.edit().putString("user", "1001").putString("pass", "pass1").putString("home", "used").commit()
        // An HTML error page with status 200 counts as a failed connection, both from the splash
        // and from the login form, where the button reappears.
        val seen = Host.answering(200, "<html>Internal Server Error</html>") {
            assertTrue(Host.follow(Host.launch(Splash_Activity::class.java), 1000) is ConnectionErrorActivity)
            val login = Host.launch(LoginActivity::class.java)
            login.l_user.setText("1001")
            login.l_pass.setText("pass1")
            login.l_Login.performClick()
            assertTrue(Host.until { login.l_Login.visibility == View.VISIBLE })
            assertEquals(ConnectionErrorActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
        // Every request made is a POST to the login path, so the password is not sent in a GET
        // query.
        assertEquals(listOf("POST /api05/student/login.php"), seen.map { it.first }.distinct())
    }

    @Test
    @Config(shadows = [ShadowTaskActivity::class])
    fun backOnConnectionErrorLeavesApp() {
        Host.serverDown {
            val splash = Host.launch(Splash_Activity::class.java)
            val error = Host.follow(splash, 1000) as ConnectionErrorActivity
            // With ShadowTaskActivity, back on the error screen finishes the splash as well.
            Host.back(error)
            assertTrue(error.isFinishing && splash.isFinishing)
        }
    }
}
