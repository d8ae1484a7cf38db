// The kinds of FieldTextWatcher that only excluded code builds: 1 (a ChangeNotifier, which nothing
// builds) and 4 (DeviceNicknameDialog, out of the build; the branch reads the device details
// sheet). This file stays out of the build (README).
package app.ui

import app.bottomdialog.BottomDeviceDetailsDialogView
import app.tasks.MultiPurposeWorker
import bindings.TextInputBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ChangeNotifier
import views.TextInputDialog
import views.refreshTextCoroutine

// onTextChanged: when (kind) {
            1 -> {
                // Kind 1 only signals that something changed; the new text is not read.
                val binder = target as ChangeNotifier
                binder.notifyChanged()
                return
            }
// }

// afterTextChanged: when (kind) {
            4 -> {
                // target must be the TextInputDialog this watcher was made for, and the query is
                // read from its input field.
                val dialog = target as TextInputDialog
                val binding = dialog.binding
                // The cast throws ClassCastException if the dialog's binding is not a
                // TextInputBinding.
                val inputDialogBinding = binding as TextInputBinding
                val inputText: Editable? = inputDialogBinding.input.text
                val query = inputText.toString()
                val worker = dialog.worker
                if (worker != null) {
                    // The worker's holder must be a BottomDeviceDetailsDialogView, and that
                    // sheet's callback scope runs the refresh.
                    val holder = (worker as MultiPurposeWorker).holder
                    val bottomHolder = holder as BottomDeviceDetailsDialogView
                    val lifecycleCallback = bottomHolder.callback
                    val scope = if (lifecycleCallback != null) lifecycleCallback.scope else null
                    if (scope != null) {
                        // The refresh runs on IO in the callback's scope. With no worker, callback
                        // or scope, the change is dropped.
                        scope.launch(Dispatchers.IO, block = refreshTextCoroutine(dialog, query))
                        // Returns as soon as the refresh is launched; the query string passed in
                        // holds the text as it was at this change.
                        return
                    }
                }
                return
            }
// }
