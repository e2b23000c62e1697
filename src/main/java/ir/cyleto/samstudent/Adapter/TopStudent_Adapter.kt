/*
 * Shows TopStudents as a ranked list. The adapter derives each rank from the list position, so the
 * order of the given list decides the ranking. TopStudentHolder.bindStudent loads the picture by
 * ID and shows the full name. It shows the average either as a number or as descriptive text,
 * depending on thisSchool.sc_IsDescriptive, and writes the rank into the topRate string. Row taps
 * only log.
 */
package ir.cyleto.samstudent.Adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.BASE_USER_PIC_URL
import ir.cyleto.samstudent.models.TopStudents
import ir.cyleto.samstudent.models.scoreToDescriptive
import ir.cyleto.samstudent.models.thisSchool

import java.util.ArrayList

class TopStudent_Adapter(private val students: ArrayList<TopStudents>) :
   RecyclerView.Adapter<TopStudent_Adapter.TopStudentHolder>() {

   override fun onBindViewHolder(holder: TopStudentHolder, position: Int) {
      val item = students[position]
      // Ranks start at 1, so position 0 becomes rank 1 and position 4 becomes rank 5.
      holder.bindStudent(item, position + 1)
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopStudentHolder {
      val inflatedView = parent.inflate(R.layout.topstudent_item_layout, false)
      return TopStudentHolder(inflatedView)
   }

   override fun getItemCount(): Int {
      return students.size
   }


   class TopStudentHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
      private var view: View = v

      init {
         v.setOnClickListener(this)
      }

      override fun onClick(v: View?) {
         Log.d("RecycleView", "CLICK")
      }


      @SuppressLint("SetTextI18n")
      fun bindStudent(student: TopStudents, rank: Int) {

         // With student ID 42 the URL is BASE_USER_PIC_URL + "42.jpg". The user drawable shows
         // until that load finishes.
         Glide.with(view)
            .load(BASE_USER_PIC_URL + student.ID + ".jpg")
            .centerCrop()
            .placeholder(R.drawable.user)
            .into(view.findViewById<CircleImageView>(R.id.tsi_image))


         val name: String = student.firstName + " " + student.lastName

         view.findViewById<TextView>(R.id.tsi_name).text = name
         // The numeric average is always written first, so the text is set in both cases and a
         // recycled row cannot keep the previous student's value.
         view.findViewById<TextView>(R.id.tsi_avg).text = student.avg.toString()
         // thisSchool must be set before any row binds, since !! throws when it is null. Comparing
         // with true makes only a true flag switch to descriptive text.
         if (thisSchool!!.sc_IsDescriptive == true) {
            view.findViewById<TextView>(R.id.tsi_avg).text = scoreToDescriptive(student.avg)
         }
         // rank fills the topRate format string, so rank 3 is passed in as "3".
         view.findViewById<TextView>(R.id.tsi_rate).text  = view.context.getString(R.string.topRate,rank.toString())

      }

      companion object {
         private const val Grad = "GRAD"
      }
   }
}
