package com.pelmevex.emotionpadelstudent

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, where Retrofit delivers its callbacks, until the condition holds.
 */
fun idleMainLooperUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    shadowOf(Looper.getMainLooper()).idle()
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
