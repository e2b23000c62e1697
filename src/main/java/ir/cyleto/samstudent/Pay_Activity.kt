/*
 * Shows the invoice held in selectedInvoice and runs a ZarinPal payment for it. pay sends a
 * payment request, and only status 100 launches the gateway intent. Each onCreate passes the
 * launching intent's data URI to verificationPayment, so a launch that carries the payment
 * callback is verified. A verified payment is posted by regTransaction, whose success switches the
 * screen to its finished state through afterPay. A failed verification or request only replaces
 * the description text with an error string.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener
import com.zarinpal.ewallets.purchase.PaymentRequest
import com.zarinpal.ewallets.purchase.ZarinPal

import ir.cyleto.samstudent.models.BASE_URL
import ir.cyleto.samstudent.models.buttomNavigationBehavoir
import ir.cyleto.samstudent.models.selectedInvoice
import ir.cyleto.samstudent.models.selectedProfile
import ir.cyleto.samstudent.models.thisSchool

import kotlinx.android.synthetic.main.pay_layout.*

import org.json.JSONException
import org.json.JSONObject

class Pay_Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_layout)
        // These fields are read without checks, so selectedInvoice must be set before this
        // activity starts.
        Pay_Price.text = getString(R.string.price,selectedInvoice.price.toString())
        Pay_descripte.text =getString(R.string.price_for,selectedInvoice.descripte)
        Pay_factorID.text =getString(R.string.invoiceCode,selectedInvoice.code)
        Pay_goback.setOnClickListener { finish() }
        pay_cancel.setOnClickListener { finish() }

        val intent = intent
        // On a plain launch from inside the app this may be null, and the result is left to
        // verificationPayment.
        val uri: Uri? = intent.data
        ZarinPal.getPurchase(this).verificationPayment(uri, object : OnCallbackVerificationPaymentListener {

            override fun onCallbackResultVerificationPayment(
                isPaymentSuccess: Boolean, refID: String?,
                paymentRequest: PaymentRequest?
            ) {
                // A failed verification leaves the pay button active, so the user can try again.
                if (isPaymentSuccess) {
                    val itemPay = JSONObject()
                    // thisSchool!! throws if no school is loaded. The other ids come from the
                    // shared invoice and profile objects.
                    itemPay.put("schoolID",  thisSchool!!.ID)
                    itemPay.put("invoiceID", selectedInvoice.ID)
                    itemPay.put("invoiceCode", selectedInvoice.code)
                    itemPay.put("studentID", selectedProfile.ID)
                    itemPay.put("refID", refID)
                    itemPay.put("descripte","")
                    regTransaction(itemPay)
                } else {
                    Pay_descripte.text = getString(R.string.payError)

                }
            }
        })

        Pay_payBottom.setOnClickListener {
            // Uses the price and description shown on screen, so the amount charged matches
            // Pay_Price.
            pay(selectedInvoice.price,selectedInvoice.descripte)
        }

    }


    fun pay(amount: Long, desc: String) {
        val purchase = ZarinPal.getPurchase(this)
        val payment = ZarinPal.getPaymentRequest()
        payment.merchantID="YOUR_MERCHANT_ID"
        payment.amount = amount
        payment.description = desc
        // Sets the URI the gateway returns to, which later comes back through intent.data in
        // onCreate.
        payment.callbackURL = "retuern://zarinpalpayment"

        purchase.startPayment(payment, object : OnCallbackRequestPaymentListener {
            override fun onCallbackResultPaymentRequest(status: Int, authority: String?, paymentGatewayUri: Uri?, intent: Intent?) {
                // Any status other than 100 stays on this screen with an error text and launches
                // nothing.
                if (status == 100) {
                    startActivity(intent)
                } else {
                    Pay_descripte.text = getString(R.string.unknownError)

                }
            }

        })

    }
    fun afterPay(){
        pay_cancel.visibility=View.GONE
        Pay_Message.visibility=View.GONE
        pay_succsess.visibility= View.VISIBLE
        Pay_payBottom.text="بازگشت به لیست صورتحساب ها"
        // Replaces the pay listener, so after a registered payment the button can only close the
        // screen.
        Pay_payBottom.setOnClickListener {
            finish()
        }
    }

    fun regTransaction(param: JSONObject){
        val url =BASE_URL+"post/transaction.php"
        // With a non-null body, this Volley constructor sends a POST with the JSON object as its
        // body.
        val r= JsonObjectRequest( url, param,
            Response.Listener<JSONObject?> {
                try {
                    // Any successful JSON reply counts as registered, because the response body is
                    // not inspected.
                    afterPay()
                    Toast.makeText(this,"صورتحساب با موفقیت ثبت شد",Toast.LENGTH_LONG).show()
                }catch (e:JSONException){
                    e.printStackTrace()
                    Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {
                Toast.makeText(this,"خطا در اتصال به اینترنت"+it,Toast.LENGTH_LONG).show()
                // A failed post opens ConnectionErrorActivity and does not call afterPay, so the
                // screen keeps its pay state.
                startActivity(Intent(this,ConnectionErrorActivity::class.java))

            })

        Volley.newRequestQueue(this).add(r)
    }
    override fun onResume() {
        super.onResume()
        // Same pattern as the news screen: it selects bnm_Noitem, then forwards each tap to
        // buttomNavigationBehavoir and marks it selected.
        Pay_bottomNavigationView.selectedItemId=R.id.bnm_Noitem
        Pay_bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                buttomNavigationBehavoir(this@Pay_Activity,item.itemId)
                return true
            }

        })
    }
}
