/*
 * Shows a weekly timetable with one row per day, where each item is the list of Schedule entries
 * for that day. onBindViewHolder hands that list to bindItems. bindItems puts the day name and up
 * to six class-slot texts into the row, looking up lesson names in the shared lessonList, and
 * hides rows whose list is empty. Tapping a slot calls textclick, which either writes the shared
 * selectedSchedule and opens the class-details dialog, or opens the chooser dialog when the slot
 * holds two entries. Both dialogs need the view's context to be the Home activity.
 */
package ir.cyleto.samstudent.Adapter

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ir.cyleto.samstudent.Dialogs.ClassDetailsDialogFragment
import ir.cyleto.samstudent.Dialogs.chooseSC_Dialoge_Fragment
import ir.cyleto.samstudent.Home
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.Lesson
import ir.cyleto.samstudent.models.Schedule
import ir.cyleto.samstudent.models.lessonList
import ir.cyleto.samstudent.models.selectedSchedule
import saman.zamani.persiandate.PersianDate
import java.util.Calendar
import java.util.TimeZone

/**
 * Each inner list becomes one row. An empty inner list still takes a position but is hidden in
 * bindItems.
 */
class Weekly_Adapter(private val schedules: ArrayList<List<Schedule>>)
    : RecyclerView.Adapter<Weekly_Adapter.WeeklyHolder>()
{

    override fun onBindViewHolder(holder: WeeklyHolder, position: Int) {
        val itemposition = schedules[position]
        holder.bindItems(itemposition)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeeklyHolder
    {
        val inflatedView = parent.inflate(R.layout.weekly_item_layout, false)
        return WeeklyHolder(inflatedView)
    }
    override fun getItemCount(): Int {
        return schedules.size
    }

    class WeeklyHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v
        init {
            v.setOnClickListener(this)
        }
        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }
        companion object {
            private val Grad = "GRAD"
        }

        /**
         * Only the first entry sets the day and the highlight, so all entries of one list are
         * taken to share scd_DayNum and scd_Selected.
         */
        fun bindItems(schedule: List<Schedule>) {

            val calendar   = Calendar.getInstance(TimeZone.getDefault())
            val date = calendar.time
            val pdate = PersianDate(date)
            if (schedule.isNotEmpty()) {
                view.visibility = View.VISIBLE
                // Moves today's Persian date to the row's day in the current week by the
                // difference of weekday numbers. For example, scd_DayNum 5 with dayOfWeek 2 gives
                // addDay(3), and a smaller scd_DayNum moves the date back.
                pdate.addDay(schedule[0].scd_DayNum - pdate.dayOfWeek())

                view.findViewById<TextView>(R.id.WI_day).text = pdate.dayName()
                // Slots 3 to 5 start hidden on every bind, so a reused holder does not keep slots
                // from the previous day. The loop below shows them again only when they are used.
                view.findViewById<TextView>(R.id.WI_Cl03).visibility =View.GONE
                view.findViewById<TextView>(R.id.WI_Cl04).visibility =View.GONE
                view.findViewById<TextView>(R.id.WI_Cl05).visibility =View.GONE

                //highlighting the selected day
                if (schedule[0].scd_Selected==true) {
                    // The selected look uses text size 12; the else branch puts back size 13 and
                    // #424242 text.
                    view.findViewById<LinearLayout>(R.id.WI_Cl0).setBackgroundResource(R.drawable.selected_row)
                    view.findViewById<TextView>(R.id.WI_Cl00).setTextColor(ContextCompat.getColor(view.context,R.color.defaultColor))
                    view.findViewById<TextView>(R.id.WI_Cl01).setTextColor(ContextCompat.getColor(view.context,R.color.defaultColor))
                    view.findViewById<TextView>(R.id.WI_Cl02).setTextColor(ContextCompat.getColor(view.context,R.color.defaultColor))
                    view.findViewById<TextView>(R.id.WI_Cl03).setTextColor(ContextCompat.getColor(view.context,R.color.defaultColor))
                    view.findViewById<TextView>(R.id.WI_Cl04).setTextColor(ContextCompat.getColor(view.context,R.color.defaultColor))
                    view.findViewById<TextView>(R.id.WI_Cl05).setTextColor(ContextCompat.getColor(view.context,R.color.defaultColor))
                    view.findViewById<TextView>(R.id.WI_Cl00).setTextSize(12F)
                    view.findViewById<TextView>(R.id.WI_Cl01).setTextSize(12F)
                    view.findViewById<TextView>(R.id.WI_Cl02).setTextSize(12F)
                    view.findViewById<TextView>(R.id.WI_Cl03).setTextSize(12F)
                    view.findViewById<TextView>(R.id.WI_Cl04).setTextSize(12F)
                    view.findViewById<TextView>(R.id.WI_Cl05).setTextSize(12F)
                } else {
                    // a reused holder drops the highlight of the day it showed before
                    view.findViewById<LinearLayout>(R.id.WI_Cl0).setBackgroundResource(0)
                    for (id in arrayOf(R.id.WI_Cl00, R.id.WI_Cl01, R.id.WI_Cl02, R.id.WI_Cl03, R.id.WI_Cl04, R.id.WI_Cl05)) {
                        view.findViewById<TextView>(id).setTextColor(Color.parseColor("#424242"))
                        view.findViewById<TextView>(id).setTextSize(13F)
                    }
                }

                // Each pass of the loop adds exactly one entry, so lr always holds six texts,
                // indexed by slot number, for the assignments below.
                var lr = arrayListOf<String?>()
                for(i in 0..5) {
                    // Entries whose scd_TimeNum is outside 0..5 are never shown.
                    val l = schedule.filter{ it.scd_TimeNum==i }
                    if (l.size > 0) {

                        //Show the class slots 3 to 5 up to the last one in use
                        if(i==3){view.findViewById<TextView>(R.id.WI_Cl03).visibility =View.VISIBLE}
                        // Using a later slot also shows the earlier optional ones. For example, if
                        // only slot 5 is used, slots 3, 4 and 5 become visible, and slots 3 and 4
                        // show an empty text.
                        if(i==4){view.findViewById<TextView>(R.id.WI_Cl03).visibility =View.VISIBLE
                            view.findViewById<TextView>(R.id.WI_Cl04).visibility =View.VISIBLE}
                        if(i==5){view.findViewById<TextView>(R.id.WI_Cl03).visibility =View.VISIBLE
                            view.findViewById<TextView>(R.id.WI_Cl04).visibility =View.VISIBLE
                            view.findViewById<TextView>(R.id.WI_Cl05).visibility =View.VISIBLE}
                    }

                    if(l.size==1) {
                        // findLast takes the last lesson with a matching le_ID. The !! throws if
                        // no lesson in lessonList matches.
                        val les:Lesson? = lessonList.findLast{ it.le_ID==l[0].le_ID }
                        lr.add(les!!.le_Name)
                    }
                    else
                        if(l.size==2)
                        {
                            val s:Lesson? = lessonList.findLast { it.le_ID==l[0].le_ID }
                            val ss:Lesson? = lessonList.findLast { it.le_ID==l[1].le_ID }
                            lr.add("${s!!.le_Name} - ${ss!!.le_Name}")
                        }
                        else
                            lr.add("")
                }
                view.findViewById<TextView>(R.id.WI_Cl00).text = lr[0]
                view.findViewById<TextView>(R.id.WI_Cl01).text = lr[1]
                view.findViewById<TextView>(R.id.WI_Cl02).text = lr[2]
                view.findViewById<TextView>(R.id.WI_Cl03).text = lr[3]
                view.findViewById<TextView>(R.id.WI_Cl04).text = lr[4]
                view.findViewById<TextView>(R.id.WI_Cl05).text = lr[5]

                // Each listener filters the row's list again at click time and passes only that
                // slot's entries to textclick.
                view.findViewById<TextView>(R.id.WI_Cl00).setOnClickListener{textclick(schedule.filter{it.scd_TimeNum==0})}
                view.findViewById<TextView>(R.id.WI_Cl01).setOnClickListener{textclick(schedule.filter{it.scd_TimeNum==1})}
                view.findViewById<TextView>(R.id.WI_Cl02).setOnClickListener{textclick(schedule.filter{it.scd_TimeNum==2})}
                view.findViewById<TextView>(R.id.WI_Cl03).setOnClickListener{textclick(schedule.filter{it.scd_TimeNum==3})}
                view.findViewById<TextView>(R.id.WI_Cl04).setOnClickListener{textclick(schedule.filter{it.scd_TimeNum==4})}
                view.findViewById<TextView>(R.id.WI_Cl05).setOnClickListener{textclick(schedule.filter{it.scd_TimeNum==5})}

            }
            else
            {
                // A hidden row is made VISIBLE again at the top of bindItems when the holder is
                // reused for a day with entries.
                view.visibility =View.GONE
            }
        }
        /**
         * With one entry, selectedSchedule is written even when le_ID is 0 or less, but the
         * details dialog opens only for a positive le_ID. With two entries, the chooser gets the
         * day and slot numbers. Any other count does nothing.
         */
        fun textclick(schedule:List<Schedule>) {
            if (schedule.size ==1) {
                selectedSchedule = schedule[0]
                if (selectedSchedule!!.le_ID>0) {
                    // The safe cast gives null outside Home, and the !! on the next line then
                    // throws.
                    val ac: Home? = view.context as? Home
                    val fm = ac!!.supportFragmentManager
                    val dialogFragment = ClassDetailsDialogFragment()
                    dialogFragment.show(fm, "dialog")
                }
            }
            else  if (schedule.size ==2) {
                val ac: Home? = view.context as? Home
                val fm = ac!!.supportFragmentManager
                val dialogFragment = chooseSC_Dialoge_Fragment.newInstance(schedule[0].scd_DayNum,schedule[0].scd_TimeNum)
                dialogFragment.show(fm, "dialog")
            }
        }
    }
}
