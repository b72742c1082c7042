/*
 * Drives MainActivity's JavaScript bridge against a MockWebServer on the site's port and checks
 * which device-token requests go out and how the sent flag in preferences follows them. Each test
 * seeds the four keys with store, calls send_device_token or logout as the page would, then reads
 * the recorded request or confirms there was none. The tests pin these rules: send posts only when
 * a token exists and the flag is false; logout clears the login flag at once and posts only when
 * the flag is true. When offline, logout shows a dialog whose retry repeats the call; other
 * failures leave the flag as it was and show no dialog.
 */
package com.pelmevex.emotionpadelstudent

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DeviceTokenTest {

    /**
     * Bound to 8000 because the app's base URL is fixed at localhost:8000; JUnit builds a new
     * instance for each test, so each server must be shut down to free the port for the next one.
     */
    private val server = MockWebServer().apply { start(8000) }
    /**
     * Built in a field initializer, so each test gets a fresh activity that is already resumed.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bridge = shadowOf(activity.findViewById<WebView>(R.id.webView)!!)
        .getJavascriptInterface("android") as MainActivity.JavaScriptInterface
    private val preferences = activity.mySharedPreferences!!.mySharedPreferencesObject
    /**
     * The success envelope, with status 1. A queued response answers only one request, so the
     * tests enqueue it once for each call they expect.
     */
    private val ok = MockResponse().setBody("{\"status\":1,\"msg\":\"ok\"}")

    @After
    fun stopServer() = server.shutdown()

    private fun store(token: String?, sent: Boolean, logIn: Boolean = true) {
        // user_id is always "7", which is why assertPosted expects it in the body; putString with
        // a null value removes the key, so store(null, ...) leaves no token at all.
        preferences.preferences.edit().putString("device_token", token).putString("user_id", "7")
            .putBoolean("device_token_sent_to_server", sent).putBoolean("log_in", logIn).apply()
    }

    private fun assertPosted(path: String) {
        // A condition that is already true idles the looper just once, which lets queued work
        // start the request.
        idleMainLooperUntil("the looper") { true }
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals(path, request.path)
        // The body is compared as a whole string, so the field order and spacing must match
        // exactly.
        assertEquals("{\"registration_id\":\"tok\",\"name\":\"android\",\"user_id\":\"7\",\"token\":\"YOUR_API_TOKEN\"}",
            request.body.readUtf8())
    }

    private fun assertNothingPosted() {
        idleMainLooperUntil("the looper") { true }
        // Waits 300 ms; a null result means the server received nothing in that time.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
    }

    private fun setOnline(online: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Sets the state, the detailed state and the availability together, so whichever of them
        // the app reads, they all agree.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, online,
            if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
    }

    @Test
    fun sendDeviceTokenRegistersItOnce() {
        store("tok", sent = false)
        server.enqueue(ok)
        bridge.send_device_token("page")
        assertPosted("/update-device-token/")
        // Waited for separately, because the request reaches the server before the callback that
        // sets the flag runs.
        idleMainLooperUntil("the sent flag") { preferences.getDeviceTokenSentToServer() }

        // The flag is now true, so this second call must post nothing.
        bridge.send_device_token("page")
        assertNothingPosted()
    }

    @Test
    fun noStoredTokenSendsNothing() {
        store(null, sent = false)
        bridge.send_device_token("page")
        assertNothingPosted()
    }

    @Test
    fun logoutDropsTheTokenSoTheNextSendRegistersItAgain() {
        store("tok", sent = true)
        server.enqueue(ok)
        bridge.logout("page")
        // Checked right after the call and before the looper runs, so the login flag is cleared
        // without waiting for the server.
        assertFalse(preferences.getLogIn())
        assertPosted("/logout-device-token/")
        idleMainLooperUntil("the sent flag reset") { !preferences.getDeviceTokenSentToServer() }

        server.enqueue(ok)
        bridge.send_device_token("page")
        assertPosted("/update-device-token/")
    }

    @Test
    fun logoutWithNothingSentPostsNothing() {
        // Nothing was registered, so logout only clears the login flag.
        store("tok", sent = false)
        bridge.logout("page")
        assertFalse(preferences.getLogIn())
        assertNothingPosted()
    }

    @Test
    fun offlineShowsTheNoConnectionDialogAndRetryRepeatsTheCall() {
        store("tok", sent = true)
        setOnline(false)
        bridge.logout("page")
        // The dialog shows up only after the main looper has been idled.
        idleMainLooperUntil("the no-connection dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Sin conexión", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // Because it is not cancelable, Back or a tap outside cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)
        // No request is attempted while the device is offline.
        assertEquals(0, server.requestCount)

        setOnline(true)
        server.enqueue(ok)
        // The test goes back online before the click, so the repeated logout reaches the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertPosted("/logout-device-token/")
        idleMainLooperUntil("the sent flag reset") { !preferences.getDeviceTokenSentToServer() }
    }

    @Test
    fun otherFailuresLeaveTheFlagUnsetAndShowNoDialog() {
        store("tok", sent = false)
        // A 500 status whose body is the failure envelope, status 0.
        server.enqueue(MockResponse().setResponseCode(500).setBody("{\"status\":0,\"msg\":\"error\"}"))
        // A body that is not the envelope fails in the converter: a failure, but not offline.
        server.enqueue(MockResponse().setBody("not json"))
        // Each round posts again, because the flag stayed false after the previous failure.
        repeat(2) {
            bridge.send_device_token("page")
            assertPosted("/update-device-token/")
            // There is no state change to wait for, so the looper is idled for a fixed half second
            // to let the failure callback run.
            val until = System.currentTimeMillis() + 500
            idleMainLooperUntil("the callback") { System.currentTimeMillis() > until }
        }
        assertFalse(preferences.getDeviceTokenSentToServer())
        // Neither failure was taken as offline, so no dialog was shown.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
