/*
 * Runs one of several deferred UI tasks, chosen by the integer code `i`, on two untyped arguments
 * that each branch casts to the types it expects. These tasks fade views out, load banner ads,
 * record layout measurements, notify a parent listener, and rescale saved remote data. If an
 * argument has the wrong type, `run` throws `ClassCastException`.
 */
package app.tasks

import ads.BannerAds
import config.AppConfig
import app.dispatch.RemoteUiHelpers
import app.main.ContentModel
import app.media.CastMediaFragment
import app.remote.RemoteControlFragment
import ui.remote.RemoteFragment

import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.learnmore.LearnMoreActivityNew



import databinding.RemoteControlBinding
import databinding.CastMediaBinding
import databinding.RemoteFragmentBinding


class DispatchRunnable2 : Runnable {
    /**
     * Selects the branch in `run`. Codes other than 4, 5, 6, 8, 9, 14, 20 and 21 do nothing.
     */
    val i: Int
    val obj: Any?
    val obj2: Any?

    constructor(i: Int, first: Any?, second: Any?) {
        this.i = i
        this.obj = first
        this.obj2 = second
    }

    // Stores the two arguments in swapped order.
    constructor(i: Int, first: Any?, second: Any?, marker: Boolean) {
        // With this constructor the second argument becomes `obj`, so `DispatchRunnable2(4, view,
        // activity, true)` still satisfies case 4's casts.
        this.i = i
        this.obj2 = first
        this.obj = second
    }

    override fun run() {
        when(i) {
            4 -> {
                val instructionsActivity = obj as InstructionsActivityNew
                val v = obj2 as View
                if (!instructionsActivity.shownViewTags.contains(v.tag))
                    // Fades the view out over 300 ms unless its tag is in `shownViewTags`.
                    AppConfig.fadeOut(v, 300L, null, 0, 6)
            }

            5 -> {
                val instructionsActivity = obj as InstructionsActivityNew
                val bannerId = obj2 as String
                // Keeps the returned banner handle on the activity so it stays reachable after
                // this task ends.
                instructionsActivity.adHolder = BannerAds.loadBanner(
                    instructionsActivity, instructionsActivity.binding.adsContainer, bannerId
                )
            }

            6 -> {
                val learnMoreActivityNew = obj as LearnMoreActivityNew
                val bannerId = obj2 as String
                learnMoreActivityNew.adLoader = BannerAds.loadBanner(
                    learnMoreActivityNew,
                    learnMoreActivityNew.binding.adsContainer as FrameLayout,
                    bannerId,
                    null,
                )
            }

            8 -> {
                (obj as RemoteControlFragment).apply {
                    val arm = (obj2 as RemoteControlBinding).dpadLayout
                    // `measuredWidth` and `measuredHeight` are 0 before layout, so both fields
                    // become 0f if this runs too early. A 400×300 pad gives 200f and 150f.
                    centerX = (arm.measuredWidth * 0.5).toFloat()
                    edgeSize = (arm.measuredHeight * 0.5).toFloat()
                }
            }

            9 -> {
                val rc = obj as RemoteControlFragment
                val v = obj2 as View
                // Same fade rule as case 4, but checked against `pressedTags`.
                if (!rc.pressedTags.contains(v.tag))
                    AppConfig.fadeOut(v, 300L, null, 0, 6)
            }
            14 -> (obj as CastMediaFragment).run {
                // Copies the raw layout-params height, which may be `MATCH_PARENT` (-1) or
                // `WRAP_CONTENT` (-2) rather than pixels.
                previewHeight = (obj2 as CastMediaBinding).previewContainer.layoutParams.height
            }

            20 -> {
                val fragment = obj as RemoteFragment
                val binding = obj2 as RemoteFragmentBinding
                // When no parent listener is found, the whole branch is skipped.
                val listener = RemoteUiHelpers.getParentListener(fragment) as ContentModel?
                if (listener != null) {
                    listener.remoteActivityDidLoaded(binding.btnsContainer)
                    val ownBinding = fragment.binding
                    if (ownBinding != null) {
                        val overlay = ownBinding.remoteContainer as ConstraintLayout?
                        if (overlay != null && overlay.alpha != 1f)
                            AppConfig.fadeIn(13, 0L, overlay, null)
                    }
                }
            }

            21 -> {
                val imageView = obj as ImageView
                val callback = obj2 as Function2<Double, ByteArray, Unit>
                val savedWidth = com.bumptech.glide.d.p().getInt("last_used_remote_width", -1)
                val savedHeight = com.bumptech.glide.d.p().getInt("last_used_remote_height", -1)
                // -1 marks a missing saved value, so both the width and the height must be stored.
                val remoteSize = if (savedWidth != -1 && savedHeight != -1) Pair(savedWidth, savedHeight) else null
                if (remoteSize != null) {
                    val width = remoteSize.first
                    val encodedCg = com.bumptech.glide.d.p().prefs.getString("last_used_remote_cg", null)
                    // The byte data is stored as Base64 without line wraps.
                    val cgByteArray = if (encodedCg != null) Base64.decode(encodedCg, Base64.NO_WRAP) else null

                    if (cgByteArray != null) {
                        // The scale is the current measured width over the saved width, e.g. 540 /
                        // 1080 = 0.5. The callback runs only when both the size and the bytes
                        // exist.
                        callback.invoke(imageView.measuredWidth.toDouble() / width, cgByteArray)
                    }
                }

            }
        }
    }
}
