/*
 * Shows one news item from the shared selectedNews and selectedProfile. onCreate fills the header
 * image, date, summary and title from those shared objects, then getNews fetches the full text and
 * picture count with Volley. When that reply holds an item, setupViewPager fills the pager with
 * one image_Fragment per picture. getNews opens the progress dialog that both of its listeners
 * close. onResume wires the bottom navigation to buttomNavigationBehavoir.
 */
package ir.cyleto.samstudent

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView

import ir.cyleto.samstudent.Fragments.image_Fragment
import ir.cyleto.samstudent.models.BASE_NEWS_PIC_URL
import ir.cyleto.samstudent.models.BASE_PUBLIC_URL
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.selectedNews
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.volleyQueue

import kotlinx.android.synthetic.main.news_view_layout.*

import org.json.JSONException
import org.json.JSONObject

class News_View_Activity : AppCompatActivity() {
    /**
     * Assigned anew by every displayProgressDialog call; getNews calls that before queuing its
     * request, so the listeners that read it never see it uninitialised.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * Set from the server reply and read by setupViewPager; it stays 0 until a reply with an item
     * arrives.
     */
    var picCount=0
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_view_layout)
        // Every selectedNews!! here throws if no news was selected before launch. The URL is
        // BASE_NEWS_PIC_URL + school id + "/" + news id + "(1).jpg", so school 12 and news 40 give
        // ".../12/40(1).jpg".
        Glide
            .with(this)
            .load(
                BASE_NEWS_PIC_URL+selectedProfile.sc_ID +"/"+selectedNews!!.ID+"(1).jpg"
            )
            .centerCrop()
            .into(nv_image)
        nv_date.text =
            "${selectedNews!!.date.shDay} ${selectedNews!!.date.monthName()} ${selectedNews!!.date.shYear}"
        nv_sumery.text = selectedNews!!.summary
        nv_title.text = selectedNews!!.title
        // Runs after the header is filled, so the summary shows while the full text loads.
        getNews()
        nv_goback.setOnClickListener {
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. It selects bnm_Noitem and then installs a listener that returns
        // true, so the tapped item is shown as selected.
        nv_bottomNavigationView.selectedItemId = R.id.bnm_Noitem
        nv_bottomNavigationView.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                buttomNavigationBehavoir(this@News_View_Activity, item.itemId)
                return true
            }
        })
    }

    fun getNews() {
        displayProgressDialog("در حال دریافت خبر ...")
        val queue = volleyQueue(this)
        // The news id goes into the query string, for example news 40 gives "news.php?i=40".
        val url = BASE_PUBLIC_URL+"news.php?i=${selectedNews!!.ID}"
        val r = StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                try {
                    val res = JSONObject(response)
                    val data1 = res.getJSONArray("news")
                    // An empty "news" array skips the view updates and the pager setup, and the
                    // dialog still closes below.
                    if (data1.length() > 0) {
                        val item = data1.getJSONObject(0)
                        nv_news.text = item.getString("descripte")
                        picCount = item.getInt("picCount")
                        // The pictures section stays in its layout visibility unless at least one
                        // picture is reported.
                        if(picCount>0){
                            nv_pics.visibility=View.VISIBLE
                        }
                       setupViewPager()
                    }
                } catch (e: JSONException) {
                    // an error page or a reply without the news item
                    Toast.makeText(this, getString(R.string.unknownError), Toast.LENGTH_LONG).show()
                }
                // The dialog is closed whether parsing succeeded or hit the JSON catch.
                if (pDialog.isShowing)
                    pDialog.dismiss()

            },
            Response.ErrorListener { Toast.makeText(this, "خطا در اتصال به اینترنت", Toast.LENGTH_LONG).show()
                // A network or HTTP error opens ConnectionErrorActivity on top of this screen,
                // which stays on the back stack.
                startActivity(Intent(this,ConnectionErrorActivity::class.java))
                if (pDialog.isShowing)
                    pDialog.dismiss()
            })
        queue.add(r)

    }

    private fun setupViewPager() {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Fragments get 1-based indices, so picCount 3 creates image_Fragment.newInstance for 1, 2
        // and 3. A count of 0 leaves the adapter empty.
        for ( i in 1..picCount){
            adapter.addFragment(image_Fragment.newInstance(i), "")
        }
        vn_viewpager.setAdapter(adapter)
    }
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        /**
         * Both lists grow only through addFragment, so they stay the same length and any position
         * valid for getItem is also valid for getPageTitle.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }
    fun displayProgressDialog(caption: String) {
        pDialog = ProgressDialog(this)
        pDialog.setMessage(caption)
        // Not cancelable, so the user cannot dismiss it; it stays until a Volley listener closes
        // it.
        pDialog.setCancelable(false)
        pDialog.isIndeterminate = false
        pDialog.show()
    }
}
