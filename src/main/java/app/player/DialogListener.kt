/*
 * Answers dialog and choice-list events: confirm and cancel both just hide the dialog, close does
 * nothing, and no draggable parent is offered.
 */
package app.player

import androidx.constraintlayout.widget.ConstraintLayout
import ui.dialog.choice.ChoiceCallback
import ui.dialog.choice.CustomChoiceListView
import ui.holders.HolderPresenter

internal class DialogListener : DialogCallback, ChoiceCallback {
    /**
     * Both fields are set after construction, and reading either before assignment throws.
     */
    lateinit var playback: PlaybackController
    lateinit var presenter: HolderPresenter

    override fun getDraggableParent(): ConstraintLayout? = null

    override fun onConfirm(dialog: CustomChoiceListView) {
        dialog.hide()
    }

    override fun onCancel(dialog: CustomChoiceListView) {
        dialog.hide()
    }

    override fun onClose() {
    }
}
