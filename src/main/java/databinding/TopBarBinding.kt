/*
 * Holds the top bar's views, passed in already found. These are back, info, mic, settings and done
 * buttons, an actions area with its icon and indicator, a features area with an auto-fitting
 * title, and two RoundView badges. getRoot returns the outer ConstraintLayout.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import me.grantland.widget.AutofitTextView

/** The top bar (layout top_bar_view), bound by TopBarView. */
class TopBarBinding(
    private val rootView: ConstraintLayout,
    val actionsContainer: ConstraintLayout,
    val actionsIcon: AppCompatImageView,
    val actionsIndicator: AppCompatImageView,
    val backButton: AppCompatImageView,
    val contentContainer: ConstraintLayout,
    val doneBtn: AppCompatTextView,
    val headerIcon: AppCompatImageView,
    val infoBtn: AppCompatImageView,
    val micBtn: AppCompatImageView,
    val settingsBtn: AppCompatImageView,
    val settingsBadge: RoundView,
    val featuresContainer: ConstraintLayout,
    val featureTitle: AutofitTextView,
    val featuresBadge: RoundView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView
}
