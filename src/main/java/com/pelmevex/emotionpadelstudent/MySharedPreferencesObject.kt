/*
 * Typed getters and setters over four keys in a single SharedPreferences, which must be assigned
 * to preferences before any call; an absent token or user id reads as null, and an absent flag
 * reads as false.
 */
package com.pelmevex.emotionpadelstudent

import android.content.SharedPreferences

/**
 * The device token is stored by the push service under "device_token"; the user id and login
 * flag come from the site's session.
 */
object MySharedPreferencesObject {

    private const val DEVICE_TOKEN = "device_token"
    private const val DEVICE_TOKEN_SENT_TO_SERVER = "device_token_sent_to_server"
    private const val LOG_IN = "log_in"
    private const val USER_ID = "user_id"

    /**
     * Because it is lateinit, any read before MySharedPreferences assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    fun getDeviceToken(): String? = preferences.getString(DEVICE_TOKEN, null)

    fun getDeviceTokenSentToServer(): Boolean = preferences.getBoolean(DEVICE_TOKEN_SENT_TO_SERVER, false)

    fun setDeviceTokenSentToServer(sent: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        preferences.edit().putBoolean(DEVICE_TOKEN_SENT_TO_SERVER, sent).apply()
    }

    fun getLogIn(): Boolean = preferences.getBoolean(LOG_IN, false)

    fun setLogIn(logIn: Boolean) {
        preferences.edit().putBoolean(LOG_IN, logIn).apply()
    }

    fun getUserId(): String? = preferences.getString(USER_ID, null)
}
