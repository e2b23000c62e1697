/*
 * Shows the lesson name and teacher for the entry in selectedSchedule, plus the newest unvisited
 * homework and newest untested exam for that lesson. It also offers a button that opens
 * Lesson_Activity. All data comes from the shared lists lessonList, homeWorksList and examList,
 * matched on le_ID, so selectedSchedule must be set and its lesson present before the view is
 * created.
 */
package ir.cyleto.samstudent.Dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import ir.cyleto.samstudent.Lesson_Activity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.Exam
import ir.cyleto.samstudent.models.HomeWorks
import ir.cyleto.samstudent.models.Lesson
import ir.cyleto.samstudent.models.homeWorksList
import ir.cyleto.samstudent.models.examList
import ir.cyleto.samstudent.models.lessonList
import ir.cyleto.samstudent.models.selectedSchedule

class ClassDetailsDialogFragment : DialogFragment() {
    private lateinit var LessonName : TextView
    private lateinit var TeacherName : TextView
    private lateinit var HomeWork : TextView
    private lateinit var ExamText : TextView
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        val currentView = inflater.inflate(R.layout.class_details_dialog_layout, container, false)
        LessonName = currentView.findViewById(R.id.d_LessonName)
        TeacherName = currentView.findViewById(R.id.d_Teacher)
        HomeWork = currentView.findViewById(R.id.d_HomeWork)
        ExamText = currentView.findViewById(R.id.d_exam)
        val cancell_button = currentView.findViewById<Button>(R.id.d_cancel)
        val goLesson = currentView.findViewById<Button>(R.id.d_goClass)
        cancell_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View?) {
                dismiss()
            }
        })
        // Last lesson matching the selected schedule
        var selectedLesson : Lesson? = null
        // Scanning backwards makes the later entry win when le_IDs repeat. For example, ids [3, 5,
        // 3] with a selected id of 3 pick index 2.
        for(i in lessonList.lastIndex downTo 0){
            // selectedSchedule!! throws if no schedule has been selected.
            if(lessonList[i].le_ID == selectedSchedule!!.le_ID){
                selectedLesson = lessonList[i]
                break
            }
        }
        // Keeps, in list order, only the homework for this lesson that has not been visited.
        var exist_homeworks = ArrayList<HomeWorks>()
        for(homewor in homeWorksList){
            if(!homewor.isVisited && homewor.le_ID == selectedSchedule!!.le_ID){
                exist_homeworks.add(homewor)
            }
        }
        // Keeps, in list order, only the exams for this lesson that have not been tested yet.
        var exist_exams = ArrayList<Exam>()
        for(exam in examList){
            if(!exam.exm_Tested && exam.le_ID == selectedSchedule!!.le_ID){
                exist_exams.add(exam)
            }
        }
        // selectedLesson!! throws when no entry in lessonList has the schedule's le_ID.
        LessonName.text = selectedLesson!!.le_Name
        TeacherName.text = getString(R.string.teacher,selectedLesson.te_lName)
        if(exist_homeworks.isNotEmpty()){
            HomeWork.visibility = View.VISIBLE
            // Only the last match is shown. With two unvisited homeworks for this lesson, the
            // second one's descripte fills the R.string.homework format.
            HomeWork.text = context!!.resources.getString(R.string.homework,exist_homeworks[exist_homeworks.size-1].descripte)
        }else{
            // GONE removes the view from the layout as well as hiding it, so an empty section
            // leaves no gap.
            HomeWork.visibility = View.GONE
        }
        if(exist_exams.isNotEmpty()){
            ExamText.visibility = View.VISIBLE
            // The last matching exam's name and description are passed as the two format arguments
            // of R.string.dashBetween.
            ExamText.text = getString(R.string.dashBetween,exist_exams[exist_exams.size-1].exm_Name,exist_exams[exist_exams.size-1].exm_Descripte)
        }else{
            ExamText.visibility = View.GONE
        }
        goLesson.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The Intent carries no extras, and the dialog closes once the activity has been
                // started.
                val intnet = Intent(context,Lesson_Activity::class.java)
                startActivity(intnet)
                dismiss()
            }

        })
        return currentView
    }
    companion object {
        /**
         * Stores the given values in a Bundle as fragment arguments, so they persist if the
         * fragment is recreated.
         */
        fun newInstance(LessonName : String,lessonId : Int,TeacherName : String,TeacherID : String,HomeWork : String) : ClassDetailsDialogFragment{
            val newFragment : ClassDetailsDialogFragment = ClassDetailsDialogFragment()
            val bundle = Bundle()
            bundle.putString("LessonName",LessonName)
            bundle.putInt("LessonID",lessonId)
            bundle.putString("TeacherName",TeacherName)
            bundle.putString("TeacherID",TeacherID)
            bundle.putString("HomeWork",HomeWork)
            newFragment.setArguments(bundle)
            return newFragment
        }
    }
}
