/*
 * Holds the cast media screen's views as public fields, built by the caller rather than looked up
 * here, so whoever constructs it must pass each view in this order. btnBack, btnPlayPause and
 * btnFwd are typed as layouts while leftIconIv, playPauseIv and rightIconIv are image views, so a
 * control and its image are distinct objects.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.DragHandleView
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView

/** The cast photos and videos screen: preview, playback controls and the list of picked items. */
class CastMediaBinding(
    val rootLayout: ConstraintLayout,
    val toastTxt: AppCompatTextView,
    val previewContainer: ConstraintLayout,
    val dateText: AppCompatTextView,
    val dragHandle: DragHandleView,
    val controlsContainer: ConstraintLayout,
    val controlsLayout: ConstraintLayout,
    val btnBack: ConstraintLayout,
    val btnPlayPause: ConstraintLayout,
    val btnFwd: ConstraintLayout,
    val previewIv: AppCompatImageView,
    val recyclerView: RecyclerView,
    val toolbar: AppToolbarView,
    val leftIconIv: AppCompatImageView,
    val playPauseIv: AppCompatImageView,
    val rightIconIv: AppCompatImageView,
    val roundView: RoundView,
) : ViewBinding {
    /**
     * Returns rootLayout, which is also a public field, so root and rootLayout are the same
     * object.
     */
    override fun getRoot(): ConstraintLayout = rootLayout
}
