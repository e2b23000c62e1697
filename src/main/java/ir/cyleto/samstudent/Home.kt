/*
 * Runs the home screen for the selected student profile: it loads that profile's school data from
 * the server, fills shared model lists with it, and shows it through a four-tab pager. onResume
 * either calls start() at once when scheduleList already holds data, or calls getSchuedle(), whose
 * success handler rebuilds the lists and then calls start(). start() fills the header and rebuilds
 * the pager, so it must only run after the lists are filled. The lists, selectedProfile,
 * thisSchool and newMessage are shared top-level state, and onDestroy clears part of it so the
 * next Home instance fetches again. A header panel lists stored accounts to switch to or add, and
 * a first-run showcase points out the main controls.
 */
package ir.cyleto.samstudent

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import co.ronash.pushe.Pushe

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import de.hdodenhof.circleimageview.CircleImageView

import ir.cyleto.samstudent.Fragments.Disciplines_Fragment
import ir.cyleto.samstudent.Fragments.FinalExam_Tab_Fragment
import ir.cyleto.samstudent.Fragments.TabFrTodo
import ir.cyleto.samstudent.Fragments.Weekly_fragment
import ir.cyleto.samstudent.Fragments.tools_Tab_Fragment
import ir.cyleto.samstudent.models.Chat
import ir.cyleto.samstudent.models.Discipline
import ir.cyleto.samstudent.models.Exam
import ir.cyleto.samstudent.models.FinalExam
import ir.cyleto.samstudent.models.HomeWorks
import ir.cyleto.samstudent.models.Invoice
import ir.cyleto.samstudent.models.Lesson
import ir.cyleto.samstudent.models.News
import ir.cyleto.samstudent.models.Officers
import ir.cyleto.samstudent.models.Schedule
import ir.cyleto.samstudent.models.School
import ir.cyleto.samstudent.models.TopStudents
import ir.cyleto.samstudent.models.BASE_URL
import ir.cyleto.samstudent.models.BASE_USER_PIC_URL
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.chatsList
import ir.cyleto.samstudent.models.disciplineList
import ir.cyleto.samstudent.models.examList
import ir.cyleto.samstudent.models.finalExamsList
import ir.cyleto.samstudent.models.homeWorksList
import ir.cyleto.samstudent.models.invoicesList
import ir.cyleto.samstudent.models.lessonList
import ir.cyleto.samstudent.models.newMessage
import ir.cyleto.samstudent.models.newsList
import ir.cyleto.samstudent.models.scheduleList
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.thisSchool
import ir.cyleto.samstudent.models.topStudentsList
import ir.cyleto.samstudent.models.volleyQueue

import java.util.Calendar
import java.util.TimeZone

import kotlin.math.roundToInt

import org.jetbrains.anko.defaultSharedPreferences

import saman.zamani.persiandate.PersianDate

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig
import uk.co.deanwild.materialshowcaseview.ShowcaseTooltip

import org.json.JSONObject

class Home : AppCompatActivity() {


    /**
     * Bound in onCreate and force-unwrapped in start() and showCase(), so neither may run before
     * onCreate has found the views.
     */
    var viewPager: ViewPager ?= null
    private var tabLayout: TabLayout?=null
    /**
     * Holds the stored account names in order; position i in the list matches preference key
     * "name(i+1)".
     */
    var accountsName = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_layout)
        // Asks for these permissions with request code 0 and does not wait for the answer; the
        // rest of setup runs whatever the user chooses.
        ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission.INTERNET,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE),0)
        Pushe.initialize(this, true)

        viewPager = findViewById<ViewPager>(R.id.viewpager)
        tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Preferences hold the showcase flag under "home" and the accounts as "accountsNum" plus
        // "name1" to "nameN".
        val pref = defaultSharedPreferences
        val showcaseStart = pref.getString("home","")
        val accountsNum = pref.getInt("accountsNum",0)
        // With zero accounts the loop is skipped and the list gets no adapter, so the accounts
        // panel shows an empty list.
        if (accountsNum>0) {
            for ( i in 1..accountsNum){
               // Each name defaults to an empty string when its key is missing, so for example
               // accountsNum 3 always yields three entries.
               accountsName.add( pref.getString("name$i", "")!!)
            }
            findViewById<ListView>(R.id.h_list).adapter= ArrayAdapter(this,R.layout.account_item_layout,accountsName)
        }

        // An empty value means the tour has never run; showCase() then writes "used", so it runs
        // once per install.
        if (showcaseStart!!.isEmpty()){
            showCase()
        }



        // Tapping the support icon dials support only during the allowed hours and otherwise shows
        // a styled toast.
        findViewById<ImageView>(R.id.H_suport).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val time = Calendar.getInstance(TimeZone.getDefault())
                val hour = time.get(Calendar.HOUR_OF_DAY)

                // HOUR_OF_DAY is 0 to 23 in the default time zone, so hours 8 through 18 dial and
                // the rest show the toast. For example, 18:45 gives hour 18 and dials, while 19:00
                // gives 19 and shows the toast.
                if (8 > hour || 18< hour){
                    val toast = Toast.makeText(this@Home,R.string.supportTime,Toast.LENGTH_LONG)
                    toast.view.setBackgroundResource(R.drawable.title_r_bg)
                    toast.view.findViewById<TextView>(android.R.id.message).setTextColor(Color.WHITE)
                    toast.view.findViewById<TextView>(android.R.id.message).setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)

                    toast.show()
                }else{
                    // ACTION_DIAL only opens the dialer with the number filled in, so the
                    // CALL_PHONE permission is not needed here.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+15555550100", null))
                    startActivity(intent)
                }
            }
        })

        // The profile name and the profile image both toggle the same accounts panel between
        // VISIBLE and GONE.
        findViewById<TextView>(R.id.H_ProfileName).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                if (findViewById<LinearLayout>(R.id.h_accounts).visibility == View.VISIBLE){
                    findViewById<LinearLayout>(R.id.h_accounts).visibility=View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.h_accounts).visibility=View.VISIBLE
                }


            }
        })
        findViewById<CircleImageView>(R.id.H_ProfileImage).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                if (findViewById<LinearLayout>(R.id.h_accounts).visibility == View.VISIBLE){
                    findViewById<LinearLayout>(R.id.h_accounts).visibility=View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.h_accounts).visibility=View.VISIBLE
                }


            }
        })

        findViewById<ListView>(R.id.h_list).onItemClickListener=object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // ArrayAdapter reports each row's position as its id, so the row at position 0
                // sends account 1, matching the 1-based "name$i" keys read above.
                startActivity(Intent(this@Home,Splash_Activity::class.java).putExtra("account",id.toInt()+1))
            }

        }

        findViewById<TextView>(R.id.h_addAccount).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                // The "addAccount" flag is passed so LoginActivity is opened for adding a profile
                // alongside the current one.
                startActivity(Intent(this@Home,LoginActivity::class.java).putExtra("addAccount",true))
            }
        })



    }

    /**
     * Handles only request code 100; when the first result is not denied it starts a direct call
     * intent, and other codes fall through with no action.
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)



        when (requestCode) {
            100 -> {
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    startActivity( Intent(Intent.ACTION_CALL).setData(Uri.parse("+15555550100")))
                }
            }
        }
    }



    /**
     * Back first collapses an open accounts panel. Only when the panel is hidden does it close
     * this task's whole activity stack through finishAffinity.
     */
    override fun onBackPressed() {
        if (findViewById<LinearLayout>(R.id.h_accounts).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.h_accounts).visibility=View.GONE
        }else {
            finishAffinity()
            super.onBackPressed()
        }
    }

    /**
     * Runs on every return to the screen, so the header and the pager are rebuilt each time,
     * either from cached lists or after a fresh fetch.
     */
    override fun onResume() {

        super.onResume()
        findViewById<ProgressBar>(R.id.h_progress).visibility = View.GONE
        // The home item is marked selected before this call installs its listener, so this
        // screen's tab stays highlighted when coming back from other screens.
        findViewById<BottomNavigationView>(R.id.H_bottomNavigation).selectedItemId =
            R.id.bnm_home
        findViewById<BottomNavigationView>(R.id.H_bottomNavigation).setOnNavigationItemSelectedListener(
            object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    // Each tap is handed to buttomNavigationBehavoir with the item id. Returning
                    // true lets the bar show the tapped item as selected.
                    buttomNavigationBehavoir(this@Home, item.itemId)
                    return true
                }


            })


        // A non-empty scheduleList is the only test for cached data; if the last fetch returned no
        // schedule rows, every resume requests the server again.
        if (scheduleList.size > 0) {
            start()
        } else {
            getSchuedle()
        }
    }


    /**
     * Clears only these five lists. The others keep their contents until the next fetch overwrites
     * them with non-empty arrays.
     */
    override fun onDestroy() {
        super.onDestroy()
        scheduleList.clear()
        examList.clear()
        lessonList.clear()
        disciplineList.clear()
        homeWorksList.clear()
    }


    /**
     * Must run after the shared lists and selectedProfile are filled. It draws the header,
     * rebuilds the pager from the current lists and then opens the last tab.
     */
    fun start() {


        findViewById<TextView>(R.id.H_ProfileName).text =
            selectedProfile.st_FirstName + " " + selectedProfile.st_LastName
        findViewById<TextView>(R.id.H_Class).text =
            getString(R.string.schoolClassName, selectedProfile.sc_Name, selectedProfile.cl_Name)

        // The picture URL is the picture base URL plus the profile ID plus ".jpg". The placeholder
        // stays in view while the image loads or when it cannot be loaded.
        Glide.with(this).load(BASE_USER_PIC_URL + selectedProfile.ID + ".jpg")

            .centerCrop().placeholder(R.drawable.user)
            .into(findViewById<CircleImageView>(R.id.H_ProfileImage))

        // The badge always holds the count, but it is shown only when the count is above zero.
        findViewById<TextView>(R.id.h_newMessage).text= newMessage.toString()
        if (newMessage>0){
            findViewById<TextView>(R.id.h_newMessage).visibility=View.VISIBLE
        }else{
            findViewById<TextView>(R.id.h_newMessage).visibility=View.GONE

        }



        setupViewPager(viewPager!!)

        tabLayout!!.setupWithViewPager(viewPager)
        // setupViewPager adds the weekly schedule tab last, so selecting tabCount-1 (index 3 of 4)
        // opens the schedule first.
        tabLayout!!.getTabAt(tabLayout!!.tabCount-1)!!.select()






        // Spins the avatar once around its vertical axis over 500 ms, each time start() runs.
        findViewById<CircleImageView>(R.id.H_ProfileImage).animate().rotationY(360f).duration = 500


    }


    /**
     * Fetches everything for the profile's class and student ID in one GET request. It shows the
     * spinner until either handler runs, and the success handler ends by calling start().
     */
    fun getSchuedle() {

        findViewById<ProgressBar>(R.id.h_progress).visibility = View.VISIBLE


        val requestQueue = volleyQueue(this)
        val stringRequest = StringRequest(
            Request.Method.GET,
            BASE_URL + "schedule.php?cl_id=" + selectedProfile.cl_ID + "&st=" + selectedProfile.ID,
            Response.Listener {

                // Any missing key makes getJSONArray or getInt throw JSONException. Parsing then
                // stops part-way, and start() is not reached.
                val serverResponse = JSONObject(it)

                val scheduleArray = serverResponse.getJSONArray("schedule")
                var lessonArray = serverResponse.getJSONArray("lessons")
                val exmArray = serverResponse.getJSONArray("exams")
                val exmStArray = serverResponse.getJSONArray("exr")
                val hwArray = serverResponse.getJSONArray("hms")
                val hmStArray = serverResponse.getJSONArray("hmr")
                val discArray = serverResponse.getJSONArray("discipline")
                val schoolArray = serverResponse.getJSONArray("school")
                val officersArray = serverResponse.getJSONArray("officers")
                val topsArray = serverResponse.getJSONArray("tops")
                val newsArray = serverResponse.getJSONArray("news")
                val finalsArray = serverResponse.getJSONArray("finals")
                val invoiceArray = serverResponse.getJSONArray("invoices")


                var i = 0
                // The same pattern holds for most blocks below: a list is cleared and refilled
                // only when its array is non-empty, so an empty array leaves the previous contents
                // in place.
                if (scheduleArray.length() > 0) {
                    scheduleList.clear()
                    while (i < scheduleArray.length()) {
                        val scheduleObject = scheduleArray.getJSONObject(i)
                        scheduleList.add(Schedule(scheduleObject))
                        i++
                    }
                }
                Log.d("larray",lessonArray.length().toString())


                i = 0
                if (lessonArray.length() > 0) {
                    lessonList.clear()
                    while (i < lessonArray.length()) {
                        val lessonObject = lessonArray.getJSONObject(i)
                        lessonList.add(Lesson(lessonObject))
                        i++
                    }
                }
                i = 0
                if (exmArray.length() > 0) {
                    examList.clear()
                    while (i < exmArray.length()) {
                        val exmObject = exmArray.getJSONObject(i)
                        examList.add(Exam(exmObject))
                        i++
                    }
                }
                i = 0
                // The "exr" rows carry the student's results. Each row is matched to the
                // already-built examList by examID, so this block must run after the exams block.
                if (exmStArray.length() > 0) {

                    while (i < exmStArray.length()) {
                        val exmObject = exmStArray.getJSONObject(i)
                        for (exm in examList) {

                            if (exm.ID == exmObject.getInt("examID")) {
                                exm.r_Score = exmObject.getDouble("score")
                                val exmDateStr = exmObject.getString("resultDate")
                                // A value longer than 8 characters, such as YYYY-MM-DD (10
                                // characters), is split on "-" into year, month and day, and read
                                // as a Gregorian date into PersianDate. Shorter values leave
                                // exm_Date as it was.
                                if (exmDateStr.length > 8) {
                                    val exmDate = PersianDate().initGrgDate(
                                        exmDateStr.split("-".toRegex()).toTypedArray()[0].toInt(),
                                        exmDateStr.split("-".toRegex()).toTypedArray()[1].toInt(),
                                        exmDateStr.split("-".toRegex()).toTypedArray()[2].toInt()
                                    )
                                    exm.exm_Date = exmDate
                                }
                                exm.r_Descripte = exmObject.getString("descripte")
                                // Stores the number under key "0" plus one, so 0 becomes 1. Key
                                // "1" is read as a double and rounded, so 14.5 becomes 15 and 14.4
                                // becomes 14.
                                exm.r_rate = exmObject.getInt("0") + 1
                                exm.ex_Avg = exmObject.getDouble("1").roundToInt()


                            }
                        }
                        i++
                    }
                }
                i = 0
                if (hwArray.length() > 0) {
                    homeWorksList.clear()
                    while (i < hwArray.length()) {
                        val hwObject = hwArray.getJSONObject(i)
                        homeWorksList.add(HomeWorks(hwObject))
                        i++
                    }
                }
                i = 0
                // The "hmr" rows update homeworks that are already loaded, matched by homeworkID.
                // A match sets doHM to false and copies the description and, when the date is long
                // enough, the visit date.
                if (hmStArray.length() > 0) {

                    while (i < hmStArray.length()) {
                        val hwObject = hmStArray.getJSONObject(i)
                        for (hw in homeWorksList) {

                            if (hw.ID == hwObject.getInt("homeworkID")) {
                                hw.doHM = false
                                hw.r_descripte = hwObject.getString("descripte")
                                val vDate = hwObject.getString("hmvDate")

                                if (vDate.length > 8) {
                                    val visitDate = PersianDate().initGrgDate(
                                        vDate.split("-".toRegex()).toTypedArray()[0].toInt(),
                                        vDate.split("-".toRegex()).toTypedArray()[1].toInt(),
                                        vDate.split("-".toRegex()).toTypedArray()[2].toInt()
                                    )
                                    hw.visitDate = visitDate
                                }
                            }
                        }
                        i++
                    }
                }

                i = 0
                if (discArray.length() > 0) {
                    disciplineList.clear()
                    while (i < discArray.length()) {
                        val discObject = discArray.getJSONObject(i)
                        disciplineList.add(Discipline(discObject))
                        i++
                    }
                }
                i = 0
                if (invoiceArray.length() > 0) {
                    invoicesList.clear()
                    while (i < invoiceArray.length()) {
                        val invoiceObject = invoiceArray.getJSONObject(i)
                        invoicesList.add(Invoice(invoiceObject))
                        i++
                    }
                }
                i = 0
                // Requires at least one school row, because getJSONObject(0) throws JSONException
                // on an empty array. A new School replaces thisSchool on every fetch.
                val schoolObject = schoolArray.getJSONObject(0)
                thisSchool = School(schoolObject)
                // The class count and the profile's class size and rate come from top-level
                // fields, not from the arrays.
                thisSchool!!.sc_ClassNum = serverResponse.getInt("clCount")
                selectedProfile.cl_St_Num = serverResponse.getInt("clstNum")
                selectedProfile.rate = serverResponse.getInt("rate")

                // keep untested exams and tested ones that already have a score
                var templist = ArrayList<Exam>()
                // Runs after the "exr" merge, so scores filled from results count. For example, a
                // tested exam with no result row keeps a score of 0 and is dropped.
                for (exam in examList) {
                    if ((exam.exm_Tested && exam.r_Score>0)|| !exam.exm_Tested) {
                        templist.add(exam)
                    }
                }
                examList=templist
                i = 0
                if (officersArray.length() > 0) {
                    // Clears the officers of the School object created just above, then fills them
                    // from this response.
                    thisSchool!!.sc_officers.clear()
                    while (i < officersArray.length()) {
                        val officerObject = officersArray.getJSONObject(i)
                        thisSchool!!.sc_officers.add(Officers(officerObject))
                        i++
                    }
                }
                i = 0
                if (topsArray.length() > 0) {

                    topStudentsList.clear()
                    while (i < topsArray.length()) {
                        val topObject = topsArray.getJSONObject(i)
                        topStudentsList.add(TopStudents(topObject))
                        i++
                    }
                }
                i = 0
                if (newsArray.length() > 0) {

                    newsList.clear()
                    while (i < newsArray.length()) {
                        val newObject = newsArray.getJSONObject(i)
                        newsList.add(News(newObject))
                        i++
                    }
                }
                if (finalsArray.length() > 0) {
                    finalExamsList.clear()
                    i = 0
                    while (i < finalsArray.length()) {
                        val finalObject = finalsArray.getJSONObject(i)
                        finalExamsList.add(FinalExam(finalObject))
                        i++
                    }
                }

                // The badge count is replaced on every fetch and later read by start().
                newMessage = serverResponse.getInt("newmessages")
                val sendersArray = serverResponse.getJSONArray("senders")
                i = 0
                // Unlike the other lists, chatsList is always cleared, so an empty "senders" array
                // leaves it empty before receivers and channels are added.
                chatsList.clear()
                if (sendersArray.length() > 0) {

                    while (i < sendersArray.length()) {
                        val senderObject = sendersArray.getJSONObject(i)
                        chatsList.add(Chat(senderObject))
                        i++
                    }
                }



                val receiversArray = serverResponse.getJSONArray("receivers")
                i = 0
                if (receiversArray.length() > 0) {

                    while (i < receiversArray.length()) {
                        val receiverObject = receiversArray.getJSONObject(i)
                        // makeNew only collects chats with the same username. If it is empty, the
                        // receiver has no chat yet and one is added, so a person who both sent and
                        // received appears once.
                        var makeNew = ArrayList<Chat>()
                        for (item in chatsList) {
                            if (item.username == receiverObject.getString("username")) {
                                makeNew.add(item)
                            }
                        }
                        if (makeNew.size == 0) {
                            chatsList.add(Chat(receiverObject))
                        }
                        i++
                    }
                }

                i = 0
                val channels = serverResponse.getJSONArray("channels")
                if (channels.length() > 0) {

                    while (i < channels.length()) {
                        val item = channels.getJSONObject(i)
                        // Channels get no username. Their first name is the localized channel
                        // label and their last name is the channel name, and isChannel marks them
                        // for later handling.
                        var newItem = Chat()
                        newItem.ID = item.getInt("id")
                        newItem.personFirstName = getString(R.string.channel)
                        newItem.personLastName = item.getString("chName")
                        newItem.isChannel=true
                        chatsList.add(newItem)
                        i++
                    }
                }
                // Every list is filled by now, so start() can build the header and the tabs from
                // them.
                start()
                findViewById<ProgressBar>(R.id.h_progress).visibility = View.GONE
            },
            Response.ErrorListener {
                // On any network or server error, a toast and a move to ConnectionErrorActivity
                // replace the home content, and the spinner is hidden.
                Toast.makeText(this@Home, "خطا در اتصال به اینترنت", Toast.LENGTH_LONG).show()
                startActivity(
                    Intent(
                        this@Home,
                        ConnectionErrorActivity::class.java
                    )
                )
                findViewById<ProgressBar>(R.id.h_progress).visibility = View.GONE
            })
        // Caching is turned off, so each call asks the server and never reuses a stored response.
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)
    }


    /**
     * Builds a four-step guided tour over the tabs, the bottom bar, the pager and the support
     * icon, shown one after another. Each step is dismissed by a touch.
     */
    fun showCase(


    ) {


        val sequence = MaterialShowcaseSequence(this)

        val config = ShowcaseConfig()
        // The same config applies to every step of the sequence.
        config.delay = 500 // half second between each showcase view
        sequence.setConfig(config)


        val tooltip1 = ShowcaseTooltip.build(this)
            .corner(50).arrowHeight(30).text("<u>در این نوار </u><br><br>در تب <b>برنامه هفتگی</b> می توانید برنامه کلاسی را مشاهده کنید. <br><br>در تب <b>انضباطی</b> می توانید وضعیت کلی دانش آموز از لحاظ انضباطی را ببینید. <br><br> در تب <b>ابزار ها</b> می توانید از برخی از ابزارهای مفید مانند <b>مشاهده پروفایل</b> استفاده کنید.")


        val tooltip2 = ShowcaseTooltip.build(this)
            .corner(50).arrowHeight(30).text("<u>در نوار پایین </u><br><br>با زدن بر روی   <b>پیام ها </b> می توانید وارد شبکه اجتماعی برنامه شده و پیام های ارسالی و دریافتی را مشاهده کنید. <br><br>در هر صفحه ای باشید با زدن بر روی  <b>خانه </b> می توانید به صفحه اصلی برنامه برگردید. <br><br> برای مشاهده <b> اخبار مدرسه </b> بر روی دکمه آن کلیک کنید .")

        val tooltip3 = ShowcaseTooltip.build(this)
            .corner(50).arrowHeight(30).text("<u>ورود به صفحه درس </u><br><br>با زدن بر روی   <b>نام درس  </b> می توانید وارد صفحه درس شده و کلیه اطلاعات مربوط به درس را مشاهده کنید. ")

        val tooltip4 = ShowcaseTooltip.build(this)
            .corner(50).arrowHeight(30).text("<u><b>تماس با پشتیبانی  </b></u><br><br>در صورت بروز هر گونه مشکل و یا پرسشی با لمس این آیکن می توانید با پشتیبانی تماس بگیرید .")


        // tabLayout is force-unwrapped here, which is why onCreate binds it before calling
        // showCase().
        sequence.addSequenceItem(
            MaterialShowcaseView.Builder(this)
                .setTarget(tabLayout!!)
                .setToolTip(tooltip1).withRectangleShape().setTooltipMargin(0).setShapePadding(10).setDismissOnTouch(true)
                .setMaskColour(resources.getColor(R.color.showCaseColor))
                .build()
        )

        sequence.addSequenceItem(
            MaterialShowcaseView.Builder(this).setTarget(findViewById(R.id.H_bottomNavigation))
                .setToolTip(tooltip2).withRectangleShape().setTooltipMargin(0).setShapePadding(10).setDismissOnTouch(true)
                .setMaskColour(resources.getColor(R.color.showCaseColor))
                .build()
        )
        sequence.addSequenceItem(
            MaterialShowcaseView.Builder(this).setTarget(viewPager)
                .setToolTip(tooltip3).withRectangleShape().setTooltipMargin(0).setShapePadding(10).setDismissOnTouch(true)
                .setMaskColour(resources.getColor(R.color.showCaseColor))
                .build()
        )

        sequence.addSequenceItem(
            MaterialShowcaseView.Builder(this)
                .setTarget(findViewById(R.id.H_suport))
                .setToolTip(tooltip4).withCircleShape().setTooltipMargin(0).setShapePadding(10).setDismissOnTouch(true)
                .setMaskColour(resources.getColor(R.color.showCaseColor))
                .build()
        )

        // The "used" flag is saved right after the tour starts, so leaving part-way through still
        // counts as shown.
        sequence.start()
        val editor = defaultSharedPreferences.edit()
        editor.putString("home", "used")
        editor.apply()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(tools_Tab_Fragment(), getString(R.string.tools))
        adapter.addFragment(Disciplines_Fragment.newInstance(0), getString(R.string.discipline))

        if (finalExamsList.size > 0){
            adapter.addFragment(FinalExam_Tab_Fragment(), getString(R.string.ExmSch))
        }else{
            adapter.addFragment(TabFrTodo(), getString(R.string.todo))
        }
        adapter.addFragment(Weekly_fragment(), getString(R.string.schedule))

        viewPager.adapter = adapter
    }

    /**
     * Keeps pages and titles in two parallel lists. addFragment appends to both, so an index gives
     * a page and its title together, and the pages must all be added before the adapter is set on
     * the pager.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList =ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

}
