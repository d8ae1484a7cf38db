/*
 * Runs one of three fixed UI tasks, chosen by the integer type, on three values captured when the
 * object is built. Each case casts those values to the exact types it expects, so a caller must
 * pass them in that order and with those types or run throws ClassCastException. Type 0 hands a
 * string and a view to a worker's optional dialog callback. Type 1 styles and fills an
 * instructional screen and attaches touch handlers. Type 21 sizes a spacer from a measured top bar
 * and then runs an optional follow-up.
 */
package app.dispatch2

import android.content.Context
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.tasks.MultiPurposeWorker
import app.reader.ActionLambda
import app.ui.instructional.InstructionalFragment
import app.remote.ui3.VoiceCommandView
import touch.TouchHandler
import app.dialog.callback.DialogCallback
import text.TextHelper
import resolver.StringResolver
import databinding.InstructionalBinding
import databinding.TouchAreaBinding
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforandroidtv.topbar.TopBarView

/**
 * A [Runnable] that performs one of several small tasks, chosen by [type], on up to three captured values.
 */
class DispatchRunnable(val first: Any?, val second: Any?, val third: Any?, val type: Int) : Runnable {
    override fun run() {
        // Any type other than 0, 1 or 21 matches no branch, so run returns without doing anything.
        when (this.type) {
            0 -> {
                val w = first as MultiPurposeWorker
                val body = second as String
                val v = third as VoiceCommandView
                // The cast is to a nullable type, so a worker whose secondary is null makes this
                // case do nothing; a non-null secondary of another type throws.
                val cb = w.secondary as DialogCallback?
                cb?.onConfirm(body, v)
            }
            1 -> {
                val b = first as InstructionalBinding
                val context = second as Context
                val f = third as InstructionalFragment
                // Sets the top label from the step_one string; the other arguments are passed
                // through as they stand.
                TextHelper.applyText(b.learnMoreSmartTopTV, null, StringResolver.resolve(context, R.string.step_one), null, 0, 0, 0, 125)
                b.instructionalLinearLayout.setBoldColor(ContextCompat.getColor(b.instructionalLinearLayout.getContext(), R.color.md_grey_900))
                b.instructionalLinearLayout.setRegularColor(ContextCompat.getColor(b.instructionalLinearLayout.getContext(), R.color.md_grey_300))

                // getFont returns null when the font cannot be loaded, and the !! then throws
                // NullPointerException instead of leaving the layout without a typeface.
                val regularFont = ResourcesCompat.getFont(b.instructionalLinearLayout.getContext(), R.font.notosans_regular)
                b.instructionalLinearLayout.setRegularTypeface(regularFont!!)
                val boldFont = ResourcesCompat.getFont(b.instructionalLinearLayout.getContext(), R.font.notosans_bold)
                b.instructionalLinearLayout.setBoldTypeface(boldFont!!)
                b.instructionalLinearLayout.setTextSize(b.instructionalLinearLayout.getResources().getDimension(R.dimen.smallest_text_size))

                // Each call appends one resolved title, so the six steps appear in the order these
                // calls are made.
                InstructionalLinearLayout.addInstruction(b.instructionalLinearLayout, StringResolver.resolve(b.instructionalLinearLayout.getContext(), R.string.title_step_one))
                InstructionalLinearLayout.addInstruction(b.instructionalLinearLayout, StringResolver.resolve(b.instructionalLinearLayout.getContext(), R.string.title_step_two))
                InstructionalLinearLayout.addInstruction(b.instructionalLinearLayout, StringResolver.resolve(b.instructionalLinearLayout.getContext(), R.string.title_step_three))
                InstructionalLinearLayout.addInstruction(b.instructionalLinearLayout, StringResolver.resolve(b.instructionalLinearLayout.getContext(), R.string.title_step_four))
                InstructionalLinearLayout.addInstruction(b.instructionalLinearLayout, StringResolver.resolve(b.instructionalLinearLayout.getContext(), R.string.title_step_five))
                InstructionalLinearLayout.addInstruction(b.instructionalLinearLayout, StringResolver.resolve(b.instructionalLinearLayout.getContext(), R.string.title_step_six))

                // Only the root handler wraps an action bound to the fragment; the image handler
                // passes null in that slot.
                b.root.setOnTouchListener(TouchHandler(ActionLambda(f, 4), 0.0f, 6))
                b.imageView.setOnTouchListener(TouchHandler(null, 0.75f, 5))
            }
            21 -> {
                // Applies the measured top-bar height to the top spacer, then runs the optional callback.
                val sideBinding = first as TouchAreaBinding
                val topBar = second as TopBarView
                // measuredHeight stays zero until the top bar has been measured, so running this
                // case before layout yields a zero margin.
                sideBinding.topSpacer.also {
                    // The tag keeps the applied height as an Int, so other code can read the
                    // margin without measuring again.
                    it.tag = topBar.measuredHeight
                    // The cast to MarginLayoutParams throws if the spacer's parent supplies layout
                    // params without margins.
                    val layoutParams = it.getLayoutParams()
                    (layoutParams as ViewGroup.MarginLayoutParams).topMargin = topBar.measuredHeight
                    // Set back so the spacer is laid out again with the new margin.
                    it.layoutParams = layoutParams
                }
                (third as Runnable?)?.run()
            }
        }
    }
}
