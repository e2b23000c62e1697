/*
 * Lists the homework of the lesson held in the shared selectedSchedule, using the same
 * lesson_tabs_layout and RecyclerView as the exam tab. onCreateView filters homeWorksList by the
 * lesson's le_ID and hands the result to HomeWork_Adapter. selectedSchedule has to be set before
 * this view is created.
 */
package ir.cyleto.samstudent.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.Adapter.HomeWork_Adapter
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.homeWorksList
import ir.cyleto.samstudent.models.selectedSchedule

class HomeWork_Fragment : Fragment() {
    private lateinit var adapter: HomeWork_Adapter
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
        // The filtered list is copied once when the view is created; an entry belongs to the
        // lesson only if its le_ID equals selectedSchedule's.
        val lst = homeWorksList.filter { it.le_ID == selectedSchedule!!.le_ID }

        adapter = HomeWork_Adapter(lst)
        r.setAdapter(adapter)
        return v

    }

}
