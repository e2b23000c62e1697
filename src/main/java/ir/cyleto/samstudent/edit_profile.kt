/*
 * Shows the global selectedProfile and lets the student edit its address, phone and health note.
 * The save icon appears only while at least one of these differs from the profile. Saving hands
 * the three texts to Check_pass_dialoge_Fragment, and changing the password opens
 * ChangePassDialogFragment. When a dialog reports its dismissal to this activity, it recreates
 * itself, so every field is reloaded from selectedProfile. Because onCreate reads selectedProfile
 * directly, that profile must be set, for example by the splash login, before this screen opens.
 */
package ir.cyleto.samstudent

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.hdodenhof.circleimageview.CircleImageView
import ir.cyleto.samstudent.Dialogs.ChangePassDialogFragment
import ir.cyleto.samstudent.Dialogs.Check_pass_dialoge_Fragment
import ir.cyleto.samstudent.models.BASE_USER_PIC_URL
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.selectedProfile

class edit_profile : AppCompatActivity(), DialogInterface.OnDismissListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_profile)

        // The photo URL is BASE_USER_PIC_URL followed by the student ID and ".jpg". The user
        // drawable shows while the photo loads.
        Glide.with(this).load(BASE_USER_PIC_URL+ selectedProfile.ID+".jpg").centerCrop()
                .placeholder(R.drawable.user).into(findViewById<CircleImageView>(R.id.ep_Image))
        findViewById<TextView>(R.id.ep_name).text = selectedProfile.st_FirstName+" "+selectedProfile.st_LastName
        findViewById<TextView>(R.id.ep_school).text = getString(R.string.school_name,selectedProfile.sc_Name)
        findViewById<TextView>(R.id.ep_class).text = getString(R.string.class_name,selectedProfile.cl_Name)
        findViewById<TextView>(R.id.ep_code).text = getString(R.string.student_code,selectedProfile.st_Code)
        // These texts are set before the watchers below are attached, so filling the fields does
        // not call checkForSave.
        findViewById<EditText>(R.id.ep_address).setText(selectedProfile.st_Address)
        findViewById<EditText>(R.id.ep_phone).setText(selectedProfile.st_Phone)
        findViewById<EditText>(R.id.ep_healthy).setText(selectedProfile.st_Healthy)
        findViewById<TextView>(R.id.ep_user).text = getString(R.string.username,selectedProfile.ID)

        findViewById<ImageView>(R.id.ep_goback).setOnClickListener {

            finish()

        }
        findViewById<TextView>(R.id.ep_class).setOnClickListener {
            val i = Intent(this, About_Class_Activity::class.java)
            startActivity(i)
        }
        findViewById<TextView>(R.id.ep_school).setOnClickListener {
            val i = Intent(this, About_School_Activity::class.java)
            startActivity(i)
        }
        // The dialog is shown under the tag "dialog", the same tag the save dialog uses.
        findViewById<TextView>(R.id.ep_changePass).setOnClickListener {


            ChangePassDialogFragment().show(supportFragmentManager,"dialog")

        }

        // Each edit to address, phone or health runs checkForSave, so the save icon follows the
        // current text.
        findViewById<EditText>(R.id.ep_address).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                checkForSave()

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        findViewById<EditText>(R.id.ep_address).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        findViewById<EditText>(R.id.ep_healthy).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                checkForSave()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        findViewById<EditText>(R.id.ep_phone).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                checkForSave()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        // The dialog gets the field contents as they are at the moment of the tap, not the values
        // stored in selectedProfile.
        findViewById<ImageView>(R.id.ep_saveCanges).setOnClickListener {

           Check_pass_dialoge_Fragment.newInstance(
                findViewById<EditText>(R.id.ep_address).text.toString(),
                findViewById<EditText>(R.id.ep_phone).text.toString(),
                findViewById<EditText>(R.id.ep_healthy).text.toString()

            )
               .show(supportFragmentManager,"dialog")


        }
    }

    override fun onResume() {
        super.onResume()
        // The neutral item is selected before the listener is attached, so clearing the highlight
        // does not trigger navigation. The listener is attached again on every resume.
        findViewById<BottomNavigationView>(R.id.ep_bottomnavigation).selectedItemId = R.id.bnm_Noitem

        findViewById<BottomNavigationView>(R.id.ep_bottomnavigation).setOnNavigationItemSelectedListener { item ->
            buttomNavigationBehavoir(this, item.itemId)
            true
        }
    }

    /**
     * recreate rebuilds the activity, so fields show selectedProfile again and unsaved edits are
     * lost. The save icon returns to its layout default.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        recreate()
    }

    /**
     * Compares the texts exactly. For example, address "A" against a stored "A " shows the icon,
     * and typing the trailing space back hides it again.
     */
    fun checkForSave(){
        if (findViewById<EditText>(R.id.ep_address).text.toString()==selectedProfile.st_Address&&
            findViewById<EditText>(R.id.ep_phone).text.toString()==selectedProfile.st_Phone&&
            findViewById<EditText>(R.id.ep_healthy).text.toString()==selectedProfile.st_Healthy
        ){
            findViewById<ImageView>(R.id.ep_saveCanges).visibility=View.GONE
        }else{
            findViewById<ImageView>(R.id.ep_saveCanges).visibility=View.VISIBLE
        }
    }
}
