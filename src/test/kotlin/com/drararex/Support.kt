package com.drararex

import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.Button
import android.widget.EditText
import backend.Backend
import com.drararex.Utils.SharedPrefManager
import com.drararex.view.HomeDetailsActivity
import com.drararex.view.LoginActivity
import com.drararex.view.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Loads the backend stand-in's data afresh (starting it the first time). */
fun startBackend() = Backend.start(File("stubs/backend/data"))

/** Runs the main looper, its clock going with real time, until [done] holds while answers arrive. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    do {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    } while (!done())
}

fun session() = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())

/** Signs in through LoginActivity; gives the activity it started, if any. */
fun signIn(email: String = "ama@example.com", password: String = "secret12"): Intent? {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.lg_email).setText(email)
    login.findViewById<EditText>(R.id.lg_password).setText(password)
    login.findViewById<Button>(R.id.btn_login).performClick()
    waitFor { login.isFinishing || login.findViewById<Button>(R.id.btn_login).visibility == View.VISIBLE }
    return shadowOf(login).nextStartedActivity
}

/** Starts MainActivity on one of its tabs. */
fun openTab(tab: Int): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = tab
    activity.supportFragmentManager.executePendingTransactions()
    return activity
}

/** Destroys and remakes the shown tab's view while its fragment is kept, as a detach and attach do. */
fun remakeTab(activity: MainActivity) {
    val fragments = activity.supportFragmentManager
    val shown = fragments.findFragmentById(R.id.main_container)!!
    fragments.beginTransaction().detach(shown).commitNow()
    fragments.beginTransaction().attach(shown).commitNow()
}

/** The intent that opens an event's details, as a tapped row gives it. */
fun detailsIntent(slug: String): Intent =
    Intent(RuntimeEnvironment.getApplication(), HomeDetailsActivity::class.java).putExtra("slug", slug)

/** Opens an event's details, once they have loaded. */
fun details(slug: String): HomeDetailsActivity {
    val activity = Robolectric.buildActivity(HomeDetailsActivity::class.java, detailsIntent(slug)).setup().get()
    waitFor { activity.findViewById<View>(R.id.d_layout).visibility == View.VISIBLE }
    return activity
}

/** Reserves [quantity] tickets of an event's first type and picks [option] on the payment sheet. */
fun reserve(slug: String, quantity: Int, option: Int): Intent {
    val activity = details(slug)
    repeat(quantity - 1) { activity.findViewById<View>(R.id.fab_qty_add).performClick() }
    activity.findViewById<View>(R.id.btn_get_tickets).performClick()
    waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
    return shadowOf(activity).nextStartedActivity
}
