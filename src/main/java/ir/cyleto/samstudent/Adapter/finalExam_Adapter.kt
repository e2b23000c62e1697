/*
 * Shows a list of FinalExam entries in a RecyclerView, one row per entry, inflated from
 * exmsch_item_layout. onCreateViewHolder wraps each new row view in an ExmSchHolder, and
 * onBindViewHolder passes the entry at the row's position to bindItems, which fills the day name,
 * a short date, the lesson name and the time. The adapter keeps a reference to the list it was
 * given, and the list's size is the row count.
 */
package ir.cyleto.samstudent.Adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.FinalExam

class finalExam_Adapter(private val finalEx: ArrayList<FinalExam>) : androidx.recyclerview.widget.RecyclerView.Adapter<finalExam_Adapter.ExmSchHolder>() {
    override fun onBindViewHolder(holder: ExmSchHolder, position: Int) {
        // The position indexes straight into finalEx, so changes to the list must be reported to
        // the adapter before rows are rebound.
        val ex = finalEx[position]
        holder.bindItems(ex)
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExmSchHolder {
        val inflatedView = parent.inflate(R.layout.exmsch_item_layout, false)
        return ExmSchHolder(inflatedView)
    }


    override fun getItemCount(): Int {
        return finalEx.size
    }

    //the class is holding the view of a single exam item
    class ExmSchHolder(v: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v), android.view.View.OnClickListener {
        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }

        private var view: View = v

        companion object {
            private val Grad = "GRAD"
        }

        /**
         * Each row view registers its holder as the click listener, so a tap anywhere on the row
         * reaches onClick.
         */
        init {
            v.setOnClickListener(this)
        }

        fun bindItems(exam: FinalExam) {
            var dow = view.findViewById<TextView>(R.id.exs_DayName)
            dow.text = exam.ex_Date.dayName()
            // removeRange(0..1) drops the first two characters of the year, so year 1398, month 3,
            // day 5 shows as "98/3/5". Month and day are not zero-padded, and a year string
            // shorter than two characters makes removeRange throw.
            var date = exam.ex_Date.shYear.toString().removeRange(0..1) + "/" +
                    exam.ex_Date.shMonth + "/" + exam.ex_Date.shDay
            var da = view.findViewById<TextView>(R.id.exs_Date)
            da.text = date
            try {
                var les = view.findViewById<TextView>(R.id.exs_examName)
                les.text = exam.lessonName
            } catch (ex: Exception) {
            }

            var ti = view.findViewById<TextView>(R.id.exs_Time)
            ti.text = exam.ex_Time
        }
    }
}
