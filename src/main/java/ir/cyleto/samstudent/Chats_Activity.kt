/*
 * Lists the shared chatsList through Chats_Adapter and keeps the message item selected in the
 * bottom bar. Leaving by the back arrow or the back key closes this screen and opens Home, rather
 * than returning to the previous screen.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import ir.cyleto.samstudent.Adapter.Chats_Adapter
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.chatsList
import kotlinx.android.synthetic.main.chats_layout.*

class Chats_Activity  : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chats_layout)

        ch_Recycler.layoutManager = LinearLayoutManager(this)
        ch_Recycler.adapter = Chats_Adapter( chatsList)

        ch_goBack.setOnClickListener {
            finish()
            startActivity(Intent(this, Home::class.java))
        }

    }

    // super already finishes the activity; Home is then started so the back key leads there.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        startActivity(Intent(this, Home::class.java))
    }

    override fun onResume() {
        super.onResume()

        // Redraws the list so that changes made to chatsList while away appear on return; the
        // adapter was set in onCreate, so the !! holds.
        ch_Recycler.adapter!!.notifyDataSetChanged()

        ch_bottomNavigationView.selectedItemId = R.id.bnm_Message
        ch_bottomNavigationView.setOnNavigationItemSelectedListener {
            buttomNavigationBehavoir(this, it.itemId)
            true
        }

        ch_Recycler.adapter!!.notifyDataSetChanged()
    }
}
