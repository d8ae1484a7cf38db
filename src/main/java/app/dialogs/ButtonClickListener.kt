/*
 * Click handler for InputDialog buttons: kind 0 runs the negative callback, and any other kind
 * passes the input text to the positive callback; both then dismiss.
 */
package app.dialogs

import android.view.View
import databinding.InputDialogBinding

class ButtonClickListener(
    val dialog: InputDialog,
    val kind: Int
) : (View) -> Unit {
    override fun invoke(v: View) {
        when (kind) {
            0 -> {
                dialog.userOnNegativeBtnClick?.invoke(dialog)
                dialog.dismiss()
            }

            else -> {
                dialog.userOnPositiveBtnClick?.invoke(dialog, (dialog.binding as InputDialogBinding).inputET.getText().toString())
                dialog.dismiss()
            }
        }
    }
}
