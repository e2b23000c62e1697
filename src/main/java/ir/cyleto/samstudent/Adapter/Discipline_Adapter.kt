/*
 * Lists discipline records, both penalties and positive points, in a RecyclerView. The adapter
 * only inflates rows and hands each record to DisciplineHolder.bindItems. That method fills in the
 * title, description, date, a colored points line and a kind label, and a title may look up its
 * lesson in the shared lessonList.
 */
package ir.cyleto.samstudent.Adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.Discipline
import ir.cyleto.samstudent.models.lessonList

import java.util.ArrayList

import kotlinx.android.synthetic.main.discipline_items_layout.view.*

class Discipline_Adapter(private val discilines: ArrayList<Discipline>) : RecyclerView.Adapter<Discipline_Adapter.DisciplineHolder>() {

    override fun onBindViewHolder(holder: DisciplineHolder, position: Int) {
        val discipline =discilines[position]
        holder.bindItems(discipline)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisciplineHolder {
        val inflatedView = parent.inflate(R.layout.discipline_items_layout, false)
        return DisciplineHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return discilines.size
    }


    class DisciplineHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        /**
         * Clicks on a row only write a log line.
         */
        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }

        @SuppressLint("SetTextI18n")
        fun bindItems(discipline: Discipline) {

            // A nonzero le_ID adds to the title the name of the last lesson in lessonList with
            // that ID. lessonList must hold such a lesson, since !! throws when findLast returns
            // null. A zero le_ID shows the subject alone.
            if(discipline.le_ID!=0) {
                itemView.DI_Title.text = view.context.getString(R.string.DisciplineTitle,discipline.dP_Subject,lessonList.findLast { it.le_ID==discipline.le_ID }!!.le_Name)
            }
            else
                itemView.DI_Title.text = discipline.dP_Subject
            itemView.DI_Descripte.text=discipline.dp_Descripte
            // The date is built from the record's day, month name and year, joined by single
            // spaces.
            val stringDate=discipline.dp_Date.shDay.toString() + " " + discipline.dp_Date.monthName() + " " + discipline.dp_Date.shYear.toString()
            itemView.di_day.text=stringDate
            // Disciplines show their points with the N_point format in red under the discipline
            // label. Other records use P_point in green under the positive points label.
            if (discipline.isDiscipline){
                itemView.DI_Points.text=view.context.getString(R.string.N_point,discipline.dp_Points.toString())
                itemView.DI_Points.setTextColor(view.context.resources.getColor(R.color.red))
                itemView.di_kind.text=view.context.getString(R.string.discipline)
                itemView.di_kind.setTextColor(view.context.resources.getColor(R.color.red))
            }
            else{
                itemView.DI_Points.text=view.context.getString(R.string.P_point,discipline.dp_Points.toString())
                itemView.DI_Points.setTextColor(view.context.resources.getColor(R.color.green))
                itemView.di_kind.text=view.context.getString(R.string.positive_points)
                itemView.di_kind.setTextColor(view.context.resources.getColor(R.color.green))
            }

        }

        companion object {

            private const val Grad = "GRAD"
        }

    }

}
