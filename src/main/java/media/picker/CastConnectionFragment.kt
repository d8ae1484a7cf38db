package media.picker

import app.feature.FeatureHost
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.cast3.CastSessionHelper
import castserver.CastSessionHolder
import castserver.ContextHolder
import com.bravovik.remoteforandroidtv.App
import app.ui.dialogs.DialogFactory
import app.media2.MediaFileServer
import ui.dialog.ProgressDialog
import app.remote5.RemoteViewModel
import status.NoStatus
import app.tasks.MultiPurposeWorker
import app.lambda.dispatch.SwitchLambda
import java.io.IOException
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts a media file server when a local IPv4 address and cast state are both available. It then
 * shows a progress dialog until the status leaves NoStatus, and tears both down in onDestroy.
 */
abstract class CastConnectionFragment : Fragment(), ContextHolder {
    var mediaServer: CastSessionHolder? = null

    abstract val rootLayout: ConstraintLayout?

    open fun onReady() {}

    open fun onError(exception: Exception) {}

    companion object {
        /**
         * Null whenever the current remote is not a RemoteViewModel.
         */
        val castState: MultiPurposeWorker?
            get() {
                val remoteViewModel = App.currentAdapter as? RemoteViewModel
                return remoteViewModel?.appHandler
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init the local IP if possible: the first non-loopback IPv4 address
        var ipAddress: String? = null
        try {
            search@ for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (address in Collections.list(networkInterface.inetAddresses)) {
                    if (!address.isLoopbackAddress) {
                        val hostAddress = address.hostAddress
                        // A colon marks an IPv6 literal, so these addresses are skipped and only
                        // IPv4 is kept.
                        if (hostAddress == null || ':' in hostAddress) continue
                        ipAddress = hostAddress
                        break@search
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        // save the current cast address
        var ipFound = false
        if (ipAddress != null) {
            com.bumptech.glide.d.p().putString("cast_last_connected_device", ipAddress)
            ipFound = true
        }

        val state = castState

        if (ipFound && state != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                // Starts the server on the IO dispatcher so socket setup stays off the main
                // thread; a server that fails to start is returned as the error.
                val error = withContext<Exception?>(Dispatchers.IO) {
                    val fileServer = MediaFileServer()

                    fileServer.host = this@CastConnectionFragment

                    if (!fileServer.isAlive) try { fileServer.start() } catch (e: IOException) { return@withContext e }

                    mediaServer = fileServer
                    // A screen destroyed meanwhile found no server to stop in onDestroy.
                    if (!isActive) fileServer.stop()
                    null
                }
                // Once the server is up, primary is reset to NoStatus before observing. Observing
                // delivers the current value immediately, so a stale status would otherwise end
                // the loading at once.
                if (error != null) {
                    onError(error)
                    return@launch
                }

                (state.primary as MutableLiveData<Any?>).value = NoStatus
                (state.primary as MutableLiveData<Any?>).observe(this@CastConnectionFragment, observer)
                // Connects to the TV's cast device, or reports the session already open.
                context?.let { SwitchLambda(4, (App.currentAdapter as RemoteViewModel).streamHandler, it).invoke(null) }

                context?.let { context ->
                    rootLayout?.let { rootLayout ->
                        val progressDialog = DialogFactory.createStatusDialog(context, 2131886281)

                        // Cancelling goes through stopLoading, so onReady is reached both on
                        // cancel and on a status change.
                        progressDialog.userOnCancelBtnClick = { stopLoading() }
                        progressDialog.show(rootLayout)
                    }
                }
            }
        } else {
            // Without an IP or cast state, the error is reported after a one-second delay.
            lifecycleScope.launch {
                delay(1000)
                onError(Exception(getString(2131886361)))
            }
        }
    }

    /**
     * Final so subclasses cannot skip stopping the server, dismissing the dialog and disconnecting
     * the session.
     */
    final override fun onDestroy() {
        super.onDestroy()
        val cs = mediaServer
        // mediaServer is only ever assigned a MediaFileServer in this class, so the cast
        // holds.
        if (cs != null) {
            (cs as MediaFileServer).stop()
        }
        val progress = progressDialog
        if (progress != null) progress.dismiss()
        mediaServer = null
        val state = castState
        if (state != null) {
            context?.let { context ->
                (state.secondary as CastSessionHelper).disconnect(context, true, true, true)
            }
        }
    }

    /**
     * The observer is removed first so later status changes cannot call onReady again. The dialog
     * loses its tag as its dismissal starts, so a dialog that onReady shows is the one found.
     */
    fun stopLoading() {
        (castState?.primary as MutableLiveData<Any?>?)?.removeObserver(observer)
        val progressDialog = progressDialog
        if (progressDialog != null) {
            progressDialog.tag = null
            progressDialog.dismiss()
        }
        onReady()
    }

    /**
     * Looked up by tag on every access, so it becomes null once the dialog leaves rootLayout.
     */
    val progressDialog: ProgressDialog?
        get() = rootLayout?.findViewWithTag<ProgressDialog>("CentralProgressDialogView")

    fun goBack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    val baseActivity: FeatureHost?
        get() = activity as? FeatureHost

    // ends the loading once the connection status moves past its initial value
    val observer = Observer<Any?> { status ->
        if (status != NoStatus) stopLoading()
    }
}
