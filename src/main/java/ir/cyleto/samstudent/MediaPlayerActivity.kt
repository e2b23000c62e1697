/*
 * Plays an audio or video file named by the "filename" extra from MESSAGING_FILES_LOCATION in a
 * VideoView with a MediaController, and closes the screen when playback ends. If the file is
 * missing, the path is toasted and the activity finishes. onPause and onResume pause and resume
 * the view.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import ir.cyleto.samstudent.models.MESSAGING_FILES_LOCATION
import java.io.File
import kotlinx.android.synthetic.main.media_player_layout.*
import org.jetbrains.anko.longToast

class MediaPlayerActivity:AppCompatActivity() {

    lateinit var file: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.media_player_layout)

        val filename = intent.getStringExtra("filename")
        // For example, filename "a.mp4" gives "<MESSAGING_FILES_LOCATION>/a.mp4". A null extra
        // puts "null" into the path through the string template.
        file = File("$MESSAGING_FILES_LOCATION/$filename")


        if (file.exists()){

            val mediaController = MediaController(this)

            // The comparison is case-sensitive: "x.3gpp" shows mp_isSong, but "x.3GPP" does not.
            if (file.extension == "3gpp") mp_isSong.visibility = View.VISIBLE

            mediaController.setAnchorView(mp_videoView)
            mp_videoView.setMediaController(mediaController)
            mp_videoView.setVideoPath(file.path)
            mp_videoView.requestFocus()
            mp_videoView.start()
        }else{
            longToast(file.path)
            finish()
        }

        // This listener is set in both branches, so the activity closes as soon as playback
        // finishes.
        mp_videoView.setOnCompletionListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        mp_videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        mp_videoView.resume()
    }
}
