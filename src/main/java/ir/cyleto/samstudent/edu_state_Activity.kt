/*
 * Lists the global lessonList in a vertical RecyclerView through edu_state_Adapter, and wires the
 * back arrow and bottom navigation like the other screens.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.cyleto.samstudent.Adapter.edu_state_Adapter
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.lessonList

class edu_state_Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edu_state_layout)

        findViewById<RecyclerView>(R.id.es_recycler).layoutManager = LinearLayoutManager(this)
        // The adapter gets the lessonList reference as it is at creation. The screen does not
        // reload or refresh that list itself.
        findViewById<RecyclerView>(R.id.es_recycler).adapter = edu_state_Adapter(lessonList)

        findViewById<ImageView>(R.id.es_goback).setOnClickListener {

            finish()

        }
    }

    override fun onResume() {
        super.onResume()
        // The neutral item is selected before the listener is set, so resetting the highlight on
        // return does not start navigation. Taps are then handed to buttomNavigationBehavoir.
        findViewById<BottomNavigationView>(R.id.es_bottomNavigationView).selectedItemId = R.id.bnm_Noitem

        findViewById<BottomNavigationView>(R.id.es_bottomNavigationView).setOnNavigationItemSelectedListener { item ->
            buttomNavigationBehavoir(this, item.itemId)
            true
        }
    }
}
