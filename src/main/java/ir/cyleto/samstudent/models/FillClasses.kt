/*
 * Holds the app's shared configuration and process-wide state: server and picture URL bases built
 * by concatenation, storage paths under external storage, and mutable top-level lists and
 * selection objects that any screen can read or replace. It also keeps one lazily created Volley
 * queue. Helpers turn a slash-separated Solar Hijri date string into a PersianDate, route
 * bottom-navigation clicks to activities, and map numeric scores to an index into
 * Descriptive_score.
 */
package ir.cyleto.samstudent.models

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment

import ir.cyleto.samstudent.Chats_Activity
import ir.cyleto.samstudent.Home
import ir.cyleto.samstudent.News_Activity
import ir.cyleto.samstudent.R

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import saman.zamani.persiandate.PersianDate

val SERVER_URL = "http://school-server.example/api05/"
val SERVER_PIC_URL = "http://school-server.example/pic01/"
/**
 * The three endpoint bases below are SERVER_URL plus a path segment, and the five picture bases
 * are SERVER_PIC_URL plus a folder, so changing a root moves every base built on it.
 */
val BASE_URL = SERVER_URL + "student/"
val BASE_PUBLIC_URL = SERVER_URL + "public/"
val BASE_POST_URL = SERVER_URL + "student/post/"
val BASE_USER_PIC_URL = SERVER_PIC_URL + "users/"
val BASE_CHANNEL_PIC_URL = SERVER_PIC_URL + "channel/"
val BASE_LE_PIC_URL = SERVER_PIC_URL + "lessons/"
val BASE_SC_PIC_URL = SERVER_PIC_URL + "schools/"
val BASE_NEWS_PIC_URL = SERVER_PIC_URL + "news/"

const val BASE_SMS_URL = "https://api.kavenegar.com/v1/YOUR_API_KEY/sms/send.json?"
const val BASE_SMS_lookup_URL = "https://api.kavenegar.com/v1/YOUR_API_KEY/verify/lookup.json?"
const val SMS_SENDER = "1000000000"
const val SUPPORT_PHONE = "+989000000000"
const val TEMP_EXTENSION: String = ".samDownload"
/**
 * Computed once, when this file's top-level values are first initialized, from the external
 * storage root path.
 */
val TEMP_LOCATION = Environment.getExternalStorageDirectory().absolutePath + "/sam/temp"
val MESSAGING_FILES_LOCATION = Environment.getExternalStorageDirectory().absolutePath + "/sam/Files"
val MESSAGING_IMAGES_LOCATION = Environment.getExternalStorageDirectory().absolutePath + "/Pictures/Sam"
const val RECIEVE_PUSH = "ir.cyleto.samteacher.RECIEVE_PUSH"
/**
 * Index 0 is an empty label reached only through the else branch of scoreToDescriptive; indices 1
 * to 4 follow rising score bands.
 */
val Descriptive_score = arrayListOf("", "نیاز به تلاش بیشتر", "قابل قبول", "خوب", "خیلی خوب")

/**
 * Top-level vars, so every caller sees and replaces the same shared instance.
 */
var selectedProfile = Profile()

var thisSchool: School? = School()
var selectedInvoice = Invoice()
var selectedSchedule: Schedule? = Schedule()

var scheduleList = ArrayList<Schedule>()
var disciplineList = ArrayList<Discipline>()
var newsList = ArrayList<News>()
var selectedNews: News? = News()
var invoicesList = ArrayList<Invoice>()
var lessonList = ArrayList<Lesson>()
var examList = ArrayList<Exam>()
var homeWorksList = ArrayList<HomeWorks>()
var topStudentsList = ArrayList<TopStudents>()
var finalExamsList = ArrayList<FinalExam>()

var chatsList = ArrayList<Chat>()
var selectedChat = Chat()
var newMessage: Int = 0

private var requestQueue: RequestQueue? = null

/** The app's one request queue, so its dispatcher threads are started once and not per request. */
fun volleyQueue(context: Context): RequestQueue {
    // Built from applicationContext so the cached queue does not hold on to the first caller's
    // Activity.
    if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.applicationContext)
    return requestQueue!!
}

/**
 * Expects year/month/day separated by slashes; fewer than three parts makes the index access
 * throw, and a non-numeric part makes toInt throw. Only the three Solar Hijri date fields are set
 * on a fresh PersianDate.
 */
fun setShDate(d: String): PersianDate {
    val date = PersianDate()
    val list = d.split("/")
    date.shYear = list[0].toInt()
    date.shMonth = list[1].toInt()
    date.shDay = list[2].toInt()

    return date
}

fun buttomNavigationBehavoir(context: Activity, id: Int) {
    when (id) {
        // localClassName is the class name relative to the app package, so this skips restarting
        // Home only while Home is the current screen.
        R.id.bnm_home -> if (context.localClassName != "Home") {
            context.startActivity(
                    Intent(
                            context,
                            Home::class.java
                    )
            )
            // finishAffinity closes this activity and those below it in the task, leaving the new
            // Home as the root.
            context.finishAffinity()
        }
        // There is no current-screen check here, so pressing this on the chats screen opens
        // another Chats_Activity.
        R.id.bnm_Message -> context.startActivity(
                Intent(
                        context,
                        Chats_Activity::class.java
                )
        )
        R.id.bnm_News -> if (context.localClassName != "News_Activity") {
            context.startActivity(Intent(context, News_Activity::class.java))
        }
    }
}

/**
 * Bands: 17 and up gives index 4, 14 to 16 gives 3, 11 to 13 gives 2, and below 11 gives 1. For
 * example, 15 falls in 14..16 and returns Descriptive_score[3].
 */
fun scoreToDescriptive(score: Int): String {
    return Descriptive_score[when {
        score >= 17 -> 4
        score in 14..16 -> 3
        score in 11..13 -> 2
        score < 11 -> 1
        else -> 0
    }]
}

/**
 * Uses the same bands with half-open ranges, so 16.5 lands in band 3 rather than falling between
 * 16 and 17.
 */
fun scoreToDescriptive(score: Double): String {
    return Descriptive_score[when {
        score >= 17 -> 4
        score >= 14 && score < 17 -> 3
        score >= 11 && score < 14 -> 2
        score < 11 -> 1
        else -> 0
    }]
}
