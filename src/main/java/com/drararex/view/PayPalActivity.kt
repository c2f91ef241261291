/*
 * Reads the reservation JSON from the "Jobject" extra and collects its ticket ids and a total. It
 * shows the event title, the ticket count and the total after a ¢ sign. A tap sends the slug, the
 * stored token and email, the ids and the total to StripePayment.charge.
 * FlutterWavePaymentActivity reuses this whole screen by extending the open class.
 */
package com.drararex.view

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.drararex.Billing.Stripe.StripePayment
import com.drararex.R
import com.drararex.Utils.SharedPrefManager

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_pay_pal.*

import org.json.JSONObject

/**
 * Card payment of a reservation: its summary and a pay button that charges through StripePayment.
 */
open class PayPalActivity : AppCompatActivity() {

    private val ntickets = ArrayList<Int>()
    private var grandTotal: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_pal)

        val jObject = JSONObject(intent.getStringExtra("Jobject"))
        val tickets_object = jObject.getJSONArray("tickets")
        val tickets = tickets_object.length()
        for (i in 0 until tickets) {
            val ticket = tickets_object.getJSONObject(i)
            ntickets.add(ticket.getInt("id"))
            // Each ticket is priced with the transaction fee, as on the mobile-money screen.
            grandTotal = (ticket.getInt("price") + jObject.getInt("transaction_fee")) * tickets.toFloat()
        }

        card_event_title.text = intent.getStringExtra("event_title")
        card_ticket_count.text = "${tickets}x"
        card_total.text = "\u00A2" + String.format("%.2f", grandTotal)

        btn_card_pay.setOnClickListener {
            val instance = SharedPrefManager.getInstance(this)
            val customer = HashMap<String, String>()
            customer["slug"] = intent.getStringExtra("slug").toString()
            // Kotlin's toString on a null token or email yields the text "null" rather than
            // failing.
            customer["token"] = instance.keyAccessToken.toString()
            customer["email"] = instance.userEmail.toString()
            StripePayment(this, customer, ntickets).charge(grandTotal)
        }
    }
}
