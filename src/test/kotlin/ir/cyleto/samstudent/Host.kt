package ir.cyleto.samstudent

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sun.net.httpserver.HttpServer
import ir.cyleto.samstudent.models.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.time.Duration
import java.util.Collections

/** What Android does around the app here: the stand-in servers, the main looper, and the activities it starts. */
object Host {
    init {
        // On a phone the VM is Dalvik, which Retrofit reads to deliver its callbacks on the main thread.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
    }

    private fun listening() = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 80), 200) }; true
    } catch (e: Exception) { false }

    /** Starts stubs/server.sh when nothing listens on port 80, and stops it when the JVM exits. */
    fun ensureServer() {
        if (listening()) return
        File("target").mkdirs()
        val p = ProcessBuilder("bash", "stubs/server.sh").redirectErrorStream(true)
            .redirectOutput(File("target/stub-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val deadline = System.currentTimeMillis() + 15_000
        while (!listening()) {
            check(p.isAlive && System.currentTimeMillis() < deadline) { "stand-in server did not start: see target/stub-server.log" }
            Thread.sleep(100)
        }
    }

    /** Runs [block] while the stand-in server is down, then starts it again. */
    fun serverDown(block: () -> Unit) {
        ProcessHandle.allProcesses().filter { it.info().commandLine().orElse("").contains("stubs/server/server.py") }
            .forEach { it.destroy(); it.onExit().join() }
        try { block() } finally { ensureServer() }
    }

    /** Runs [block] while every request to the stand-in hosts gets [status] and [body], as from a
     *  broken server; returns the requests that came, each as its method and address, and its body. */
    fun answering(status: Int, body: String, block: () -> Unit): List<Pair<String, String>> {
        val seen = Collections.synchronizedList(ArrayList<Pair<String, String>>())
        serverDown {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0)
            server.createContext("/") { ex ->
                seen.add("${ex.requestMethod} ${ex.requestURI}" to ex.requestBody.readBytes().decodeToString())
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(status, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            server.start()
            try { block() } finally { server.stop(0) }
        }
        return seen
    }

    /** A new install on a fresh phone: the stand-in server's data back to its seed, no activity
     *  alive, the app's shared state as a new process has it. */
    fun begin() {
        ensureServer()
        URL("http://school-server.example/stub/reset").readText()
        live.clear()
        selectedProfile = Profile(); thisSchool = School(); selectedInvoice = Invoice()
        selectedSchedule = Schedule(); selectedNews = News(); selectedChat = Chat(); newMessage = 0
        listOf(scheduleList, disciplineList, newsList, invoicesList, lessonList, examList, homeWorksList,
            topStudentsList, finalExamsList, chatsList).forEach { it.clear() }
    }

    private val live = ArrayList<ActivityController<out Activity>>()

    /** Runs the main looper (and its clock) for [ms] of app time, letting network threads answer;
     *  activities that finished are destroyed, as Android does. */
    fun run(ms: Long = 300) {
        var left = ms
        while (left > 0) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            live.filter { it.get().isFinishing }.forEach { live.remove(it); it.pause().stop().destroy() }
            left -= 50
        }
    }

    /** Runs the looper until [done] holds, for at most [ms] of app time. */
    fun until(ms: Long = 10_000, done: () -> Boolean): Boolean {
        var left = ms
        while (left > 0 && !done()) {
            run(100)
            left -= 100
        }
        return done()
    }

    /** Launches an activity of the app the way Android does: the one in front is paused and
     *  stopped, the new one created, started, resumed and shown. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        live.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        val c = Robolectric.buildActivity(cls, intent).setup()
        live.add(c)
        run()
        return c.get()
    }

    /** Ends [activity] as back does, and brings back the one under it. */
    fun back(activity: Activity) {
        activity.onBackPressed()
        run()
        live.lastOrNull()?.let { if (!it.get().isFinishing) it.restart().resume() }
        run()
    }

    /** The next activity the app asked Android to start, launched; null when it asked none. */
    fun next(): Activity? {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val cls = intent.component?.className ?: return null
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(cls) as Class<Activity>, intent)
    }

    /** Follows the activities the app starts, until none more is started for [quietMs] of app time. */
    fun follow(start: Activity, quietMs: Long = 5_000): Activity {
        var current = start
        var quiet = 0L
        while (quiet < quietMs) {
            run(100)
            val n = next()
            if (n != null) { current = n; quiet = 0 } else quiet += 100
        }
        return current
    }

    /** A returning user: saved credentials, the tours already seen; the launcher signs in and
     *  lands on Home with its tabs built from the server's answer. */
    fun signIn(user: String = "1001", pass: String = "pass1"): Home {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("user", user).putString("pass", pass).putString("home", "used").putString("lesson", "used").commit()
        val home = follow(launch(Splash_Activity::class.java)) as Home
        check(until { home.findViewById<ViewPager>(R.id.viewpager).adapter != null })
        return home
    }

    /** A holder of [rv]'s adapter bound to row [first], then reused for row [then] as RecyclerView
     *  does while scrolling; returns the holder's view. */
    @Suppress("UNCHECKED_CAST")
    fun reuse(rv: RecyclerView, first: Int, then: Int): View {
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(first))
        adapter.bindViewHolder(holder, first)
        adapter.bindViewHolder(holder, then)
        return holder.itemView
    }

    /** The texts that show on the screen, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
