/*
 * Handles an input dialog's cancel by kind: kind 1 stops the pairing session from a coroutine on
 * the IO dispatcher, and any other kind does nothing.
 */
package app.commands

import app.dialogs.InputDialog
import app.remote5.RemoteViewModel
import app.remote5.StopSessionCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The cancel button of an input dialog; kind 1 gives up the pairing of [viewModel]'s TV. */
class PairingCancelCallback(private val viewModel: RemoteViewModel, private val kind: Int) : (InputDialog) -> Unit {
    override fun invoke(dialog: InputDialog) {
        when (kind) {
            1 -> {
                // Nothing is launched when the view model has no scope.
                viewModel.scope?.launch(Dispatchers.IO) { StopSessionCoroutine(viewModel).invoke() }
            }
        }
    }
}
