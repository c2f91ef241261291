/*
 * Signs a user in with email and password. validate checks the fields locally, and pushtologin
 * swaps the button for a spinner and posts the form. A good answer stores the session through
 * SharedPrefManager and moves on to MainActivity; a failed one restores the button and toasts the
 * server's message. The sign-up link opens SignUpActivity.
 */
package com.drararex.view

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Patterns
import android.view.View
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.drararex.R
import com.drararex.Utils.SharedPrefManager

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        btn_login.setOnClickListener { pushtologin() }
        tv_signup.setOnClickListener {
            startActivity(Intent(this@LoginActivity, SignUpActivity::class.java))
        }
    }

    /**
     * A signed-in session is stored with its token, name, phone and email, then Main opens.
     */
    private fun pushtologin() {
        if (!validate()) {
            return
        }
        // The button is disabled and hidden before the request goes out, so a second tap cannot
        // send a duplicate login while this one is pending.
        btn_login.isEnabled = false
        avi_continue_login.show()
        avi_continue_login.visibility = View.VISIBLE
        btn_login.visibility = View.GONE

        AndroidNetworking.post("https://tickets.example/api/v1/login")
                .addHeaders("Accept", "application/json")
                .addBodyParameter("email", lg_email.text.toString())
                .addBodyParameter("password", lg_password.text.toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        // getJSONObject and getString throw JSONException if the user object or
                        // any of the four fields is missing, and userLogin is then never reached.
                        val user = response.getJSONObject("user")
                        SharedPrefManager.getInstance(this@LoginActivity).userLogin(
                                response.getString("access_token"),
                                user.getString("name"),
                                user.getString("phone"),
                                user.getString("email"))
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        // finish removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish()
                    }

                    override fun onError(anError: ANError) {
                        avi_continue_login.hide()
                        avi_continue_login.visibility = View.GONE
                        btn_login.visibility = View.VISIBLE
                        btn_login.isEnabled = true
                        // The message comes from the error body's "message" field, or from the
                        // library when there is no body. optString yields an empty string if the
                        // field is absent, and a body that is not JSON makes the JSONObject
                        // constructor throw.
                        val message = anError.errorBody?.let { JSONObject(it).optString("message") } ?: anError.message
                        Toast.makeText(this@LoginActivity, message, Toast.LENGTH_LONG).show()
                    }
                })
    }

    private fun validate(): Boolean {
        var valid = true

        val email = lg_email.text.toString()
        // Both fields are checked even when the first one fails, so all error markers appear
        // together. A field that passes has the error from an earlier attempt cleared.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            lg_email.error = "enter a valid email address"
            valid = false
        } else {
            lg_email.error = null
        }

        if (lg_password.text.toString().isEmpty()) {
            lg_password.error = "enter your password"
            valid = false
        } else {
            lg_password.error = null
        }

        return valid
    }
}
