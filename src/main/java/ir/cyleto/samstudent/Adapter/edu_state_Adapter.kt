/*
 * Lists lessons with their name, average and rate. The go-page icon writes the shared
 * selectedSchedule for that lesson and then starts Lesson_Activity.
 */
package ir.cyleto.samstudent.Adapter

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.cyleto.samstudent.Lesson_Activity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.Lesson
import ir.cyleto.samstudent.models.scheduleList
import ir.cyleto.samstudent.models.scoreToDescriptive
import ir.cyleto.samstudent.models.selectedSchedule
import ir.cyleto.samstudent.models.thisSchool

class edu_state_Adapter(private val lessons: ArrayList<Lesson>)
    : RecyclerView.Adapter<edu_state_Adapter.edu_stateHolder>()
{
    override fun onBindViewHolder(holder: edu_stateHolder, position: Int) {
        val itemposition = lessons[position]
        holder.bindItems(itemposition)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): edu_stateHolder
    {
        val inflatedView = parent.inflate(R.layout.edu_state_item_layout, false)
        return edu_stateHolder(inflatedView)
    }
    override fun getItemCount(): Int {
        return lessons.size
    }

    class edu_stateHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v
        init {
            v.setOnClickListener(this)
        }
        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }
        companion object {
            private val News = "News"
        }

        fun bindItems(lesson: Lesson) {
            view.findViewById<TextView>(R.id.esi_lesson).text = lesson.le_Name
            // An average of zero or less is shown as an empty text. Clearing the text in that case
            // also stops a recycled row from keeping an old value.
            if(lesson.le_Ave>0) {
                view.findViewById<TextView>(R.id.esi_avg).text = lesson.le_Ave.toString()
                // The number is written first and then replaced by scoreToDescriptive text for
                // descriptive schools. thisSchool must be non-null whenever a positive average is
                // bound.
                if (thisSchool!!.sc_IsDescriptive)
                    view.findViewById<TextView>(R.id.esi_avg).text = scoreToDescriptive(lesson.le_Ave)
            }
            else
            {
                view.findViewById<TextView>(R.id.esi_avg).text = ""
            }
            // The rate follows the same rule: positive values are shown, and anything else clears
            // the text.
            if(lesson.le_Rate>0) {
                view.findViewById<TextView>(R.id.esi_rate).text = lesson.le_Rate.toString()
            }
            else
            {
                view.findViewById<TextView>(R.id.esi_rate).text = ""
            }
            view.findViewById<ImageView>(R.id.esi_goPage).setOnClickListener {
                // Picks the last schedule with the same le_ID. This is null if the lesson has
                // none, and the activity is started anyway.
                selectedSchedule = scheduleList.findLast{it.le_ID==lesson.le_ID}
                view.context.startActivity(Intent(view.context, Lesson_Activity::class.java))
            }
        }
    }
}
