/*
 * Checks MainActivity after launch: the injected fields, the WebView's settings and bridge, and
 * that it loads the site's base URL. It also checks the link rule through both
 * shouldOverrideUrlLoading overloads, and that full-screen video swaps the main container for the
 * full-screen one and back.
 */
package com.pelmevex.emotionpadelstudent

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!

    /**
     * A main-frame GET with a user gesture, for the overload that takes a request.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun launchInjectsAndLoadsTheSite() {
        // Robolectric builds the Application class named in the manifest, so injection went
        // through MyApp's component.
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        assertNotNull(activity.retrofitInterface)
        assertNotNull(activity.mySharedPreferences)
        with(webView.settings) {
            assertTrue(javaScriptEnabled)
            assertTrue(domStorageEnabled)
            // With file-URL access off, scripts in file: pages cannot reach other files or
            // origins.
            assertFalse(allowFileAccessFromFileURLs)
            assertFalse(allowUniversalAccessFromFileURLs)
        }
        assertTrue(shadowOf(webView).getJavascriptInterface("android") is MainActivity.JavaScriptInterface)
        assertEquals(Constants.API_URL, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun linksOnTheSitesHostStayAndOthersOpenOutside() {
        val client = shadowOf(webView).webViewClient
        val started = shadowOf(activity)

        // false keeps a link on the site's host inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(Constants.API_URL + "reservas/")))
        assertFalse(client.shouldOverrideUrlLoading(webView, Constants.API_URL + "reservas/"))
        assertNull(started.nextStartedActivity)

        for (url in listOf("https://example.org/a", "http://www.localhost:8000/")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)))
            assertTrue(client.shouldOverrideUrlLoading(webView, url))
            // Two intents, one for each overload, in the order of the calls.
            repeat(2) {
                val intent = started.nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                assertEquals(url, intent.dataString)
            }
        }

        // With no app to take the URL, both overloads still report it handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/b"))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/b")))
        // With checkActivities on, startActivity throws when no activity resolves, so nothing is
        // recorded.
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun fullScreenViewReplacesTheMainContainerUntilHidden() {
        val chrome: WebChromeClient = shadowOf(webView).webChromeClient
        val mainContainer = activity.findViewById<View>(R.id.mainContainer)!!
        val fullScreenContainer = activity.findViewById<FrameLayout>(R.id.fullScreenContainer)!!
        // Any view will do as the custom view that the WebView passes in.
        val video = FrameLayout(activity)

        chrome.onShowCustomView(video, null)
        assertSame(video, fullScreenContainer.getChildAt(0))
        assertEquals(View.VISIBLE, fullScreenContainer.visibility)
        assertEquals(View.GONE, mainContainer.visibility)

        chrome.onHideCustomView()
        // Hiding the custom view removes it as well as hiding the container.
        assertEquals(0, fullScreenContainer.childCount)
        assertEquals(View.GONE, fullScreenContainer.visibility)
        assertEquals(View.VISIBLE, mainContainer.visibility)
    }
}
