/*
 * Shows newsList in a RecyclerView inside the shared public_layout, with a news title and a back
 * arrow. The back key returns to Home, and finishAffinity clears the screens below it. The bottom
 * navigation marks News and hands each selection to buttomNavigationBehavoir.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.cyleto.samstudent.Adapter.News_Adapter
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.newsList
import kotlinx.android.synthetic.main.public_layout.*

class News_Activity : AppCompatActivity() {
    private lateinit var adapter: News_Adapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.public_layout)
        P_title.text = getString(R.string.news)
        P_goback.setOnClickListener { finish() }
        linearLayoutManager = LinearLayoutManager(this)
        adapter = News_Adapter(newsList)
        P_Recycler.apply {
            layoutManager = linearLayoutManager
            // The qualified this@News_Activity is needed because inside apply, a bare `adapter`
            // refers to the RecyclerView's own property.
            adapter = this@News_Activity.adapter
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Home is started first, and then finishAffinity finishes this activity and those below it
        // with the same affinity, leaving Home as the visible screen.
        startActivity(Intent(this, Home::class.java))
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
        // News is re-marked on every resume so the highlight is correct after returning from
        // another screen.
        P_bottomNavigationView.selectedItemId = R.id.bnm_News
        P_bottomNavigationView.setOnNavigationItemSelectedListener(BottomNavigationView.OnNavigationItemSelectedListener { item ->
            buttomNavigationBehavoir(this,item.itemId)
            // Returning true lets the view show the tapped item as selected.
            return@OnNavigationItemSelectedListener true
        })
    }
}
