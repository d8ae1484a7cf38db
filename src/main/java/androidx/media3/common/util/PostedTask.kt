/*
 * Runs one of a few small tasks picked by kind, with target and argument as its inputs. Kind 11
 * reports a failed voice pairing, and kind 12 loads the search screen's banner. Kind 19 probes a
 * Bluetooth service. Kinds 26 and 27 add a square edit box to a cell or remove a child from it,
 * and kind 28 wires the touchpad screen's touch handling. The Bluetooth constructor fixes kind 19
 * together with its service UUID, and a kind with no branch does nothing.
 */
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
 * Runnable that performs one of several small tasks, chosen by [kind], on the objects [target]
 * and [argument].
 */
class PostedTask(type: Int, target: Any?, argument: Any?) : Runnable {

    /**
     * Set once in init from the constructor parameters; JvmField exposes them to Java callers as
     * plain fields.
     */
    @JvmField
    val kind: Int
    @JvmField
    val target: Any?
    @JvmField
    val argument: Any?

    init {
        kind = type
        this.target = target
        this.argument = argument
    }

    /**
     * Fixes the task at 19, so run() opens and closes an RFCOMM socket to the service with this
     * UUID string.
     */
    constructor(device: BluetoothDevice) : this(19, device, "cbbfe0e2-f7f3-4206-84e0-84cbb3d09dfc")

    override fun run() {
        // Each branch casts target and argument to the types it expects, so a mismatched pair throws
        // ClassCastException in run(), not at construction.
        when (kind) {
            11 -> {
                val voiceTransport: VoiceTransport = target as VoiceTransport
                // A failure while joining the session is ignored, so the listener is still told of
                // the failure below.
                try {
                    // The session is joined first, so the listener is told only after that join
                    // returns or fails.
                    voiceTransport.session?.join()
                } catch (ex: Exception) {
                }
                // A null argument means no cause was given, and the default message is used instead.
                var exception: Exception? = argument as Exception?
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
                val activity: SearchActivityNew = target as SearchActivityNew
                val str: String = argument as String
                val adsContainer: FrameLayout = activity.binding.adsContainer
                // The new banner replaces any earlier bannerAd. While ads are off, loadBanner
                // gives null, which clears it.
                activity.bannerAd = BannerAds.loadBanner(activity, adsContainer, str)
            }
            19 -> {
                val bluetoothDevice: BluetoothDevice = target as BluetoothDevice
                val str4: String = argument as String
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
                val cell: ViewGroup = target as ViewGroup
                val topStrip: TopStripView = argument as TopStripView
                // The box is square at 36% of the cell's width, e.g. 500 px gives 180, and the
                // icon is 80% of that, 144.
                val size = (cell.measuredWidth * 0.36).toInt()
                // The box is a new ConstraintLayout made in the strip's context and sized to the
                // square computed above.
                val layout = ConstraintLayout(topStrip.context)
                layout.tag = 55
                layout.layoutParams = ConstraintLayout.LayoutParams(size, size)
                // The box joins the cell before the HtmlText calls place it.
                cell.addView(layout)
                HtmlText.pinToTop(layout, 0)
                HtmlText.pinToEnd(layout)
                // The listener sits on the box. The icon added inside is a plain image view and
                // not clickable, so touches on the icon reach the box's listener too.
                layout.setOnTouchListener(topStrip.editTouchListener)
                val view = AppCompatImageView(topStrip.context)
                val iconSize = (size * 0.8).toInt()
                view.layoutParams = ConstraintLayout.LayoutParams(iconSize, iconSize)
                com.bumptech.glide.Glide.with(topStrip.context).load(2131231771).into(view)
                // The icon is sized from the box, so both scale with the cell's measured width; a
                // cell not yet measured gives a box and icon of 0 px.
                layout.addView(view)
                HtmlText.centerInParent(view)
                HtmlText.pinToSide(0, view, 3)
            }
            27 -> {
                val cell: ViewGroup = target as ViewGroup
                // Only that child is removed; ViewGroup.removeView does nothing for a view that is
                // not a child of the cell.
                cell.removeView(argument as View)
            }
            28 -> {
                val fragment: TouchPadFragment = target as TouchPadFragment
                val binding: TouchAreaBinding = argument as TouchAreaBinding
                // The hold button's handler fires TouchAction kind 20, which puts the touchpad's
                // quick-action strip into edit mode.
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
                // The root fades in last, after the hold button's handler and the surface callback
                // are in place.
                val root: ConstraintLayout = binding.root
                AppConfig.fadeIn(15, 0L, root, null)
            }
        }
    }
}
