/*
 * Function object used as a SessionDialog callback: invoking it logs the approved newState to
 * Crashlytics and then runs onPermissionAccepted.
 */
package app.session

import app.dialogs.SessionDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SessionStateLambda(
    val newState: SessionStateType,
    val onPermissionAccepted: () -> Unit,
) : (SessionDialog, SessionStateType) -> Unit {
    override fun invoke(
        dialog: SessionDialog,
        askNewState: SessionStateType,
    ) {
        FirebaseCrashlytics.getInstance().log("SST: State change approved to ${newState.name}")
        onPermissionAccepted()
    }
}
