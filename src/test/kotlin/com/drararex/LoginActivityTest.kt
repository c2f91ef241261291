/*
 * Checks LoginActivity against the backend. A good sign-in leads to MainActivity and saves the
 * name, phone and email. A wrong password stores nothing and toasts the server's message. The
 * sign-up link opens SignUpActivity.
 */
package com.drararex

import android.view.View
import com.drararex.view.LoginActivity
import com.drararex.view.MainActivity
import com.drararex.view.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun backend() = startBackend()

    @Test
    fun signingInStoresTheSession() {
        assertEquals(MainActivity::class.java.name, signIn()!!.component!!.className)
        assertEquals("Ama Mensah", session().keyFullName)
        assertEquals("0244000001", session().keyPhoneNumber)
        assertEquals("ama@example.com", session().userEmail)
    }

    @Test
    fun aWrongPasswordStoresNothing() {
        // A null from signIn here comes with an empty session and the server's credential message
        // as the latest toast.
        assertNull(signIn(password = "wrong-one"))
        assertFalse(session().isLoggedIn)
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun itOpensSignUp() {
        // A freshly built screen needs no backend answer for this; the tap alone must start
        // SignUpActivity.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_signup).performClick()
        assertEquals(SignUpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
