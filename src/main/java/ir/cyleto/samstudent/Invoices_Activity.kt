/*
 * Lists the entries of the shared invoicesList vertically under a titled header, with a back
 * button that closes the screen. The bottom navigation bar is reset and wired up in onResume, and
 * taps on it go to buttomNavigationBehavoir.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomnavigation.BottomNavigationView

import ir.cyleto.samstudent.Adapter.Invoice_Adapter
import ir.cyleto.samstudent.models.invoicesList
import ir.cyleto.samstudent.models.buttomNavigationBehavoir

import kotlinx.android.synthetic.main.public_layout.*

class Invoices_Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.public_layout)

        P_title.setText(getString(R.string.invoices))

        P_Recycler.layoutManager = LinearLayoutManager(this@Invoices_Activity)
        // The adapter gets the shared invoicesList as it is when the screen is created.
        P_Recycler.adapter = Invoice_Adapter(invoicesList)

        P_goback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, the bar is reset to bnm_Noitem, so none of the real
        // destinations appears selected on this screen.
        P_bottomNavigationView.setSelectedItemId(R.id.bnm_Noitem)
        P_bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Returning true lets the bar mark the tapped item as selected after the shared
                // navigation handler runs.
                buttomNavigationBehavoir(this@Invoices_Activity, item.itemId)
                return true
            }
        })
    }
}
