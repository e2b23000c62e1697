/*
 * Asks for the user's password before saving an edited address, phone and health value to the
 * current profile on the server. newInstance packs the three values into the fragment arguments,
 * and onCreateView reads them back. On confirm, a copy of selectedProfile gets those values plus
 * the typed password, and sendUpdateProfile posts it to student.php while a progress dialog blocks
 * input. Only a response with result 1 replaces selectedProfile and sets result, so onDismiss
 * notifies the host activity. The host must implement DialogInterface.OnDismissListener, or that
 * cast throws.
 */
package ir.cyleto.samstudent.Dialogs

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.BASE_POST_URL
import ir.cyleto.samstudent.models.Profile
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.volleyQueue

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Check_pass_dialoge_Fragment : DialogFragment() {
    private lateinit var pass : TextView
    private lateinit var error_message : TextView
    lateinit var pDialog: ProgressDialog
    /**
     * Holds the pending edited copy from the confirm click until the server answers; the success
     * branch of sendUpdateProfile assigns it to selectedProfile.
     */
    var updateprofile = Profile()
    /**
     * Becomes true only in the success branch of sendUpdateProfile, just before dismiss(), so
     * onDismiss can tell a saved change from a cancel or failure.
     */
    var result = false
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME draws the dialog with no frame or title, and its look comes entirely from
        // R.style.DialogTheme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Notify the host activity only after a successful save
        if(result)(activity as DialogInterface.OnDismissListener).onDismiss(dialog)
    }
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        val currentView = inflater.inflate(R.layout.check_pass_dialog_layout, container, false)
        pass = currentView.findViewById(R.id.chk_pass)
        error_message = currentView.findViewById(R.id.chk_Error)
        val confirm = currentView.findViewById<Button>(R.id.chk_confirm)
        val cancell = currentView.findViewById<Button>(R.id.chk_cancell)
        cancell.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View?) {
                dismiss()
            }
        })
        // arguments!! throws if the fragment was built without a bundle; a missing key yields null
        // here, which the !! on the assignments below turns into an exception on confirm.
        val address = arguments!!.getString("address")
        val phone = arguments!!.getString("phone")
        val healthy = arguments!!.getString("healthy")
        confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                    // The fields are filled into a copy of selectedProfile before the password
                    // check, so the shown profile changes only once the server saves them; nothing
                    // is sent while the password is empty.
                    updateprofile  = Gson().fromJson(Gson().toJson(selectedProfile), Profile::class.java)
                    updateprofile.st_Address = address!!
                    updateprofile.st_Phone = phone!!
                    updateprofile.st_Healthy = healthy!!
                    updateprofile.pass = pass.text.toString()

                if(pass.text.isNotEmpty()){
                    sendUpdateProfile(updateprofile.toParams())
                }else{
                    error_message.text = getString(R.string.enterPass)
                }


            }
        })
        return currentView
    }
    /**
     * Both listeners read pDialog, so DisplayProgressDialog must already have run before a
     * response arrives, or the lateinit access throws.
     */
    fun sendList(list : List<JSONObject>) {
        val jsonArray = JSONArray()
        jsonArray.put(list)
        val url = BASE_POST_URL + "student.php"
        val getDataRequest = JsonArrayRequest(Request.Method.POST, url, jsonArray, object : Response.Listener<JSONArray> {
            override fun onResponse(result: JSONArray) {
                try {
                    error_message.text = result.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (pDialog.isShowing) pDialog.dismiss()
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                pDialog.dismiss()
            }
        })
        volleyQueue(requireContext()).add(getDataRequest)
    }
    fun sendUpdateProfile(param : JSONObject){
        // The progress dialog is created first so that pDialog is initialised before either
        // listener can read it.
        DisplayProgressDialog("در حال ارسال اطلاعات ...")
        val url = BASE_POST_URL + "student.php"
        // With a non-null body and no method argument, Volley's JsonObjectRequest sends a POST.
        val jsonObjectRequest = JsonObjectRequest(url, param, object : Response.Listener<JSONObject>{
            override fun onResponse(response: JSONObject) {
                try {
                    // getInt throws JSONException if "result" is missing or not an int, which the
                    // catch reports in a toast. For example, {"result":1} saves and closes, while
                    // {"result":0} shows passError and leaves the dialog open for another try.
                    if(response.getInt("result") == 1) {
                        // The profile swap and result flag come before dismiss() because dismiss()
                        // triggers onDismiss, which reads result.
                        selectedProfile = updateprofile
                        result = true
                        Toast.makeText(context,"تغییرات ذخیره شد",Toast.LENGTH_LONG).show()
                        dismiss()
                    }else{
                        error_message.text = getString(R.string.passError)
                    }
                    if(pDialog.isShowing)pDialog.dismiss()
                }catch (ex: JSONException){
                    ex.printStackTrace()
                    Toast.makeText(context,ex.toString(),Toast.LENGTH_LONG).show()
                    if(pDialog.isShowing)pDialog.dismiss()
                }
            }

        }, object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError) {
                // On a network or HTTP failure, selectedProfile is untouched, result stays false
                // and the dialog stays open.
                Toast.makeText(context,"خطا در اتصال به اینترنت" + error.toString(),Toast.LENGTH_LONG).show()
                if(pDialog.isShowing)pDialog.dismiss()
            }

        })
        volleyQueue(requireContext()).add(jsonObjectRequest)
    }
    fun DisplayProgressDialog(caption: String) {
        // Each call makes a new ProgressDialog. Because it is not cancelable, the back key cannot
        // close it, so only a response or error listener removes it.
        pDialog = ProgressDialog(context)
        pDialog.setMessage(caption)
        pDialog.setCancelable(false)
        pDialog.setIndeterminate(false)
        pDialog.show()
    }
    companion object {
        /**
         * The three values are stored under the keys that onCreateView reads, and as fragment
         * arguments they survive recreation of the fragment.
         */
        fun newInstance(address : String,phone : String,healthy : String) : Check_pass_dialoge_Fragment{
            val newFragment : Check_pass_dialoge_Fragment = Check_pass_dialoge_Fragment()
            val bundle = Bundle()
            bundle.putString("address",address)
            bundle.putString("phone",phone)
            bundle.putString("healthy",healthy)
            newFragment.setArguments(bundle)
            return newFragment
        }
    }
}
