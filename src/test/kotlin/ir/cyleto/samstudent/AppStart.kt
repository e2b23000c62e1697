package ir.cyleto.samstudent

import android.graphics.Bitmap
import androidx.core.view.drawToBitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: Robolectric plays the phone. Starts the stand-in servers if they aren't
 * running, launches the launcher activity, follows the activities the app starts until the screen
 * settles, prints that screen's name and texts and saves it as target/screen.png.
 * Not a test: run only by the start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        Host.ensureServer()
        val screen = Host.follow(Host.launch(Splash_Activity::class.java))
        val png = File("target/screen.png")
        png.outputStream().use { screen.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${screen.javaClass.simpleName}")
        Host.texts(screen.window.decorView).forEach { println("  $it") }
        println("picture: ${png.absolutePath}")
    }
}
