/*
 * One class serves two callbacks, and kind chooses which owner it was built for. Each callback
 * casts owner, so owner must be the matching type.
 */
package handlers

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.media3.ui.PlayerView
import app.media.CastMediaFragment
import media.picker.AssetPicker
import orientation.OrientationActivity

/**
 * The player's full-screen button of a video screen ([kind] 0): it enters or leaves full screen.
 * Kind 5: the media picker's result on the cast photos and videos screen adds the picked items.
 */
class ActivityResultHandler(private val owner: Any, private val kind: Int) : PlayerView.FullscreenButtonClickListener,
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            // Only kind 5 handles activity results, and a fragment without a context drops the
            // result.
            5 -> {
                val fragment = owner as CastMediaFragment
                val context = fragment.context ?: return
                AssetPicker.parseMultipleResults(context, result)?.let { fragment.adapter.updateItems(it) }
            }
        }
    }

    override fun onFullscreenButtonClick(isFullScreen: Boolean) {
        // Used for kind 0, where owner is an OrientationActivity; the button's new state picks
        // entering or leaving full screen.
        val activity = owner as OrientationActivity
        if (isFullScreen) activity.onFullscreenEnterRequested() else activity.onFullscreenExitRequested()
    }
}
