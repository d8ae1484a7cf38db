/*
 * Maps a SessionDialog tap to its callback by kind, then dismisses the dialog in every branch.
 */
package app.dialogs

import android.view.View
import databinding.DialogBinding
import session.SessionState

class SwitchDialogClickListener(
    val dialog: SessionDialog,
    val kind: Int
) : (View) -> Unit {
    override fun invoke(v: View) {
        when (kind) {
            0 -> {
                dialog.userOnLearnMoreClick?.invoke(
                    dialog,
                    (dialog.binding as DialogBinding).switchBtn.tag as SessionState
                )
                dialog.dismiss()
            }

            1 -> {
                dialog.userOnCancelClick?.invoke(dialog)
                dialog.dismiss()
            }

            else -> {
                // v is the tapped view; its tag must be a SessionState, or the cast throws.
                dialog.userOnSwitchClick?.invoke(dialog, v.tag as SessionState)
                dialog.dismiss()
            }
        }
    }
}
