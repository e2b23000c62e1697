/*
 * Shows Officers in a RecyclerView using chat_item_layout, the same row layout Teachers_Adapter
 * uses. onBindViewHolder passes each officer to officersHolder.bindOfficer, which loads the
 * officer's picture by ID, hides the option-menu view, and shows the full name and the official
 * text. The adapter reads the list it was given directly, so its size and order decide the rows.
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
import ir.cyleto.samstudent.models.Officers

import java.util.ArrayList

class Officers_Adapter(private val officers: ArrayList<Officers>) :
   RecyclerView.Adapter<Officers_Adapter.officersHolder>() {

   override fun onBindViewHolder(holder: officersHolder, position: Int) {
      // The position runs from 0 to getItemCount() - 1 and indexes the list directly.
      val item = officers[position]
      holder.bindOfficer(item)
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): officersHolder {
      val inflatedView = parent.inflate(R.layout.chat_item_layout, false)
      return officersHolder(inflatedView)
   }

   override fun getItemCount(): Int {
      return officers.size
   }


   /**
    * Row clicks only log. The holder is reused across positions, so bindOfficer must set every field
    * it shows.
    */
   class officersHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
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

      fun bindOfficer(officer: Officers) {


         // With officer ID 42 the URL becomes BASE_USER_PIC_URL + "42.jpg". The user drawable
         // shows until that load finishes.
         Glide.with(view)
            .load(BASE_USER_PIC_URL + officer.ID + ".jpg")
            .centerCrop()
            .placeholder(R.drawable.user)
            .into(view.findViewById<CircleImageView>(R.id.ci_image))


         // Hidden again on every bind, since the layout is shared with other lists and the holder
         // may be recycled.
         view.findViewById<TextView>(R.id.ci_optionMenu).visibility = View.GONE

         // First and last name are joined by one space.
         view.findViewById<TextView>(R.id.ci_name).text = officer.firstName + " " + officer.lastName
         view.findViewById<TextView>(R.id.ci_desc).text = officer.official

      }

      companion object {
         private const val Grad = "GRAD"
      }
   }
}
