/*
 * Shows the user guide layout and attaches a click listener with an empty body to its next button.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class UserGuid_Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_guid_layout)
        findViewById<Button>(R.id.ug_next).setOnClickListener {

        }
    }
}
