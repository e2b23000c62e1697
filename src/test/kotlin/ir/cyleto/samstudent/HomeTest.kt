package ir.cyleto.samstudent

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.request.Request
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.cyleto.samstudent.Dialogs.ClassDetailsDialogFragment
import ir.cyleto.samstudent.Dialogs.chooseSC_Dialoge_Fragment
import ir.cyleto.samstudent.Fragments.*
import ir.cyleto.samstudent.models.*
import org.jetbrains.anko.defaultSharedPreferences
import org.json.JSONObject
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
import org.robolectric.annotation.RealObject
import saman.zamani.persiandate.PersianDate
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeTest {
    /**
     * Every test starts from the reset server and cleared globals, so lists filled by an earlier
     * test cannot carry into the counts asserted here.
     */
    @Before fun begin() = Host.begin()
    /**
     * Pumps 1.5 s of app time after each test, so work the test left posted, such as the
     * discipline counters, ends inside that test.
     */
    @After fun settle() = Host.run(1500)

    /**
     * Setting currentItem and then running the looper lets the pager attach the page. Callers use
     * requireView on the result, which throws unless getItem(i) returns that attached fragment.
     */
    private fun tab(home: Home, i: Int): Fragment {
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = i
        Host.run()
        return (pager.adapter as FragmentPagerAdapter).getItem(i)
    }

    /**
     * Pops the next queued start intent, so each call consumes one start. It is null when nothing
     * was started since the last call or the intent has no component.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun row(r: RecyclerView, i: Int) = r.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * single() fails when the dialog is not showing or two of the same type are stacked.
     * requireView needs the dialog's view created, which the Host.run before each call allows.
     */
    private inline fun <reified T : DialogFragment> dialog(home: Home) =
        home.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    @Test
    fun homeShowsProfileBadgeAndTabs() {
        val home = Host.signIn()
        assertEquals("علی محمدی", text(home.window.decorView, R.id.H_ProfileName))
        assertEquals(home.getString(R.string.schoolClassName, "دبیرستان فرهنگ", "هفتم الف"), text(home.window.decorView, R.id.H_Class))
        val badge = home.findViewById<TextView>(R.id.h_newMessage)
        assertEquals("2", badge.text.toString())
        assertEquals(View.VISIBLE, badge.visibility)
        val photo = home.findViewById<View>(R.id.H_ProfileImage)
        // Glide tags the target view with its current Request, so polling isComplete waits for the
        // profile picture to finish loading instead of sleeping a fixed time.
        assertTrue(Host.until { (photo.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request?)?.isComplete == true })
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        val titles = (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
        // The page order is tools, discipline, exams, schedule, and Home opens on the last page,
        // index 3.
        assertEquals(listOf(R.string.tools, R.string.discipline, R.string.ExmSch, R.string.schedule).map { home.getString(it) }, titles)
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun firstRunTourShowsTooltipsOneAfterAnother() {
        // The home tour flag stays unset while the lesson flag is marked used, so only Home's
        // first-run tour runs. Splash_Activity signs in with the saved credentials.
        RuntimeEnvironment.getApplication().defaultSharedPreferences.edit()
            .putString("user", "1001").putString("pass", "pass1").putString("lesson", "used").commit()
        val home = Host.follow(Host.launch(Splash_Activity::class.java)) as Home
        val decor = home.window.decorView as ViewGroup
        // Showcase overlays are added as direct children of the decor view, so counting them there
        // tells how many tooltips are up.
        fun overlays() = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<MaterialShowcaseView>()
        assertEquals(1, overlays().size)
        assertTrue(Host.texts(overlays()[0]).single().startsWith("در این نوار"))
        // The flag is stored as soon as the first tooltip shows, so a later launch skips the tour.
        assertEquals("used", home.defaultSharedPreferences.getString("home", ""))
        // A click removes the tooltip at once. The next one appears only after app time passes,
        // here 600 ms.
        overlays()[0].performClick()
        assertTrue(overlays().isEmpty())
        Host.run(600)
        assertTrue(Host.texts(overlays().single()).single().startsWith("در نوار پایین"))
    }

    @Test
    fun weeklyTabOpensDetailsChooserAndLessonPage() {
        val home = Host.signIn()
        val list = tab(home, 3).requireView().findViewById<RecyclerView>(R.id.ni_Recycler)
        assertEquals(6, list.adapter!!.itemCount)
        // dayOfWeek gives today's row index, and adding i - today days walks to row i's date. For
        // example, with today 2 and i 0 the date goes back two days. Only today's row gets a
        // background on WI_Cl0.
        val today = PersianDate().dayOfWeek()
        for (i in 0..5) {
            assertEquals(PersianDate().apply { addDay(i - today) }.dayName(), text(row(list, i), R.id.WI_day))
            assertEquals(i == today, row(list, i).findViewById<LinearLayout>(R.id.WI_Cl0).background != null)
        }
        // WI_Cl00 is slot 0 of row 0. A slot with one lesson opens the details dialog directly,
        // and its button starts the lesson page.
        val math = row(list, 0).findViewById<TextView>(R.id.WI_Cl00)
        assertEquals("ریاضی", math.text.toString())
        math.performClick()
        Host.run()
        var details = dialog<ClassDetailsDialogFragment>(home)
        assertEquals("ریاضی", text(details, R.id.d_LessonName))
        assertEquals(home.getString(R.string.teacher, "کریمی"), text(details, R.id.d_Teacher))
        details.findViewById<Button>(R.id.d_goClass).performClick()
        Host.run()
        assertEquals(Lesson_Activity::class.java.name, started())
        // A slot holding two lessons shows both joined by " - " and opens a chooser first. Picking
        // the second lesson closes the chooser and opens that lesson's details.
        val two = row(list, 1).findViewById<TextView>(R.id.WI_Cl02)
        assertEquals("علوم تجربی - فارسی", two.text.toString())
        two.performClick()
        Host.run()
        val chooser = dialog<chooseSC_Dialoge_Fragment>(home)
        assertEquals("علوم تجربی", text(chooser, R.id.cs_sc1))
        assertEquals("فارسی", text(chooser, R.id.cs_sc2))
        chooser.findViewById<Button>(R.id.cs_sc2).performClick()
        Host.run()
        details = dialog<ClassDetailsDialogFragment>(home)
        assertEquals("فارسی", text(details, R.id.d_LessonName))
        assertTrue(home.supportFragmentManager.fragments.none { it is chooseSC_Dialoge_Fragment })
    }

    @Test
    fun disciplineTabCountsUpAndOpensTheList() {
        val home = Host.signIn()
        val v = tab(home, 1).requireView()
        // The counters climb step by step, so the test polls until they reach the totals of 8
        // positive and 6 negative points. The bars then hold the same numbers.
        assertTrue(Host.until {
            text(v, R.id.dt_P_Points) == home.getString(R.string.P_point, "8") && text(v, R.id.dt_N_Points) == home.getString(R.string.N_point, "6")
        })
        assertEquals(8, v.findViewById<ProgressBar>(R.id.dt_P_Bar).progress)
        assertEquals(6, v.findViewById<ProgressBar>(R.id.dt_N_Bar).progress)
        v.findViewById<Button>(R.id.dt_gotolistButton).performClick()
        val list = Host.next() as Discipline_Activity
        val r = list.findViewById<RecyclerView>(R.id.P_Recycler)
        assertEquals(8, r.adapter!!.itemCount)
        // Each list row shows title, date, points and kind. Points and kind share one colour:
        // green for positive rows, red for negative ones.
        fun check(i: Int, title: String, day: String, points: String, kind: Int, colour: Int) {
            val item = row(r, i)
            assertEquals(listOf(title, day, points, list.getString(kind)), listOf(R.id.DI_Title, R.id.di_day, R.id.DI_Points, R.id.di_kind).map { text(item, it) })
            assertEquals(listOf(colour, colour), listOf(R.id.DI_Points, R.id.di_kind).map { item.findViewById<TextView>(it).currentTextColor })
        }
        check(0, list.getString(R.string.DisciplineTitle, "مشارکت در کلاس", "ریاضی"), "28 مهر 1405", list.getString(R.string.P_point, "2"), R.string.positive_points, list.getColor(R.color.green))
        check(1, list.getString(R.string.DisciplineTitle, "تأخیر", "ریاضی"), "11 آبان 1405", list.getString(R.string.N_point, "1"), R.string.discipline, list.getColor(R.color.red))
        // Row 6 shows its title as a bare literal, not through DisciplineTitle, so no lesson is
        // attached to it.
        check(6, "نداشتن لباس فرم", "19 آذر 1405", list.getString(R.string.N_point, "2"), R.string.discipline, list.getColor(R.color.red))
    }

    @Test
    fun leavingWhileTheDisciplineTabCountsIsQuiet() {
        // Opening the discipline page starts its counting, and finishing Home right away leaves
        // counter updates pending. The test passes only if the teardown during the 1.5 s run goes
        // through without those updates throwing.
        val home = Host.signIn()
        tab(home, 3)
        tab(home, 1)
        home.finish()
        Host.run(1500)
        assertTrue(home.isDestroyed)
    }

    /**
     * User 1001 gets a final-exam schedule on page 2, while user 1003 gets a to-do list there
     * instead.
     */
    @Test
    fun thirdTabShowsFinalsOrTodo() {
        var home = Host.signIn()
        val finals = tab(home, 2)
        assertTrue(finals is FinalExam_Tab_Fragment)
        assertEquals(home.getString(R.string.exams, "امتحانات نوبت اول"), text(finals.requireView(), R.id.finalExamName))
        val r = finals.requireView().findViewById<RecyclerView>(R.id.exst_Recycler)
        assertEquals(3, r.adapter!!.itemCount)
        assertEquals(listOf("ریاضی", "یکشنبه", "05/10/13", "08:00"),
            listOf(R.id.exs_examName, R.id.exs_DayName, R.id.exs_Date, R.id.exs_Time).map { text(row(r, 0), it) })

        // Resets the server and globals so the second sign-in does not see user 1001's lists.
        Host.begin()
        home = Host.signIn("1003", "pass3")
        assertEquals(home.getString(R.string.todo), home.findViewById<ViewPager>(R.id.viewpager).adapter!!.getPageTitle(2))
        val todo = tab(home, 2)
        assertTrue(todo is TabFrTodo)
        val t = todo.requireView().findViewById<RecyclerView>(R.id.ct_recycler)
        assertEquals(8, t.adapter!!.itemCount)
        assertEquals("ریاضی - آزمون فصل ۱", text(row(t, 0), R.id.hwi_HWName))
        assertEquals("اعداد صحیح", text(row(t, 0), R.id.hwi_HWRDescripte))
        assertEquals("ریاضی - تکلیف", text(row(t, 4), R.id.hwi_HWName))
        assertEquals("علوم تجربی - تکلیف", text(row(t, 7), R.id.hwi_HWName))
    }

    @Test
    fun toolsTabRowsOpenTheirScreens() {
        val home = Host.signIn()
        val v = tab(home, 0).requireView()
        mapOf(R.id.tt_Profile to edit_profile::class.java, R.id.tt_aboutSchool to About_School_Activity::class.java,
            R.id.tt_aboutClass to About_Class_Activity::class.java, R.id.tt_eduState to edu_state_Activity::class.java,
            R.id.tt_invoices to Invoices_Activity::class.java).forEach { (id, cls) ->
            v.findViewById<View>(id).performClick()
            assertEquals(cls.name, started())
        }
    }

    @Test
    fun bottomNavigationLeadsHomeMessagesAndNews() {
        val home = Host.signIn()
        // Pressing home on Home itself starts nothing.
        home.findViewById<BottomNavigationView>(R.id.H_bottomNavigation).findViewById<View>(R.id.bnm_home).performClick()
        assertNull(started())
        tab(home, 1).requireView().findViewById<Button>(R.id.dt_gotolistButton).performClick()
        val screen = Host.next()!!
        val nav = screen.findViewById<BottomNavigationView>(R.id.P_bottomNavigationView)
        nav.findViewById<View>(R.id.bnm_Message).performClick()
        assertEquals(Chats_Activity::class.java.name, started())
        nav.findViewById<View>(R.id.bnm_News).performClick()
        assertEquals(News_Activity::class.java.name, started())
        // Going home from the list screen starts Home and finishes the list screen.
        nav.findViewById<View>(R.id.bnm_home).performClick()
        assertEquals(Home::class.java.name, started())
        assertTrue(screen.isFinishing)
    }

    /**
     * Reads the globals the app filled while signing in, after it merged the schedule answer: exam
     * results, averages and ranks, homework results and chats.
     */
    @Test
    fun scheduleAnswerMergesResultsHomeworkAndChats() {
        Host.signIn()
        assertEquals(12, examList.size)
        val e1 = examList.single { it.ID == 1 }
        // The list mixes Double and Int on purpose. r_Score equals 18.0, while the average, rank
        // and date parts are Ints, and list equality compares with equals, so the boxed types must
        // match.
        assertEquals(listOf(18.0, 17, 1, "خوب", 7, 25), listOf(e1.r_Score, e1.ex_Avg, e1.r_rate, e1.r_Descripte, e1.exm_Date.shMonth, e1.exm_Date.shDay))
        val e5 = examList.single { it.ID == 5 }
        assertEquals(listOf(17, 2), listOf(e5.ex_Avg, e5.r_rate))
        assertEquals(16, examList.single { it.ID == 6 }.ex_Avg)
        // Exam 3 has no result and keeps -1.0 as its score.
        assertEquals(-1.0, examList.single { it.ID == 3 }.r_Score, 0.0)
        val h1 = homeWorksList.single { it.ID == 1 }
        assertEquals(listOf(false, "انجام نشده بود"), listOf(h1.doHM, h1.r_descripte))
        assertTrue(homeWorksList.single { it.ID == 2 }.doHM)
        // Personal chats carry usernames. Channel entries have empty ones and are picked out by
        // isChannel plus the channel string as first name.
        assertEquals(listOf("2001", "2002", "", ""), chatsList.map { it.username })
        val channel = RuntimeEnvironment.getApplication().getString(R.string.channel)
        assertEquals(listOf(1 to "اطلاعیه‌های مدرسه", 2 to "کلاس هفتم الف"),
            chatsList.filter { it.isChannel && it.personFirstName == channel }.map { it.ID to it.personLastName })
    }

    /**
     * Shadows apply only to instrumented classes, so Volley's package is instrumented here so that
     * WithoutFirstResult can take effect.
     */
    @Test
    @Config(shadows = [WithoutFirstResult::class], instrumentedPackages = ["com.android.volley"])
    fun testedExamWithoutScoreIsDropped() {
        Host.signIn()
        // With exam 1's result removed from the answer, exam 1 is dropped: 12 exams become 11,
        // while exams 2 and 3 stay.
        assertEquals(11, examList.size)
        assertTrue(examList.none { it.ID == 1 })
        assertTrue(examList.any { it.ID == 3 } && examList.any { it.ID == 2 })
    }

    @Test
    fun weeklySlotWithThreeLessonsIsBlankAndInert() {
        val home = Host.signIn()
        val weekly = tab(home, 3) as Weekly_fragment
        val list = weekly.requireView().findViewById<RecyclerView>(R.id.ni_Recycler)
        // In the seeded week, slot 2 of row 0 is blank, slot 3 is hidden, and slot 5 of row 4 is
        // shown.
        assertEquals("", text(row(list, 0), R.id.WI_Cl02))
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.WI_Cl03).visibility)
        assertEquals(View.VISIBLE, row(list, 4).findViewById<View>(R.id.WI_Cl05).visibility)
        // Adds a third lesson to day 1, slot 2. After the rebuild that slot is blank, and clicking
        // it opens no dialog.
        scheduleList.add(Schedule().apply { le_ID = 101; scd_DayNum = 1; scd_TimeNum = 2 })
        weekly.fillRecycler()
        Host.run()
        val slot = row(list, 1).findViewById<TextView>(R.id.WI_Cl02)
        assertEquals("", slot.text.toString())
        slot.performClick()
        Host.run()
        assertTrue(home.supportFragmentManager.fragments.none { it is DialogFragment })

        // the week built again on a later day, with a day left empty; rows reused for another day
        val today = PersianDate().dayOfWeek()
        // All lessons are marked selected before the rebuild. fillRecycler must reset them so that
        // only today's lessons stay selected.
        scheduleList.forEach { it.scd_Selected = true }
        scheduleList.removeAll { it.scd_DayNum == 5 }
        weekly.fillRecycler()
        Host.run()
        assertTrue(scheduleList.all { it.scd_Selected == (it.scd_DayNum == today) })
        // Day 5 has no lessons left, so its row is hidden.
        assertEquals(View.GONE, row(list, 5).visibility)
        // Destructures the first two weekdays other than today: one gets selected lessons, the
        // other stays plain.
        val (selected, plain) = (0..4).filter { it != today }
        scheduleList.filter { it.scd_DayNum == selected }.forEach { it.scd_Selected = true }
        // Rebinding row 5's hidden holder to a selected day must make it visible and highlighted.
        // Rebinding a highlighted holder to a plain day must clear the background.
        val reused = Host.reuse(list, 5, selected)
        assertTrue(reused.visibility == View.VISIBLE && reused.findViewById<View>(R.id.WI_Cl0).background != null)
        assertNull(Host.reuse(list, selected, plain).findViewById<View>(R.id.WI_Cl0).background)
    }
}

/** The server's answer without its first exam result (exam 1 of 1001): a tested exam with no score. */
@Implements(StringRequest::class)
class WithoutFirstResult {
    /**
     * Robolectric injects the StringRequest being delivered, so its private listener can be
     * reached.
     */
    @RealObject lateinit var real: StringRequest

    /**
     * Replaces Volley's delivery: the answer is parsed, loses its first exr element, and goes to
     * the request's listener, read by reflection from the private mListener field.
     */
    @Implementation
    protected fun deliverResponse(response: String) {
        val json = JSONObject(response)
        // optJSONArray returns null when exr is absent, so such answers pass through unchanged.
        json.optJSONArray("exr")?.remove(0)
        val listener = StringRequest::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (listener.get(real) as Response.Listener<String>).onResponse(json.toString())
    }
}
