// Stand-in for the ZarinPal payment SDK (com.zarinpal.ewallets.purchase), which no registry
// serves. No gateway is reached: a payment request fails (status -1, no gateway intent) and a
// payment callback is verified as unpaid.
package com.zarinpal.ewallets.purchase

import android.content.Context
import android.content.Intent
import android.net.Uri

class PaymentRequest {
    var merchantID = ""
    var amount: Long = 0
    var description = ""
    var callbackURL = ""
}

interface OnCallbackRequestPaymentListener {
    fun onCallbackResultPaymentRequest(status: Int, authority: String?, paymentGatewayUri: Uri?, intent: Intent?)
}

interface OnCallbackVerificationPaymentListener {
    fun onCallbackResultVerificationPayment(isPaymentSuccess: Boolean, refID: String?, paymentRequest: PaymentRequest?)
}

class ZarinPal private constructor() {
    fun startPayment(request: PaymentRequest, listener: OnCallbackRequestPaymentListener) =
        listener.onCallbackResultPaymentRequest(-1, null, null, null)

    /** Answers only for a callback [uri], and always unpaid: no gateway took a payment. */
    fun verificationPayment(uri: Uri?, listener: OnCallbackVerificationPaymentListener) {
        if (uri == null) return
        listener.onCallbackResultVerificationPayment(false, null, null)
    }

    companion object {
        fun getPurchase(context: Context) = ZarinPal()

        fun getPaymentRequest() = PaymentRequest()
    }
}
