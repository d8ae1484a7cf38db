/*
 * One back-press callback serves several screens: the mode given at construction picks the branch
 * and the type that target is cast to, so a mismatched pair throws ClassCastException on the first
 * back press. The callback is created enabled, so it takes every back press until it is disabled.
 * Most branches first close the innermost layer (fullscreen, a bottom sheet with tag 3035, a
 * floating top bar state, an active media session) and leave the screen only when there is none.
 * Modes 3, 5 and any other unlisted value fall through to the ConnectionActivity branch.
 */
package app.intent

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import androidx.activity.OnBackPressedCallback
import app.media.CastMediaFragment
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.manualconnection.ManualConnectionActivity
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforandroidtv.settings.SettingsActivity
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import app.main.ContentModel
import text.TextHelper
import popup.BaseView as BottomSheetView

/**
 * target is held as Any and cast per branch, so it must be an instance of the class that matches
 * mode.
 */
class BackPressHandler(
    val target: Any,
    val mode: Int,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        when (mode) {
            0 -> { // InstructionsActivityNew
                val act = target as InstructionsActivityNew

                // playerController is set only when VideoLoadCallback sees the player become
                // ready, so before that, back finishes the activity.
                if (act.playerController != null && act.isFullscreen) {
                    act.playerController!!.toggleFullscreen()
                } else {
                    act.finish()
                }
            }
            1 -> { // ManualConnectionActivity
                val act = target as ManualConnectionActivity

                if (act.isFullscreen) {

                    /**
                     * exit fullscreen
                     */
                    act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    // isFullscreen is not cleared here, so this branch relies on the orientation
                    // change to update it.
                    act.invalidateOptionsMenu()
                } else {

                    // If a bottom sheet is found, back only dismisses it and the activity stays
                    // open.
                    val bottomSheet = act.binding.root.findViewWithTag<BottomSheetView>(3035)
                    if (bottomSheet != null) {
                        bottomSheet.dismiss(true)
                    } else {
                        act.finish()
                    }
                }
            }
            2 -> { // ContentModel
                val act = target as ContentModel
                val topBar = act.binding.topBar as TopBarView
                val floatingState = topBar.buildFloatingState()
                // Back does anything only when buildFloatingState returns null and containsView
                // reports false; otherwise the press is consumed with no effect.
                if (floatingState == null) {
                    val root = act.binding.root
                    if (!TextHelper.containsView(act, root)) {
                        val fp = act.featureProvider
                        // A null featureProvider counts as disabled. If it is enabled and
                        // connected, CLEAR_TOP with SINGLE_TOP reuses an existing
                        // RemoteSelectActivity in the task, drops the screens above it, and then
                        // finishes this one. Otherwise nothing happens.
                        if ((fp?.isEnabled() == true) && act.isConnected()) {
                            val i = Intent(act, RemoteSelectActivity::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            act.startActivity(i)
                            act.finish()
                        }
                    }
                }
            }
            4 -> { // CastMediaFragment
                val fragment = target as CastMediaFragment

                /**
                 * If no media: go back
                 */
                val activeMedia = fragment.activeSession
                if (activeMedia == null) {
                    fragment.goBack()
                } else {

                    // A session that is still busy cancels its work instead of going back.
                    val hasMedia = activeMedia.handleBackPressed()
                    // goBack runs only when the session returns true; false keeps the fragment
                    // showing.
                    if (hasMedia) {
                        fragment.goBack()
                    }
                }
            }
            6 -> { // SettingsActivity
                val act = target as SettingsActivity
                // The safe cast treats a view with this tag but a different type as no dialog,
                // unlike the plain typed lookup in mode 1.
                val dialog = act.binding.root.findViewWithTag<View>(3035) as? BottomSheetView
                if (dialog != null) {
                    dialog.dismiss()
                } else {
                    // Disabling this callback before re-dispatching lets the dispatcher reach the
                    // next callback or the default action instead of calling this one again.
                    // Re-enabling keeps it for the next press.
                    isEnabled = false
                    act.onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
            else -> { // ConnectionActivity
                // Also reached for any mode not listed above.
                val act = target as ConnectionActivity
                act.handleBack()
            }
        }
    }
}
