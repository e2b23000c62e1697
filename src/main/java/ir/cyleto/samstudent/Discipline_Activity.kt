/*
 * Lists disciplineList in the shared public layout under the disciplines title. The adapter is
 * rebuilt from disciplineList on every onResume, so entries added while the screen was hidden
 * appear on return.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import ir.cyleto.samstudent.Adapter.Discipline_Adapter
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.disciplineList
import kotlinx.android.synthetic.main.public_layout.*

class Discipline_Activity : AppCompatActivity() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: Discipline_Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.public_layout)

        P_title.text = getString(R.string.disciplines)
        P_goback.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // The layout manager and adapter are both recreated on each resume, so the list starts
        // from the top again after returning.
        linearLayoutManager = LinearLayoutManager(this)
        P_Recycler.layoutManager = linearLayoutManager

        adapter = Discipline_Adapter(disciplineList)
        P_Recycler.adapter = adapter

        // No bottom item is shown as current, and taps go to buttomNavigationBehavoir.
        P_bottomNavigationView.selectedItemId = R.id.bnm_Noitem
        P_bottomNavigationView.setOnNavigationItemSelectedListener {
            buttomNavigationBehavoir(this, it.itemId)
            true
        }
    }
}
