// Stand-in for androidx.media3's PlayerView (not served by the registries here): an empty frame
// that holds its player, its resize mode and its full-screen button listener.
package androidx.media3.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface FullscreenButtonClickListener {
        fun onFullscreenButtonClick(isFullScreen: Boolean)
    }

    private var currentPlayer: ExoPlayer? = null
    private var fullscreenListener: FullscreenButtonClickListener? = null
    var resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_FIT

    val player: ExoPlayer? get() = currentPlayer
    val fullscreenButtonClickListener: FullscreenButtonClickListener? get() = fullscreenListener

    /**
     * Only stores the player: there is no main-thread check and no video or controls are attached,
     * unlike PlayerView.
     */
    fun setPlayer(player: ExoPlayer?) {
        currentPlayer = player
    }

    fun setFullscreenButtonClickListener(listener: FullscreenButtonClickListener?) {
        fullscreenListener = listener
    }
}
