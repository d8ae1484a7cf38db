package app.session

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialogs.SessionDialog
import com.bumptech.glide.d
import com.google.firebase.crashlytics.FirebaseCrashlytics
import popup.display
import settings.isFlagSet
import styling.boldParts
import ui.remote.LearnMoreAction

object SessionState {


      /**
       * Throws when nothing has been saved, because of the !!, and valueOf throws for a stored
       * name that is no longer a SessionStateType constant.
       */
      fun loadSavedState(): SessionStateType {
        val preferencesStr =
            d.p().getString("curr_session_state_name", null)!!
        return SessionStateType.valueOf(preferencesStr)
    }


      /**
       * IR and INPUT exclude each other, and SMART is added on top, so the list holds one or two
       * states.
       */
      fun getSupportedStates(): ArrayList<SessionStateType> {
        val ret = arrayListOf<SessionStateType>()
        if (d.p().isFlagSet("HAS_IR"))
            ret.add(SessionStateType.IR)
        else
            ret.add(SessionStateType.INPUT)

        if (d.p().isFlagSet("is_app_smart")) {
            ret.add(SessionStateType.SMART)
        }

        FirebaseCrashlytics.getInstance().log("SST: supp states: $ret")
        return ret
    }


      fun showStateChangeDialog(
        activity: Activity,
        dialogParent: ConstraintLayout,
        newState: SessionStateType,
        onPermissionAccepted: () -> Unit,
    ) {
        // Calls loadSavedState, so this throws if no state has been saved yet.
        FirebaseCrashlytics.getInstance().log("SST: Change from ${loadSavedState()} to ${newState.name}")

        val onSwitchRemoteClick = SessionStateLambda(
            newState,
            onPermissionAccepted
        )

        val onLearnMoreClick = LearnMoreAction(null, activity, newState, 1)

        val dialog = SessionDialog(activity).apply {
            popDuration = 250
            dismissDuration = 400
            binding.switchButton.tag = newState
            binding.subtitleTV.boldParts(
                text = "${binding.subtitleTV.text} [${context.getString(newState.labelResId())}]"
            )
            // Accepting runs onPermissionAccepted only; this dialog never calls saveState.
            userOnSwitchClick = onSwitchRemoteClick
            userOnLearnMoreClick = onLearnMoreClick
            userOnCancelClick = null
            dismissOnTap = true
        }
        dialog.display(dialogParent)
    }

      /**
       * Stores the enum name that loadSavedState parses back, so renaming a constant breaks states
       * saved earlier.
       */
      fun saveState(state: SessionStateType) {
        d.p().putString("curr_session_state_name", state.name)
    }
}
