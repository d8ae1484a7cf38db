package androidx.media3.common.util

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.ui2.TouchPadFragment

import com.bravovik.remoteforandroidtv.onlinecontainer.features.touchpad.TouchPadSurfaceView
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView

import config.AppConfig

import ads.BannerAds

import textutil.HtmlText

import databinding.TouchAreaBinding

import touch.TouchHandler

import actions.TouchAction

import java.util.UUID
import app.tv.pairing.VoiceTransport
import com.google.gms.connection.connectiontypes.googletv.connection.pairing.GoogleTVBadPinException

/**
 * Runnable that performs one of several small tasks, chosen by [a], on the objects [b_2] and [c].
 */
class PostedTask(type: Int, target: Any?, argument: Any?) : Runnable {

    @JvmField
    val a: Int
    @JvmField
    val b_2: Any?
    @JvmField
    val c: Any?

    init {
        a = type
        b_2 = target
        c = argument
    }

    /**
     * Fixes the task at 19, so run() opens and closes an RFCOMM socket to the service with this
     * UUID string.
     */
    constructor(device: BluetoothDevice) : this(19, device, "cbbfe0e2-f7f3-4206-84e0-84cbb3d09dfc")

    override fun run() {
        // Each branch casts b_2 and c to the types it expects, so a mismatched pair throws
        // ClassCastException in run(), not at construction.
        when (a) {
            11 -> {
                val voiceTransport: VoiceTransport = b_2 as VoiceTransport
                // A failure while joining the session is ignored, so the listener is still told of
                // the failure below.
                try {
                    voiceTransport.session?.join()
                } catch (ex: Exception) {
                }
                // A null c means no cause was given, and the default message is used instead.
                var exception: Exception? = c as Exception?
                if (exception == null) {
                    exception = Exception("Connection failed: pin code is wrong?")
                }
                // A wrong pin is reported as not retryable
                if (exception is GoogleTVBadPinException) {
                    voiceTransport.listener?.onConnectionFailed(exception, false)
                } else {
                    voiceTransport.listener?.onConnectionFailed(exception, true)
                }
            }
            12 -> {
                val activity: SearchActivityNew = b_2 as SearchActivityNew
                val str: String = c as String
                val adsContainer: FrameLayout = activity.binding.adsContainer
                activity.bannerAd = BannerAds.loadBanner(activity, adsContainer, str)
            }
            19 -> {
                val bluetoothDevice: BluetoothDevice = b_2 as BluetoothDevice
                val str4: String = c as String
                // Opens and closes an RFCOMM connection to the given service
                try {
                    val bluetoothSocket: BluetoothSocket =
                        bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(str4))
                    // The socket is closed right after connecting, or when connecting fails, and no
                    // data is sent. Failures in creating, connecting or closing are ignored.
                    bluetoothSocket.use { it.connect() }
                } catch (ex2: Exception) {
                }
            }
            26 -> {
                val cell: ViewGroup = b_2 as ViewGroup
                val topStrip: TopStripView = c as TopStripView
                // The box is square at 36% of the cell's width, e.g. 500 px gives 180, and the
                // icon is 80% of that, 144.
                val size = (cell.measuredWidth * 0.36).toInt()
                val layout = ConstraintLayout(topStrip.context)
                layout.tag = Integer.valueOf(55)
                layout.layoutParams = ConstraintLayout.LayoutParams(size, size)
                cell.addView(layout)
                HtmlText.pinToTop(layout, 0)
                HtmlText.pinToEnd(layout)
                layout.setOnTouchListener(topStrip.editTouchListener)
                val view = AppCompatImageView(topStrip.context)
                val iconSize = (size * 0.8).toInt()
                view.layoutParams = ConstraintLayout.LayoutParams(iconSize, iconSize)
                com.bumptech.glide.Glide.with(topStrip.context).load(2131231771).into(view)
                layout.addView(view)
                HtmlText.centerInParent(view)
                HtmlText.pinToSide(0, view, 3)
            }
            27 -> {
                val cell: ViewGroup = b_2 as ViewGroup
                cell.removeView(c as View)
            }
            28 -> {
                val fragment: TouchPadFragment = b_2 as TouchPadFragment
                val binding: TouchAreaBinding = c as TouchAreaBinding
                val touchHandler = TouchHandler(TouchAction(fragment, 20), 0.0f, 6)
                binding.holdButton.setOnTouchListener(touchHandler)
                fragment.loadPresentation(binding)
                // fragment.binding is read after bindViews. If it is null, no surface callback is
                // set, but the root still fades in.
                val current: TouchAreaBinding? = fragment.binding
                val surface: TouchPadSurfaceView?
                if (current != null) {
                    surface = current.touchPadSurface
                } else {
                    surface = null
                }
                if (surface != null) {
                    surface.callback = fragment
                }
                val root: ConstraintLayout = binding.root
                AppConfig.fadeIn(15, 0L, root, null)
            }
        }
    }
}
