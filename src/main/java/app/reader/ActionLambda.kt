/*
 * Turns a view click into a call on a known screen: the kind picks the branch, owner is cast to
 * the type that branch expects, and a wrong owner type throws ClassCastException. A kind with no
 * branch does nothing.
 */
package app.reader

import android.content.Context
import android.view.View
import app.remote4.IrRemoteActivity
import android.view.inputmethod.InputMethodManager
import com.bravovik.remoteforandroidtv.manualconnection.ManualConnectionActivity
import app.dispatch.RemoteUiHelpers
import app.main.ContentModel
import app.remote.RemoteControlFragment
import app.remote.ui3.RemoteSelectView
import ui.remote.RemoteFragment
import app.remote.select.RemotesScreen

/**
 * An action on [owner] chosen by [kind]. Each kind belongs to the caller that constructs it with
 * that number.
 */
class ActionLambda(private val owner: Any?, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            // The IR remote's back button in the top bar: back, as the system back goes.
            15 -> (owner as IrRemoteActivity).onBackPressedDispatcher.onBackPressed()
            // A touch on the manual-connection screen's main layout hides the keyboard.
            5 -> {
                val activity = owner as ManualConnectionActivity
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, 0)
                // Focus is taken off the IP field after the keyboard is hidden, so no field is
                // left waiting for input.
                activity.binding.etIpAddress.clearFocus()
            }
            // A held button of the media remote tab: its tag names the key it sends.
            // The remote tab's button that opens the remote picker over the screen.
            19 -> {
                val fragment = owner as RemoteFragment
                // Without a ContentModel host the picker is not shown.
                val host = RemoteUiHelpers.getParentListener(fragment) as ContentModel? ?: return
                val picker = RemoteSelectView(view.context)
                // The fragment receives the picker's callbacks, so the choice goes back to the
                // remote tab.
                picker.callback = fragment
                picker.tag = 3035
                picker.show(host.binding.screenContainer, true, false, null)
            }
            // The tag must be a String that matches a RemoteCommand constant exactly, or valueOf
            // throws IllegalArgumentException; a non-String tag throws ClassCastException.
            6 -> (owner as RemoteControlFragment).sendCommand(control.RemoteCommand.valueOf(view.tag as String))
            // The remote-select help dialog's "Fill in the form" button opens the request form.
            24 -> (owner as RemotesScreen).openForm()
        }
    }
}
