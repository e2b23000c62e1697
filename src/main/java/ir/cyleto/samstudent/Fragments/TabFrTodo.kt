package ir.cyleto.samstudent.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.cyleto.samstudent.Adapter.Todo_Adapter
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.Todoes
import ir.cyleto.samstudent.models.examList
import ir.cyleto.samstudent.models.homeWorksList
import ir.cyleto.samstudent.models.lessonList

class TabFrTodo : Fragment() {
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: Todo_Adapter
    var todoList = ArrayList<Todoes>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.lesson_tabs_layout, container, false)

        val recycler = view.findViewById<RecyclerView>(R.id.ct_recycler)
        linearLayoutManager = LinearLayoutManager(context)

        // The list must be filled before the adapter is built, because the adapter is never told
        // of later changes.
        FillTodoList()

        adapter = Todo_Adapter(todoList)
        recycler.adapter = adapter
        recycler.layoutManager = linearLayoutManager

        return view
    }

    // Untested exams and unvisited homeworks become todo items
    fun FillTodoList() {
        // Clearing first keeps a second onCreateView on this fragment from adding every item
        // again.
        if (todoList.size > 0) todoList.clear()

        val exs = examList.filter { !it.exm_Tested }
        for (exam in exs) {
            // Each exam's le_ID must match a lesson or the !! throws; lesson Math with exam
            // Midterm gives the title Math - Midterm.
            val title = "${lessonList.find { it.le_ID == exam.le_ID }!!.le_Name} - ${exam.exm_Name}"
            todoList.add(Todoes(title, exam.exm_Descripte, exam.exm_Date))
        }

        // Homeworks are added after all exams, so exams always come first.
        val homeWorks = homeWorksList.filter { !it.isVisited }
        for (works in homeWorks) {
            val title = "${lessonList.find { it.le_ID == works.le_ID }!!.le_Name} - تکلیف"
            todoList.add(Todoes(title, works.descripte, works.regDate))
        }
    }
}
