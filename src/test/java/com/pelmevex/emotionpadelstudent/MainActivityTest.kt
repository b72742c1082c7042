package com.pelmevex.emotionpadelstudent

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchInjectsAndLoadsTheSite() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertNotNull(activity.retrofitInterface)
        assertNotNull(activity.mySharedPreferences)
        val webView = activity.findViewById<WebView>(R.id.webView)
        with(webView.settings) {
            assertTrue(javaScriptEnabled)
            assertTrue(domStorageEnabled)
            assertFalse(allowFileAccessFromFileURLs)
            assertFalse(allowUniversalAccessFromFileURLs)
        }
        assertTrue(shadowOf(webView).getJavascriptInterface("android") is MainActivity.JavaScriptInterface)
        assertEquals(Constants.API_URL, shadowOf(webView).lastLoadedUrl)
    }
}
