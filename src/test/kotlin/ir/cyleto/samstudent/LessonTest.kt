/*
 * Tests the academic-state list reached from Home's tools page and the lesson page it opens, using
 * the seeded server data. eduState signs in and can switch the school to descriptive grading or
 * clear the lesson tour flag before anything is opened. It then clicks the tools row and launches
 * edu_state_Activity via Host.next, and openLesson clicks a row's page button. Views are read
 * through Kotlin synthetic properties, and examList is changed in place so that Host.reuse
 * rebinding shows the change.
 */
package ir.cyleto.samstudent

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ir.cyleto.samstudent.models.examList
import ir.cyleto.samstudent.models.selectedChat
import ir.cyleto.samstudent.models.thisSchool
import kotlinx.android.synthetic.main.discipline_tab.view.*
import kotlinx.android.synthetic.main.edu_state_layout.*
import kotlinx.android.synthetic.main.exam_item_layout.view.*
import kotlinx.android.synthetic.main.homework_item_layout.view.*
import kotlinx.android.synthetic.main.lesson_layout.*
import kotlinx.android.synthetic.main.messaging_layout.*
import org.jetbrains.anko.defaultSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class LessonTest {
    @Before fun begin() = Host.begin()
    // Disciplines_Fragment's counting thread posts for ~0.5 s; let it end inside this test.
    @After fun settle() = Host.run(1500)

    private fun eduState(descriptive: Boolean = false, tour: Boolean = false): edu_state_Activity {
        val home = Host.signIn()
        // Set after sign-in but before the list opens, so both the list and the lesson page are
        // built with the chosen grading.
        thisSchool!!.sc_IsDescriptive = descriptive
        // signIn stores the lesson flag as used. Clearing it makes the lesson page run its tour.
        if (tour) home.defaultSharedPreferences.edit().putString("lesson", "").commit()
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 0
        Host.run()
        (pager.adapter as FragmentPagerAdapter).getItem(0).view!!.findViewById<View>(R.id.tt_eduState).performClick()
        return Host.next() as edu_state_Activity
    }

    /**
     * Reads the given ids of one row in order. The !! fails the test if the row is not bound.
     */
    private fun row(r: RecyclerView, i: Int, vararg ids: Int) =
        ids.map { r.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(it).text.toString() }

    private fun openLesson(es: edu_state_Activity, i: Int): Lesson_Activity {
        es.es_recycler.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.esi_goPage).performClick()
        return Host.next() as Lesson_Activity
    }

    @Test
    fun academicStateListsAveragesAndRanksAndOpensTheLesson() {
        val es = eduState()
        assertEquals(3, es.es_recycler.adapter!!.itemCount)
        val ids = intArrayOf(R.id.esi_lesson, R.id.esi_avg, R.id.esi_rate)
        // The columns are lesson, average and rank, and openLesson below opens row 1's lesson.
        assertEquals(listOf("ریاضی", "19", "1"), row(es.es_recycler, 0, *ids))
        assertEquals(listOf("علوم تجربی", "16", "2"), row(es.es_recycler, 1, *ids))
        assertEquals("علوم تجربی", openLesson(es, 1).l_lessonName.text.toString())
    }

    @Test
    fun lessonPageShowsDetailsTabsTourAndMessagesTheTeacher() {
        val l = openLesson(eduState(tour = true), 1)
        // The teacher text keeps a leading space, as the page builds it.
        assertEquals(" زهرا نوری", l.l_teacher.text.toString())
        assertEquals(l.getString(R.string.avg, "16"), l.l_avg.text.toString())
        assertEquals(l.getString(R.string.rateInLesson, "2"), l.l_rate.text.toString())
        // The tour tooltip appears after a delay, so its text is polled. The flag is stored as
        // used once the tooltip shows.
        assertTrue(Host.until { Host.texts(l.window.decorView).any { it.contains("در تب نمرات") } })
        assertEquals("used", l.defaultSharedPreferences.getString("lesson", ""))

        // Titles are trimmed because the labels may carry spaces. Page 2 lists exams, page 1
        // homework, and page 0 is the discipline page.
        assertEquals(listOf("انضباطی", "تکالیف", "نمرات"), (0..2).map { l.l_tabs.getTabAt(it)!!.text.toString().trim() })
        val pages = l.l_viewpager.adapter as FragmentPagerAdapter
        val list = { i: Int -> pages.getItem(i).view!!.findViewById<RecyclerView>(R.id.ct_recycler) }
        assertEquals(4, list(2).adapter!!.itemCount)
        assertEquals(listOf("آزمون مواد"), row(list(2), 0, R.id.si_exmName).map { it.trim() })
        assertEquals(4, list(1).adapter!!.itemCount)
        assertEquals(listOf("گزارش آزمایش آب"), row(list(1), 0, R.id.hwi_HWName))
        // rows reused for an exam with no result note, and for homework seen and done
        examList.single { it.ID == 6 }.r_Descripte = ""
        assertEquals(View.GONE, Host.reuse(list(2), 0, 1).si_RDescripte.visibility)
        val done = Host.reuse(list(1), 0, 1)
        // Row 1's homework needs neither the result kind nor its description, so both stay hidden
        // after the rebind.
        assertEquals(listOf(View.GONE, View.GONE), listOf(done.hwi_ResultKind.visibility, done.hwi_HWRDescripte.visibility))
        l.l_viewpager.currentItem = 0
        Host.run()
        val d = pages.getItem(0).view!!
        // The counters climb over time, so the test polls until this lesson's totals of 3 positive
        // and 2 negative points are reached.
        assertTrue(Host.until {
            d.dt_P_Points.text.toString() == l.getString(R.string.P_point, "3") &&
                d.dt_N_Points.text.toString() == l.getString(R.string.N_point, "2")
        })

        // The floating button opens a chat with the lesson's teacher: selectedChat becomes that
        // user, and the conversation loads two messages.
        l.l_floatingbutton.performClick()
        val m = Host.next() as Messaging_Activity
        assertEquals("2002", selectedChat.username)
        assertEquals("زهرا نوری", m.m_title.text.toString())
        assertTrue(Host.until { m.m_Recycler.adapter?.itemCount == 2 })
    }

    @Test
    fun descriptiveSchoolShowsAveragesInWords() {
        // A descriptive school shows averages as words instead of numbers, both in the list and on
        // the lesson page.
        val es = eduState(descriptive = true)
        assertEquals(listOf("خیلی خوب", "خوب"), (0..1).flatMap { row(es.es_recycler, it, R.id.esi_avg) })
        val l = openLesson(es, 1)
        assertEquals(l.getString(R.string.avg, "خوب"), l.l_avg.text.toString())
    }
}
