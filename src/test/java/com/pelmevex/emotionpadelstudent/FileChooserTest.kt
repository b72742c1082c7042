/*
 * Tests the page's file input through the WebView's onShowFileChooser. The app asks for read
 * storage, write storage and camera one at a time under request 100, then shows a Cámara/Galería
 * list. Camera starts a capture into a new Pictures file shared through the FileProvider, and
 * gallery starts an image GET_CONTENT. The result goes back through the ValueCallback, recorded
 * per chooser in answers. A cancel, a permanent denial or a newer chooser gives an empty list
 * instead.
 */
package com.pelmevex.emotionpadelstudent

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {

    /**
     * Listed in the order the app asks for them, which the first test relies on.
     */
    private val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private val application = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!
    /** What each chooser's callback got from the app, null while unanswered. */
    private val answers = mutableListOf<List<Uri>?>()

    /**
     * Reserves the slot before the call, so the index still names this chooser after later ones
     * open.
     */
    private fun openChooser(): Int {
        val index = answers.size
        answers.add(null)
        val callback = ValueCallback<Array<Uri>> { answers[index] = it.toList() }
        // true tells the WebView that the app took the request and will answer the callback.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, null))
        return index
    }

    private fun pick(option: Int): Intent {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the list row as a user would: 0 is Cámara and 1 is Galería.
        dialog.listView.performItemClick(null, option, option.toLong())
        // The activity started for a result by that choice, kept so the test can send a result
        // back to it.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun choosingAsksEachPermissionInTurnThenOffersCameraOrGallery() {
        val first = openChooser()
        for (permission in storagePermissions) {
            // The system's permission dialog pauses the activity; its answer comes before onResume.
            controller.pause()
            answerPermission(activity, 100, permission, PackageManager.PERMISSION_GRANTED)
            controller.resume()
        }
        // Still unanswered, because granting permissions alone does not close the chooser.
        assertEquals(null, answers[first])
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.select_option),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals("Cámara", dialog.listView.adapter.getItem(0))
        assertEquals("Galería", dialog.listView.adapter.getItem(1))

        // Opening a second chooser answers the pending first one with an empty list.
        openChooser()
        assertEquals(emptyList<Uri>(), answers[first])
    }

    @Test
    fun cameraPhotoIsHandedToThePageAndScanned() {
        // The photo file is created when Cámara is picked, so storage must start empty for
        // single() to find it.
        emptyExternalStorage()
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // Gives ACTION_IMAGE_CAPTURE an activity to resolve to, as on a device that has a camera
        // app.
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        shadowOf(application).grantPermissions(*storagePermissions)

        val chooser = openChooser()
        val capture = pick(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera writes to this content URI, while the page later receives a file path
        // instead.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(activity.getString(R.string.file_provider_authority), output.authority)
        val photo = pictures.listFiles()!!.single()
        assertTrue(photo.name, photo.name.matches(Regex("padel_\\d{8}_\\d{6}_.*\\.jpg")))

        // RESULT_OK with no data: the photo is already at EXTRA_OUTPUT, so the answer must come
        // from the saved path.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        // A file: URI of the photo's path, not the content URI that was handed to the camera.
        assertEquals(listOf(Uri.parse("file:" + photo.absolutePath)), answers[chooser])
        // The scan broadcast names the FileProvider URI.
        val scan = shadowOf(application).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(output.authority, scan.data!!.authority)
    }

    @Test
    fun galleryPickIsHandedToThePage() {
        shadowOf(application).grantPermissions(*storagePermissions)
        val chooser = openChooser()
        val content = pick(1)
        assertEquals(Intent.ACTION_GET_CONTENT, content.action)
        assertEquals("image/*", content.type)

        val picked = Uri.parse("content://media/external/images/media/7")
        // For the gallery, the answer is the result's data URI, passed on unchanged.
        shadowOf(activity).receiveResult(content, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), answers[chooser])
    }

    @Test
    fun cancelledChooserIsAnsweredEmptyOnResume() {
        shadowOf(application).grantPermissions(*storagePermissions)
        val chooser = openChooser()
        val content = pick(1)
        // Paused, as while the picker is in front, so the cancel arrives before onResume.
        controller.pause()
        shadowOf(activity).receiveResult(content, Activity.RESULT_CANCELED, null)
        // A cancel alone does not answer the callback.
        assertEquals(null, answers[chooser])
        controller.resume()
        // The empty answer is given on resume.
        assertEquals(emptyList<Uri>(), answers[chooser])
    }

    @Test
    fun permanentlyDeniedPermissionOpensAppSettings() {
        val chooser = openChooser()
        controller.pause()
        // A denial with no rationale to show is the case that EasyPermissions counts as permanent.
        answerPermission(activity, 100, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED)
        controller.resume()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        // EasyPermissions' settings dialog is hosted by this activity, so its start shows that the
        // dialog was opened.
        assertEquals(ComponentName(activity, AppSettingsDialogHolderActivity::class.java), settings.component)
        // The chooser is answered with an empty list rather than left pending.
        assertEquals(emptyList<Uri>(), answers[chooser])
    }
}
