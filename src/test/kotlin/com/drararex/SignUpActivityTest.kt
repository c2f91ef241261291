/*
 * Fills in and submits SignUpActivity through signUp and checks each outcome. A new email finishes
 * the screen and opens LoginActivity with a confirmation toast. A taken email keeps the screen and
 * toasts the server's message at the app's text size. Invalid fields get error markers, and with
 * no connection a snackbar appears and the button gets no listener.
 */
package com.drararex

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drararex.view.LoginActivity
import com.drararex.view.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {

    @Before
    fun backend() = startBackend()

    /**
     * The default phone and password pass validation, so only the email differs between the
     * success and taken-email tests.
     */
    private fun signUp(email: String, phone: String = "0555123456", password: String = "pass1234"): SignUpActivity {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.rg_fullname).setText("Esi Owusu")
        activity.findViewById<EditText>(R.id.rg_email).setText(email)
        activity.findViewById<EditText>(R.id.rg_phone).setText(phone)
        activity.findViewById<EditText>(R.id.rg_password).setText(password)
        activity.findViewById<View>(R.id.btn_signup).performClick()
        return activity
    }

    @Test
    fun aRegistrationReachesLogin() {
        val activity = signUp("esi@example.com")
        waitFor { activity.isFinishing }
        assertEquals("Your account has been created. Sign in to continue.", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTakenEmailShowsTheServersMessageInTheToast() {
        val activity = signUp("ama@example.com")
        // The button is enabled again once the server's answer is handled, so waiting for that
        // marks the end of the request.
        waitFor { activity.findViewById<View>(R.id.btn_signup).isEnabled }
        // In the toast, the server's message is preceded by a line break.
        assertEquals("\nThe email has already been taken.", ShadowToast.getTextOfLatestToast())
        // The toast view's first child is the message TextView; ShadowClassicToast supplies this
        // view so that its resized text size can be read.
        val text = (ShadowToast.getLatestToast().view as LinearLayout).getChildAt(0) as TextView
        assertEquals(activity.resources.getDimension(R.dimen.TEXT_SIZE), text.textSize)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun invalidFieldsShowTheirErrorsAndSendNothing() {
        // Each value breaks its own rule, so all three fields are marked together and the sign-up
        // button stays visible.
        val activity = signUp("not-an-email", "123", "abc")
        assertNotNull(activity.findViewById<EditText>(R.id.rg_email).error)
        assertNotNull(activity.findViewById<EditText>(R.id.rg_phone).error)
        assertNotNull(activity.findViewById<EditText>(R.id.rg_password).error)
        assertEquals("Kindly check your fields", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_signup).visibility)
    }

    @Test
    fun offlineShowsTheSnackbar() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the screen shows the no_internet_connected snackbar and attaches
        // no click listener to the button.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.snackbar_text) != null }
        assertEquals(activity.getString(R.string.no_internet_connected), activity.findViewById<TextView>(R.id.snackbar_text).text)
        assertFalse(activity.findViewById<View>(R.id.btn_signup).hasOnClickListeners())
    }
}
