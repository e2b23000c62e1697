/*
 * Shows the current school from the shared thisSchool value: its text fields, a photo loaded with
 * Glide, an officer list and a map marker. onCreate fills the views and asks the map fragment for
 * its map asynchronously. onMapReady later places the marker, so mMap can only be used after that
 * callback. thisSchool must be set before this screen opens, because every access uses !! and
 * throws if it is null.
 */
package ir.cyleto.samstudent

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import ir.cyleto.samstudent.Adapter.Officers_Adapter
import ir.cyleto.samstudent.models.BASE_SC_PIC_URL
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.thisSchool
import kotlinx.android.synthetic.main.about__school_layout.*

class About_School_Activity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: Officers_Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about__school_layout)

        as_SchoolNum.text = thisSchool!!.sc_name
        as_address.text = getString(R.string.address, thisSchool!!.sc_address)
        as_phone.text = getString(R.string.phone_number, thisSchool!!.sc_phone)
        as_studentsNum.text =
            getString(R.string.studentNum, thisSchool!!.sc_StudentsNum.toString())
        as_classNum.text = getString(R.string.classNum, thisSchool!!.sc_ClassNum.toString())
        as_grade.text = thisSchool!!.sc_grade

        // The photo URL is BASE_SC_PIC_URL followed by the school ID and .jpg, so ID 12 loads
        // BASE_SC_PIC_URL + "12.jpg".
        Glide.with(this)
            .load("$BASE_SC_PIC_URL${thisSchool!!.ID}.jpg")
            .centerCrop()
            .into(as_image)

        // The cast expects as_map in the layout to be a SupportMapFragment; getMapAsync calls
        // onMapReady on this activity once the map is ready.
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.as_map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        as_goback.setOnClickListener { finish() }

        // The officer list is made visible and given an adapter only when the school has at least
        // one officer.
        if (thisSchool!!.sc_officers.size > 0) {
            as_recycler.visibility = View.VISIBLE
            linearLayoutManager = LinearLayoutManager(this)
            as_recycler.layoutManager = linearLayoutManager

            adapter = Officers_Adapter(thisSchool!!.sc_officers)
            as_recycler.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        as_bottomnavigation.selectedItemId = R.id.bnm_Noitem
        as_bottomnavigation.setOnNavigationItemSelectedListener {
            buttomNavigationBehavoir(this, it.itemId)
            true
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Add a marker at the school and move the camera
        val schoolPlace = LatLng(thisSchool!!.sc_lat, thisSchool!!.sc_lng)
        mMap.addMarker(MarkerOptions().position(schoolPlace).title(thisSchool!!.sc_name))
        // Centers the camera on the school marker at zoom level 13.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(schoolPlace, 13f))
    }


}
