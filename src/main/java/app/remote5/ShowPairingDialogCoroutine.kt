package app.remote5

import android.content.Context
import app.callbacks.ButtonCallback
import app.dialogs.InputDialog
import app.commands.DialogCommand
import app.commands.PairingCancelCallback
import app.util.setTextRes
import com.bravovik.remoteforandroidtv.R

/**
 * Shows the dialog in which the user enters the pairing code.
 */
class ShowPairingDialogCoroutine(private val context: Context,
                                 private val viewModel: RemoteViewModel) {
    /**
     * Not suspending; it only builds the dialog and hands it to the view.
     */
    operator fun invoke() {
        val positiveBtnCommand = ButtonCallback(viewModel, 1)
        val onNegativeBtnCommand = PairingCancelCallback(viewModel, 1)
        val inputDialog = InputDialog(context).apply {
            binding.titleTV.setTextRes(R.string.TV_NEEDS_TO_BE)
            binding.messageTV.setText(R.string.CHECK_TV_PAIRING_SCREEN)
            binding.inputET.hint = context.getString(R.string.DEVICE_NAME)
            dismissOnTap = true
            userOnPositiveBtnClick = positiveBtnCommand
            userOnNegativeBtnClick = onNegativeBtnCommand
        }
        // postValue rather than setValue, so this can run off the main thread; observers of
        // uiState show the dialog.
        viewModel.uiState.postValue(DialogCommand(inputDialog))
    }
}
