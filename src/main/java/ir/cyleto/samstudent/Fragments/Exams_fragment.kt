/*
 * Lists the exams of the lesson held in the shared selectedSchedule. onCreateView inflates
 * lesson_tabs_layout, gives the RecyclerView a LinearLayoutManager, and hands Exam_Adapter the
 * entries of examList whose le_ID matches that lesson. selectedSchedule has to be set before this
 * view is created, as chooseSC_Dialoge_Fragment does when a lesson is picked.
 */
package ir.cyleto.samstudent.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.Adapter.Exam_Adapter
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.examList
import ir.cyleto.samstudent.models.selectedSchedule

class Exams_fragment : Fragment() {
    private lateinit var adapter: Exam_Adapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.lesson_tabs_layout, container, false)
        linearLayoutManager = LinearLayoutManager(getContext())
        val r: RecyclerView = v.findViewById(R.id.ct_recycler)
        r.setLayoutManager(linearLayoutManager)
        // The list is filtered once, when the view is created; later changes to examList or
        // selectedSchedule are not reflected until the view is recreated.
        val lst = examList.filter { it.le_ID == selectedSchedule!!.le_ID }
        adapter = Exam_Adapter(lst)
        r.setAdapter(adapter)
        return v

    }


}
