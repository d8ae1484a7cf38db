/*
 * Manages one audio playback session on a slideshow screen: it finds the choice dialog and the
 * player view by tag, tears the session down in reset and restarts the periodic task in resume.
 * Collaborators sit in untyped fields that are cast at each use, so each must already hold the
 * expected type before its method runs.
 */
package app.player

import android.os.Handler
import app.views.close
import com.bumptech.glide.Glide
import slideshow.SlideshowFragment
import slideshow2.ActionType
import storage.DownloadTasks
import ui.dialog.choice.CustomChoiceListView
import ui.holders.BindingViewHolder

internal class PlaybackController : PlayerControls {

    var dialogHolder: Any? = null
    var player: Any? = null
    var listenerHolder: Any? = null
    var pendingSeek: Any? = null
    var handler: Any? = null
    var runnable: Any? = null
    var isStarted = false

    /**
     * Returns null when no host is set or its binding is gone, and the host must be a
     * SlideshowFragment or the cast throws.
     */
    fun findDialog(): CustomChoiceListView? {
        val host = dialogHolder as DialogHost? ?: return null
        val binding = (host as SlideshowFragment).binding
        val root = binding?.root ?: return null
        return root.findViewWithTag("BottomCustomChoiceListDialogView")
    }

    fun findPlayerView(): ActiveSession? {
        val host = dialogHolder as DialogHost? ?: return null
        val binding = (host as SlideshowFragment).binding
        val root = binding?.root ?: return null
        return root.findViewWithTag(99123)
    }

    /**
     * Stops downloads, the task and the audio first, then flips the selected rows back to the
     * download action before clearing the selection and closing the dialog and player view.
     */
    fun reset() {
        if ((dialogHolder as DialogHost?) != null) {
            // cancel the running downloads
            DownloadTasks.tasks.values.forEach { channel ->
                channel.cancel()
            }
            DownloadTasks.tasks.clear()
        }
        isStarted = false
        (handler as Handler).removeCallbacksAndMessages(null)
        (player as AudioPlayer?)?.stop()
        val dialog = findDialog()
        val listView = (dialog?.binding as CastListBinding?)?.recyclerView
        val holder = listenerHolder as DialogListener
        val selected = holder.presenter.selected
        if (listView != null) {
            selected.forEach { index ->
                val vh = listView.findViewHolderForAdapterPosition(index) as? BindingViewHolder
                vh?.actionView?.setAction(ActionType.DOWNLOAD)
            }
        }
        selected.clear()
        holder.presenter.pendingItem = null
        holder.presenter.pendingHolder = null
        findDialog()?.dismiss(false)
        findPlayerView()?.close()
        // Only an existing player is paused, reset, released and dropped, so a second reset skips
        // this block.
        val p = player as AudioPlayer? ?: return
        isStarted = false
        (handler as Handler).removeCallbacksAndMessages(null)
        (player as AudioPlayer?)?.pause()
        p.reset()
        p.release()
        player = null
    }

    fun resume() {
        (player as AudioPlayer?)?.start()
        // Posting only when not started keeps a single copy of the task queued.
        if (!isStarted) {
            isStarted = false
            (handler as Handler).removeCallbacksAndMessages(null)
            isStarted = true
            (handler as Handler).post(runnable as SwitchTask)
        }
    }

    fun showCover() {
        val playerView = findPlayerView() ?: return
        Glide.with(playerView).load(2131231778).into(playerView.binding.cover)
        playerView.binding.cover.tag = 2
    }
}
