/*
 * Turns a progress dialog's cancel callback into an action on the owner chosen by kind. Only kind
 * 14 acts, asking the cast presenter to cancel; any other kind does nothing.
 */
package actions

import app.contract.CastContract
import ui.dialog.ProgressDialog

/**
 * The cancel button of a progress dialog, acting on [owner] as chosen by [kind].
 * Kind 14: cancels the work of a cast session.
 */
class CancelClickHandler(private val owner: Any?, private val kind: Int) : (ProgressDialog) -> Unit {
    override fun invoke(dialog: ProgressDialog) {
        when (kind) {
            // The owner is cast without a check, so an owner that is not a cast presenter throws
            // ClassCastException when the dialog cancels.
            14 -> (owner as CastContract.Presenter).onCancel()
        }
    }
}
