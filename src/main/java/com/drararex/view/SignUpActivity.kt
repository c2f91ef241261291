/*
 * Collects name, email, phone and password on a sign-up screen, checks them locally, and posts
 * them as form body parameters to a registration endpoint. The click handler is attached only when
 * a network connection exists at creation; otherwise an indefinite snackbar offers wireless
 * settings and the button gets no listener. A click runs validate first: failure shows a toast and
 * restores the button, while success swaps the button for a spinner and sends the request. A
 * successful reply toasts the server's message and moves to the login screen. An error reply
 * gathers the first message of each known field into one enlarged toast.
 */
package com.drararex.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.drararex.R

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SignUpActivity : AppCompatActivity() {

    /**
     * Filled by pushtoregister from the inputs just before sending. The request itself reads the
     * text fields again rather than these.
     */
    private var email: String? = null
    private var phone_number: String? = null
    private var fullname: String? = null
    private var password: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // Connectivity is checked only once here, so if it comes back later the button still has
        // no listener until the activity is created again.
        if (isNetworkConnected) {
            btn_signup.setOnClickListener { pushtoregister() }
        } else {

            // Indefinite length keeps the notice up, and its action opens the system wireless
            // settings without finishing this screen.
            val snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.no_internet_connected), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.settings)) { startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS)) }

            snackbar.setActionTextColor(Color.RED)
            snackbar.show()
        }
    }


    /**
     * Called only from pushtoregister after validation passes, with the spinner already showing.
     * RESULT_OK is set before the request is sent, so a caller reading this activity's result sees
     * OK whatever the server answers.
     */
    private fun onSignupSuccess() {
        setResult(Activity.RESULT_OK, null)

        AndroidNetworking.post("https://tickets.example/api/v1/register")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Accept", "application/json")
                .addBodyParameter("name", rg_fullname.text.toString())
                .addBodyParameter("email", rg_email.text.toString())
                .addBodyParameter("phone", rg_phone.text.toString())
                .addBodyParameter("password", rg_password.text.toString())
                .setTag("ayaticketsr")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    // A successful JSON reply hides the spinner and shows the button again, but
                    // leaves it disabled.
                    override fun onResponse(response: JSONObject) {
                        avi_continue_signup.hide()
                        avi_continue_signup.visibility = View.GONE
                        btn_signup.visibility = View.VISIBLE
                        // The button stays disabled because this activity finishes.
                        btn_signup.isEnabled = false
                        var message: String
                        try {
                            // optString does not throw on a missing key, so navigation to login
                            // happens whatever the message holds.
                            message = response.optString("message")
                            Toast.makeText(this@SignUpActivity, message, Toast.LENGTH_LONG).show()
                            // Login is started before finish, so going back from login does not
                            // return to this screen.
                            startActivity(Intent(this@SignUpActivity, LoginActivity::class.java))
                            finish()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    // Server rejections and transport failures both arrive here, and the raw body
                    // and message are logged first.
                    override fun onError(anError: ANError) {
                        Log.d("Error1", anError.errorBody.toString())
                        Log.d("Error2", anError.message.toString())
                        Log.d("Error3", anError.message.toString())

                        avi_continue_signup.hide()
                        avi_continue_signup.visibility = View.GONE
                        btn_signup.visibility = View.VISIBLE
                        var e: JSONArray
                        val messages = ArrayList<String>()
                        var final_message = ""

                        // Re-enabled so the user can correct the fields and try again.
                        btn_signup.isEnabled = true
                        try {
                            // Expects a body such as {"errors":{"email":["taken"]}}. A body that
                            // is not JSON, or that has no errors object, throws JSONException,
                            // which is only printed, so no toast appears.
                            val jsonErrorObject = JSONObject(anError.errorBody)
                            val errors = jsonErrorObject.getJSONObject("errors")
                            // Only the first message under each of these four keys is kept, in the
                            // fixed order username, phone, email, password. For example, errors
                            // {"email":["taken"],"password":["too short"]} yields two messages.
                            if (errors.has("username")) {
                                e = errors.getJSONArray("username")
                                messages.add(e.getString(0))
                            }
                            if (errors.has("phone")) {
                                e = errors.getJSONArray("phone")
                                messages.add(e.getString(0))
                            }
                            if (errors.has("email")) {
                                e = errors.getJSONArray("email")
                                messages.add(e.getString(0))
                            }

                            if (errors.has("password")) {
                                e = errors.getJSONArray("password")
                                messages.add(e.getString(0))
                            }
                            if (!messages.isEmpty()) {
                                for (s in messages)
                                    // Each message is prefixed with a newline, so the two-message
                                    // example becomes "\ntaken\ntoo short", which starts with a
                                    // blank line.
                                    final_message += "\n$s"
                                val toast = Toast.makeText(this@SignUpActivity.applicationContext, final_message, Toast.LENGTH_LONG)
                                // Assumes the toast's default view is a LinearLayout whose first
                                // child is the text. The size is then set in raw pixels from the
                                // TEXT_SIZE dimension.
                                val toastTextView = (toast.view as LinearLayout).getChildAt(0) as TextView
                                toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, application.resources.getDimension(R.dimen.TEXT_SIZE))
                                toast.show()


                            }
                        } catch (s: JSONException) {
                            s.printStackTrace()
                        }
                    }
                })
    }


    /**
     * Runs when local validation fails and resets the spinner and button so the form can be edited
     * and sent again. The per-field errors were already set by validate.
     */
    private fun onSignupFailed() {
        Toast.makeText(baseContext, "Kindly check your fields", Toast.LENGTH_LONG).show()
        avi_continue_signup.hide()
        avi_continue_signup.visibility = View.INVISIBLE
        btn_signup.visibility = View.VISIBLE
        btn_signup.isEnabled = true
        avi_continue_signup.hide()
        avi_continue_signup.visibility = View.GONE
        btn_signup.visibility = View.VISIBLE
    }

    /**
     * Checks all three fields without stopping at the first failure, so every bad field gets its
     * error and tinted background in one pass. The full name is not checked.
     */
    private fun validate(): Boolean {
        var valid = true

        val email = rg_email.text.toString()
        val num = rg_phone.text.toString()
        val password = rg_password.text.toString()
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            rg_email.error = "enter a valid email address"
            rg_email.background.setColorFilter(resources.getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP)

            valid = false
        } else {
            rg_email.error = null
        }
        // Only length is checked. "123456789" (9 characters) fails, and any 10 or more characters
        // pass, whether or not they are digits.
        if (num.isEmpty() || num.length < 10) {
            rg_phone.error = "enter a valid phone number"
            rg_phone.background.setColorFilter(resources.getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP)

            valid = false
        } else {
            rg_phone.error = null
        }


        // Six characters is the minimum: "abcde" fails and "abcdef" passes.
        if (password.isEmpty() || password.length < 6) {
            rg_password.error = "enter a valid password with 6 0r more characters"
            rg_password.background.setColorFilter(resources.getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP)

            valid = false
        } else {
            rg_password.error = null
        }

        return valid
    }


    private fun pushtoregister() {
        if (!validate()) {
            onSignupFailed()
            return
        }
        // Disabling and hiding the button before the request stops a second tap from sending
        // another registration while this one is in flight.
        btn_signup.isEnabled = false
        avi_continue_signup.show()
        avi_continue_signup.visibility = View.VISIBLE
        btn_signup.visibility = View.GONE

        email = rg_email.text.toString()
        phone_number = rg_phone.text.toString()
        password = rg_password.text.toString()
        fullname = rg_fullname.text.toString()

        onSignupSuccess()

    }

    /**
     * Worked out again on each read. A null activeNetworkInfo means no active network and counts
     * as disconnected.
     */
    private val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            return ni != null && ni.isConnected
        }

}
