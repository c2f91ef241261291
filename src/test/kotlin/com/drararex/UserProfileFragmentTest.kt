/*
 * Checks the profile tab of MainActivity in two ways. The first test checks what a signed-in user
 * sees there and how signing out ends the session. The second checks how a profile row passes its
 * title and URL on to WebclientActivity.
 */
package com.drararex

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.drararex.view.MainActivity
import com.drararex.view.WebclientActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserProfileFragmentTest {

    @Before
    fun backend() = startBackend()

    @Test
    fun theProfileShowsTheUserAndSignOutClearsTheSession() {
        signIn()
        val activity = openTab(R.id.navigation_profile)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_p_signin).visibility)
        assertEquals("Ama Mensah", activity.findViewById<TextView>(R.id.tv_p_fullname).text)
        assertEquals("0244000001", activity.findViewById<TextView>(R.id.tv_p_phone).text)
        assertEquals("ama@example.com", activity.findViewById<TextView>(R.id.tv_p_email).text)
        activity.findViewById<View>(R.id.tv_p_signout).performClick()
        // Signing out clears the stored session and restarts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK. The mask below keeps only that bit, because other flags may be
        // set as well.
        assertFalse(session().isLoggedIn)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // A newly opened profile tab must show the sign-in link again, which shows that the tab
        // reads the cleared session.
        assertEquals(View.VISIBLE, openTab(R.id.navigation_profile).findViewById<View>(R.id.tv_p_signin).visibility)
    }

    @Test
    fun aProfileRowOpensTheWebScreenWithItsTitleAndUrl() {
        val activity = openTab(R.id.navigation_profile)
        activity.findViewById<View>(R.id.lly_support).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val web = Robolectric.buildActivity(WebclientActivity::class.java, intent).setup().get()
        assertEquals("Support", web.findViewById<TextView>(R.id.uriText).text)
        // Robolectric's WebView shadow records the last URL passed to loadUrl instead of loading
        // it.
        assertEquals("https://events-shop.example/faqs", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
