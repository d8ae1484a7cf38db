/*
 * Binds the instructions screen's seventeen child views by id, wrapping each lookup so the error
 * names whichever id failed. Lookups run in argument order and stop at the first missing view.
 * inflate makes a detached tree and passes it to bind, which casts the root to ConstraintLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import com.bravovik.remoteforandroidtv.viewsused.IfYouNeedHelpView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** The views of the instructions screen (layout activity_instructions). */
class InstructionsBinding(
    private val rootLayout: ConstraintLayout,
    val normalContainer: ConstraintLayout,
    val fullscreenContainer: FrameLayout,
    val toolbar: AppToolbarView,
    val toolbarTitle: AppCompatTextView,
    val videoFlipper: ViewFlipper,
    val videoLinkText: AppCompatTextView,
    val ytPlayer: YouTubePlayerView,
    val topInstructionalLinearLayout: InstructionalLinearLayout,
    val bottomInstructionalLinearLayout: InstructionalLinearLayout,
    val ifYouNeedHelpView: IfYouNeedHelpView,
    val previousActivityButton: AppCompatTextView,
    val remoteOuterContainer: ConstraintLayout,
    val remoteContainer: FrameLayout,
    val firstRemoteButton: AppCompatTextView,
    val secondRemoteButton: AppCompatTextView,
    val thirdRemoteButton: AppCompatTextView,
    val adsContainer: FrameLayout,
) : ViewBinding {

    /**
     * Returns rootLayout, the view passed to bind after its cast.
     */
    override fun getRoot(): ConstraintLayout = rootLayout

    companion object {
        /**
         * Inflates activity_instructions with no parent, so the root comes back detached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): InstructionsBinding =
            bind(inflater.inflate(R.layout.activity_instructions, null, false))

        @JvmStatic
        fun bind(view: View): InstructionsBinding {
            // Starts at 0 but is only read after find has stored the id of the lookup that just
            // failed.
            var missingId = 0
            // Records id before searching; T is taken from the constructor parameter each call
            // fills, so a view of another type fails with ClassCastException rather than the
            // missing-view message.
            fun <T : View> find(id: Int): T? {
                missingId = id
                return ViewBindings.findChildViewById(view, id)
            }
            // Kotlin evaluates arguments left to right and each ?: runs right after its own find,
            // so missingId matches the failed lookup; for example, if toolbarTitle is absent, find
            // stores R.id.toolbarTitle, returns null, and the error names toolbarTitle.
            return InstructionsBinding(
                view as ConstraintLayout,
                find(R.id.normalContainer) ?: throw missing(view, missingId),
                find(R.id.fullscreenContainer) ?: throw missing(view, missingId),
                find(R.id.toolbar) ?: throw missing(view, missingId),
                find(R.id.toolbarTitle) ?: throw missing(view, missingId),
                find(R.id.videoFlipper) ?: throw missing(view, missingId),
                find(R.id.videoLinkText) ?: throw missing(view, missingId),
                find(R.id.ytPlayer) ?: throw missing(view, missingId),
                find(R.id.topInstructionalLinearLayout) ?: throw missing(view, missingId),
                find(R.id.bottomInstructionalLinearLayout) ?: throw missing(view, missingId),
                find(R.id.ifYouNeedHelpView) ?: throw missing(view, missingId),
                find(R.id.previousActivityButton) ?: throw missing(view, missingId),
                find(R.id.remoteOuterContainer) ?: throw missing(view, missingId),
                find(R.id.remoteContainer) ?: throw missing(view, missingId),
                find(R.id.firstRemoteButton) ?: throw missing(view, missingId),
                find(R.id.secondRemoteButton) ?: throw missing(view, missingId),
                find(R.id.thirdRemoteButton) ?: throw missing(view, missingId),
                find(R.id.adsContainer) ?: throw missing(view, missingId),
            )
        }

        /**
         * Builds the exception without throwing it; the message carries the id's resource name
         * from view's resources.
         */
        private fun missing(view: View, id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
