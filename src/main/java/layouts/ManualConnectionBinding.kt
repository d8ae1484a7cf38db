/*
 * Holds the views of the manual-connection layout so the screen can reach them without looking
 * them up, except lvSettings. Every other view is passed in when the binding is built. The root
 * doubles as the container that sheets are shown in.
 */
package layouts

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import com.bravovik.remoteforandroidtv.viewsused.IfYouNeedHelpView
import com.bravovik.remoteforandroidtv.viewsused.settings.SettingsHeader

/**
 * The views of the manual-connection screen (layout activity_manual_connection). The screen's
 * sheets are shown in [clIpDialog], the root.
 */
class ManualConnectionBinding(
    private val rootView: ConstraintLayout,
    val flAdvertContainer: FrameLayout,
    val mainLayout: ConstraintLayout,
    val exoPlayer: PlayerView,
    val flPlayerContainer: FrameLayout,
    val playerContainer: ConstraintLayout,
    val helpView: IfYouNeedHelpView,
    val ulInstructions: InstructionalLinearLayout,
    val etIpAddress: AppCompatEditText,
    val toolbar: AppToolbarView,
) : ViewBinding {
    /**
     * Returns the ConstraintLayout type itself, so callers need no cast.
     */
    override fun getRoot(): ConstraintLayout = rootView

    /**
     * Same object as the root, so sheets shown in it become children of the root.
     */
    val clIpDialog: ConstraintLayout get() = rootView

    /**
     * Looked up again on every read, anywhere under the root; the !! throws NullPointerException
     * if the layout has no lvSettings.
     */
    val lvSettings: SettingsHeader get() = rootView.findViewById<SettingsHeader>(R.id.lvSettings)!!
}
