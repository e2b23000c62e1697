/*
 * Provides two extension helpers: one inflates a layout into a ViewGroup, and the other reduces
 * TextWatcher to a single callback that receives the finished text.
 */
package ir.cyleto.samstudent

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.annotation.LayoutRes

/**
 * Passing this group as the parent gives the inflated root layout params of the parent's type; it
 * is added to the group only when attachToRoot is true.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
/*فانکشن مربوط به تغییر متن ادیت تکست*/
fun EditText.afterTextChanged(afterTextChanged:(String)->Unit){

    this.addTextChangedListener(object :TextWatcher{
        override fun afterTextChanged(p0: Editable?) {
            // Only afterTextChanged forwards anything; a null Editable becomes the string "null"
            // through Kotlin's toString.
            afterTextChanged.invoke(p0.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}
