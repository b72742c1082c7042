/*
 * Feeds URLs to the WebView's download listener and checks the app's two paths. An http URL waits
 * for write permission (request 103) and then becomes a DownloadManager request that carries the
 * page's cookie and user agent and saves into the public Download folder. A data: URL needs write
 * (103) and then read (101); it is decoded and written there under a timestamp name, passed to the
 * media scanner and announced by notification 2323, which opens the file through the FileProvider.
 * A denial at either step leaves no request, file or notification.
 */
package com.pelmevex.emotionpadelstudent

import android.Manifest
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Pair
import android.webkit.CookieManager
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The listener the activity gave the WebView, called directly as the WebView would call it for
     * a download link.
     */
    private val listener = shadowOf(activity.findViewById<WebView>(R.id.webView)!!).downloadListener
    private val downloadManager = shadowOf(application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
    /**
     * The let only orders the calls: storage is emptied first, then the Download folder is
     * resolved under it.
     */
    private val downloads = emptyExternalStorage().let {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }

    @Test
    fun httpDownloadIsEnqueuedOnceWriteIsGranted() {
        val url = "http://localhost:8000/files/horario.pdf"
        // Set so the test can see the WebView's cookie copied into the request's Cookie header.
        CookieManager.getInstance().setCookie(url, "sessionid=abc")
        listener.onDownloadStart(url, "WebView UA", "attachment; filename=\"horario.pdf\"", "application/pdf", 20)
        // Nothing is enqueued until the permission answer arrives.
        assertEquals(0, downloadManager.requestCount)

        answerPermission(activity, 103, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
        val request = shadowOf(downloadManager.getRequest(0))
        assertEquals(Uri.parse(url), request.uri)
        // The list comparison also checks order: Cookie comes before User-Agent.
        assertEquals(listOf(Pair("Cookie", "sessionid=abc"), Pair("User-Agent", "WebView UA")), request.requestHeaders)
        assertEquals("application/pdf", request.mimeType)
        assertEquals("horario.pdf", request.title)
        // The same name is used both as the title and as the file under Download.
        assertEquals(Uri.fromFile(downloads.resolve("horario.pdf")), request.destination)
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.notificationVisibility)
    }

    @Test
    fun dataUrlIsSavedAndNotifiedOnceReadAndWriteAreGranted() {
        // Arbitrary bytes, negative ones included, to show that the decode reproduces the input
        // byte for byte.
        val bytes = byteArrayOf(-1, -40, -1, 0, 1, 2, 3)
        val url = "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        listener.onDownloadStart(url, "WebView UA", "", "image/jpeg", bytes.size.toLong())
        // Write is asked first and read second; answerPermission fails if the request codes or the
        // order differ.
        answerPermission(activity, 103, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
        answerPermission(activity, 101, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)

        val file = downloads.listFiles()!!.single()
        // Fourteen digits and then .jpg, the extension matching the image/jpeg type.
        assertEquals(true, file.name.matches(Regex("\\d{14}\\.jpg")))
        assertArrayEquals(bytes, file.readBytes())
        // The media scanner was given exactly this file and nothing else.
        assertEquals(setOf(file.toString()), ShadowMediaScannerConnection.getSavedPaths())
        // The data: URL is handled inside the app and never reaches DownloadManager.
        assertEquals(0, downloadManager.requestCount)

        val notifications = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(notifications).getNotification(2323)
        assertEquals(activity.getString(R.string.default_notification_channel_id), notification.channelId)
        // The channel must actually exist on the manager, not just be named on the notification.
        assertEquals(notification.channelId, notifications.getNotificationChannel(notification.channelId).id)
        assertEquals(R.drawable.ic_notif_icon, notification.smallIcon.resId)
        assertEquals(file.name, notification.extras.getString(Notification.EXTRA_TITLE))
        // The intent saved inside the PendingIntent, which is what tapping the notification
        // starts.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(activity.getString(R.string.file_provider_authority), open.data!!.authority)
        assertEquals("image/*", open.type)
        // Masked, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun dataUrlWithoutMediaTypeOrBase64DoesNotCrash() {
        // Granted up front, so the app makes no permission requests and writes the file right
        // away.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An empty media type with base64 still decodes to the text.
        listener.onDownloadStart("data:;base64,SGVsbG8=", "WebView UA", "", "", 5)
        assertEquals("Hello", downloads.listFiles()!!.single().readText())

        listener.onDownloadStart("data:text/plain,Hello", "WebView UA", "", "text/plain", 5)
        // After both calls there is still no notification 2323, so neither of these URLs produced
        // one.
        assertNull(shadowOf(application.getSystemService(NotificationManager::class.java)).getNotification(2323))
    }

    @Test
    fun deniedPermissionStartsNoDownload() {
        listener.onDownloadStart("http://localhost:8000/a.pdf", "WebView UA", "", "application/pdf", 1)
        // A denied write ends the http path without any request.
        answerPermission(activity, 103, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED)

        listener.onDownloadStart("data:image/jpeg;base64,AAEC", "WebView UA", "", "image/jpeg", 3)
        answerPermission(activity, 103, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED)
        // Write is granted but read is denied, so the data: URL is not written either.
        answerPermission(activity, 101, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED)

        assertEquals(0, downloadManager.requestCount)
        assertEquals(0, downloads.listFiles()!!.size)
        assertNull(shadowOf(application.getSystemService(NotificationManager::class.java)).getNotification(2323))
    }
}
