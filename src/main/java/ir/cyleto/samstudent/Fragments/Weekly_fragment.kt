/*
 * Shows the timetable as six per-day groups taken from the shared scheduleList, with today's
 * entries flagged. fillRecycler rebuilds the groups and sets a new Weekly_Adapter. It runs once
 * when the view is created and again whenever a dialog that reports to this fragment is dismissed.
 */
package ir.cyleto.samstudent.Fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.cyleto.samstudent.Adapter.Weekly_Adapter
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.Schedule
import ir.cyleto.samstudent.models.scheduleList
import java.util.Calendar
import java.util.TimeZone
import saman.zamani.persiandate.PersianDate

class Weekly_fragment : Fragment(),DialogInterface.OnDismissListener {
    private lateinit var adapter: Weekly_Adapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var ct_recycler: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.news_tab, container, false)

        // ct_recycler must be set before fillRecycler runs, because fillRecycler reads this
        // lateinit field.
        ct_recycler = view.findViewById(R.id.ni_Recycler)
        ct_recycler.layoutManager = LinearLayoutManager(context)
        fillRecycler()

        return view
    }

    /**
     * Rebuilding after a dialog closes lets changes to scheduleList show up in the list.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        fillRecycler()
    }

    fun fillRecycler() {
        val scdList = ArrayList<List<Schedule>>()

        // Mark today's schedule entries as selected, and only them
        val date = PersianDate(Calendar.getInstance(TimeZone.getDefault()).time)
        // This writes scd_Selected on the shared entries themselves, so every other reader of
        // scheduleList sees the flag.
        scheduleList.forEach { it.scd_Selected = it.scd_DayNum == date.dayOfWeek() }
        // Only day numbers 0 through 5 get a group. An entry with any other scd_DayNum is left
        // out, and a day with no entries still gets an empty list.
        for (jjj in 0..5){
            scdList.add(scheduleList.filter { it.scd_DayNum == jjj })
        }

        adapter = Weekly_Adapter(scdList)
        ct_recycler.adapter = adapter
    }
}
