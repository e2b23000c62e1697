/*
 * Loads an online homework record by the "id" extra, lets the user attach images, and posts them
 * with that record. On start, retGetHM fills homeworkId and lessonId on onlineHm. It closes the
 * screen if the server reports the homework as already sent, or if loading fails. Each picked
 * image is JPEG-compressed, decoded back and shown in a three-column grid. Its compressed size is
 * recorded in imageSizes at the same index as in images, and totalSiaze keeps the running sum.
 * Pressing send re-encodes every bitmap to base64, puts them into onlineHm and posts it through
 * retsendHM.
 */
package ir.cyleto.samstudent

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import ir.cyleto.samstudent.Adapter.ImagesAdapter
import ir.cyleto.samstudent.models.getClient
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.GeneralItemClickListener
import ir.cyleto.samstudent.models.ImageFile
import ir.cyleto.samstudent.models.OnlineHM

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.do_online_hm_layout.*

import org.jetbrains.anko.longToast
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DoOnlineHMActivity : AppCompatActivity() {
    /**
     * Running sum of the compressed byte counts of all picked images; it rises in onActivityResult
     * and falls on removal, and it is compared with MAX_TOTAL_IMAGE_SIZE before each pick.
     */
    var totalSiaze:Int=0
    // the compressed size of each picked image, in the order of images
    var imageSizes = ArrayList<Int>()
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult to
     * recognise the image picker's reply.
     */
    val SELECT_IMAGE_CODE=100
    var images: ArrayList<Bitmap> = ArrayList<Bitmap>()
    /**
     * Request body holder; retGetHM sets its ids, and the send handler sets its images just before
     * posting.
     */
    var onlineHm=OnlineHM()

    /**
     * Limit in bytes, since it is compared with totalSiaze, which sums compressed JPEG byte
     * counts.
     */
    val MAX_TOTAL_IMAGE_SIZE=2000000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.do_online_hm_layout)

        // A missing "id" extra falls back to 0, which is still sent to the server as the message
        // id.
        retGetHM(intent.getIntExtra("id",0))

        doh_recyclerView.layoutManager= GridLayoutManager(this@DoOnlineHMActivity,3)
        doh_recyclerView.adapter=ImagesAdapter(images,object :GeneralItemClickListener{
            override fun onItemClick(position: Int,viewId:Int) {

// Removing from both lists at the same position keeps each size paired with its bitmap. Example:
// sizes [300000, 500000] give a total of 800000; removing position 0 leaves a total of 500000. Any
// exception here is swallowed.
if(viewId==R.id.ii_removeImage){
    try {
        images.removeAt(position)
        totalSiaze -= imageSizes.removeAt(position)
        doh_recyclerView.adapter!!.notifyDataSetChanged()

if(images.isEmpty()){
  doh_noImage.visibility=View.VISIBLE
}else{
    doh_noImage.visibility=View.GONE

}


    }catch (e:Exception){
    }
}else if(viewId==R.id.ii_image){


    // Shows the tapped image in the preview overlay; tapping the preview hides it again.
    doh_previewImageLay.visibility=View.VISIBLE
    doh_previewImage.setImageBitmap(images.get(position))

}






            }
        })

        doh_pickImage.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {

// The limit is checked before picking, so one image may push the total past it. Example: at
// 1,900,000 bytes a pick is allowed, and a 300,000-byte image makes 2,200,000; the next tap shows
// doh_error instead of the picker.
if(totalSiaze<MAX_TOTAL_IMAGE_SIZE){
    var intent=Intent()
    intent.type="image/*"
    intent.action=Intent.ACTION_PICK
    startActivityForResult(intent,SELECT_IMAGE_CODE)
}else{
    doh_error.visibility=View.VISIBLE
}

            }
        })
        doh_cancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        doh_previewImage.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                doh_previewImageLay.visibility=View.GONE

            }
        })
        doh_send.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Each bitmap is encoded again, to base64 JPEG, only at send time, and added to
                // onlineHm.images before the request is built; a retry starts from an empty list.
                onlineHm.images = JSONArray()
                images.forEach {

                    onlineHm.images.put(ImageFile(imgToString(it),"jpg").toParams())
                    }
                retsendHM(onlineHm.toParams())
            }
        })

    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
// Only the picker's own request code with RESULT_OK and a non-null Intent is handled; a cancelled
// pick changes nothing.
if(requestCode==SELECT_IMAGE_CODE && resultCode== Activity.RESULT_OK && data!=null){
    var byteOutputStream=ByteArrayOutputStream()
    var bitmap:Bitmap=MediaStore.Images.Media.getBitmap(contentResolver,data.data)
    // Quality 20 shrinks the file, and the decoded copy is what the grid shows. The same byte
    // count is added to totalSiaze and stored in imageSizes.
    bitmap.compress(Bitmap.CompressFormat.JPEG,20,byteOutputStream)
    val bitmap1=BitmapFactory.decodeStream(ByteArrayInputStream(byteOutputStream.toByteArray()))
   totalSiaze=totalSiaze+ byteOutputStream.toByteArray().size
    imageSizes.add(byteOutputStream.size())
    images.add(bitmap1)
    doh_recyclerView.adapter!!.notifyDataSetChanged()
    if(images.isEmpty()){
        doh_noImage.visibility=View.VISIBLE
    }else{
        doh_noImage.visibility=View.GONE

    }

}

    }

    private fun imgToString(bitmap: Bitmap):String{
        var byteOutputStream=ByteArrayOutputStream()
        // The already-compressed bitmap is compressed again here, so the bytes sent need not match
        // the counts in imageSizes. Base64.DEFAULT output includes line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG,20,byteOutputStream)
        return Base64.encodeToString(byteOutputStream.toByteArray(),Base64.DEFAULT)
    }


    private fun retsendHM(param: JSONObject){

        // Hiding send while the request runs keeps it from being pressed twice; both callbacks
        // bring it back.
        doh_progressBar.visibility=View.VISIBLE
        doh_send.visibility=View.GONE

        val api=getClient().create(APIInterface::class.java)
        api.sendOnlinHM(param.toString()).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A non-successful HTTP status only restores the send button, with no message.
                if(response.isSuccessful){
                    longToast(getString(R.string.SendingOnlineHMSucced))
                    finish()
                }
                doh_progressBar.visibility=View.GONE
                doh_send.visibility=View.VISIBLE
            }

            // On a network failure the form stays as it was, so the user can retry after returning
            // from ConnectionErrorActivity.
            override fun onFailure(call: Call<String>, t: Throwable) {
                doh_progressBar.visibility=View.GONE
                doh_send.visibility=View.VISIBLE

                Toast.makeText(this@DoOnlineHMActivity,"خطا در اتصال به اینترنت" + t.message,Toast.LENGTH_LONG).show()
                startActivity(Intent(this@DoOnlineHMActivity,ConnectionErrorActivity::class.java))
            }
        })
    }
       private fun retGetHM(messageID:Int){

           doh_progressBar.visibility=View.VISIBLE
           doh_send.visibility=View.GONE

           val api=getClient().create(APIInterface::class.java)
       // The lookup is keyed by the selected profile's ID and cl_ID together with the message id
       // from the intent.
       api.getOnlinHM(selectedProfile.ID,messageID,selectedProfile.cl_ID).enqueue(object :Callback<String>{
           override fun onFailure(call: Call<String>, t: Throwable) {

               doh_progressBar.visibility=View.VISIBLE
               doh_send.visibility=View.GONE

               Toast.makeText(this@DoOnlineHMActivity,"خطا در اتصال به اینترنت" + t.message,Toast.LENGTH_LONG).show()
               startActivity(Intent(this@DoOnlineHMActivity,ConnectionErrorActivity::class.java))
           }

           override fun onResponse(call: Call<String>, response: Response<String>) {
               if(response.isSuccessful ){

                   try{
                       // A null body makes !! throw, and a missing key makes getInt throw; both
                       // reach the catch, which shows an error and closes the screen.
                       val jsonObject= JSONObject(response.body()!!)
                           onlineHm.homeworkId=jsonObject.getInt("id")
                           onlineHm.lessonId=jsonObject.getInt("lessonID")
                          val result=  jsonObject.getInt("result")
                           // A positive result means the homework was already sent, so the screen
                           // closes; otherwise the form stays open for sending.
                           if (result>0){
                               longToast(this@DoOnlineHMActivity.getString(R.string.onlineHMSended))
                               finish()

                               }
                   }
                   catch (e:Exception){
                       longToast(this@DoOnlineHMActivity.getString(R.string.errorInGetOnlineHM))
               finish()

                   }
               doh_progressBar.visibility=View.GONE
               doh_send.visibility=View.VISIBLE

               } else {
                   // Any non-successful status also closes the screen, since the form cannot be
                   // sent without the homework ids.
                   longToast(this@DoOnlineHMActivity.getString(R.string.errorInGetOnlineHM))
                   finish()
               }

           }
       })

    }
}
