/*
 * Holds the voice command dialog's views, passed in already found. These are a
 * LottieAnimationView, a DynamicSineWaveView, the mic and cancel buttons, a click target, a plain
 * background view and a text view. getRoot returns the outer ConstraintLayout.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.bravovik.remoteforandroidtv.voicecommand.states.shared.DynamicSineWaveView

/** The voice command dialog (layout voice_command_dialog_scr), bound by VoiceCommandView. */
class VoiceDialogBinding(
    private val rootView: ConstraintLayout,
    val background: View,
    val cancelBtn: AppCompatTextView,
    val clickTarget: AppCompatTextView,
    val loadingLav: LottieAnimationView,
    val micBtn: ConstraintLayout,
    val sineView: DynamicSineWaveView,
    val voiceRecognizerTv: AppCompatTextView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView
}
