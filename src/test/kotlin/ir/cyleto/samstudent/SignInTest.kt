package ir.cyleto.samstudent

import kotlinx.android.synthetic.main.login_layout.*
import org.jetbrains.anko.defaultSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before fun begin() = Host.begin()

    @Test
    fun signInReachesHomeAndSavesCredentials() {
        val login = Host.follow(Host.launch(Splash_Activity::class.java)) as LoginActivity
        login.l_user.setText("1001")
        login.l_pass.setText("pass1")
        assertTrue(login.l_Login.isEnabled)
        login.l_Login.performClick()
        val home = Host.follow(login) as Home
        assertEquals("1001", home.defaultSharedPreferences.getString("user", ""))
        assertEquals("pass1", home.defaultSharedPreferences.getString("pass", ""))
    }
}
