/*
 * Handles an input dialog's submit by kind: kind 1 sends the typed text as the pairing code from a
 * coroutine on the IO dispatcher, and other kinds do nothing.
 */
package app.callbacks

import app.dialogs.InputDialog
import app.remote5.RemoteViewModel
import app.remote5.SendPairingCodeCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The submit button of an input dialog; kind 1 sends the typed pairing code of [viewModel]'s TV. */
class ButtonCallback(private val viewModel: RemoteViewModel, private val kind: Int) : (InputDialog, String) -> Unit {
    override fun invoke(dialog: InputDialog, text: String) {
        when (kind) {
            1 -> {
                // Nothing is launched when the view model has no scope.
                viewModel.scope?.launch(Dispatchers.IO) { SendPairingCodeCoroutine(text, viewModel).invoke() }
            }
        }
    }
}
