/*
 * Shows a lesson's positive and negative point totals as two progress bars that count up from
 * zero. onCreateView sums dp_Points from the shared disciplineList: entries flagged isDiscipline
 * go to N_Points and all others to P_Points. A background thread then raises pStatus and nStatus
 * one step at a time and posts each step through handler to update the bars and labels. The
 * positive bar counts first at 50 ms per step, and the negative bar starts only when it is done,
 * at 10 ms per step. The button opens Discipline_Activity.
 */
package ir.cyleto.samstudent.Fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import ir.cyleto.samstudent.Discipline_Activity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.disciplineList

class Disciplines_Fragment : Fragment() {
    /**
     * Totals set in onCreateView; the counting thread stops when pStatus and nStatus reach them.
     */
    internal var N_Points: Int = 0
    internal var P_Points: Int = 0
    /**
     * Values currently shown; only the counting thread raises them, after onCreateView resets them
     * to zero.
     */
    internal var nStatus = 0
    internal var pStatus = 0
    /**
     * The no-argument Handler uses the Looper of the thread that builds the fragment, so posted
     * updates run there and not on the counting thread.
     */
    private val handler = Handler()

    companion object {
        // A lesson ID of zero or less makes onCreateView count every discipline entry.
        fun newInstance(le_ID: Int): Disciplines_Fragment {
            val fragment = Disciplines_Fragment()
            fragment.arguments = Bundle().also { it.putInt("LessonID", le_ID) }

            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.discipline_tab, container, false)

        val b: Button = v.findViewById(R.id.dt_gotolistButton)
        val P: ProgressBar = v.findViewById(R.id.dt_P_Bar)
        val N: ProgressBar = v.findViewById(R.id.dt_N_Bar)
        val P_Text: TextView = v.findViewById(R.id.dt_P_Points)
        val N_Text: TextView = v.findViewById(R.id.dt_N_Points)
        val le_ID = arguments!!.getInt("LessonID")
        b.setOnClickListener {
            val intent = Intent(context, Discipline_Activity::class.java)
            startActivity(intent)
        }
        // The fields outlive the view, so they are reset here, and a recreated view counts up from
        // zero again.
        pStatus = 0
        P_Points = 0
        P.setProgress(0)
        // Secondary progress at the full max of 100 fills the whole track behind the primary bar.
        P.setSecondaryProgress(100)
        P.setMax(100)

        nStatus = 0
        N_Points = 0
        N.setProgress(0)
        N.setSecondaryProgress(100)
        N.setMax(100)

        var lst = disciplineList.toList()
        // With le_ID 0 the full list is used; with le_ID 5 only entries whose le_ID is 5 are kept.
        if (le_ID > 0)
            lst = disciplineList.filter { it.le_ID == le_ID }

        // For example, entries (isDiscipline, 3) and (not isDiscipline, 4) give N_Points 3 and
        // P_Points 4.
        for (i in lst) {
            if (i.isDiscipline)
                N_Points += i.dp_Points
            else
                P_Points += i.dp_Points
        }


        // Count both bars up step by step on a background thread
        object : Thread() {
            override fun run() {
                // With P_Points 4 this posts 1, 2, 3 and 4 over about 200 ms. ProgressBar clamps
                // progress at max 100, so a larger total keeps raising the label while the bar
                // stays full.
                while (pStatus < P_Points) {
                    pStatus += 1

                    handler.post {
                        P.setProgress(pStatus)
                        P_Text.setText(P_Text.context.getString(R.string.P_point, pStatus.toString()))
                    }
                    try {
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }

                // Runs only after the positive loop has finished.
                while (nStatus < N_Points) {
                    nStatus += 1

                    handler.post {
                        N.setProgress(nStatus)
                        N_Text.setText(N_Text.context.getString(R.string.N_point, nStatus.toString()))
                    }
                    try {
                        Thread.sleep(10)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
            }
        }.start()


        return v


    }

}
