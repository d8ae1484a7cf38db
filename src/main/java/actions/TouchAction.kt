/*
 * Runs the action of a touched view according to the kind fixed at construction, casting the owner
 * to the type that kind needs. A wrong owner therefore throws ClassCastException only when the
 * view is touched. Most kinds forward the touch to a callback on the owner. Kind 15 feeds the
 * remote fragment a release event, and kind 24 checks and sends the feedback form. A kind with no
 * branch does nothing.
 */
package actions

import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import app.intent.DialogsAndIntents
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.form.FormActivity
import com.bravovik.remoteforandroidtv.settings.SettingsAdapter
import tasks.DispatchRunnable
import app.dialogs.ConnectingView
import app.ui.devices.DialogBinder
import app.ui2.TouchPadFragment
import ui.dialog.ProgressDialog

/**
 * The action of a touched view, chosen by [kind]; [owner] is the screen or view it acts on. Each
 * kind belongs to the caller that constructs it with that number.
 */
class TouchAction(private val owner: Any?, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            // The External TV tab's power, input and mute: released, each sends the key it names.
            15 -> {
                // The release event is built at time zero and at point (0, 0), and it is what
                // handleButtonTouch receives, so the tap is handled as a finished press.
                val up = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0)
                (owner as app.remote.ui2.RemoteFragment).handleButtonTouch(up, view, when (view.id) {
                    // Any view other than the power or input layout sends the mute key.
                    R.id.powerLayout -> R.string.ir_key_power
                    R.id.inputLayout -> R.string.ir_key_input
                    else -> R.string.ir_key_mute
                })
                // The event goes back to the pool once handled and must not be used afterwards.
                up.recycle()
            }
            // The action button of the connecting banner.
            17 -> (owner as ConnectingView).let { it.callback?.onActionClicked(it) }
            // The touchpad's edit button: the quick-action strip goes into edit mode.
            20 -> (owner as TouchPadFragment).binding?.topStripView?.enterEditMode()
            // The quick-input dialog's done button.
            21 -> (owner as DialogBinder).onDoneAction()
            // A touched row of the settings list.
            1 -> (owner as SettingsAdapter).onRowTouched(view)
            // The progress dialog's cancel button and the area beside it.
            26 -> (owner as ProgressDialog).let {
                // The owner's cancel callback, a (ProgressDialog) -> Unit such as
                // CancelClickHandler, runs while the dialog is still showing. With no callback
                // set, the dialog is only dismissed.
                it.userOnCancelBtnClick?.invoke(it)
                it.dismiss()
            }
            // The feedback form's submit button: with a valid e-mail address the message goes to
            // the e-mail app and the thank-you line shows.
            24 -> {
                val activity = owner as FormActivity
                val binding = activity.binding
                val email = binding.firstET.text.toString().trim()
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    binding.firstET.error = activity.getString(R.string.form_bad_email)
                    // With a bad address, the error shows on the field and nothing is composed or
                    // posted.
                    return
                }
                val name = binding.nameET.text.toString().trim()
                // The body is the message, a blank line, then the sender as "Name <address>". The
                // subject fills the form_email_subject string with the name.
                DialogsAndIntents.compose(
                    activity,
                    arrayOf(activity.getString(R.string.support_email)),
                    activity.getString(R.string.form_email_subject, name),
                    binding.secondET.text.toString() + "\n\n" + name + " <" + email + ">",
                )
                // Posting to the root view puts the follow-up DispatchRunnable on the main
                // thread's queue, so it runs only after compose has returned.
                binding.root.post(DispatchRunnable(activity, 19))
            }
        }
    }
}
