/*
 * Lists Invoice records in invoice_item rows. Each row shows the date, code, price and
 * description, with code, price and description filled in through formatted string resources. A
 * status of 0 shows a pay button. Pressing it stores the invoice in the shared selectedInvoice and
 * then starts Pay_Activity. Any other status hides the button and shows the payment date instead.
 */
package ir.cyleto.samstudent.Adapter

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.cyleto.samstudent.Pay_Activity
import ir.cyleto.samstudent.R
import ir.cyleto.samstudent.inflate
import ir.cyleto.samstudent.models.Invoice
import ir.cyleto.samstudent.models.selectedInvoice
import kotlinx.android.synthetic.main.invoice_item.view.*

class Invoice_Adapter(private val invoices: ArrayList<Invoice>) : RecyclerView.Adapter<Invoice_Adapter.FactorHolder>() {
    override fun onBindViewHolder(holder: FactorHolder, position: Int) {
        holder.bindItems(invoices[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FactorHolder {
        val inflatedView = parent.inflate(R.layout.invoice_item, false)
        return FactorHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return invoices.size
    }

    class FactorHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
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

        public fun bindItems(invoice: Invoice) {
            // The date is built from invoiceDate as the day, the month name and the year,
            // separated by single spaces. The same pattern is used for payDate below.
            val cDate: String = "${invoice.invoiceDate.shDay} ${invoice.invoiceDate.monthName()} ${invoice.invoiceDate.shYear}"
            view.ii_Date.text = cDate
            // getString fills the placeholders in each resource with the argument given. The price
            // is converted with toString first, so it appears in its plain numeric form.
            view.ii_code.text = view.context.getString(R.string.invoiceCode, invoice.code)
            view.ii_Price.text = view.context.getString(R.string.price, invoice.price.toString())
            view.ii_descripte.text = view.context.getString(R.string.price_for, invoice.descripte)
            // Only status 0 gets a pay button. Every other value, negative ones included, takes
            // the else branch and is shown with a pay date.
            if (invoice.statuse == 0) {
                view.ii_PayButtom.visibility = View.VISIBLE
                view.ii_payDate.visibility = View.GONE

                // The click listener is attached only in this branch. In the else branch the
                // button is hidden, so a listener left over from a reused row cannot be pressed.
                view.ii_PayButtom.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The intent carries no extras, so the invoice is handed over through
                        // selectedInvoice; it must be stored before the activity starts.
                        selectedInvoice = invoice
                        val intent: Intent = Intent(view.context, Pay_Activity::class.java)
                        view.context.startActivity(intent)
                    }
                })
            } else {
                view.ii_PayButtom.visibility = View.GONE
                view.ii_payDate.visibility = View.VISIBLE
                val pDate: String = "${invoice.payDate.shDay} ${invoice.payDate.monthName()} ${invoice.payDate.shYear}"
                // The price_for resource is reused here, with the formatted pay date as its
                // argument in place of a description.
                view.ii_payDate.text = view.context.getString(R.string.price_for, pDate)
            }
        }
    }
}
