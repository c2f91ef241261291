package com.drararex

import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drararex.view.FinalMyTicketsActivity
import com.drararex.view.LoginActivity
import com.drararex.view.MainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TicketsFragmentTest {

    @Before
    fun backend() = startBackend()

    private fun ticketsTab(): MainActivity {
        val activity = openTab(R.id.navigation_tickets)
        waitFor { activity.findViewById<View>(R.id.mytickets_loader).visibility == View.GONE }
        return activity
    }

    @Test
    fun aSignedInUsersTicketsAreListedAndOneOpensWithItsQrCode() {
        signIn()
        val activity = ticketsTab()
        // Destroys and remakes the tab's view while keeping its fragment, then waits for the
        // loader again, so the counts below are read from the remade view.
        remakeTab(activity)
        waitFor { activity.findViewById<View>(R.id.mytickets_loader).visibility == View.GONE }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_mytickets)
        assertEquals(2, list.adapter!!.itemCount)
        // The adapter count is known once the tickets have loaded, but rows become children only
        // after layout, so a separate wait is needed before the second row is clicked.
        waitFor { list.childCount == 2 }
        list.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The tapped row passes its barcode to the next screen in the "barcode" extra, and the
        // same text must come back out of the drawn QR code.
        assertEquals("TS-DEL-000001", intent.getStringExtra("barcode"))
        val ticket = Robolectric.buildActivity(FinalMyTicketsActivity::class.java, intent).setup().get()
        assertEquals("Tech Summit - Delegate", ticket.findViewById<TextView>(R.id.textView).text)
        val qr = (ticket.findViewById<ImageView>(R.id.img_barcode).drawable as BitmapDrawable).bitmap
        // Copies the ImageView's bitmap pixels into zxing's luminance source, binarizes them and
        // decodes them, which proves the image actually encodes the barcode rather than merely
        // showing some picture.
        val pixels = IntArray(qr.width * qr.height)
        qr.getPixels(pixels, 0, qr.width, 0, 0, qr.width, qr.height)
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals("TS-DEL-000001", decoded.text)
    }

    @Test
    fun aUserWithNoTicketsSeesTheEmptyState() {
        signIn("kofi@example.com", "secret34")
        val activity = ticketsTab()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relative_no_tickets).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recycler_mytickets).visibility)
    }

    @Test
    fun signedOutTheSignInPanelOpensLogin() {
        val activity = ticketsTab()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mytickets_relatvie).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recycler_mytickets).visibility)
        activity.findViewById<View>(R.id.myt_signin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
