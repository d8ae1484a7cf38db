// SessionState.showStateChangeDialog, which stood in app/session/SessionState.kt: the dialog that
// asks before the remote type changes. Nothing calls it, and it needs classes that no job uses
// (the mode-switch dialog, its learn-more action and text styling); SessionStateLambda.kt is its
// switch callback. This file stays out of the build (README).
package app.session

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialogs.SessionDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import popup.display
import styling.boldParts
import ui.remote.LearnMoreAction

object SessionStatePending {

      /**
       * Builds and shows the confirmation for a switch to newState. onPermissionAccepted is handed
       * to SessionStateLambda, not called here.
       */
      fun showStateChangeDialog(
        activity: Activity,
        dialogParent: ConstraintLayout,
        newState: SessionStateType,
        onPermissionAccepted: () -> Unit,
    ) {
        // Calls loadSavedState, so this throws if no state has been saved yet.
        FirebaseCrashlytics.getInstance().log("SST: Change from ${loadSavedState()} to ${newState.name}")

        // SessionStateLambda holds the new state and the accept callback; the dialog uses it as
        // its switch action.
        val onSwitchRemoteClick = SessionStateLambda(
            newState,
            onPermissionAccepted
        )

        val onLearnMoreClick = LearnMoreAction(null, activity, newState, 1)

        val dialog = SessionDialog(activity).apply {
            popDuration = 250
            dismissDuration = 400
            // The switch button carries the new state as its tag, so whatever handles the tap can
            // read the state from the view.
            binding.switchButton.tag = newState
            // The state's label is appended in square brackets to the subtitle already in the
            // layout, and boldParts receives the combined text.
            binding.subtitleTV.boldParts(
                text = "${binding.subtitleTV.text} [${context.getString(newState.labelResId())}]"
            )
            // Accepting runs onPermissionAccepted only; this dialog never calls saveState.
            userOnSwitchClick = onSwitchRemoteClick
            userOnLearnMoreClick = onLearnMoreClick
            // No cancel callback is set, so cancelling runs none of the caller's code.
            userOnCancelClick = null
            dismissOnTap = true
        }
        dialog.display(dialogParent)
    }

}
