/*
 * Shows the tools tab, where each of five rows opens its own screen. Each row's click starts the
 * matching activity with a plain Intent that carries no extras, so each screen has to find its own
 * data.
 */
package ir.cyleto.samstudent.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import ir.cyleto.samstudent.About_Class_Activity
import ir.cyleto.samstudent.About_School_Activity
import ir.cyleto.samstudent.Invoices_Activity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.edit_profile
import ir.cyleto.samstudent.edu_state_Activity

class tools_Tab_Fragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.tools_tab_layout, container, false)

        val profile = view.findViewById<LinearLayout>(R.id.tt_Profile)
        val aboutSchool = view.findViewById<LinearLayout>(R.id.tt_aboutSchool)
        val aboutClass = view.findViewById<LinearLayout>(R.id.tt_aboutClass)
        val edu_state = view.findViewById<LinearLayout>(R.id.tt_eduState)
        val invoices = view.findViewById<LinearLayout>(R.id.tt_invoices)

        // The listeners capture this fragment's context, which is non-null only while the fragment
        // is attached.
        profile.setOnClickListener { startActivity(Intent(context, edit_profile::class.java)) }
        aboutSchool.setOnClickListener { startActivity(Intent(context, About_School_Activity::class.java)) }
        aboutClass.setOnClickListener { startActivity(Intent(context, About_Class_Activity::class.java))}
        edu_state.setOnClickListener { startActivity(Intent(context, edu_state_Activity::class.java)) }
        invoices.setOnClickListener { startActivity(Intent(context, Invoices_Activity::class.java))
        }

        return view
    }
}
