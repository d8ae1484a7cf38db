/*
 * A click callback for ButtonDialogView that does nothing.
 */
package app.ui.dialogs

import ui.buttondialog.ButtonDialogView

object DismissAction : (ButtonDialogView) -> Unit {
    override fun invoke(button: ButtonDialogView) {}
}
