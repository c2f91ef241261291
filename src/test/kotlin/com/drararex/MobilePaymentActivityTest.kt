/*
 * Exercises MobilePaymentActivity with a two-ticket Regular reservation made fresh before each
 * test. pay picks a network by spinner position, fills in phone and voucher, and submits. The
 * tests check the failed and success screens, the Vodafone voucher, and the release of the
 * reserved tickets on Back or when the 210-second timer runs out.
 */
package com.drararex

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import backend.Backend
import com.drararex.view.MainActivity
import com.drararex.view.MobilePaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MobilePaymentActivityTest {

    /**
     * Set by reserveTwo before every test, so each test builds its screens from a new reservation.
     */
    private lateinit var reservation: Intent

    @Before
    fun reserveTwo() {
        startBackend()
        signIn()
        reservation = reserve("afrobeats-night", 2, R.id.lyt_mobile)
    }

    private fun pay(network: Int, voucher: String = ""): MobilePaymentActivity {
        val activity = Robolectric.buildActivity(MobilePaymentActivity::class.java, reservation).setup().get()
        assertEquals("Regular", activity.findViewById<TextView>(R.id.hub_ticket_type).text)
        assertEquals("2x", activity.findViewById<TextView>(R.id.hub_ticket_count).text)
        // Two Regular tickets give 104.00 on the button, 52 each with the fee, which matches the
        // 156.00 card total for three.
        assertEquals("Pay \u00A2104.00", activity.findViewById<TextView>(R.id.btn_final_pay).text)
        val networks = activity.findViewById<Spinner>(R.id.final_spinner)
        // The network is chosen by spinner position; position 3 leads to the Vodafone message and
        // the vodafone-gh channel.
        networks.setSelection(network, false)
        waitFor { networks.selectedItemPosition == network }
        activity.findViewById<EditText>(R.id.ed_final_phone_num).setText("0244000001")
        activity.findViewById<EditText>(R.id.et_voucher).setText(voucher)
        activity.findViewById<View>(R.id.btn_final_pay).performClick()
        // include_money turning visible marks the switch from the form to the status view.
        waitFor { activity.findViewById<View>(R.id.include_money).visibility == View.VISIBLE }
        return activity
    }

    private fun status(activity: MobilePaymentActivity): CharSequence {
        // The status text stays empty until the charge outcome arrives, so waiting for any text
        // avoids reading it too early.
        waitFor { activity.findViewById<TextView>(R.id.tv_status).text.isNotEmpty() }
        return activity.findViewById<TextView>(R.id.tv_status).text
    }

    @Test
    fun anUnpaidChargeEndsOnTheFailedScreen() {
        val activity = pay(0)
        assertEquals(activity.getString(R.string.STATUS_DEFAULT_MSG), activity.findViewById<TextView>(R.id.tv_msg_status_mtn).text)
        assertEquals(activity.getString(R.string.transaction_failed), status(activity))
        assertEquals(activity.getString(R.string.try_again), activity.findViewById<TextView>(R.id.btn_cta).text)
        // A failed charge leaves both reserved tickets in place.
        assertEquals(2, Backend.ticketsOf("ama@example.com", false).size)
    }

    @Test
    fun aPaidChargeEndsOnTheSuccessScreenWithTheTicketsIssued() {
        Backend.paid = true
        val activity = pay(2)
        assertEquals(activity.getString(R.string.TIGO_MSG), activity.findViewById<TextView>(R.id.tv_msg_status).text)
        assertEquals(activity.getString(R.string.transaction_completed), status(activity))
        assertTrue(Backend.ticketsOf("ama@example.com", false).isEmpty())
        // After a paid charge the user's reserved list is empty and the issued count is four.
        assertEquals(4, Backend.ticketsOf("ama@example.com", true).size)
        activity.findViewById<View>(R.id.btn_cta).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun vodafoneShowsAndSendsTheVoucher() {
        val activity = pay(3, "555123")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lly_final).visibility)
        assertEquals(activity.getString(R.string.VODAFONE_MSG), activity.findViewById<TextView>(R.id.tv_msg_status).text)
        val charge = Backend.charges.values.last()
        // The voucher is sent as the charge's Token, and the amount as the text of the float
        // 104.0.
        assertEquals("555123", charge["Token"])
        assertEquals("vodafone-gh", charge["Channel"])
        assertEquals("104.0", charge["Amount"])
    }

    @Test
    fun backReleasesTheReservedTickets() {
        val activity = Robolectric.buildActivity(MobilePaymentActivity::class.java, reservation).setup().get()
        activity.onBackPressed()
        waitFor { Backend.ticketsOf("ama@example.com", false).isEmpty() }
    }

    @Test
    fun theTimerReleasesTheTicketsAfter210Seconds() {
        val activity = Robolectric.buildActivity(MobilePaymentActivity::class.java, reservation).setup().get()
        // idleFor advances the main looper's clock. At 209 seconds the tickets are still held; 2
        // more seconds pass the 210-second mark, showing the timeout text and freeing them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(209))
        assertEquals(2, Backend.ticketsOf("ama@example.com", false).size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("timed out!", activity.findViewById<TextView>(R.id.hub_timer).text)
        waitFor { Backend.ticketsOf("ama@example.com", false).isEmpty() }
    }
}
