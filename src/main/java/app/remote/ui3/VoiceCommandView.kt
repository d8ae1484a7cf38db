/*
 * Shows the voice command dialog and switches it between a mic phase, with the mic button and a
 * label, and a loading phase, where a Lottie loader plays while the sine wave fades out. Touches
 * on the cancel button, mic button, sine wave and loader go through TouchHandler instances
 * wrapping ClickActionLambda with codes 0, 2, 3 and 1, which forward to callback. clickTarget gets
 * a ClickListener instead. setLoadingPhase, setMicBtnPhase and stopVoiceAnimations each remove the
 * sine view's animationRunnable so the wave stops updating.
 */
package app.remote.ui3

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import anim.fadeIn
import anim.fadeOut
import app.ui.devices.ClickListener
import com.airbnb.lottie.LottieAnimationView
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.voicecommand.states.shared.DynamicSineWaveView
import databinding.VoiceDialogBinding
import popup.BaseView
import touch.TouchHandler

class VoiceCommandView(context: Context) : BaseView(context) {

  override fun getCrashUniqueIdentifier(): String = "bvcdv"

  /**
   * ClickActionLambda casts this to MultiPurposeWorker on each touch; while it is null, touches do
   * nothing.
   */
  var callback: VoiceDialogListener? = null

  val cancelTouchListener =
    TouchHandler(ClickActionLambda(this, 0))
  val micTouchListener = TouchHandler(ClickActionLambda(this, 2))
  /**
   * The only click listener here, set on clickTarget in initViews; the others are touch handlers.
   */
  val clickListener = ClickListener(this, 1)
  /**
   * Code 3 falls into ClickActionLambda's else branch, which acts like code 1, so the wave and the
   * loader respond the same way.
   */
  val sineTouchListener = TouchHandler(ClickActionLambda(this, 3))
  val lottieTouchListener =
    TouchHandler(ClickActionLambda(this, 1))
  var scale = 1.0f


  /**
   * Performs eleven lookups in order; four children are only checked for presence and seven go
   * into the binding with the root. id is reassigned before each lookup, so the exception names
   * the first missing child.
   */
  override fun inflateBinding(): ViewBinding {
    val view = View.inflate(context, R.layout.voice_command_dialog_scr, this)
    var id = 2131361977
    val firstView = ViewBindings.findChildViewById<View>(view, id)
    if (firstView != null) {
      id = 2131362006
      val cancelBtn = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
      if (cancelBtn != null) {
        id = 2131362071
        if (ViewBindings.findChildViewById<ConstraintLayout>(view, id) != null) {
          id = 2131362359
          val clickTarget = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
          if (clickTarget != null) {
            id = 2131362383
            val loadingLav = ViewBindings.findChildViewById<LottieAnimationView>(view, id)
            if (loadingLav != null) {
              id = 2131362423
              val micBtn = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
              if (micBtn != null) {
                val root = view as ConstraintLayout
                id = 2131362716
                val sineView = ViewBindings.findChildViewById<DynamicSineWaveView>(view, id)
                if (sineView != null) {
                  id = 2131362753
                  if (ViewBindings.findChildViewById<ConstraintLayout>(view, id) != null) {
                    id = 2131362822
                    if (ViewBindings.findChildViewById<ConstraintLayout>(view, id) != null) {
                      id = 2131362824
                      if (ViewBindings.findChildViewById<AppCompatTextView>(view, id) != null) {
                        id = 2131362896
                        val voiceRecognizerTv = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
                        if (voiceRecognizerTv != null) {
                          return VoiceDialogBinding(root, firstView, cancelBtn, clickTarget, loadingLav, micBtn,
                            sineView, voiceRecognizerTv)
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    val resourceName = view.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  /**
   * Must run after inflateBinding, since every step casts binding to VoiceDialogBinding. Four
   * waves are added (one red, two mainGreen, one mainGray), then listeners are attached, then the
   * mic phase starts with the tap_speak string.
   */
  override fun initViews() {
        // Sine wave setup
        (binding as VoiceDialogBinding).sineView.addWave(0.4f, 0.5f, 0f, 5f, Color.RED)
        (binding as VoiceDialogBinding).sineView.addWave(0.08f, 1.5f, 0.5f, 5f, ContextCompat.getColor(context, R.color.mainGreen))
        (binding as VoiceDialogBinding).sineView.addWave(0.12f, 2f, 0.6f, 5f, ContextCompat.getColor(context, R.color.mainGreen))
        (binding as VoiceDialogBinding).sineView.addWave(0.26f, -2f, 0.3f, 5f, ContextCompat.getColor(context, R.color.mainGray))

        // Listeners setup
        (binding as VoiceDialogBinding).cancelBtn.setOnTouchListener(this.cancelTouchListener)
        (binding as VoiceDialogBinding).sineView.setOnTouchListener(this.sineTouchListener)
        (binding as VoiceDialogBinding).loadingLav.setOnTouchListener(this.lottieTouchListener)
        (binding as VoiceDialogBinding).clickTarget.setOnClickListener(this.clickListener)
        (binding as VoiceDialogBinding).micBtn.setOnTouchListener(this.micTouchListener)

        // Initial UI state
        val initialText = context.getString(R.string.tap_speak)
        this.setMicBtnPhase(initialText)

        this.tag = 9801
    }















  companion object {

    /** Puts [textRes] on the view's cancel button (run once the button has faded out). */
    @JvmStatic
    fun cancelLabelRunnable(view: VoiceCommandView, textRes: Int) = Runnable {
      (view.binding as VoiceDialogBinding).cancelBtn.setText(textRes)
    }

    /**
     * Colours normalText white and appendedText #A3A3FF, each span covering its whole string.
     * TextUtils.concat keeps both spans, and the result is copied into a SpannableString before
     * display. For example, "Say" with "hello" shows Say in white and hello in the second colour.
     */
    @JvmStatic
    fun setTwoToneText(textView: TextView, normalText: String, appendedText: String) {

      // Get colors using ContextCompat
      val color1 = ContextCompat.getColor(textView.context, R.color.white)
      val color2 = Color.parseColor("#A3A3FF")

      // Create SpannableString for the normal text
      val tSpannable = SpannableString(normalText)
      tSpannable.setSpan(
        ForegroundColorSpan(color1),
        0,
        normalText.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )

      // Create SpannableString for the appended text
      val nSpannable = SpannableString(appendedText)
      nSpannable.setSpan(
        ForegroundColorSpan(color2),
        0,
        appendedText.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )

      // Concatenate the two resulting texts
      val concatenatedText = TextUtils.concat(tSpannable, nSpannable)

      // Set the concatenated text to the TextView
      textView.text = SpannableString(concatenatedText)
    }


  }

  /**
   * Stops the wave's runnable, starts the loader and fades it in, then fades the wave out; cb runs
   * only when that fade-out ends.
   */
  fun setLoadingPhase(cb: Runnable?) {
    val sineView = (binding as VoiceDialogBinding).sineView
    sineView.removeCallbacks(sineView.animationRunnable)
    (binding as VoiceDialogBinding).loadingLav.playAnimation()
    (binding as VoiceDialogBinding).loadingLav.fadeIn()
    (binding as VoiceDialogBinding).sineView.fadeOut(endAction = cb)
  }

  /**
   * The cancel button's label becomes the cancel string only after its fade-out ends, so the
   * change happens while it is hidden.
   */
  fun setMicBtnPhase(title: String) {
    (binding as VoiceDialogBinding).cancelBtn.fadeOut(endAction = cancelLabelRunnable(this, R.string.cancel))
    (binding as VoiceDialogBinding).loadingLav.fadeOut()
    // The fade-out's end action pauses the loader, stops the wave's runnable and brings the mic
    // button back.
    (binding as VoiceDialogBinding).sineView.fadeOut(endAction = Runnable {
      (binding as VoiceDialogBinding).loadingLav.pauseAnimation()
      val sineView = (binding as VoiceDialogBinding).sineView
      sineView.removeCallbacks(sineView.animationRunnable)
      (binding as VoiceDialogBinding).micBtn.fadeIn()
    })
    // The label changes at once, before the fades finish; with an empty appended part the whole
    // title is white.
    setTwoToneText((binding as VoiceDialogBinding).voiceRecognizerTv, title, "")
  }


  /**
   * Cancels the loader rather than pausing it as the mic phase does, stops the wave's runnable,
   * then passes cb to the base implementation.
   */
  override fun stopVoiceAnimations(cb: Runnable?) {
    (binding as VoiceDialogBinding).loadingLav.cancelAnimation()
    val sineView = (binding as VoiceDialogBinding).sineView
    sineView.removeCallbacks(sineView.animationRunnable)
    super.stopVoiceAnimations(cb)
  }
}
