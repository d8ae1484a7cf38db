/*
 * One click listener serves four media controls, chosen by kind: 0 opens a media picker, 1
 * fast-forwards, 2 toggles play and pause, and any other value rewinds. Kinds 1, 2 and the rewind
 * case send a command only while the owner's activeSession is a CastPresenter. The pause-or-play
 * choice is kept on the play/pause image's tag, so the icon and the next command stay in step
 * across taps.
 */
package app.media

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

import com.bravovik.remoteforandroidtv.R
import app.cast.CastPresenter
import media.picker.AssetPicker
import app.playback.PlaybackCommand

class ControlClickHandler(private val owner: CastMediaFragment, private val kind: Int) : (View) -> Unit {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                // Setting isPending before launching means repeat taps do nothing while the flag
                // stays true, so only one picker is launched.
                if (owner.isPending.not()) {
                    owner.isPending = true
                    val context = view.getContext()
                    val pickerIntent = AssetPicker.createPickerIntent(context, R.string.select_media)
                    owner.activityLauncher.launch(pickerIntent) } }
            1 -> {
                val session = owner.activeSession
                if (session is CastPresenter) {
                    CastPresenter.sendPlaybackCommand(owner, PlaybackCommand.FASTFORWARD) } }
            2 -> {
                val binding = owner.binding
                if (binding != null) {
                    val ivIcon = binding.playPauseIv as AppCompatImageView?
                    if (ivIcon == null) {
                        return
                    } else {
                        val session = owner.activeSession
                        if (session is CastPresenter) {
                            val newIcon: Int
                            // With tag "99" a tap sends PAUSE, sets "66" and shows the play icon.
                            // Any other tag, including null on the first tap, sends PLAY, sets
                            // "99" and shows the pause icon.
                            if (ivIcon.tag == "99") {
                                CastPresenter.sendPlaybackCommand(owner, PlaybackCommand.PAUSE)
                                ivIcon.tag = "66"
                                newIcon = R.drawable.ic_play
                            } else {
                                CastPresenter.sendPlaybackCommand(owner, PlaybackCommand.PLAY)
                                ivIcon.tag = "99"
                                newIcon = R.drawable.ic_pause
                            }
                            // Glide loads the chosen drawable resource into the same view it was
                            // asked for.
                            Glide.with(ivIcon).load(newIcon).into(ivIcon) } } } }
            else -> {
                val session = owner.activeSession
                if (session is CastPresenter) {
                    CastPresenter.sendPlaybackCommand(owner, PlaybackCommand.REWIND) } } }
    }
}
