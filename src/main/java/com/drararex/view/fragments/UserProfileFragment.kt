/*
 * Shows the profile screen, with links to web pages and sign-in or sign-out controls. onCreateView
 * binds the rows and the two text controls to one shared click listener. It then uses the stored
 * login flag to show either the user's name, phone and email or the sign-in link. The listener
 * dispatches by view id. Each of the three info rows opens the web screen with a url and title,
 * sign-in opens the login screen, and sign-out clears the session and restarts the main screen.
 */
package com.drararex.view.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.drararex.R
import com.drararex.Utils.SharedPrefManager
import com.drararex.view.LoginActivity
import com.drararex.view.MainActivity
import com.drararex.view.WebclientActivity

class UserProfileFragment : Fragment() {
    private var contactUs: LinearLayout? = null
    private var aboutUs: LinearLayout? = null
    private var support: LinearLayout? = null
    /**
     * Every clickable view on this screen shares this listener, so a new row needs both a branch
     * here and a setOnClickListener call in onCreateView.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.ll_contact_us -> {
                // WebclientActivity receives the page to load under "url" and its heading under
                // "title"; the other two web rows use the same keys.
                val i = Intent(context!!, WebclientActivity::class.java)
                i.putExtra("url", "https://old.events-shop.example/contact-us/")
                i.putExtra("title", "Contact Us")
                startActivity(i)
            }
            R.id.ll_about_us -> {
                val i = Intent(context!!, WebclientActivity::class.java)
                i.putExtra("url", "https://events-shop.example/about")
                i.putExtra("title", "About Us")
                startActivity(i)
            }
            R.id.lly_support -> {
                val i = Intent(context!!, WebclientActivity::class.java)
                i.putExtra("url", "https://events-shop.example/faqs")
                i.putExtra("title", "Support")
                startActivity(i)
            }
            R.id.tv_p_signin -> {
                val i = Intent(context, LoginActivity::class.java)
                startActivity(i)
            }
            // The session is cleared before MainActivity starts, so screens created afterwards
            // read the signed-out state. The signed-in screens below it are cleared away.
            R.id.tv_p_signout -> {
                SharedPrefManager.getInstance(context!!).logout()
                val i = Intent(context!!, MainActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_profile, container, false)
        val tv_p_signin = view.findViewById<TextView>(R.id.tv_p_signin)
        val tv_p_signout = view.findViewById<TextView>(R.id.tv_p_signout)
        val tv_fullname = view.findViewById<TextView>(R.id.tv_p_fullname)
        val tv_phone = view.findViewById<TextView>(R.id.tv_p_phone)
        val tv_email = view.findViewById<TextView>(R.id.tv_p_email)
        // This looks up the same view as tv_p_signin, so the visibility changes below apply to the
        // sign-in text itself.
        val layout_signin = view.findViewById<TextView>(R.id.tv_p_signin)
        val layout_user_info = view.findViewById<LinearLayout>(R.id.layout_user_info)
        val layout_edit = view.findViewById<LinearLayout>(R.id.layout_edit)

        contactUs = view.findViewById<LinearLayout>(R.id.ll_contact_us)
        aboutUs = view.findViewById<LinearLayout>(R.id.ll_about_us)
        support = view.findViewById<LinearLayout>(R.id.lly_support)

        contactUs?.setOnClickListener(clickListener)
        aboutUs?.setOnClickListener(clickListener)
        support?.setOnClickListener(clickListener)
        tv_p_signin.setOnClickListener(clickListener)
        tv_p_signout.setOnClickListener(clickListener)

        // The edit layout is hidden in both branches. Only the user info and the sign-out control
        // depend on the login flag.
        if (SharedPrefManager.getInstance(context!!).isLoggedIn){
            layout_signin?.visibility = View.GONE
            layout_user_info?.visibility = View.VISIBLE
            tv_p_signout?.visibility = View.VISIBLE
            layout_edit?.visibility = View.GONE
            // Each field is set only if the layout contains it, and the values are read from
            // preferences every time the view is created.
            if (tv_fullname != null) {
                tv_fullname.text = SharedPrefManager.getInstance(context!!).keyFullName
            }
            if (tv_phone != null) {
                tv_phone.text = SharedPrefManager.getInstance(context!!).keyPhoneNumber
            }
            if (tv_email != null) {
                tv_email.text = SharedPrefManager.getInstance(context!!).userEmail
            }
        }else{
            // When signed out, only the sign-in text is shown, and the profile fields keep
            // whatever text the layout gives them.
            layout_signin?.visibility = View.VISIBLE
            layout_user_info?.visibility = View.GONE
            tv_p_signout?.visibility = View.GONE
            layout_edit?.visibility = View.GONE
        }

        return view
    }
}
