/*
 * Shows a list of News items in a RecyclerView. onCreateViewHolder inflates a news_items row, and
 * onBindViewHolder hands the item at that position to NewsHolder.bindItems. bindItems loads the
 * picture with Glide and fills in the date, title and summary. A tap on the whole row only logs. A
 * tap on the ni_complete view stores the item in the shared selectedNews and starts
 * News_View_Activity with a plain Intent that carries no extras, so the chosen item travels only
 * through that shared value.
 */
package ir.cyleto.samstudent.Adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ir.cyleto.samstudent.News_View_Activity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.BASE_NEWS_PIC_URL
import ir.cyleto.samstudent.models.News
import ir.cyleto.samstudent.models.selectedNews
import ir.cyleto.samstudent.models.selectedProfile

import java.util.ArrayList

class News_Adapter(private val news: ArrayList<News>) : RecyclerView.Adapter<News_Adapter.NewsHolder>() {

    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        // The position runs from 0 to getItemCount() - 1, so it indexes the list directly.
        val item = news[position]
        holder.bindItems(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
        val inflatedView = parent.inflate(R.layout.news_items, false)
        return NewsHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return news.size
    }


    /**
     * The row-wide click listener is registered once per holder in init. Per-item behaviour is
     * attached again in bindItems, because holders are reused across positions.
     */
    class NewsHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        companion object {
            private const val News = "News"
        }


        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }


        @SuppressLint("SetTextI18n")
        fun bindItems(news: News) {

            // The URL uses the current selectedProfile at bind time. With sc_ID 5 and news ID 12
            // it becomes BASE_NEWS_PIC_URL + "5/12(1).jpg".
            Glide.with(view.context)
                .load(BASE_NEWS_PIC_URL + selectedProfile.sc_ID + "/" + news.ID + "(1)" + ".jpg")
                .centerCrop()
                .into(view.findViewById<ImageView>(R.id.ni_Image))

            // Joins day, month name and year with spaces. For example, shDay 3 and shYear 1398
            // give "3 <monthName> 1398".
            view.findViewById<TextView>(R.id.ni_Date).text =
                news.date.shDay.toString() + " " + news.date.monthName() + " " + news.date.shYear.toString()
            view.findViewById<TextView>(R.id.ni_Title).text = news.title
            view.findViewById<TextView>(R.id.ni_Summary).text = news.summary
            // A new listener replaces the old one on every bind, so a recycled holder opens the
            // item bound last rather than an earlier one.
            view.findViewById<TextView>(R.id.ni_complete).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    selectedNews = news
                    // The label is needed because, inside the anonymous listener, `view` is the
                    // onClick parameter and not the holder's row.
                    this@NewsHolder.view.context
                        .startActivity(Intent(this@NewsHolder.view.context, News_View_Activity::class.java))
                }
            })


        }
    }
}
