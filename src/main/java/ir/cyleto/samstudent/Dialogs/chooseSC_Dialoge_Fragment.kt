/*
 * Shows a dialog with two buttons named after the lessons held in one day and time slot; tapping
 * one opens that lesson's details. newInstance stores the day and time in the arguments.
 * onCreateView keeps the entries of the shared scheduleList that match both values and takes each
 * button's label from lessonList by le_ID. A tap copies the chosen entry into the shared
 * selectedSchedule and then calls showD, which opens ClassDetailsDialogFragment and closes this
 * dialog.
 */
package ir.cyleto.samstudent.Dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.lessonList
import ir.cyleto.samstudent.models.scheduleList
import ir.cyleto.samstudent.models.selectedSchedule

class chooseSC_Dialoge_Fragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the default dialog frame, and it only takes effect when set before
        // the dialog is built, which is why it is called in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.choose_schedule_layout, container, false)
        val b1: Button = v.findViewById(R.id.cs_sc1)
        val b2: Button = v.findViewById(R.id.cs_sc2)
        // Both conditions must hold: with day 2 and time 3, only entries with scd_DayNum 2 and
        // scd_TimeNum 3 are kept.
        val selecteddScheduleList =
            scheduleList.filter { it.scd_DayNum == arguments!!.getInt("day") && it.scd_TimeNum == arguments!!.getInt("time") }

        if (selecteddScheduleList.size > 0) {
            // If lessonList has several entries with the same le_ID, lastOrNull takes the name of
            // the last one.
            val l1 = lessonList.lastOrNull { it.le_ID == selecteddScheduleList[0].le_ID }
            b1.setText(l1!!.le_Name)
            val l2 = lessonList.lastOrNull { it.le_ID == selecteddScheduleList[1].le_ID }
            b2.setText(l2!!.le_Name)
        }

        b1.setOnClickListener {
            // Exams_fragment and HomeWork_Fragment read selectedSchedule to filter their lists, so
            // it has to be set before the details dialog opens.
            selectedSchedule = selecteddScheduleList[0]
            showD()
        }
        b2.setOnClickListener {
            selectedSchedule = selecteddScheduleList[1]
            showD()
        }

        return v
    }

    fun showD()
    {
        val dialog = ClassDetailsDialogFragment()
        // The new dialog is shown before this one is dismissed, so fragmentManager is still
        // reachable for the show call.
        dialog.setTargetFragment(this, 1)
        dialog.show(fragmentManager!!, "dialog")
        this.dismiss()
    }

    companion object {
        /**
         * The keys "day" and "time" must match the ones onCreateView reads from arguments.
         */
        fun newInstance(day: Int, time: Int): chooseSC_Dialoge_Fragment {
            val fragment = chooseSC_Dialoge_Fragment()
            val bndl = Bundle()
            bndl.putInt("day", day)
            bndl.putInt("time", time)
            fragment.arguments = bndl
            return fragment

        }


    }
}
