/*
 * Charges for reserved tickets through the ticketing API's purchase endpoint, authenticating with
 * the customer's bearer token. The customer map supplies slug, token and email, and the ticket id
 * list and amount go into the Ticket body.
 */
package com.drararex.Billing.Stripe

import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.drararex.Billing.Contracts.BillingInterface
import com.drararex.Billing.Stripe.Model.Ticket
import com.drararex.view.MainActivity

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

class StripePayment(
    var context: Context,
    private var customer: HashMap<String, String>,
    var tickets: ArrayList<Int>
) : BillingInterface {

    // Sends the purchase of the reserved tickets and shows the server's answer.
    override fun charge(amount: Float) {
        // A customer map without slug throws NullPointerException here, before any request is
        // sent.
        ApiUtils.getApiService().purchase(customer["slug"]!!,
            "Bearer " + customer["token"],
            Ticket(tickets, amount, customer["email"])).enqueue(object : retrofit2.Callback<ResponseBody> {

            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                // Success and error replies are both read as JSON carrying a message field. When
                // that field is absent, optString yields empty text for the toast.
                val body = if (response.isSuccessful) response.body() else response.errorBody()
                Toast.makeText(context, JSONObject(body!!.string()).optString("message"), Toast.LENGTH_LONG).show()
                if (response.isSuccessful) {
                    context.startActivity(Intent(context, MainActivity::class.java))
                }
            }

            // Reached on transport failure only. HTTP error codes arrive in onResponse instead.
            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                Toast.makeText(context, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }
}
