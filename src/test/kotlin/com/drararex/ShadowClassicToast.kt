package com.drararex

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric's toasts have no view; a device gives an app that targets SDK 28 the classic one,
 * the framework's transient_notification layout, which SignUpActivity's error toast resizes.
 */
@Implements(Toast::class)
class ShadowClassicToast : ShadowToast() {

    @Implementation
    override fun getView(): View? = super.getView() ?: LayoutInflater.from(RuntimeEnvironment.getApplication())
        .inflate(Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null).also {
            val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
            it.findViewById<TextView>(android.R.id.message).text = text.get(this) as String?
            setView(it)
        }
}
