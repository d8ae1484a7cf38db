/*
 * Builds an InputDialog with a title, a message and an input hint taken from string resources. It
 * wires the positive button to a ButtonCallback and the negative button to a
 * PairingCancelCallback, both bound to the view model, then posts the dialog as a PopupStatus
 * through uiState so the observing view shows it.
 */
package app.remote5

import android.content.Context
import app.callbacks.ButtonCallback
import app.dialogs.InputDialog
import databinding.InputDialogBinding
import status.PopupStatus as DialogCommand
import kotlinx.coroutines.CoroutineScope
import app.commands.PairingCancelCallback
import app.util.setTextRes
import com.bravovik.remoteforandroidtv.R

/**
 * Shows the dialog in which the user enters the pairing code.
 */
class ShowPairingDialogCoroutine(private val context: Context,
                                 private val viewModel: RemoteViewModel) : suspend (CoroutineScope) -> Unit {
    /**
     * It only builds the dialog and hands it to the view.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val positiveBtnCommand = ButtonCallback(viewModel, 1)
        val onNegativeBtnCommand = PairingCancelCallback(viewModel, 1)
        val inputDialog = InputDialog(context).apply {
            (binding as InputDialogBinding).titleTV.setTextRes(R.string.TV_NEEDS_TO_BE)
            (binding as InputDialogBinding).messageTV.setText(R.string.CHECK_TV_PAIRING_SCREEN)
            (binding as InputDialogBinding).inputET.hint = context.getString(R.string.DEVICE_NAME)
            dismissOnTap = true
            userOnPositiveBtnClick = positiveBtnCommand
            userOnNegativeBtnClick = onNegativeBtnCommand
        }
        // postValue lets this run off the main thread; the dialog reaches the view only when the
        // observer handles the posted state.
        viewModel.uiState.postValue(DialogCommand(inputDialog))
    }
}
