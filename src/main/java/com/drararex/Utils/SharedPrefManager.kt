/*
 * Stores the signed-in session as four strings in a private preferences file named "session".
 * userLogin writes all four in one batch, logout empties the file, and the getters read the values
 * back; isLoggedIn depends only on whether an access token is present. getInstance makes a new
 * wrapper over the application context on each call, so the state lives in the preferences and not
 * in any one object.
 */
package com.drararex.Utils

import android.content.Context

/**
 * Keeps the signed-in session in SharedPreferences.
 */
class SharedPrefManager private constructor(context: Context) {

    private val prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)

    val isLoggedIn: Boolean
        get() = prefs.getString(KEY_ACCESS_TOKEN, null) != null

    val keyAccessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)

    val keyFullName: String?
        get() = prefs.getString(KEY_FULL_NAME, null)

    val keyPhoneNumber: String?
        get() = prefs.getString(KEY_PHONE_NUMBER, null)

    val userEmail: String?
        get() = prefs.getString(KEY_USER_EMAIL, null)

    fun userLogin(accessToken: String, fullName: String, phoneNumber: String, email: String) {
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_FULL_NAME, fullName)
            .putString(KEY_PHONE_NUMBER, phoneNumber)
            .putString(KEY_USER_EMAIL, email)
            .apply()
    }

    fun logout() {
        // clear() removes every key in the file, not only the four session keys.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val SHARED_PREF_NAME = "session"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_FULL_NAME = "full_name"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val KEY_USER_EMAIL = "email"

        fun getInstance(context: Context): SharedPrefManager {
            return SharedPrefManager(context.applicationContext)
        }
    }
}
