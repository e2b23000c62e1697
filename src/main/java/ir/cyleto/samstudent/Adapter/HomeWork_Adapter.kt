/*
 * Shows HomeWorks entries as homework_item_layout rows. Each row always shows the description and
 * the visit date. isVisited and doHM then decide which of four optional views appear: the result
 * icon, the result text, the not-visited label and the remark. Every path through bindHM sets the
 * visibility of all four, so a reused holder carries no visibility over from the previous
 * homework.
 */
package ir.cyleto.samstudent.Adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.HomeWorks
import kotlinx.android.synthetic.main.homework_item_layout.view.*

class HomeWork_Adapter(private val homeWorks: List<HomeWorks>) : RecyclerView.Adapter<HomeWork_Adapter.HomeWorkHolder>() {
    override fun onBindViewHolder(holder: HomeWorkHolder, position: Int) {
        holder.bindHM(homeWorks[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeWorkHolder {
        val inflatedView = parent.inflate(R.layout.homework_item_layout, false)
        return HomeWorkHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return homeWorks.size
    }

    class HomeWorkHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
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


        fun bindHM(homework: HomeWorks) {
            view.hwi_HWName.text = homework.descripte
            // The date is built from visitDate as the day, the month name and the year, separated
            // by single spaces.
            view.hwi_date.text = homework.visitDate.shDay.toString() + " " + homework.visitDate.monthName() +
                    " " + homework.visitDate.shYear.toString()
            if (homework.isVisited) {
                // Only for a completed homework is r_descripte placed in hwi_Result and the icon
                // hidden.
                if (homework.doHM) {
                    view.hwi_ResultKind.visibility = View.GONE
                    view.hwi_Result.visibility = View.VISIBLE
                    view.hwi_Result.text = homework.r_descripte
                } else {
                    // The no_done image is set just before the icon is made visible. Since the
                    // done branch and the not-visited branch both hide the icon, it appears only
                    // on rows that were visited but not done.
                    view.hwi_ResultKind.setImageResource(R.drawable.no_done)
                    view.hwi_ResultKind.visibility = View.VISIBLE
                }
                // These lines run for every visited homework, done or not.
                view.hwi_Result.visibility = View.VISIBLE
                view.hwi_NoVisited.visibility = View.GONE
                // The remark is shown only when it is longer than 2 characters. For example, "ok"
                // (length 2) stays hidden, while "good" (length 4) is shown.
                if (homework.r_descripte.length > 2) {
                    view.hwi_HWRDescripte.visibility = View.VISIBLE
                    view.hwi_HWRDescripte.text = homework.r_descripte
                } else view.hwi_HWRDescripte.visibility = View.GONE
            } else {
                // A homework that was not visited hides every result view and shows only the
                // not-visited label.
                view.hwi_ResultKind.visibility = View.GONE
                view.hwi_Result.visibility = View.GONE
                view.hwi_NoVisited.visibility = View.VISIBLE
                view.hwi_HWRDescripte.visibility = View.GONE
            }
        }
    }
}
