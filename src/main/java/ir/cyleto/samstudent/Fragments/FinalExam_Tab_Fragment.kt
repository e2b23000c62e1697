/*
 * Shows the final exam schedule. The heading comes from the exams string resource, filled with the
 * ex_Name of the first entry in the shared finalExamsList. The whole list, without any filter,
 * goes to finalExam_Adapter in a vertically laid out RecyclerView.
 */
package ir.cyleto.samstudent.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.Adapter.finalExam_Adapter
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.finalExamsList

class FinalExam_Tab_Fragment : Fragment() {
    private lateinit var adapter: finalExam_Adapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val v: View = inflater.inflate(R.layout.exmsch_tab_layout, container, false)
        val r: RecyclerView = v.findViewById(R.id.exst_Recycler)
        val f: TextView = v.findViewById(R.id.finalExamName)
        // Expects finalExamsList to hold at least one entry, because the heading is taken from
        // index 0.
        f.setText(getString(R.string.exams, finalExamsList[0].ex_Name))

        linearLayoutManager = LinearLayoutManager(getContext())
        adapter = finalExam_Adapter(finalExamsList)
        // The adapter is set before the layout manager. RecyclerView does not lay out items until
        // a LayoutManager is present, so this order still works.
        r.setAdapter(adapter)
        r.setLayoutManager(linearLayoutManager)
        return v
    }


}
