/*
 * Displays one numbered picture of the selected news item inside the shared picture-item layout.
 * newInstance stores the picture number in the arguments, and onCreateView reads it back to build
 * the image address.
 */
package ir.cyleto.samstudent.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.models.BASE_NEWS_PIC_URL
import ir.cyleto.samstudent.models.selectedNews
import ir.cyleto.samstudent.models.selectedProfile

class image_Fragment : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.images_item_layout, container, false)

        val image: ImageView = view.findViewById(R.id.ii_image)
        // the layout is shared with the picked pictures of online homework; a news picture has nothing to remove
        view.findViewById<View>(R.id.ii_removeImage).visibility = View.GONE
        // This requires arguments, so the fragment has to be made through newInstance.
        val imag = arguments!!.getInt("pos")

        // The address is the base, the school id, then the news ID with the number in parentheses.
        // For example, sc_ID 12, news 5 and pos 2 give base12/5(2).jpg. selectedNews must already
        // be set.
        Glide.with(view).load("$BASE_NEWS_PIC_URL${selectedProfile.sc_ID}/${selectedNews!!.ID}(${imag}).jpg").centerCrop().into(image)

        return view
    }

    companion object {
        fun newInstance(position: Int): image_Fragment {
            val frag = image_Fragment()
            val args = Bundle()
            args.putInt("pos", position)
            frag.arguments = args
            return frag
        }
    }
}
