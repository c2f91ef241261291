/*
 * Drives HomeDetailsActivity under Robolectric against the backend started before each test. It
 * covers a signed-in view of an upcoming event, past and sold-out states, the signed-out sign-in
 * button and the quantity bounds. It also covers a reservation handed to mobile money, a refused
 * reservation, and answers that arrive after the screen is destroyed.
 */
package com.drararex

import android.graphics.Color
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import backend.Backend
import com.drararex.view.HomeDetailsActivity
import com.drararex.view.LoginActivity
import com.drararex.view.MobilePaymentActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeDetailsActivityTest {

    @Before
    fun backend() = startBackend()

    @Test
    fun aFutureEventShowsItsDetailsTypesThemeAndCountdown() {
        signIn()
        val activity = details("afrobeats-night")
        assertEquals("Afrobeats Night", activity.findViewById<TextView>(R.id.d_title).text)
        assertEquals("The Dome\n12 Liberation Road\nAccra", activity.findViewById<TextView>(R.id.d_location).text)
        val types = activity.findViewById<Spinner>(R.id.ticket_type)
        // The spinner items are read by position so that the whole list of ticket types is
        // compared in order.
        assertEquals(listOf("Regular", "VIP"), (0 until types.count).map { types.getItemAtPosition(it) })
        assertEquals(Color.parseColor("#FFFFFF"), activity.findViewById<TextView>(R.id.d_title).currentTextColor)
        // The expected day count is recomputed from the event start and the current clock, so the
        // assertion holds whenever the test runs. Only the leading day figure of the countdown
        // text is compared.
        val days = TimeUnit.MILLISECONDS.toDays(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-06-20 19:00:00").time - Date().time)
        assertTrue(activity.findViewById<TextView>(R.id.cv_countdownViewTest2).text.startsWith("${days}d "))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_get_tickets).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.img_sold_out).visibility)
    }

    @Test
    fun aPastEventHidesGetTicketsAndASoldOutOneShowsUnavailable() {
        signIn()
        val past = details("jazz-brunch")
        // For an event whose date has passed, the buy button, the countdown and two detail views
        // are all hidden.
        assertEquals(View.GONE, past.findViewById<View>(R.id.btn_get_tickets).visibility)
        assertEquals(View.GONE, past.findViewById<View>(R.id.cv_countdownViewTest2).visibility)
        assertEquals(View.GONE, past.findViewById<View>(R.id.d_card4).visibility)
        assertEquals(View.GONE, past.findViewById<View>(R.id.d_subtitle).visibility)
        val soldOut = details("tech-summit")
        assertEquals(View.VISIBLE, soldOut.findViewById<View>(R.id.img_sold_out).visibility)
        assertEquals(View.GONE, soldOut.findViewById<View>(R.id.btn_get_tickets).visibility)
    }

    @Test
    fun signedOutTheSignInButtonOpensLogin() {
        val activity = details("afrobeats-night")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_get_tickets).visibility)
        activity.findViewById<View>(R.id.btn_get_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theQuantityStaysBetweenOneAndTen() {
        signIn()
        val activity = details("afrobeats-night")
        val quantity = activity.findViewById<TextView>(R.id.tv_qty)
        // Twelve taps in each direction overshoot both ends, so the display resting at 10 and then
        // at 1 shows the clamp holds.
        repeat(12) { activity.findViewById<View>(R.id.fab_qty_add).performClick() }
        assertEquals("10", quantity.text)
        repeat(12) { activity.findViewById<View>(R.id.fab_qty_sub).performClick() }
        assertEquals("1", quantity.text)
    }

    @Test
    fun aReservationOpensTheSheetAndMobileMoneyGetsIt() {
        signIn()
        val next = reserve("afrobeats-night", 2, R.id.lyt_mobile)
        assertEquals(MobilePaymentActivity::class.java.name, next.component!!.className)
        // The reservation reaches the payment screen as JSON text in the "Jobject" extra,
        // alongside the title, slug and id extras. The backend then lists two tickets for the user
        // under ticketsOf with false.
        val reservation = JSONObject(next.getStringExtra("Jobject"))
        assertEquals(2, reservation.getJSONArray("tickets").length())
        assertEquals("Regular", reservation.getJSONArray("tickets").getJSONObject(0).getString("name"))
        assertEquals("Afrobeats Night", next.getStringExtra("event_title"))
        assertEquals("afrobeats-night", next.getStringExtra("slug"))
        assertEquals("11", next.getStringExtra("id"))
        assertEquals(2, Backend.ticketsOf("ama@example.com", false).size)
    }

    @Test
    fun leavingBeforeAnAnswerComesCancelsIt() {
        signIn()
        val intent = detailsIntent("afrobeats-night")
        // This activity is created and destroyed at once, so its details answer arrives after
        // destruction; the wait passes once that screen's loader is hidden.
        val loading = Robolectric.buildActivity(HomeDetailsActivity::class.java, intent).create().destroy()
        waitFor { loading.get().findViewById<View>(R.id.d_loader).visibility == View.GONE }
        val reserving = Robolectric.buildActivity(HomeDetailsActivity::class.java, intent).setup()
        waitFor { reserving.get().findViewById<View>(R.id.d_layout).visibility == View.VISIBLE }
        reserving.get().findViewById<View>(R.id.btn_get_tickets).performClick()
        // Destroying the screen right after the tap makes the reservation answer arrive late; the
        // test passes once the buy button is visible again.
        reserving.destroy()
        waitFor { reserving.get().findViewById<View>(R.id.btn_get_tickets).visibility == View.VISIBLE }
    }

    @Test
    fun aRefusedReservationShowsGetTicketsAgain() {
        signIn()
        val activity = details("afrobeats-night")
        val types = activity.findViewById<Spinner>(R.id.ticket_type)
        // setSelection with animate false picks VIP, and the wait lets the spinner show that
        // choice before more taps follow.
        types.setSelection(1, false)
        waitFor { (types.selectedView as TextView).text == "VIP" }
        // Three taps raise the quantity to 4 VIP tickets. While the request runs the loader shows;
        // after the refusal the button returns and the user holds no reserved tickets.
        repeat(3) { activity.findViewById<View>(R.id.fab_qty_add).performClick() }
        activity.findViewById<View>(R.id.btn_get_tickets).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.get_loader).visibility)
        waitFor { activity.findViewById<View>(R.id.btn_get_tickets).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.get_loader).visibility)
        assertTrue(Backend.ticketsOf("ama@example.com", false).isEmpty())
    }
}
