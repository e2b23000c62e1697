/*
 * Shows details of the selected class from shared model state: its name, rate, student count, a
 * teacher list with duplicates removed and a horizontal top-student list. onCreate reads
 * selectedProfile, lessonList and topStudentsList once, so they must be filled before this screen
 * opens. onResume only wires up the bottom navigation bar.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import ir.cyleto.samstudent.Adapter.Teachers_Adapter
import ir.cyleto.samstudent.Adapter.TopStudent_Adapter
import ir.cyleto.samstudent.models.Lesson
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.lessonList
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.topStudentsList
import kotlinx.android.synthetic.main.about_class_layout.*

class About_Class_Activity : AppCompatActivity() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: Teachers_Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_class_layout)

        ac_className.text = getString(R.string._class, selectedProfile.cl_Name)

        // A rate of zero or less counts as unset, so the label is cleared rather than showing it.
        if (selectedProfile.rate > 0) {
            ac_rate.text = getString(R.string.rateInClass, selectedProfile.rate.toString())
        } else {
            ac_rate.text = ""
        }
        ac_SchoolsNum.text =
            getString(R.string.studentNum, selectedProfile.cl_St_Num.toString())

        ac_goback.setOnClickListener { finish() }

        if (lessonList.size > 0) {
            ac_TeachersRecycler.visibility = View.VISIBLE
            linearLayoutManager = LinearLayoutManager(this)
            ac_TeachersRecycler.layoutManager = linearLayoutManager

            // one entry per teacher
            val mList: ArrayList<Lesson> = ArrayList()
            // Keeps the first lesson seen for each te_ID: lessons with te_ID 5, 7, 5 give a list
            // of the first 5 and then the 7, in that order.
            lessonList.forEach { lesson ->
                val matches = mList.filter { it.te_ID == lesson.te_ID }

                if (matches.isEmpty()) {
                    mList.add(lesson)
                }
            }
            adapter = Teachers_Adapter(mList)
            ac_TeachersRecycler.adapter = adapter
        }

        if (topStudentsList.size > 0) {
            ac_topsRecycler.visibility = View.VISIBLE
            // Reverse layout is true, so the row is filled starting from its end and the first top
            // student sits at the far side.
            linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
            ac_topsRecycler.layoutManager = linearLayoutManager

            val topStudentsAdapter = TopStudent_Adapter(topStudentsList)
            ac_topsRecycler.adapter = topStudentsAdapter
        }

    }

    override fun onResume() {
        super.onResume()

        // Shows no item as current, then hands taps to buttomNavigationBehavoir; returning true
        // lets the tapped item show as selected.
        ac_bottomnavigation.selectedItemId = R.id.bnm_Noitem
        ac_bottomnavigation.setOnNavigationItemSelectedListener {
            buttomNavigationBehavoir(this, it.itemId)
            true
        }
    }
}
