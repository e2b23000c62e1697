/*
 * Drives the profile, password and about screens from a signed-in Home under Robolectric. Each
 * check looks at both the UI and the server, which the tests query directly with the login
 * request. Each test opens its screen through a tile on the first pager page. Dialogs are worked
 * through their views by id, and the fragment tagged "dialog" is the one a button click shows.
 * Results that depend on the server are awaited with Host.until, and Host.answering runs its block
 * against the given status and body.
 */
package ir.cyleto.samstudent

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.SupportMapFragment
import ir.cyleto.samstudent.Dialogs.ChangePassDialogFragment
import ir.cyleto.samstudent.Dialogs.Check_pass_dialoge_Fragment
import ir.cyleto.samstudent.models.selectedProfile
import kotlinx.android.synthetic.main.about__school_layout.*
import kotlinx.android.synthetic.main.about_class_layout.*
import kotlinx.android.synthetic.main.edit_profile.*
import kotlinx.android.synthetic.main.login_layout.*
import org.jetbrains.anko.defaultSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class ProfileTest {
    @Before fun begin() = Host.begin()
    // Disciplines_Fragment's counting thread posts for ~0.5 s; let it end inside this test.
    @After fun settle() = Host.run(1500)

    /**
     * Signs in, shows pager page 0, clicks the view with the given id in that page's fragment, and
     * returns the activity the click started. It throws if the page has no view yet or if nothing
     * was started.
     */
    private fun open(id: Int): Activity {
        val pager = Host.signIn().findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 0
        // Lets the page change settle so page 0's fragment has a view before it is searched.
        Host.run()
        (pager.adapter as FragmentPagerAdapter).getItem(0).view!!.findViewById<View>(id).performClick()
        return Host.next()!!
    }

    /**
     * Reads the text of each given TextView id in the row at adapter position i, in the order of
     * the ids.
     */
    private fun row(r: RecyclerView, i: Int, vararg ids: Int) =
        ids.map { r.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(it).text.toString() }

    /**
     * Clicks the button and returns the DialogFragment it added under the tag "dialog"; the cast
     * fails if there is none.
     */
    private fun dialog(a: edit_profile, button: View): DialogFragment {
        button.performClick()
        Host.run()
        return a.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
    }

    private fun DialogFragment.type(vararg pairs: Pair<Int, String>) = pairs.forEach { (id, s) -> requireView().findViewById<EditText>(id).setText(s) }
    private fun DialogFragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Fetches the server's login reply for these credentials, so stored data can be checked
     * without going through the app.
     */
    private fun login(user: String, pass: String) =
        URL("http://school-server.example/api05/student/login.php?u=$user&p=$pass&d=").readText()

    @Test
    fun editProfileSavesWithThePassword() {
        val ep = open(R.id.tt_Profile) as edit_profile
        ep.ep_address.setText("قم، خیابان صفا")
        // Editing a field reveals the save button.
        assertEquals(View.VISIBLE, ep.ep_saveCanges.visibility)
        val d = dialog(ep, ep.ep_saveCanges)
        d.type(R.id.chk_pass to "pass1")
        d.tap(R.id.chk_confirm)
        // Success means the dialog's result is set and the dialog has been removed.
        assertTrue(Host.until { (d as Check_pass_dialoge_Fragment).result && !d.isAdded })
        // The new address is stored on the server and shows again when the profile is reopened.
        assertTrue(login("1001", "pass1").contains("قم، خیابان صفا"))
        assertEquals("قم، خیابان صفا", (open(R.id.tt_Profile) as edit_profile).ep_address.text.toString())
    }

    @Test
    fun profilePasswordCheckErrors() {
        val ep = open(R.id.tt_Profile) as edit_profile
        ep.ep_phone.setText("09129999999")
        val d = dialog(ep, ep.ep_saveCanges)
        // With an empty password the error is set at once, without waiting for the server.
        d.tap(R.id.chk_confirm)
        assertEquals(ep.getString(R.string.enterPass), d.text(R.id.chk_Error))
        d.type(R.id.chk_pass to "wrong")
        d.tap(R.id.chk_confirm)
        assertTrue(Host.until { d.text(R.id.chk_Error) == ep.getString(R.string.passError) })
        // A wrong password keeps the dialog open. Neither the server nor selectedProfile takes the
        // new phone, and the password stays pass1.
        assertTrue(d.isAdded)
        assertFalse(login("1001", "pass1").contains("09129999999"))
        assertEquals("09120000001" to "pass1", selectedProfile.st_Phone to selectedProfile.pass)
        // With a bare {} reply, and the wrong password still typed, the progress dialog still
        // closes.
        Host.answering(200, "{}") {
            d.tap(R.id.chk_confirm)
            assertTrue(Host.until { !(d as Check_pass_dialoge_Fragment).pDialog.isShowing })
        }
    }

    @Test
    fun changePasswordThenSignInWithTheNewOne() {
        val ep = open(R.id.tt_Profile) as edit_profile
        val d = dialog(ep, ep.ep_changePass)
        d.type(R.id.cpd_current to "pass1", R.id.cpd_new to "54321", R.id.cpd_repeate to "54321")
        d.tap(R.id.cpd_confirm)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // A successful change ends at LoginActivity: the saved password is removed, and the old
        // password no longer yields a student on the server.
        assertTrue(Host.until { app.peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
        assertNull(ep.defaultSharedPreferences.getString("pass", null))
        assertTrue(login("1001", "pass1").contains("\"student\": []"))
        val l = Host.next() as LoginActivity
        l.l_user.setText("1001")
        l.l_pass.setText("54321")
        l.l_Login.performClick()
        // The new password signs in to Home.
        assertTrue(Host.follow(l) is Home)
    }

    @Test
    fun changePasswordErrors() {
        val ep = open(R.id.tt_Profile) as edit_profile
        val d = dialog(ep, ep.ep_changePass)
        // Clears the error text before each tap, so a repeated message counts only if this tap set
        // it again.
        val error = { d.requireView().findViewById<TextView>(R.id.cpd_Error).text = ""; d.tap(R.id.cpd_confirm); d.text(R.id.cpd_Error) }
        // Checks run in this order: any of the three fields empty gives enterPass, then a
        // new/repeat mismatch gives equalPass, and only then is the current password checked on
        // the server.
        assertEquals(ep.getString(R.string.enterPass), error())
        d.type(R.id.cpd_current to "pass1")
        assertEquals(ep.getString(R.string.enterPass), error())
        d.type(R.id.cpd_new to "54321")
        assertEquals(ep.getString(R.string.enterPass), error())
        d.type(R.id.cpd_repeate to "54320")
        assertEquals(ep.getString(R.string.equalPass), error())
        d.type(R.id.cpd_current to "wrong", R.id.cpd_repeate to "54321")
        d.tap(R.id.cpd_confirm)
        assertTrue(Host.until { d.text(R.id.cpd_Error) == ep.getString(R.string.passError) })
        assertTrue(d.isAdded)
        // A rejected current password leaves the saved one unchanged.
        assertEquals("pass1", ep.defaultSharedPreferences.getString("pass", null))
        d.type(R.id.cpd_current to "pass1")
        // An HTML error page with status 200 shows as unknownError and closes the progress dialog.
        val seen = Host.answering(200, "<html>Internal Server Error</html>") {
            d.tap(R.id.cpd_confirm)
            assertTrue(Host.until { d.text(R.id.cpd_Error) == ep.getString(R.string.unknownError) })
            assertFalse((d as ChangePassDialogFragment).pDialog.isShowing)
        }
        // Exactly one request is made, a POST to the change-password path.
        assertEquals(listOf("POST /api05/public/changepass.php"), seen.map { it.first })
    }

    @Test
    fun aboutSchoolShowsDetailsAndOfficers() {
        val s = open(R.id.tt_aboutSchool) as About_School_Activity
        assertEquals("دبیرستان فرهنگ", s.as_SchoolNum.text.toString())
        // Each detail goes through its format string resource, so the expected text is built with
        // the same resource.
        assertEquals(s.getString(R.string.address, "تهران، خیابان انقلاب، کوچه دانش، پلاک ۱۲"), s.as_address.text.toString())
        assertEquals(s.getString(R.string.phone_number, "02166000000"), s.as_phone.text.toString())
        assertEquals(s.getString(R.string.studentNum, "3"), s.as_studentsNum.text.toString())
        assertEquals(s.getString(R.string.classNum, "2"), s.as_classNum.text.toString())
        assertEquals("متوسطه اول", s.as_grade.text.toString())
        assertEquals(2, s.as_recycler.adapter!!.itemCount)
        assertEquals(listOf("مریم کاظمی", "مدیر"), row(s.as_recycler, 0, R.id.ci_name, R.id.ci_desc))
        // The map is a SupportMapFragment in the as_map container.
        assertTrue(s.supportFragmentManager.findFragmentById(R.id.as_map) is SupportMapFragment)
    }

    @Test
    fun aboutClassShowsRankTeachersAndTops() {
        val c = open(R.id.tt_aboutClass) as About_Class_Activity
        assertEquals(c.getString(R.string._class, "هفتم الف"), c.ac_className.text.toString())
        assertEquals(c.getString(R.string.rateInClass, "1"), c.ac_rate.text.toString())
        assertEquals(c.getString(R.string.studentNum, "2"), c.ac_SchoolsNum.text.toString())
        assertEquals(2, c.ac_TeachersRecycler.adapter!!.itemCount)
        // Every lesson a teacher teaches is followed by " , ", the last one included.
        assertEquals(listOf("کریمی", "معلم ریاضی , فارسی , "), row(c.ac_TeachersRecycler, 0, R.id.ci_name, R.id.ci_desc))
        assertEquals(listOf("نوری", "معلم علوم تجربی , "), row(c.ac_TeachersRecycler, 1, R.id.ci_name, R.id.ci_desc))
        assertEquals(2, c.ac_topsRecycler.adapter!!.itemCount)
        assertEquals(listOf("علی محمدی", "18", c.getString(R.string.topRate, "1")),
            row(c.ac_topsRecycler, 0, R.id.tsi_name, R.id.tsi_avg, R.id.tsi_rate))
    }
}
