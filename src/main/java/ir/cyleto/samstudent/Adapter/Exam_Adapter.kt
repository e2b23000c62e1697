/*
 * Shows a list of Exam records as rows built from exam_item_layout. onCreateViewHolder inflates a
 * row, and onBindViewHolder passes the exam at that position to bindExam. bindExam fills in the
 * name, description, maximum score and date. It then picks which of the grade, average and
 * not-tested views to show from exam_Tested and ex_Avg, and formats scores using the shared
 * thisSchool setting. Each row also gets an expand/collapse toggle for its details section.
 */
package ir.cyleto.samstudent.Adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.Exam
import ir.cyleto.samstudent.models.scoreToDescriptive
import ir.cyleto.samstudent.models.thisSchool
import kotlinx.android.synthetic.main.exam_item_layout.view.*

class Exam_Adapter(private val exams: List<Exam>) : RecyclerView.Adapter<Exam_Adapter.gradHolder>() {
    override fun onBindViewHolder(holder: gradHolder, position: Int) {
        holder.bindExam(exams[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): gradHolder {
        val inflatedView = parent.inflate(R.layout.exam_item_layout, false)
        return gradHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return exams.size
    }

    // Holds one row. Tapping the whole row only writes a log line; the only real interaction is
    // the si_more toggle set up in bindExam.
    class gradHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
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


        fun bindExam(exam: Exam) {
            // Holders are reused for other exams, so each bind starts the details collapsed, with
            // the arrow at 90 degrees to match. Otherwise a row could open already expanded
            // because an earlier exam was expanded.
            view.si_details.visibility = View.GONE
            view.si_more.rotation = 90f
            view.si_exmName.text = exam.exm_Name + "  "
            view.si_Descripte.text = "توضیحات : " + exam.exm_Descripte + " ( از " + exam.ex_Scores.toString() + " نمره )"

            view.si_date.text = exam.exm_RegisterDate.shDay.toString() + " " + exam.exm_RegisterDate.monthName() +
                    " " + exam.exm_RegisterDate.shYear.toString()
            if (exam.ex_Avg == 0) view.si_avg.visibility = View.GONE
            if (exam.exm_Tested) {
                view.si_grade.visibility = View.VISIBLE
                if (exam.ex_Avg != 0) view.si_avg.visibility = View.VISIBLE
                view.si_NoTested.visibility = View.GONE
                // thisSchool must be set before any row binds, because the !! throws if it is
                // null. When it is set, sc_IsDescriptive switches both the grade and the average
                // from raw numbers to scoreToDescriptive text.
                if (thisSchool!!.sc_IsDescriptive) {
                    view.si_grade.text = scoreToDescriptive(exam.r_Score)
                    view.si_avg.text = scoreToDescriptive(exam.ex_Avg)
                } else {
                    view.si_grade.text = exam.r_Score.toString()
                    view.si_avg.text = exam.ex_Avg.toString()
                }
                if (exam.r_Descripte.isNotEmpty()) {
                    view.si_RDescripte.text = exam.r_Descripte
                    view.si_RDescripte.visibility = View.VISIBLE
                } else view.si_RDescripte.visibility = View.GONE
            } else {
                view.si_grade.visibility = View.GONE
                view.si_avg.visibility = View.GONE
                view.si_NoTested.visibility = View.VISIBLE
                view.si_RDescripte.visibility = View.GONE
            }
            // The listener is replaced on every bind, so it always refers to this holder's current
            // row. The toggle keeps no state of its own: it reads the current visibility, then
            // flips it together with the arrow (90 means collapsed, -90 means expanded).
            view.si_more.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (view.si_details.visibility == View.VISIBLE) {
                        view.si_details.visibility = View.GONE
                        view.si_more.rotation = 90f
                    } else {
                        view.si_details.visibility = View.VISIBLE
                        view.si_more.rotation = -90f
                    }
                }
            })
        }

    }
}
