/*
 * Runs one full session that a person can watch: it starts a JDK-run site process, lets
 * Robolectric launch the activity against it, then does one register-and-logout cycle of the
 * device token and prints each step. Each wait polls the main looper so that callbacks can run.
 * The site process is destroyed in finally, even when a wait times out.
 */
package com.pelmevex.emotionpadelstudent

import android.webkit.WebView
import java.net.Socket
import java.net.URL
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app with Robolectric as its host, against the site's stand-in (stubs/SiteServer.java),
 * which it starts and stops. Not a test: it is run by name (README). It does the host's part only:
 * Robolectric creates MyApp from the manifest and starts MainActivity; then the host fetches the
 * page that the WebView was told to load, and calls the bridge as the page's buttons do.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun run() {
        // Uses the java launcher on a single source file, so a JDK must be on PATH and the working
        // directory must be the project root for the relative path to resolve.
        val site = ProcessBuilder("java", "stubs/SiteServer.java").redirectErrorStream(true).start()
        // Echoes the child's merged output with a "site:" prefix; draining it also keeps a full
        // pipe from blocking the child, and the daemon thread does not keep the JVM alive.
        thread(isDaemon = true) { site.inputStream.bufferedReader().forEachLine { println("site: $it") } }
        try {
            idleMainLooperUntil("the site's stand-in to listen") {
                // The site counts as ready once a TCP connect to port 8000 succeeds; a refused
                // connect throws, and runCatching turns that into false.
                runCatching { Socket("localhost", 8000).close() }.isSuccess
            }
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            val webView = activity.findViewById<WebView>(R.id.webView)
            // Robolectric's WebView only records loadUrl and fetches nothing, so the URL is read
            // from the shadow and fetched here directly.
            val url = shadowOf(webView).lastLoadedUrl
            // Gives null when no <title>…</title> pair sits on a single line, because "." does not
            // match newlines.
            val title = Regex("<title>(.*)</title>").find(URL(url).readText())?.groupValues?.get(1)
            println("WebView loaded $url: page \"$title\"")

            // The push service's part: it stores the device token in the app's preferences.
            val preferences = activity.mySharedPreferences!!.mySharedPreferencesObject
            // apply() makes the token visible to later reads at once, so the bridge sees it
            // without waiting for the disk write.
            preferences.preferences.edit().putString("device_token", "launcher-device-token").apply()
            // This is the same object the WebView registered under the name android, so calling it
            // directly does what the page's buttons do.
            val bridge = shadowOf(webView).getJavascriptInterface("android") as MainActivity.JavaScriptInterface
            bridge.send_device_token("page")
            // The flag changes only after the server's answer is handled on the main looper, so
            // the wait idles the looper between checks.
            idleMainLooperUntil("the token to be registered") { preferences.getDeviceTokenSentToServer() }
            println("Device token sent to the server")
            bridge.logout("page")
            idleMainLooperUntil("the token to be dropped") { !preferences.getDeviceTokenSentToServer() }
            println("Logged out; device token dropped from the server")
            // Runs the rest of the lifecycle so that the activity's teardown code executes as
            // well.
            controller.pause().stop().destroy()
        } finally {
            site.destroy()
        }
    }
}
