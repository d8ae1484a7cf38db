/*
 * Lets the user pick a document, gets it into PDF form and hands the result to CastImageLoader for
 * casting. onCreateView builds the binding, reads the starting asset from the arguments and
 * registers the picker; onReady and each picker result run RefreshStatusJob. convertFile passes a
 * PDF straight through, reuses a converted copy stored in the app's files, or reads the document's
 * bytes and posts them from uploadFile on the IO dispatcher. uploadFile's result comes back
 * through uploadBytes on lifecycleScope. startLoading keeps a shimmer and a flipper running in
 * loadJob until uploadBytes or a failed read cancels it.
 */
package app.cast.image

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.intent.IntentExtras
import com.bravovik.remoteforandroidtv.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import databinding.FileCastBinding
import databinding.ShimmerRowBinding
import touch.TouchHandler
import ui.dialog.ProgressDialog
import media.picker.AssetPicker
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundImageView
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.zoomableimageview.ZoomableImageView
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import media.picker.CastConnectionFragment
import media.picker.DocumentAsset
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class FileConversionFragment : CastConnectionFragment() {

    /**
     * Read and cleared in onResume, so each time it is set, onResume calls onReady once.
     */
    var needsReload = false
    /**
     * Registered in onCreateView, so openDocumentPicker must not run before the view is created.
     */
    lateinit var docsResultChooser: ActivityResultLauncher<Intent>
    /**
     * Reset to 0 each time the picker opens.
     */
    var selectedIndex = 0

    /**
     * Holds the job from startLoading, whose cancellation stops the view flipper; uploadBytes and
     * a failed read in convertFile cancel it.
     */
    var loadJob: Job? = null

    /**
     * The document being cast: taken from the fragment arguments and replaced by each picker
     * result; onReady goes back when it is null.
     */
    var fileAsset: DocumentAsset? = null

    lateinit var callback: OnBackPressedCallback
    var _binding: FileCastBinding? = null

    val binding: FileCastBinding?
        get() = _binding

    /**
     * Both the thumbnail and the loaded image open the document picker when touched.
     */
    val thumbTouchListener = TouchHandler({
        openDocumentPicker()
    })

    val imageTouchListener = TouchHandler({
        openDocumentPicker()
    })

    override val rootLayout: ConstraintLayout?
        get() = _binding?.rootLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Returns Nothing, so it can stand on the right of ?: and leaves each lookup typed as
        // non-null.
        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Every required view of the layout is looked up by id before the binding is built
        val view = layoutInflater.inflate(2131558509, null, false)
        val currentPageTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362035) ?: missingView(view, 2131362035)
        val titleText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362095)
            ?: missingView(view, 2131362095)
        val subtitleText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362101)
            ?: missingView(view, 2131362101)
        val loadedImageView = ViewBindings.findChildViewById<RoundImageView>(view, 2131362537)
            ?: missingView(view, 2131362537)
        val contentLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362581)
            ?: missingView(view, 2131362581)
        val rootView = view as ConstraintLayout
        val zoomableImageView = ViewBindings.findChildViewById<ZoomableImageView>(view, 2131362613)
            ?: missingView(view, 2131362613)
        val thumbImageView = ViewBindings.findChildViewById<RoundImageView>(view, 2131362614)
            ?: missingView(view, 2131362614)
        val shimmerView = ViewBindings.findChildViewById<View>(view, 2131362709)
            ?: missingView(view, 2131362709)
        // These lookups only check that the shimmer row's children exist; their results are
        // discarded.
        ViewBindings.findChildViewById<RoundView>(shimmerView, 2131361963) ?: missingView(shimmerView, 2131361963)
        ViewBindings.findChildViewById<RoundView>(shimmerView, 2131361964) ?: missingView(shimmerView, 2131361964)
        ViewBindings.findChildViewById<RoundView>(shimmerView, 2131361965) ?: missingView(shimmerView, 2131361965)
        ViewBindings.findChildViewById<RoundView>(shimmerView, 2131361966) ?: missingView(shimmerView, 2131361966)
        ViewBindings.findChildViewById<RoundView>(shimmerView, 2131361967) ?: missingView(shimmerView, 2131361967)
        ViewBindings.findChildViewById<RoundView>(shimmerView, 2131362050) ?: missingView(shimmerView, 2131362050)
        // The shimmer root must be a ShimmerFrameLayout or this cast throws ClassCastException.
        val shimmer = ShimmerRowBinding(shimmerView as ShimmerFrameLayout)
        val toolBar = ViewBindings.findChildViewById<AppToolbarView>(view, 2131362830)
            ?: missingView(view, 2131362830)
        // Checked for presence only; the view is not kept.
        ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362831) ?: missingView(view, 2131362831)
        val viewFlipper = ViewBindings.findChildViewById<ViewFlipper>(view, 2131362887)
            ?: missingView(view, 2131362887)
        val pageNavigationContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.pageNavigationContainer)
            ?: missingView(view, R.id.pageNavigationContainer)
        val previousPageButton = ViewBindings.findChildViewById<View>(view, R.id.previousPageButton)
            ?: missingView(view, R.id.previousPageButton)
        val nextPageButton = ViewBindings.findChildViewById<View>(view, R.id.nextPageButton)
            ?: missingView(view, R.id.nextPageButton)
        val b = FileCastBinding(
            rootView, titleText, subtitleText, loadedImageView, contentLayout, rootView,
            zoomableImageView, thumbImageView, shimmer, toolBar, viewFlipper,
            currentPageTv, pageNavigationContainer, previousPageButton, nextPageButton
        )

        // Null arguments, a missing key or a value of another type all leave fileAsset null; API
        // 33+ reads it through IntentExtras, older versions through the deprecated getSerializable
        // under "file_asset".
        fileAsset = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                IntentExtras.getFileAsset(args) as DocumentAsset?
            } else {
                @Suppress("DEPRECATION")
                args.getSerializable("file_asset") as? DocumentAsset
            }
        }
        thumbImageView.setOnTouchListener(thumbTouchListener)
        loadedImageView.setOnTouchListener(imageTouchListener)
        toolBar.setNavigationOnClickListener { goBack() }
        nextPageButton.setOnTouchListener(TouchHandler(CounterClickListener(this, 0)))
        previousPageButton.setOnTouchListener(TouchHandler(CounterClickListener(this, 1)))

        // Created enabled, so the system back gesture runs goBack instead of the default pop while
        // the view exists.
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBack()
            }
        }

        // A null context or a result that AssetPicker cannot parse leaves fileAsset unchanged;
        // otherwise the new asset replaces it and RefreshStatusJob runs at once on the callback's
        // thread.
        docsResultChooser = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { r ->
            val fileAsset = this.context?.let { AssetPicker.parseSingleResult(it, r) }
            fileAsset?.let { this.fileAsset = it; RefreshStatusJob(this).run() }
        }

        activity?.let {
            // The callback is tied to this view's lifecycle, so it is removed when the view is
            // destroyed and a recreated view adds only its own.
            it.onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
            callback.isEnabled = true
        }
        // Assigned only after every lookup succeeded, so a missing view throws before any
        // half-built binding is stored.
        this._binding = b
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding turns every later _binding?. access into a no-op after the view is gone.
        this._binding = null
    }

    override fun onResume() {
        super.onResume()
        if (needsReload) {
            needsReload = false
            onReady()
        }
    }

    /**
     * Any error from the cast connection leaves the screen.
     */
    override fun onError(e: Exception) {
        goBack()
    }

    /**
     * Without a document there is nothing to show, so the fragment goes back instead of loading.
     */
    override fun onReady() {
        if (fileAsset == null) {
            goBack()
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            RefreshStatusJob(this@FileConversionFragment).run()
        }
    }

    // Posts the file as multipart form data to the conversion endpoint described in the remote config
    fun uploadFile(documentAsset: DocumentAsset, fileData: ByteArray) {
        // uploadFile runs on the IO dispatcher, so the failure path launches goBack on
        // lifecycleScope, which runs on the main thread; success hands the bytes to uploadBytes,
        // which does the same.
        val onResult: (Result<ByteArray>) -> Unit = { result ->
            result.onSuccess { uploadBytes(documentAsset, it) }
                .onFailure { lifecycleScope.launch { goBack() } }
        }
        // Missing config keys (JSONException), a malformed URL or a failed connection all end here
        // as a failure.
        try {
            val jsonString = FirebaseRemoteConfig.getInstance().getString("file_conversion_properties")

            val json = JSONObject(jsonString)
            val conn = (URL(json.getString("url")).openConnection() as HttpURLConnection).apply {
                requestMethod = json.getString("request_type")
                doOutput = true
                doInput = true
            }
            // A fresh random UUID is appended to the configured prefix, so each request gets its
            // own boundary.
            val boundary = json.getString("boundary") + UUID.randomUUID()

            // The whole multipart body is built in memory first, so the file's bytes are held
            // twice during the upload.
            val outputStream = ByteArrayOutputStream()

            conn.setRequestProperty("authority", json.getString("authority"))
            // Body layout: opening boundary line, part headers, blank line, file data, CRLF, then
            // the closing boundary ending in "--".
            outputStream.write("--${boundary}\r\n".toByteArray())
            outputStream.write("${json.getString("content_disposition")}name=\"file\"; filename=\"_\"\r\n".toByteArray())
            outputStream.write("${json.getString("content_type_1")}\r\n\r\n".toByteArray())
            outputStream.write(fileData)
            outputStream.write("\r\n".toByteArray())
            outputStream.write("--${boundary}--\r\n".toByteArray())

            // Must be set before conn.outputStream is first used, since that opens the connection
            // and later header changes throw IllegalStateException.
            conn.setRequestProperty(
                "Content-Type", "${json.getString("content_type_2")}$boundary"
            )

            try {
                conn.outputStream.write(outputStream.toByteArray())
                conn.outputStream.flush()

                // Blocks until the server responds.
                val status = conn.responseCode
                // A 503 is reported without reading any response body.
                if (status == 503) {
                    conn.disconnect()
                    onResult(Result.failure(Exception("503")))
                    return
                }

                // Any status other than 200 or 503 reads the error stream and is reported as a
                // failure with its status.
                val bytes =
                    if (status == HttpURLConnection.HTTP_OK) conn.inputStream.use { it.readBytes() }
                    else conn.errorStream.use { it.readBytes() }

                conn.disconnect()

                onResult(if (status == HttpURLConnection.HTTP_OK) Result.success(bytes) else Result.failure(Exception("$status")))
            } catch (e: Exception) {
                // Disconnects on any write or read failure before reporting it.
                conn.disconnect()
                onResult(Result.failure(e))
            }
        } catch (e: Exception) {
            onResult(Result.failure(e))
        }
    }

    /**
     * Without a context the picker cannot be shown, so the call returns silently.
     */
    fun openDocumentPicker() {
        if (this.context == null) return
        this.selectedIndex = 0

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The wildcard type is narrowed by EXTRA_MIME_TYPES, so the picker offers only PDF,
            // Word, Excel and plain-text files.
            type = "*/*"
            putExtra(
                Intent.EXTRA_MIME_TYPES, arrayOf(
                    "application/pdf",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-excel",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/plain"
                )
            )
        }
        this.docsResultChooser.launch(intent)
    }

    /**
     * Ends the loading state and casts the selected page of the PDF (given as [bytes], or the
     * asset itself when null). It is launched on lifecycleScope so it can safely be called from
     * the IO thread.
     */
    fun uploadBytes(
        assetDoc: DocumentAsset, bytes: ByteArray?
    ) {
        // Cancelling loadJob here runs the finally in startLoading, which stops the flipper before
        // the page loads.
        lifecycleScope.launch {
            loadJob?.cancel()
            _binding?.shimmer?.shimmerLayout?.stopShimmer()
            CastImageLoader(this@FileConversionFragment, assetDoc, bytes).load()
        }
    }

    fun convertFile(assetDoc: DocumentAsset) {
        // A PDF needs no conversion; null bytes tell CastImageLoader to read the asset itself.
        if (assetDoc.mimeType == "application/pdf") {
            uploadBytes(assetDoc, null)
            return
        }
        // Without a context nothing is read and nothing is uploaded.
        val ctx = context ?: return
        // For a value X of fullNameWithExtension2 the cached copy is looked up at
        // filesDir/cast/files/X.pdf.
        val assetPath = "cast/files/${assetDoc.fullNameWithExtension2}.pdf"

        // A converted copy of the document may already be stored in the app's files
        val file = try {
            FileInputStream(File(ctx.filesDir, assetPath)).use { stream ->
                stream.readBytes()
            }
        } catch (e: FileNotFoundException) {
            // A missing cached copy is the normal case and falls through to reading the source
            // document.
            println(e)
            null
        } catch (e: IOException) {
            println(e)
            null
        }
        // A cached copy skips the network upload entirely.
        if (file != null) uploadBytes(assetDoc, file)
        else {
            val uri = Uri.parse(assetDoc.uriString)
            // openInputStream can return null, or throw when the document is gone or its access was
            // revoked; each case is handled the same as a failed read.
            val stream = try {
                ctx.contentResolver.openInputStream(uri)
            } catch (e: FileNotFoundException) {
                null
            } catch (e: SecurityException) {
                null
            }
            // The finally closes the stream whether or not the read succeeds.
            val bytes =
                if (stream != null) {
                    try {
                        stream.readBytes()
                    } catch (e: IOException) {
                        e.printStackTrace(); null
                    } finally {
                        stream.close()
                    }
                } else null

            // On a failed read the loading animation stops and the progress dialog, if shown, is
            // updated with 0 progress.
            if (bytes == null) {
                loadJob?.cancel()
                progressDialog?.let { ProgressDialog.updateStatus(it, 2131886450, 0f) }
            } else lifecycleScope.launch(Dispatchers.IO) { uploadFile(assetDoc, bytes) }
        }
    }

    /**
     * The shimmer starts at once; loadJob then starts the flipper on the main thread and suspends
     * in awaitCancellation until cancelled, when finally stops it again.
     */
    fun startLoading() {
        _binding?.shimmer?.shimmerLayout?.startShimmer()
        loadJob = lifecycleScope.launch(Dispatchers.Main) {
            _binding?.viewFlipper?.startFlipping()
            try { awaitCancellation() } finally { _binding?.viewFlipper?.stopFlipping() }
        }
    }
}
