/*
 * Reserves afrobeats-night tickets, opens the card screen with the resulting intent, taps pay, and
 * checks the toast and the backend. An unpaid charge is declined, leaves the tickets reserved and
 * opens nothing. A paid charge issues the tickets and opens MainActivity. The Ghana-card option
 * leads to FlutterWavePaymentActivity and the same charge.
 */
package com.drararex

import android.view.View
import android.widget.TextView
import backend.Backend
import com.drararex.view.FlutterWavePaymentActivity
import com.drararex.view.MainActivity
import com.drararex.view.PayPalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayPalActivityTest {

    @Before
    fun signedIn() {
        startBackend()
        signIn()
    }

    private fun payByCard(option: Int): PayPalActivity {
        val intent = reserve("afrobeats-night", 3, option)
        val activity = Robolectric.buildActivity(PayPalActivity::class.java, intent).setup().get()
        assertEquals("Afrobeats Night", activity.findViewById<TextView>(R.id.card_event_title).text)
        // Three tickets show a total of 156.00, the per-ticket price plus fee multiplied by three.
        assertEquals("\u00A2156.00", activity.findViewById<TextView>(R.id.card_total).text)
        activity.findViewById<View>(R.id.btn_card_pay).performClick()
        // The charge result appears as a toast, so the first toast marks the end of the request.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return activity
    }

    @Test
    fun anUnpaidCardChargeShowsTheRefusalAndIssuesNothing() {
        val activity = payByCard(R.id.lyt_card)
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast())
        assertEquals(3, Backend.ticketsOf("ama@example.com", false).size)
        // No started activity means the screen stays open after the refusal.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aPaidCardChargeIssuesTheTickets() {
        Backend.paid = true
        val activity = payByCard(R.id.lyt_card)
        assertEquals("Payment received. 3 tickets issued.", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.ticketsOf("ama@example.com", false).isEmpty())
        assertEquals(5, Backend.ticketsOf("ama@example.com", true).size)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theGhanaCardOptionReachesTheSameCharge() {
        val intent = reserve("afrobeats-night", 1, R.id.lyt_ghana_card)
        // The lyt_ghana_card option targets FlutterWavePaymentActivity, whose inherited pay button
        // reaches the same declined charge.
        assertEquals(FlutterWavePaymentActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(FlutterWavePaymentActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btn_card_pay).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast())
    }
}
