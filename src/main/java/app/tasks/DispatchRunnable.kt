/*
 * Runs one deferred action, chosen by kind, on a target it casts to that kind's type. The kinds
 * recompute scroll thresholds, show and drop a loaded ad, record a touch-pad tap, run a blocking
 * socket read loop, or clear a debouncer's pending flag. A kind paired with the wrong target type
 * throws ClassCastException, and unknown kinds do nothing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import app.analytics.AnalyticsEvent
import app.dispatch.RemoteUiHelpers
import app.main.ContentModel
import app.interstitial.InterstitialAdController
import app.polling.TvSocketConnection
import app.tv.pairing.VoiceTransport
import app.ui2.TouchPadFragment
import reflection.Debouncer


import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.onlinecontainer.features.touchpad.TouchPadSurfaceView



/** Runs one of several deferred actions on [target], chosen by [kind]. */
class DispatchRunnable(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Holds the debouncer's monitor while clearing, so the write is ordered with other code that
     * synchronizes on the same object.
     */
    private fun clearPending() {
        val debouncer = target as Debouncer
        synchronized(debouncer) {
            debouncer.pending = false
        }
    }

    override fun run() {
        when (kind) {
            2 -> {
                val activity = target as InstructionsActivityNew
                // Thresholds are half the measured size: 1080 px wide gives 540f. Before layout,
                // measuredWidth is 0, so the threshold is 0f.
                activity.scrollThresholdX = (activity.binding.remoteContainer.measuredWidth * 0.5).toFloat()
                activity.scrollThresholdY = (activity.binding.remoteContainer.measuredHeight * 0.5).toFloat()
            }
            4 -> {
                val controller = target as InterstitialAdController
                val activity = controller.callback as ContentModel
                val ad = controller.loadedAd
                if (ad != null) {
                    ad.show(activity)
                }
                // Cleared whether or not an ad was shown, so this path never shows the same ad
                // twice.
                controller.loadedAd = null
            }
            6 -> {
                val view = target as TouchPadSurfaceView
                view.tapped = true
                val listener = view.callback
                if (listener != null) {
                    val sink = RemoteUiHelpers.getParentListener(listener as TouchPadFragment)
                    // The tap event is sent only when the fragment has a non-null parent listener.
                    if (sink != null) AnalyticsEvent.TOUCH_PAD_TAP.send()
                }
            }
            20 -> {
                val task = target as TvSocketConnection
                val callback = task.callback as VoiceTransport?
                try {
                    // An interrupt during this 1.5 s wait restores the flag and returns before any
                    // read.
                    Thread.sleep(1500L)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    return
                }
                while (task.running && !Thread.currentThread().isInterrupted) {
                    try {
                        val chunk = task.readChunk()
                        // Checked again after the blocking read, so a chunk that arrives after
                        // stop or interrupt is dropped.
                        if (task.running && !Thread.currentThread().isInterrupted && callback != null) {
                            callback.handlePacket(chunk)
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        println("Thread interrupted: " + e.localizedMessage)
                        break
                    } catch (e: Exception) {
                        println(e.localizedMessage)
                        callback?.onDisconnected(e)
                        break
                    }
                }
            }
            27 -> clearPending()
        }
    }
}
