/*
 * Drives the invoice, payment, news, users-demo and guide screens under Robolectric against the
 * test server. Payment is tested twice. Without a shadow, the gateway's verification of the return
 * intent fails; with PaidZarinPal it reports paid, and the invoice must then be marked paid on the
 * server. Error cases use Host.answering to send an HTML error page with status 200 and check that
 * the progress dialogs close.
 */
package ir.cyleto.samstudent

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener
import com.zarinpal.ewallets.purchase.ZarinPal
import ir.cyleto.samstudent.models.invoicesList
import ir.cyleto.samstudent.models.selectedInvoice
import kotlinx.android.synthetic.main.activity_main22.*
import kotlinx.android.synthetic.main.invoice_item.view.*
import kotlinx.android.synthetic.main.news_items.view.*
import kotlinx.android.synthetic.main.news_view_layout.*
import kotlinx.android.synthetic.main.pay_layout.*
import kotlinx.android.synthetic.main.public_layout.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.URL

/** A gateway that took the payment: verification answers paid. */
@Implements(ZarinPal::class)
class PaidZarinPal {
    /**
     * Calls the listener at once, reporting success with reference REF-77 whenever a return URI is
     * given.
     */
    @Implementation
    fun verificationPayment(uri: Uri?, listener: OnCallbackVerificationPaymentListener) =
        listener.onCallbackResultVerificationPayment(uri != null, "REF-77", null)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class ScreensTest {
    @Before fun begin() = Host.begin()
    @After fun settle() = Host.run(1500)

    /**
     * The return intent that the gateway sends back into Pay_Activity, with an Authority and
     * Status=OK in its query.
     */
    private val callback = Intent(Intent.ACTION_VIEW, Uri.parse("retuern://zarinpalpayment?Authority=x&Status=OK"))
    /**
     * Throws if row i is not laid out.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun invoicesListAndUnpaidPayment() {
        val pager = Host.signIn().findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = 0
        Host.run()
        (pager.adapter as FragmentPagerAdapter).getItem(0).view!!.findViewById<View>(R.id.tt_invoices).performClick()
        val list = Host.next() as Invoices_Activity
        val rv = list.P_Recycler
        // Row 0 is unpaid, with its pay date hidden; row 2 is paid, with its pay date shown and
        // its pay button hidden.
        assertEquals(3, rv.adapter!!.itemCount)
        val unpaid = rv.row(0)
        assertEquals(list.getString(R.string.invoiceCode, "INV-1402"), unpaid.ii_code.text.toString())
        assertEquals(list.getString(R.string.price, "2500000"), unpaid.ii_Price.text.toString())
        // Dates show as day, Persian month name and year.
        assertEquals("10 آذر 1405", unpaid.ii_Date.text.toString())
        assertFalse(unpaid.ii_payDate.isShown)
        assertTrue(rv.row(2).ii_payDate.isShown)
        assertFalse(rv.row(2).ii_PayButtom.isShown)
        // The view from Host.reuse(rv, 0, 2) must show the paid state, pay date VISIBLE and pay
        // button GONE, so binding has to set both visibilities.
        val reused = Host.reuse(rv, 0, 2)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(reused.ii_payDate.visibility, reused.ii_PayButtom.visibility))
        unpaid.ii_PayButtom.performClick()
        val pay = Host.next() as Pay_Activity
        // Pay_Activity shows the invoice whose button was tapped.
        assertEquals(list.getString(R.string.price, "2500000"), pay.Pay_Price.text.toString())
        assertEquals(list.getString(R.string.invoiceCode, "INV-1402"), pay.Pay_factorID.text.toString())
        pay.Pay_payBottom.performClick()
        // Without the shadow, the pay request ends in unknownError, and the return intent is not
        // verified as paid, which shows payError.
        assertEquals(list.getString(R.string.unknownError), pay.Pay_descripte.text.toString())
        val back = Host.launch(Pay_Activity::class.java, callback)
        assertEquals(list.getString(R.string.payError), back.Pay_descripte.text.toString())
    }

    @Test
    @Config(shadows = [PaidZarinPal::class], instrumentedPackages = ["com.zarinpal"])
    fun verifiedPaymentIsRegistered() {
        Host.signIn()
        // Pay_Activity is launched directly, so the shared selectedInvoice is set first to the
        // invoice it pays.
        selectedInvoice = invoicesList[0]
        val pay = Host.launch(Pay_Activity::class.java, callback)
        assertTrue(Host.until { pay.pay_succsess.isShown })
        val invoices = JSONObject(URL("http://school-server.example/api05/student/schedule.php?cl_id=701&st=1001").readText()).getJSONArray("invoices")
        // The server now reports the first invoice with statuse 1.
        assertEquals(1, invoices.getJSONObject(0).getInt("statuse"))
    }

    @Test
    fun newsListOpensTheNewsPage() {
        Host.signIn().findViewById<View>(R.id.bnm_News).performClick()
        val rv = (Host.next() as News_Activity).P_Recycler
        assertEquals(2, rv.adapter!!.itemCount)
        val row = rv.row(1)
        assertEquals("اردوی علمی", row.ni_Title.text.toString())
        assertEquals("ثبت\u200cنام اردوی علمی آغاز شد", row.ni_Summary.text.toString())
        assertEquals("19 آذر 1405", row.ni_Date.text.toString())
        row.ni_complete.performClick()
        val page = Host.next() as News_View_Activity
        // The full text arrives after the page opens, so the test waits for it; the news has three
        // pictures in its pager.
        assertTrue(Host.until { page.nv_news.text.startsWith("اردوی علمی یک\u200cروزه به موزه علوم") })
        assertEquals(3, page.vn_viewpager.adapter!!.count)
        assertTrue(page.nv_pics.isShown)
        Host.answering(200, "<html>Internal Server Error</html>") {
            // Launched without extras and given an error page, the news page must still close its
            // progress dialog.
            val broken = Host.launch(News_View_Activity::class.java)
            assertTrue(Host.until { !broken.pDialog.isShowing })
        }
    }

    @Test
    fun usersDemoCountsAndSearches() {
        val a = Host.launch(Main22Activity::class.java)
        a.tv_button.performClick()
        // One button shows the user count and the other shows a search reply as JSON, with one
        // matching user.
        assertTrue(Host.until { a.tv_users.text == "3" })
        a.tv_Post.performClick()
        assertTrue(Host.until { a.tv_users.text.startsWith("{") })
        val found = JSONObject(a.tv_users.text.toString()).getJSONArray("users")
        assertEquals(1, found.length())
        assertEquals("testttttttttttt", found.getJSONObject(0).getString("username"))
        Host.answering(200, "<html>Internal Server Error</html>") {
            a.tv_button.performClick()
            // The error page makes the count request fail in JSON parsing; the exception text
            // lands in tv_users and the progress dialog closes.
            assertTrue(Host.until { a.tv_users.text.startsWith("org.json.JSONException") })
            assertFalse(a.pDialog.isShowing)
        }
    }

    @Test
    fun userGuideShowsItsLayout() {
        assertTrue(Host.launch(UserGuid_Activity::class.java).findViewById<View>(R.id.ug_next).isShown)
    }
}
