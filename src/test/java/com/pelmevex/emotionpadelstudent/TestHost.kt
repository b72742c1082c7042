/*
 * Helpers shared by the Robolectric tests: a looper pump with a timeout for asynchronous answers,
 * a fresh external storage root for each test, and a permission answer that first checks what the
 * activity asked for.
 */
package com.pelmevex.emotionpadelstudent

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * Runs the main looper, where Retrofit delivers its callbacks, until the condition holds.
 */
fun idleMainLooperUntil(what: String, condition: () -> Boolean) {
    // Thirty seconds in all; a timeout throws an IllegalStateException that names what was
    // awaited.
    val end = System.currentTimeMillis() + 30_000
    // Idles once before the first check, so queued work runs even when the condition is already
    // true.
    shadowOf(Looper.getMainLooper()).idle()
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        // Network answers arrive on other threads, so sleeping gives them time to post to the
        // looper before the next idle.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Puts external storage and its public folders (Pictures, Download) in one folder for the whole
 * run, emptied for each test: FileProvider keeps the roots that it first resolves for the JVM's life.
 */
fun emptyExternalStorage() {
    val root = File("target/external-storage").absoluteFile
    root.deleteRecursively()
    root.mkdirs()
    // Both are set to the same root, so public folders such as Pictures and Download are created
    // directly under it.
    ShadowEnvironment.setExternalStorageDirectory(root.toPath())
    ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath())
}

/**
 * Answers the activity's last permission request as the system would, after checking what it asked.
 */
fun answerPermission(activity: Activity, requestCode: Int, permission: String, result: Int) {
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(requestCode, request.requestCode)
    // Exactly one permission per request, so a request for several at once fails here.
    assertArrayEquals(arrayOf(permission), request.requestedPermissions)
    // Also grants it on the shadow, so later permission checks agree with the answer.
    if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(permission)
    // Called directly, delivering the user's choice as the system would.
    activity.onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(result))
}
