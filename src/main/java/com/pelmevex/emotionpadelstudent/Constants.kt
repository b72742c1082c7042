/*
 * Holds the one base URL used both for the page the WebView opens first and for the device-token
 * API requests that the tests expect on port 8000.
 */
package com.pelmevex.emotionpadelstudent

object Constants {

    /**
     * The site that the WebView shows and the base of its API, so it ends in '/'. It points at this
     * machine, where stubs/SiteServer.java stands in for the real site.
     */
    const val API_URL = "http://localhost:8000/"
}
