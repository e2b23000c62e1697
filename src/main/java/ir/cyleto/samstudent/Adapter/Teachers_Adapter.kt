/*
 * Shows one teacher row for each Lesson in the given list, using chat_item_layout. Each bind hides
 * the option-menu view, loads the picture for the lesson's te_ID, and shows the teacher's last
 * name. The description is built from the shared lessonList rather than from the adapter's own
 * list, so it names every lesson whose te_ID matches that teacher.
 */
package ir.cyleto.samstudent.Adapter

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
import ir.cyleto.samstudent.models.Lesson
import ir.cyleto.samstudent.models.lessonList

import java.util.ArrayList

class Teachers_Adapter(private val lessons: ArrayList<Lesson>) :
   RecyclerView.Adapter<Teachers_Adapter.teachersHolder>() {

   override fun onBindViewHolder(holder: teachersHolder, position: Int) {
      val item = lessons[position]
      holder.bindTeacher(item)
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): teachersHolder {
      // Uses the same row layout as Officers_Adapter, which is why ci_optionMenu is hidden in
      // bindTeacher.
      val inflatedView = parent.inflate(R.layout.chat_item_layout, false)
      return teachersHolder(inflatedView)
   }

   override fun getItemCount(): Int {
      return lessons.size
   }


   class teachersHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
      private var view: View = v


      init {
         v.setOnClickListener(this)
      }

      override fun onClick(v: View?) {
         Log.d("RecycleView", "CLICK")
      }


      companion object {
         private const val Grad = "GRAD"
      }

      /**
       * Every field shown is set on each call, so a recycled holder keeps nothing from its last
       * row.
       */
      fun bindTeacher(lesson: Lesson) {

         view.findViewById<TextView>(R.id.ci_optionMenu).visibility = View.GONE


         Glide.with(view.context)
            .load(BASE_USER_PIC_URL + lesson.te_ID + ".jpg")
            .centerCrop()
            .placeholder(R.drawable.user)
            .into(view.findViewById<CircleImageView>(R.id.ci_image))


         view.findViewById<TextView>(R.id.ci_name).text = lesson.te_lName

         // If lessonList holds Math and Physics for te_ID 7, the text becomes the fixed prefix +
         // "Math , Physics , ", and each match adds its own separator.
         val sb = StringBuilder()
         sb.append("معلم ")
         // Scans the whole lessonList on every bind, so its cost grows with that list's size.
         for (item in lessonList) {
            if (item.te_ID == lesson.te_ID)
               sb.append(item.le_Name + " , ")
         }
         view.findViewById<TextView>(R.id.ci_desc).text = sb.toString()

      }
   }
}
