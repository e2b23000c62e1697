/*
 * Shows a list of bitmaps as thumbnails, each with a remove control. Clicks are reported back
 * through the GeneralItemClickListener given to the constructor. onItemClick receives the holder's
 * position and the id of the view that was tapped, so one callback can tell a remove tap from an
 * image tap.
 */
package ir.cyleto.samstudent.Adapter

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.GeneralItemClickListener
import kotlinx.android.synthetic.main.images_item_layout.view.*

class ImagesAdapter(private val images: ArrayList<Bitmap>, clickListener: GeneralItemClickListener) : RecyclerView.Adapter<ImagesAdapter.teachersHolder>() {
    val listener = clickListener;

    override fun onBindViewHolder(holder: teachersHolder, position: Int) {
        holder.bindImage(images[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): teachersHolder {
        val inflatedView = parent.inflate(R.layout.images_item_layout, false)
        return teachersHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    class teachersHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var view: View = v

        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d("RecycleView", "CLICK")
        }

        companion object {
            private val Grad = "GRAD"
        }


        fun bindImage(bitmap: Bitmap, clickListener: GeneralItemClickListener) {
            // extractThumbnail produces a new bitmap scaled and center-cropped to 1024 by 1024.
            // This happens on every bind, on the thread that does the binding.
            view.ii_image.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 1024, 1024));

            view.ii_removeImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // position is read when the click happens, not captured at bind time. The id
                    // passed is always ii_removeImage's id, which the listener can compare to
                    // recognise a removal.
                    clickListener.onItemClick(position, view.ii_removeImage.id)
                }

            })
            view.ii_image.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // v is the clicked ii_image, so the id passed here is the image's id. That is
                    // how the callback tells an image tap apart from the remove control.
                    clickListener.onItemClick(position, v!!.id)
                }
            })
        }
    }
}
