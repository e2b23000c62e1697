/*
 * Shows the detail screen for one lesson. It looks up the lesson matching the shared
 * selectedSchedule in lessonList, then fills the header with its picture, name, teacher, average
 * and rank. Three fragment tabs sit in a ViewPager under the header. Both shared values must be
 * set before this activity starts. A floating button copies the teacher's details into the shared
 * selectedChat and opens Messaging_Activity, and a three-step showcase guide runs once, tracked by
 * a shared-preference flag.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import ir.cyleto.samstudent.Fragments.Disciplines_Fragment
import ir.cyleto.samstudent.Fragments.Exams_fragment
import ir.cyleto.samstudent.Fragments.HomeWork_Fragment
import ir.cyleto.samstudent.models.Chat
import ir.cyleto.samstudent.models.Lesson
import ir.cyleto.samstudent.models.BASE_LE_PIC_URL
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.lessonList
import ir.cyleto.samstudent.models.scoreToDescriptive
import ir.cyleto.samstudent.models.selectedChat
import ir.cyleto.samstudent.models.selectedSchedule
import ir.cyleto.samstudent.models.thisSchool

import kotlinx.android.synthetic.main.lesson_layout.*

import org.jetbrains.anko.defaultSharedPreferences

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import uk.co.deanwild.materialshowcaseview.ShowcaseTooltip

class Lesson_Activity : AppCompatActivity() {

    /**
     * Starts as a blank Lesson and is replaced in onCreate; every later use dereferences it with
     * !!, so it must be non-null after that lookup.
     */
    var selectedLesson: Lesson? = Lesson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lesson_layout)

        val list = lessonList
        val schedule = selectedSchedule

        // If several lessons share the schedule's le_ID, the last one wins; if none match, the
        // result is null and the next !! throws.
        selectedLesson = list.lastOrNull { it.le_ID == schedule!!.le_ID }

        // The picture URL is the base URL, then the id, then ".jpg", so lesson id 12 loads
        // BASE_LE_PIC_URL + "12.jpg".
        Glide.with(this).load(BASE_LE_PIC_URL + selectedLesson!!.le_ID + ".jpg").centerCrop()
                .into(l_lessonImage)

        // The adapter must exist before setupWithViewPager at the tab step, because the tabs take
        // their titles from getPageTitle.
        setupViewPager(l_viewpager!!)

        l_lessonName.text = selectedLesson!!.le_Name

        val teacher = " ${selectedLesson!!.te_fName +" "+selectedLesson!!.te_lName}"
        l_teacher.text = teacher


        // An average of zero or below counts as no score and shows a two-space placeholder. A
        // positive average is first shown as a number; descriptive schools then overwrite it with
        // scoreToDescriptive.
        if (selectedLesson!!.le_Ave > 0) {
            l_avg.text = getString(R.string.avg, selectedLesson!!.le_Ave.toString())
            if (thisSchool!!.sc_IsDescriptive) {
                l_avg.text = getString(R.string.avg, scoreToDescriptive(selectedLesson!!.le_Ave))
            }
        } else l_avg.text = getString(R.string.avg, "  ")

        // Same rule for rank: rank 0 shows an empty value instead of "0".
        if (selectedLesson!!.le_Rate > 0)
            l_rate.text = getString(R.string.rateInLesson, selectedLesson!!.le_Rate.toString())
        else  l_rate.text = getString(R.string.rateInLesson, "")


        l_tabs!!.setupWithViewPager(l_viewpager)
        // Tabs follow the order fragments were added. With three tabs, index 2 is selected, which
        // is the exams tab.
        l_tabs!!.getTabAt(l_tabs!!.tabCount-1)!!.select()

        l_goback.setOnClickListener { finish() }

        l_floatingbutton.setOnClickListener {
            // A fresh Chat on each tap keeps fields from an earlier conversation from carrying
            // over. It is filled before startActivity so the values are in place when
            // Messaging_Activity starts.
            selectedChat = Chat()
            selectedChat.device = selectedLesson!!.te_device
            selectedChat.personFirstName = selectedLesson!!.te_fName
            selectedChat.personLastName = selectedLesson!!.te_lName
            selectedChat.pakage = "ir.cyleto.samteacher"
            selectedChat.username = selectedLesson!!.te_ID
            startActivity(Intent(this@Lesson_Activity, Messaging_Activity::class.java))
        }

        val sharedPrefs = defaultSharedPreferences
        // A missing "lesson" key returns the default empty string, so the guide runs only when the
        // flag has never been written.
        val isUsed = sharedPrefs.getString("lesson", "")

        if (isUsed!!.isEmpty()) showCase()
    }

    override fun onResume() {
        super.onResume()
        // Resetting to bnm_Noitem leaves no bottom item looking selected while this screen is
        // shown.
        l_bottomNavigation.selectedItemId = R.id.bnm_Noitem
        l_bottomNavigation.setOnNavigationItemSelectedListener { selected ->
            buttomNavigationBehavoir(this, selected.itemId)
            // Returning true marks the tapped item as the selected one.
            true
        }
    }

    /**
     * The three steps run in the order they are added: tab strip, details block, then floating
     * button. Touching the screen dismisses each step.
     */
    fun showCase(){
        val materialShowcseSequence = MaterialShowcaseSequence(this)
        val config = ShowcaseConfig()
        // The delay of 500 set here applies to every item in the sequence through setConfig.
        config.delay = 500

        materialShowcseSequence.setConfig(config)

        val tooltip = ShowcaseTooltip.build(this)
                .corner(50)
                .arrowHeight(30)
                .text("<u>در این نوار </u><br><br>" +
                        "در تب <b>نمرات</b> می توانید لیست نمراتی که دانش آموز در این درس کسب کرده را مشاهده کنید. " +
                        "<br><br>" +
                        "در تب <b>تکالیف</b> می توانید تکالیفی که باید انجام شود و وضعیت تکالیف قبلی را مشاهده کنید . <br><br> " +
                        "در تب <b>انضباطی</b> می توانید وضعیت انضباطی دانش آموز را در کلاس مشاهده کنید.")


        val tooltip1 = ShowcaseTooltip.build(this)
                .corner(50)
                .arrowHeight(30)
                .text("در اینجا به ترتیب <b>نام معلم</b> ، <b>میانگین نمرات</b> و <b>رتبه دانش آموز</b> در این کلاس آمده است")

        val tooltip2 = ShowcaseTooltip.build(this)
                .corner(50)
                .arrowHeight(30)
                .text("با زدن این دکمه می توانید به معلم این درس پیام بفرستید")


        materialShowcseSequence.addSequenceItem(
                MaterialShowcaseView.Builder(this)
                        .setTarget(l_tabs!!)
                        .setToolTip(tooltip)
                        .withRectangleShape()
                        .setTooltipMargin(0)
                        .setShapePadding(10)
                        .setDismissOnTouch(true)
                        .setMaskColour(resources.getColor(R.color.showCaseColor))
                        .build())

        materialShowcseSequence.addSequenceItem(
                MaterialShowcaseView.Builder(this)
                        .setTarget(l_details)
                        .setToolTip(tooltip1)
                        .withRectangleShape()
                        .setTooltipMargin(0)
                        .setShapePadding(10)
                        .setDismissOnTouch(true)
                        .setMaskColour(resources.getColor(R.color.showCaseColor))
                        .build())

        materialShowcseSequence.addSequenceItem(
                MaterialShowcaseView.Builder(this)
                        .setTarget(l_floatingbutton)
                        .setToolTip(tooltip2)
                        .withCircleShape()
                        .setTooltipMargin(0)
                        .setShapePadding(10)
                        .setDismissOnTouch(true)
                        .setMaskColour(resources.getColor(R.color.showCaseColor))
                        .build())


        materialShowcseSequence.start()

        // The flag is written right after start, not when the sequence ends, so the guide does not
        // repeat even if the user leaves partway through.
        val editor = defaultSharedPreferences.edit()
        editor.putString("lesson", "used")
        editor.apply()
    }


    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Only the disciplines fragment receives the lesson id; the other two are built without
        // arguments.
        adapter.addFragment(Disciplines_Fragment.newInstance(selectedSchedule!!.le_ID), "انضباطی")
        adapter.addFragment(HomeWork_Fragment(), "تکالیف")
        adapter.addFragment(Exams_fragment(), "نمرات ")
        viewPager.adapter = adapter
    }

    /**
     * Two parallel lists, both indexed by page position, hold each page's fragment and its tab
     * title.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            // Adding to both lists together keeps them the same length, so getPageTitle(n) always
            // labels getItem(n).
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }
}
