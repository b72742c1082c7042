/*
 * Hosts a WebView that loads the Constants.API_URL site and connects it to native features:
 * picking files from the camera or gallery, downloading files, and registering the device token
 * with the server. Links whose host matches the start page stay inside the WebView, and all others
 * go to an external ACTION_VIEW intent. A file-chooser request parks the page's ValueCallback in
 * mValueCallback. That callback is answered by onActivityResult with the picked Uri, by onResume
 * with an empty array, or by the next chooser request. Download arguments are stored in the
 * m-fields before downloadManager reads them, so a permission grant can rerun it without
 * parameters. Page scripts call send_device_token and logout on the "android" object, which reach
 * the server through Retrofit and record the sent state in shared preferences.
 */
package com.pelmevex.emotionpadelstudent

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.pelmevex.emotionpadelstudent.MySharedPreferencesObject.getDeviceToken
import com.pelmevex.emotionpadelstudent.MySharedPreferencesObject.getDeviceTokenSentToServer
import com.pelmevex.emotionpadelstudent.MySharedPreferencesObject.getLogIn
import com.pelmevex.emotionpadelstudent.MySharedPreferencesObject.getUserId
import com.pelmevex.emotionpadelstudent.MySharedPreferencesObject.setDeviceTokenSentToServer
import com.pelmevex.emotionpadelstudent.MySharedPreferencesObject.setLogIn
import com.pelmevex.emotionpadelstudent.dialogs.NoConnectionDialog
import com.pelmevex.emotionpadelstudent.models.ApiModelBase
import com.pelmevex.emotionpadelstudent.models.DeviceTokenPost
import com.pelmevex.emotionpadelstudent.models.Empty
import com.pelmevex.emotionpadelstudent.network.NoConnectivityException
import com.pelmevex.emotionpadelstudent.network.RetrofitInterface
import com.pelmevex.emotionpadelstudent.network.RetrofitOnFailureInterface

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Host part of the start URL, or an empty string if the URL has none; both
     * shouldOverrideUrlLoading overloads compare every navigation's host against it.
     */
    val domainHost = Uri.parse(Constants.API_URL).host ?: ""
    /**
     * Written by createImageFile as "file:" plus the absolute path. onActivityResult parses it
     * into the camera result Uri, and galleryAddPic strips the prefix again to get the File.
     */
    var currentPhotoPath: String = ""
    lateinit var fullScreenView: View
    /**
     * Callback from the page's pending file input, or null when no chooser is open.
     */
    var mValueCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set only by onPermissionsGranted for the chooser request code; onResume reads it and then
     * resets it.
     */
    private var keepValueCallbackOnResume = false
    /**
     * The data: URL that downloadImage decodes and writes to disk; downloadManager copies it from
     * mUrl.
     */
    var imagedata: String? = null
    private var mUrl: String? = null
    private var mUserAgent: String? = null
    private var mContentDisposition: String? = null
    private var mMimetype: String? = null
    private var mContentLength: Long? = null

    private val readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE
    private val writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    private val cameraPermission = Manifest.permission.CAMERA

    companion object {
        private const val TAG = "MainActivity"
        private const val JAVASCRIPT_OBJ = "android"
        private const val STORAGE_PERMISSION_INTENT_RESULT = 100
        private const val CAMERA_INTENT_RESULT = 101
        private const val STORAGE_DL_PERMISSION_INTENT_RESULT = 101
        private const val GALLERY_INTENT_RESULT = 102
        private const val STORAGE_DOWNLOAD_PERMISSION_RESULT = 103
    }


    /**
     * Set through the setter by MyApp.component.inject in onCreate. Because the field is nullable,
     * each use goes through ?., and a missing injection skips the call instead of throwing.
     */
    @set:Inject
    var retrofitInterface: RetrofitInterface? = null

    @set:Inject
    var mySharedPreferences: MySharedPreferences? = null

    /**
     * Filled in onCreate with read storage, write storage and camera; onPermissionsDenied checks
     * this whole list for a permanent denial.
     */
    private val storagePermissionsList = ArrayList<String>()

    /**
     * @see onCreate
     * Inicializaciones
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        storagePermissionsList.add(readStoragePermission)
        storagePermissionsList.add(writeStoragePermission)
        storagePermissionsList.add(cameraPermission)
        // Injection runs before configWebView and loadWeb, so retrofitInterface and
        // mySharedPreferences are set before the page can call the JavaScript bridge.
        MyApp.component!!.inject(this)
        configWebView()
        loadWeb()
    }

    /**
     * @see onDestroy
     * Eliminamos interfaz de JavaScript
     */
    override fun onDestroy() {
        // Removes the object that configWebView registered under the same name, so the bridge is
        // not reached by the page once the activity is going away.
        webView.removeJavascriptInterface(JAVASCRIPT_OBJ)
        super.onDestroy()
    }

    /**
     * @see onResume
     * Cancelamos el selector de archivos pendiente
     */
    override fun onResume() {
        super.onResume()
        // onActivityResult is delivered before onResume, so a successful pick has already cleared
        // the callback. A cancelled camera or gallery activity or a denied permission leaves it
        // pending, and it is answered here with an empty array so the page can open the chooser
        // again. After a granted permission the rerun chooser still holds it, so it is kept.
        mValueCallback?.takeUnless { keepValueCallbackOnResume }?.let {
            it.onReceiveValue(arrayOf())
            mValueCallback = null
        }
        keepValueCallbackOnResume = false
    }

    /**
     * @see loadWeb
     * Cargamos la URL de nuestro server
     */
    private fun loadWeb() {
        // The start page; its host is domainHost, so links back into the same site keep loading
        // here.
        webView.loadUrl(Constants.API_URL)
    }

    /**
     * @see configWebView
     * Configuramos nuestro webView para recibir datos y extender el uso del navegador nativo
     */
    private fun configWebView() {
        webView.settings.apply {
            // File URLs may load in the WebView, but the two FromFileURLs flags stop scripts on
            // such pages from reading other files or other origins.
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            displayZoomControls = false
            // JavaScript and DOM storage are needed for the site to run and to call the "android"
            // bridge object.
            domStorageEnabled = true
            javaScriptEnabled = true
        }

        // The clients and the download listener are attached before loadWeb runs in onCreate, so
        // the first page load already goes through them.
        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = MyChromeClient()
        webView.setDownloadListener(MyDownloadListener())
        // Page scripts see this object as window.android; only methods marked @JavascriptInterface
        // can be called from JavaScript.
        webView.addJavascriptInterface(JavaScriptInterface(), JAVASCRIPT_OBJ)
    }

    /**
     * Clase para manejar los eventos de la webView en todas las urls
     */
    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Returning false lets the WebView load the URL itself, and true means the app has handled
         * it. Same host as domainHost stays in the page; anything else is offered to other apps.
         * For example, a tel: URL has no host, so it is sent to whatever app handles ACTION_VIEW
         * for it.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val host = request?.url?.host ?: ""
            Log.d(TAG, "URL: " + request!!.url.toString())
            return if (host == domainHost) {
                // This is my web site, so do not override; let my WebView load the page
                false
            } else if (request.url != null) {
                if (request.url.toString().startsWith("data:")) {
                    Log.d(TAG, "Url starts with data")
                }
                // startActivity throws ActivityNotFoundException when no app handles the URI. The
                // catch only prints it, and true is still returned, so the WebView does not try to
                // open that URL either.
                try{
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    startActivity(intent)
                } catch (e:Exception){
                    e.printStackTrace()
                }
                true
            } else false
        }

        /**
         * String overload with the same rule as above; WebViews that call this older form, such as
         * those below API 21, go through it.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            val host = Uri.parse(url).host ?: ""
            Log.d(TAG, "URL: " + url)
            return if (host == domainHost) {
                // This is my web site, so do not override; let my WebView load the page
                false
            } else {
                if (url.startsWith("data:")) {
                    Log.d(TAG, "Url starts with data 1")
                }

                try{
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } catch (e:Exception){
                    e.printStackTrace()
                }
                true
            }
        }

        /**
         * @see onReceivedError
         * Manejar errores en la carga de urls con error
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed loads are only logged: no retry, no error page of the app's own and no
            // dialog.
            Log.e(TAG, "Got Error! $error")
        }
    }

    /**
     * @inner
     * @see MyChromeClient
     * Intercepta el selector de archivos, la vista a pantalla completa
     * y los console.log de la carga web
     */
    private inner class MyChromeClient : WebChromeClient() {
        // For Android 5.0
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            // Double check that we don't have any existing callbacks
            if (mValueCallback != null) {
                // An earlier unanswered callback gets an empty result, so that file input is
                // released before the new callback replaces it.
                mValueCallback!!.onReceiveValue(arrayOf())
            }
            mValueCallback = filePathCallback
            // Returning true tells the WebView the app now owns the callback.
            // onGalleryCameraRequest either shows the source dialog or asks for a permission, and
            // a grant reruns it.
            onGalleryCameraRequest()
            return true
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Forwards page console output to logcat under TAG.
            Log.d(TAG, consoleMessage?.message())
            return super.onConsoleMessage(consoleMessage)
        }

        /**
         * For full-screen content such as video, the WebView hands over a view. When it is a
         * FrameLayout, it is shown in fullScreenContainer and the normal layout is hidden until
         * onHideCustomView.
         */
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            if (view is FrameLayout) {
                fullScreenView = view
                fullScreenContainer.addView(fullScreenView)
                fullScreenContainer.visibility = View.VISIBLE
                mainContainer.visibility = View.GONE
            }
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            // Reverses onShowCustomView: removes the view stored there and shows the main
            // container again.
            fullScreenContainer.removeView(fullScreenView)
            fullScreenContainer.visibility = View.GONE
            mainContainer.visibility = View.VISIBLE
        }
    }

    private inner class DownloadWebClient : DownloadListener{
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {
            val request = DownloadManager.Request(Uri.parse(url))
            request.apply {
                allowScanningByMediaScanner()
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimetype))
            }
            (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request);
        }
    }

    @AfterPermissionGranted(STORAGE_DOWNLOAD_PERMISSION_RESULT)
    fun downloadManager(){
        if (EasyPermissions.hasPermissions(this,writeStoragePermission)) { // Have permissions, do the thing!
            Log.d(TAG, "On download start")
            // For example, "data:image/png;base64,<payload>" is copied to imagedata and written to
            // Downloads by downloadImage without any network request.
            if(mUrl != null && mUrl!!.startsWith("data:")){
                Log.d(TAG, "Download starts with DATA:")
                imagedata = mUrl
                downloadImage()
            } else {
                val request = DownloadManager.Request(Uri.parse(mUrl))

                // The WebView's cookies and user agent for this URL are copied onto the request,
                // so the server sees the DownloadManager fetch as the same session as the page.
                val cookies = CookieManager.getInstance().getCookie(mUrl)
                request.addRequestHeader("Cookie", cookies)
                request.addRequestHeader("User-Agent", mUserAgent)
                request.setDescription("Descargando archivo...")
                request.setMimeType(mMimetype)
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // guessFileName builds a name from Content-Disposition, the URL path and the MIME
                // type. The same name is used for the saved file and for the notification title.
                val fileName = URLUtil.guessFileName(mUrl, mContentDisposition, mMimetype)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                request.setTitle(URLUtil.guessFileName(mUrl, mContentDisposition, mMimetype))
                //Configuracion para mayor compatibilidad con versiones de android
                request.apply {
                    // The download may use metered networks but not roaming. The charging and idle
                    // requirements only exist from API 24, hence the version check.
                    setAllowedOverMetered(true)
                    setAllowedOverRoaming(false)
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setRequiresCharging(false)
                        setRequiresDeviceIdle(false)
                    }
                    setVisibleInDownloadsUi(true)
                }
                val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
            }
        } else {
            if (!EasyPermissions.hasPermissions(this,writeStoragePermission)) {
                // The outcome arrives through onRequestPermissionsResult, and on a grant
                // EasyPermissions calls this method again because of its annotation.
                EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale),
                    STORAGE_DOWNLOAD_PERMISSION_RESULT,
                    writeStoragePermission
                )
            }
        }
    }

    /**
     * @see onGalleryCameraRequest
     * Recibimos el track de la webView de selector de archivos
     * Desplegamos un dialogo preguntando si se desea seleccionar desde la camara o la galeria
     */
    @AfterPermissionGranted(STORAGE_PERMISSION_INTENT_RESULT)
    private fun onGalleryCameraRequest() {
        // All three permissions are needed: storage for the gallery and the photo file, and camera
        // for capture. Missing ones are requested one at a time, and each grant reruns this
        // method, which asks for the next missing one. For example, with only camera missing, the
        // first two checks pass and just the camera permission is requested.
        if (EasyPermissions.hasPermissions(this,readStoragePermission) &&
            EasyPermissions.hasPermissions(this, writeStoragePermission) &&
            EasyPermissions.hasPermissions(this, cameraPermission)) { // Have permissions, do the thing!
            // Items come from R.array.camera_gallery; index 0 opens the camera, index 1 opens the
            // gallery, and any other index does nothing.
            val alertDialog = AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.select_option)
                .setItems(R.array.camera_gallery, DialogInterface.OnClickListener { _, i ->
                    when (i) {
                        0 -> { //Camara
                            cameraChooser()
                        }
                        1 -> { //Galeria
                            galleryChooser()
                        }
                    }
                })
                .create()
            alertDialog.show()
        } else {
            if (!EasyPermissions.hasPermissions(this,readStoragePermission)) { // Ask for one permission
                EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale),
                    STORAGE_PERMISSION_INTENT_RESULT,
                    readStoragePermission
                )
            } else if (!EasyPermissions.hasPermissions(this, writeStoragePermission)) {
                EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale),
                    STORAGE_PERMISSION_INTENT_RESULT,
                    writeStoragePermission
                )
            } else if (!EasyPermissions.hasPermissions(this, cameraPermission)) {
                EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale),
                    STORAGE_PERMISSION_INTENT_RESULT,
                    cameraPermission
                )
            }
        }
    }

    /**
     * @see cameraChooser
     * Lanzamos el activity con la camara para captura de imagenes
     */
    private fun cameraChooser() {
        // If no camera activity resolves, or the file cannot be created, nothing is launched.
        // mValueCallback then stays pending until a later onResume or the next chooser request
        // answers it.
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    ex.localizedMessage
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The camera app writes through a FileProvider content URI. The photo file
                    // must lie under a path that the provider's configuration exposes, or
                    // getUriForFile throws IllegalArgumentException.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        this,
                        getString(R.string.file_provider_authority),
                        it
                    )
                    // With EXTRA_OUTPUT, the camera saves the full image into photoFile and
                    // returns no data, so onActivityResult uses currentPhotoPath instead of the
                    // result intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, CAMERA_INTENT_RESULT)
                }
            }
        }
    }

    /**
     * @see createImageFile
     * Creamos nombre unico para la imagen capturada
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The photo goes into the shared public Pictures directory, not app-private storage, so it
        // stays available to other apps.
        val storageDir: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // createTempFile puts a random part between prefix and suffix, giving names like
        // "padel_<yyyyMMdd_HHmmss>_<random>.jpg", so two photos taken in the same second still
        // differ. It throws IOException when the directory cannot be written, and cameraChooser
        // catches that.
        return File.createTempFile(
            "padel_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Save a file: path for later use
            currentPhotoPath = "file:${absolutePath}"
        }
    }

    /**
     * Metodo para agregar imagen en Galerias
     */
    private fun galleryAddPic() {
        // This broadcast asks the media scanner to index the new photo so gallery apps list it.
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
            // currentPhotoPath lleva el prefijo "file:"
            val f = File(currentPhotoPath.removePrefix("file:"))
            // From API 24, passing a file: URI outside the app throws FileUriExposedException, so
            // a FileProvider content URI is used there.
            val contentUri: Uri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                FileProvider.getUriForFile(this,
                    getString(R.string.file_provider_authority), f)
            } else {
                Uri.fromFile(f)
            }
            mediaScanIntent.data = contentUri
            this.sendBroadcast(mediaScanIntent)
        }
    }

    /**
     * @see galleryChooser
     * Lanzamos el activity de la Galeria para seleccionar una imagen
     */
    private fun galleryChooser() {
        // CATEGORY_OPENABLE limits results to URIs that can be opened as a stream, and the type
        // limits them to images. The result comes back in onActivityResult under
        // GALLERY_INTENT_RESULT.
        Intent(Intent.ACTION_GET_CONTENT).also {
            it.addCategory(Intent.CATEGORY_OPENABLE)
            it.type = "image/*"
            startActivityForResult(it, GALLERY_INTENT_RESULT)
        }
    }

    /**
     * Generamos un nombre unico basado en la fecha y hora concatenada
     */
    private fun generateFileName(): String {
        // The name is precise only to the second. A second image saved within the same second gets
        // the same name and replaces the first file's contents.
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Calendar.getInstance().time)
        return "$timeStamp.jpg"
    }

    /**
     * @see MyDownloadListener
     * Interceptamos la descarga de archivos en la webView
     */
    inner class MyDownloadListener : DownloadListener {
        /**
         * The WebView calls this when a response should be downloaded rather than shown. A new
         * download that starts before a pending permission is granted overwrites these fields, and
         * the rerun then uses the newer values.
         */
        override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        ) {
            mUrl = url
            mUserAgent = userAgent
            mContentDisposition = contentDisposition
            mMimetype = mimetype
            mContentLength = contentLength
            downloadManager()
        }
    }

    @AfterPermissionGranted(STORAGE_DL_PERMISSION_INTENT_RESULT)
    private fun downloadImage() {
        // Without both storage permissions, the else branch asks for them one at a time, and each
        // grant reruns this method through its annotation.
        if (EasyPermissions.hasPermissions(this,readStoragePermission) &&
            EasyPermissions.hasPermissions(this,writeStoragePermission)) { // Have permissions, do the thing!
            imagedata?.let {
                val fileName = generateFileName()
                val downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(downloadFolder, fileName)
                try {
                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdirs()
                    }
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    // If the string has no comma, indexOf returns -1, the index becomes 0 and the
                    // whole string is decoded. Base64.decode then throws IllegalArgumentException,
                    // which the catch below logs.
                    val index = it.indexOf(",") + 1
                    val trimImgData = it.substring(index)
                    val data = Base64.decode(trimImgData, Base64.DEFAULT)
                    FileOutputStream(file).use { outputStream -> outputStream.write(data) }

                    // Registers the file with the media store so other apps list it; the
                    // completion listener does nothing.
                    MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null,
                        MediaScannerConnection.OnScanCompletedListener { _, _ -> })

                    // Assumes the "data:<type>/<subtype>" shape; if "/" comes before ":",
                    // substring throws and the catch handles it.
                    val extensionStartIndex = it.indexOf(":") + 1
                    val extensionEndIndex = it.indexOf("/")
                    val extension = it.substring(extensionStartIndex, extensionEndIndex)

                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(this,
                            getString(R.string.file_provider_authority),
                            file)
                    } else {
                        Uri.fromFile(file)
                    }

                    intent.setDataAndType(uri, "$extension/*")
                    // Lets the app that opens the notification read the FileProvider URI, which it
                    // could not read otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    // Tapping the notification starts this ACTION_VIEW intent, so the saved file
                    // opens in a viewer.
                    val pIntent = PendingIntent.getActivity(this, 0, intent, 0)

                    val notification =
                        NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                            .setSmallIcon(R.drawable.ic_notif_icon)
                            .setContentText("Poster")
                            .setContentTitle(fileName)
                            .setContentIntent(pIntent)
                            .build()
                    // Auto-cancel removes the notification once it is tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channel = NotificationChannel(getString(R.string.default_notification_channel_id),
                            getString(R.string.default_notification_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                        // Creating a channel that already exists under this id does not duplicate
                        // it, so running this on every save keeps a single channel.
                        notificationManager.createNotificationChannel(channel)
                    }

                    // The id is fixed, so each new saved image replaces the previous notification
                    // instead of adding another.
                    notificationManager.notify(2323, notification)
                } catch (e: Exception) {
                    // Any failure here, whether folder creation, decoding, writing, substring or
                    // the FileProvider URI, is only logged; the user sees no message.
                    Log.w("ExternalStorage", "Error writing $file", e)
                }
            }
        } else {
            // Read storage is requested first and write storage second, both under
            // STORAGE_DL_PERMISSION_INTENT_RESULT, so each grant reruns this method until both are
            // held.
            if (!EasyPermissions.hasPermissions(this,readStoragePermission)) { // Ask for one permission
                EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale),
                    STORAGE_DL_PERMISSION_INTENT_RESULT,
                    readStoragePermission
                )
            } else if (!EasyPermissions.hasPermissions(this, writeStoragePermission)) {
                EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale),
                    STORAGE_DL_PERMISSION_INTENT_RESULT,
                    writeStoragePermission
                )
            }
        }
    }

    /**
     * @see onPermissionsDenied
     * Encontrar en que permiso necesitamos ir a buscar la concesion en las apps permitidas
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Checks all three permissions in storagePermissionsList, not only the ones in perms. So a
        // camera permission that was permanently denied before opens the settings dialog even when
        // a storage request was the one refused.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, storagePermissionsList)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * @see onPermissionsGranted
     * Permisos concedidos
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The chooser that this grant reruns keeps mValueCallback through the onResume that follows.
        if (requestCode == STORAGE_PERMISSION_INTENT_RESULT) keepValueCallbackOnResume = true
    }

    /**
     * @see onRequestPermissionsResult
     * Resultados del intento de permisos
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted,
        // onPermissionsDenied and the @AfterPermissionGranted reruns.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * @see onActivityResult
     * Resultados de los activities que se invocaran en el onClick del dialog
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the camera and gallery codes are handled here, and only on RESULT_OK; every other
        // request code goes to the superclass.
        when (requestCode) {
            CAMERA_INTENT_RESULT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // After the activity is recreated this field starts as null, so a result that
                    // comes back then is dropped.
                    if(mValueCallback == null) return
                    // Parses the "file:" path that the camera wrote into, giving the page a file
                    // Uri for its input.
                    val result = Uri.parse(currentPhotoPath)
                    mValueCallback!!.onReceiveValue(arrayOf(result))
                    mValueCallback = null
                    // Runs after the page has its answer, so the photo is also indexed for gallery
                    // apps.
                    galleryAddPic()
                }
            }
            GALLERY_INTENT_RESULT -> {
                if (resultCode == Activity.RESULT_OK){
                    if(mValueCallback == null) return
                    data?.let {
                        it.data?.let { uri ->
                            mValueCallback!!.onReceiveValue(arrayOf(uri))
                        }
                    }
                    mValueCallback = null
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Clase para construir interface de lenguaje para la webView
     */
    inner class JavaScriptInterface {
        /**
         * Page scripts call these methods on a WebView background thread, not the main thread.
         * Posting to webView moves sendDeviceToken onto the main thread, where Retrofit callbacks
         * and the no-connection dialog also run. The fromWeb argument is only logged.
         */
        @JavascriptInterface
        fun send_device_token(fromWeb: String) {
            Log.d(TAG, "send_device_token $fromWeb")
            webView.post { sendDeviceToken() }
        }

        /**
         * Runs directly on the bridge thread. The login flag is cleared first because
         * logoutDeviceToken only contacts the server when getLogIn is false.
         */
        @JavascriptInterface
        fun logout(fromWeb: String) {
            Log.d(TAG, "logout $fromWeb")
            mySharedPreferences?.mySharedPreferencesObject?.setLogIn(false)
            logoutDeviceToken()
        }
    }

    /**
     * @see sendDeviceToken
     * Envia el token del dispositivo al server
     */
    internal fun sendDeviceToken(){
        // Sends the stored token only when one exists and it is not yet marked as sent. The flag
        // turns true on a successful HTTP response, so later calls from the page do nothing until
        // logout resets it.
        val deviceToken = mySharedPreferences?.mySharedPreferencesObject?.getDeviceToken()
        val sentToServer = mySharedPreferences?.mySharedPreferencesObject?.getDeviceTokenSentToServer()

        if(!deviceToken.isNullOrEmpty() && !sentToServer!!){
            // The body carries the token, the platform string "android" and the stored user id.
            retrofitInterface?.sendTokenDevice(
                DeviceTokenPost(deviceToken,
                    "android",
                    mySharedPreferences?.mySharedPreferencesObject?.getUserId()
                )
            )?.enqueue(object : Callback<ApiModelBase<Empty>> {
                override fun onResponse(call: Call<ApiModelBase<Empty>>, response: Response<ApiModelBase<Empty>>) {
                    if (response.isSuccessful) {
                        mySharedPreferences?.mySharedPreferencesObject?.setDeviceTokenSentToServer(true)
                    }
                }

                // A NoConnectivityException shows the no-connection dialog, whose OK button calls
                // this method again, which checks the flags afresh; other errors are only printed.
                override fun onFailure(call: Call<ApiModelBase<Empty>>, t: Throwable) {
                    retrofitOnFailureManage(t, object : RetrofitOnFailureInterface {
                        override fun onRetry() {
                            sendDeviceToken()
                        }
                    })
                }
            })
        }
    }

    /**
     * @see logoutDeviceToken
     * Notificar el server que se cerro la sesion del usuario
     */
    internal fun logoutDeviceToken(){
        // Mirrors sendDeviceToken: it calls the server only when a token exists, it was marked as
        // sent, and the user is logged out.
        val deviceToken = mySharedPreferences?.mySharedPreferencesObject?.getDeviceToken()
        val sentToServer = mySharedPreferences?.mySharedPreferencesObject?.getDeviceTokenSentToServer()
        val logIn = mySharedPreferences?.mySharedPreferencesObject?.getLogIn()

        if(!deviceToken.isNullOrEmpty() && sentToServer!! && !logIn!!){
            retrofitInterface?.logoutDeviceToken(
                DeviceTokenPost(deviceToken,
                    "android",
                    mySharedPreferences?.mySharedPreferencesObject?.getUserId()
                )
            )?.enqueue(object : Callback<ApiModelBase<Empty>> {
                override fun onResponse(call: Call<ApiModelBase<Empty>>, response: Response<ApiModelBase<Empty>>) {
                    if (response.isSuccessful) {
                        // Clearing the flag lets a later send_device_token register the token
                        // again after the next login.
                        mySharedPreferences?.mySharedPreferencesObject?.setDeviceTokenSentToServer(false)
                    }
                }

                override fun onFailure(call: Call<ApiModelBase<Empty>>, t: Throwable) {
                    retrofitOnFailureManage(t, object : RetrofitOnFailureInterface {
                        override fun onRetry() {
                            logoutDeviceToken()
                        }
                    })
                }
            })
        }
    }

    /**
     * @see retrofitOnFailureManage
     * Muesta dialog si no puede conectar con el servicio
     */
    internal fun retrofitOnFailureManage(t: Throwable?, listener: RetrofitOnFailureInterface){
        // The stack trace is printed for every failure, including a null throwable, which is
        // skipped without error.
        t?.printStackTrace()
        // Only a missing connection shows the dialog, and pressing OK in it calls
        // listener.onRetry. For any other error, the request is not retried.
        if (t is NoConnectivityException) {
            // No Internet Connection exception
            NoConnectionDialog(this).getInstance(object : NoConnectionDialog.OnDialogNoConnectionClick {
                override fun onOkClick() {
                    listener.onRetry()
                }
            })
        }
    }

}
