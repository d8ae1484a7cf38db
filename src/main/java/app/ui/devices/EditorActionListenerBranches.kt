// Branch of app.ui.devices.EditorActionListener that no built caller constructs: else (mode 1,
// DeviceNicknameDialog, which is out of the build). Moved out of EditorActionListener.kt; out of
// the build.
package app.ui.devices

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.ui.dialogs.BaseDialog as BaseDialogView
import keyboard.hideKeyboard

// when (kind) {
            else -> {
                // owner must be a DeviceNicknameDialog; any other type throws ClassCastException
                // before actionId is read.
                val dialog = owner as DeviceNicknameDialog
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(dialog)
                    // Returning true marks the Done action as handled, so the default Done
                    // behavior does not also run.
                    return true
                }
                // Non-Done actions fall through to the system's default handling.
                return false

            }
// }
