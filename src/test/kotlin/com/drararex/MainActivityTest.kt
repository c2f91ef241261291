/*
 * Starts MainActivity against the backend. It checks that Home lists three events with title,
 * subtitle, day and month, that the list fills again after the tab is remade, and that each bottom
 * tab shows its own fragment. It also checks that tapping an event opens HomeDetailsActivity with
 * that event's slug.
 */
package com.drararex

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.drararex.view.HomeDetailsActivity
import com.drararex.view.MainActivity
import com.drararex.view.fragments.TicketsFragment
import com.drararex.view.fragments.UserProfileFragment
import drararex.com.newayatickets.view.fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun backend() = startBackend()

    @Test
    fun startsOnHomeWithTheEventsAndTheTabsSwitchFragments() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_home)
        // The rows appear only after the events arrive, so the test waits for three children
        // before reading them.
        waitFor { list.childCount == 3 }
        val row = list.getChildAt(0)
        assertEquals("Afrobeats Night", row.findViewById<TextView>(R.id.tv_event_title).text)
        assertEquals("Live at the Dome", row.findViewById<TextView>(R.id.tv_subtitle).text)
        assertEquals("20", row.findViewById<TextView>(R.id.tv_day).text)
        assertEquals("Jun", row.findViewById<TextView>(R.id.tv_month).text)
        assertEquals("Mar", list.getChildAt(1).findViewById<TextView>(R.id.tv_month).text)
        // The second event's subtitle view stays empty.
        assertEquals("", list.getChildAt(1).findViewById<TextView>(R.id.tv_subtitle).text)
        // After remakeTab the loader must finish again, and the adapter must again hold three
        // items.
        remakeTab(activity)
        waitFor { activity.findViewById<View>(R.id.h_loader).visibility == View.GONE }
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycler_home).adapter!!.itemCount)

        val tabs = activity.findViewById<BottomNavigationView>(R.id.navigation)
        // Looks up whichever fragment currently fills the container; it is evaluated again on each
        // wait.
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.main_container) }
        // Setting selectedItemId runs the same listener a tap would, so each assignment goes
        // through loadFragment.
        tabs.selectedItemId = R.id.navigation_tickets
        waitFor { shown() is TicketsFragment }
        tabs.selectedItemId = R.id.navigation_profile
        waitFor { shown() is UserProfileFragment }
        tabs.selectedItemId = R.id.navigation_home
        waitFor { shown() is HomeFragment }
    }

    @Test
    fun aTappedEventOpensItsDetails() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_home)
        waitFor { list.childCount == 3 }
        list.getChildAt(1).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeDetailsActivity::class.java.name, next.component!!.className)
        // The second row is the jazz-brunch event, so that slug travels in the intent.
        assertEquals("jazz-brunch", next.getStringExtra("slug"))
    }
}
