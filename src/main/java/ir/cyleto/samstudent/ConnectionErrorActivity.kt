/*
 * Error screen whose retry button closes it and returns to the screen beneath, while the back key
 * uses finishAffinity to close this activity and every one below it in the task.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.connection_error_layout.*

class ConnectionErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connection_error_layout)

        cer_try.setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }
}
