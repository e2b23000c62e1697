/*
 * Lets the selected profile change its password by checking three input fields locally and then
 * posting them through Volley to changepass.php under BASE_PUBLIC_URL. newInstance can pass a
 * known current password in the arguments, and when one is present that field is filled in and
 * hidden. If the reply's "i" is not 0, the dialog closes, "pass" is removed from the default
 * shared preferences and the app restarts at LoginActivity. Otherwise the error TextView shows
 * what went wrong. pDialog and error are lateinit and are set before the request is queued,
 * because both Volley listeners use them.
 */
package ir.cyleto.samstudent.Dialogs

import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import ir.cyleto.samstudent.LoginActivity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.BASE_PUBLIC_URL
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.volleyQueue

import org.jetbrains.anko.defaultSharedPreferences
import org.json.JSONException
import org.json.JSONObject

class ChangePassDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(pass: String): ChangePassDialogFragment {
            val frag = ChangePassDialogFragment()
            val args = Bundle()
            args.putString("pass", pass)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Only DisplayProgressDialog assigns this. login calls it first, so the listeners find it
     * initialized.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * Assigned in onCreateView. The callbacks in login write to it, so login must only run once
     * the view exists.
     */
    lateinit var error: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.change_password_dialoge, container, false)

        var confirm = view.findViewById<Button>(R.id.cpd_confirm)
        var cancell = view.findViewById<Button>(R.id.cpd_cancell)
        var current = view.findViewById<EditText>(R.id.cpd_current)
        var new = view.findViewById<EditText>(R.id.cpd_new)
        var _new = view.findViewById<EditText>(R.id.cpd_repeate)

        var changeYourPass = view.findViewById<TextView>(R.id.cpd_changeYourPass)

        error = view.findViewById<TextView>(R.id.cpd_Error)

        // Without arguments, the !! throws and the catch leaves the field empty, so the user has
        // to type the current password.
        try {
            current.setText(arguments!!.getString("pass"))
        } catch (ex: Exception) {
        }

        // For example, newInstance("abc") fills the field with "abc", hides it and shows the
        // changeYourPass text instead.
        if (current.text.length > 0) {
            current.visibility = View.GONE
            changeYourPass.visibility = View.VISIBLE
        }

        cancell.setOnClickListener() {
            dismiss()
        }

        confirm.setOnClickListener() {

            // Any empty field shows enterPass. Only when all three are filled and the new password
            // matches the repeat is the request sent. A mismatch shows equalPass.
            if (current.text.length > 0) {
                if (new.text.length > 0 ) {
                    if (_new.text.length > 0 ) {
                        if (new.text.toString() == _new.text.toString()) {
                            login(selectedProfile.ID, current.text.toString(), new.text.toString())
                        } else {
                            error.setText(getString(R.string.equalPass))
                        }
                    } else {
                        error.setText(getString(R.string.enterPass))
                    }
                } else {
                    error.setText(getString(R.string.enterPass))
                }
            } else {
                error.setText(getString(R.string.enterPass))
            }
        }
        return view
    }

    /**
     * Shows the progress dialog, then posts the user name and both passwords as the form fields u,
     * op and np.
     */
    fun login(userName: String, oldPass: String, newPass: String) {
        DisplayProgressDialog("در حال ارسال درخواست ...")

        val queue = volleyQueue(requireContext())

        val url = BASE_PUBLIC_URL + "changepass.php"

        val stringRequest = object : StringRequest(Request.Method.POST, url,
                com.android.volley.Response.Listener<String> { response ->

                    try {
                        val myObject = JSONObject(response)
                        // A reply that is not JSON, or that has no "i", throws JSONException and
                        // lands in the catch below.
                        if (myObject.getInt("i") == 0) {
                            Toast.makeText(context, getString(R.string.passError), Toast.LENGTH_LONG).show()
                            error.setText(getString(R.string.passError))
                        } else {
                            dismiss()
                            //removing the password of last person from SharedPreferences
                            var sharedPref: SharedPreferences? = context!!.defaultSharedPreferences
                            var editor = sharedPref!!.edit()
                            editor!!.remove("pass")
                            editor.apply()
                            val intent = Intent(context, LoginActivity::class.java)
                            context!!.startActivity(intent)
                            // finishAffinity closes this activity and the ones below it in the
                            // task that share its affinity, so Back cannot return to them.
                            this.activity!!.finishAffinity()
                        }
                    } catch (e: JSONException) {
                        // an error page or a reply without the result
                        error.setText(getString(R.string.unknownError))
                    }
                    // Runs after either branch and after a parse failure, so the progress dialog
                    // closes on every reply.
                    if (pDialog.isShowing) pDialog.dismiss()

                }, com.android.volley.Response.ErrorListener {
            // Reached on network failures and on error HTTP responses, where no body is parsed.
            if (pDialog.isShowing) pDialog.dismiss()
            error.setText(getString(R.string.connectionError))
        }) {
            // the passwords travel in the request body, not in the address that logs keep
            override fun getParams() = hashMapOf("u" to userName, "op" to oldPass, "np" to newPass)
        }
        queue.add(stringRequest)
    }


    /**
     * Not cancelable, so the user cannot close it while the request is pending. Only the Volley
     * listeners dismiss it.
     */
    fun DisplayProgressDialog(caption: String) {
        pDialog = ProgressDialog(context)

        pDialog.setMessage(caption)

        pDialog.setCancelable(false)
        pDialog.setIndeterminate(false)
        pDialog.show()
    }

}
