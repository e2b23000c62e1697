package ir.cyleto.samstudent.Adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.Todoes

import java.util.ArrayList

class Todo_Adapter(private val todo: ArrayList<Todoes>) : RecyclerView.Adapter<Todo_Adapter.TodoHolder>() {

    override fun onBindViewHolder(holder: TodoHolder, position: Int) {
        // The position runs from 0 to getItemCount() - 1 and indexes the list directly.
        val item = todo[position]
        holder.bindHW(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TodoHolder {
        val inflatedView = parent.inflate(R.layout.homework_item_layout, false)
        return TodoHolder(inflatedView)

    }

    override fun getItemCount(): Int {
        return todo.size
    }


    /**
     * The row click listener is registered once, when the holder is created.
     */
    class TodoHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v


        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }

        var monthNames = arrayListOf(
            "فروردین",
            "اردیبهشت",
            "خرداد",
            "تیر",
            "مرداد",
            "شهریور",
            "مهر",
            "آبان",
            "آذر",
            "دی",
            "بهمن",
            "اسفند"
        )

        @SuppressLint("SetTextI18n")
        fun bindHW(todo: Todoes) {

            view.findViewById<TextView>(R.id.hwi_HWName).text = todo.todo_Name
            // Day, month name and year joined by spaces. For example, shDay 3 and shYear 1398 give
            // "3 <monthName> 1398".
            view.findViewById<TextView>(R.id.hwi_date).text =
                todo.todo_Date.shDay.toString() + " " + todo.todo_Date.monthName() + " " + todo.todo_Date.shYear.toString()


            view.findViewById<TextView>(R.id.hwi_HWRDescripte).text = todo.todo_Descripte
            // Made visible explicitly, since the same layout and holders may have had it hidden
            // before.
            view.findViewById<TextView>(R.id.hwi_HWRDescripte).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.hwi_NoVisited).visibility = View.GONE
            view.findViewById<ImageView>(R.id.hwi_ResultKind).visibility = View.GONE
            view.findViewById<TextView>(R.id.hwi_Result).visibility = View.GONE


        }

        companion object {
            private const val Grad = "GRAD"
        }
    }
}
