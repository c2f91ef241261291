/*
 * Drives MainActivity under Robolectric with native graphics, so drawing the decor view fills a
 * real bitmap that can be saved as a PNG file.
 */
package com.drararex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.drararex.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the backend stand-in on stubs/backend/data, then MainActivity; it
 * prints the events' titles and draws the screen to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        startBackend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_home)
        // Holds until the adapter has rows and every row is laid out as a child, so the loop below
        // reaches each item.
        waitFor { list.adapter!!.itemCount > 0 && list.childCount == list.adapter!!.itemCount }
        val end = System.currentTimeMillis() + 2000
        // Keeps the looper running for about two more seconds, so work posted after the rows
        // appear can finish before anything is read or drawn.
        waitFor { System.currentTimeMillis() > end }
        for (i in 0 until list.childCount) {
            println(list.getChildAt(i).findViewById<TextView>(R.id.tv_event_title).text)
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
