package com.drararex.Billing.Stripe

import android.content.Context

import com.drararex.Billing.Contracts.BillingInterface

import java.util.ArrayList
import java.util.HashMap

class StripePayment(
    var context: Context,
    private var customer: HashMap<String, String>,
    var tickets: ArrayList<Int>
) : BillingInterface {

    // Only obtains the API service; no purchase request is sent.
    override fun charge(amount: Float) {
        ApiUtils.getApiService()
    }
}
