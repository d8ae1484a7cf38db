/*
 * Forwards keyboard editor actions from a dialog's text field. In mode 0 every action id goes to
 * the DialogBinder's callback, IME_ACTION_DONE additionally triggers its done handling, and the
 * event is consumed. Other modes return false, leaving the TextView's default handling in place.
 */
package app.ui.devices

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.ui.dialogs.BaseDialog as BaseDialogView

/**
 * mode picks the owner cast: 0 expects a DialogBinder. Any other owner type throws
 * ClassCastException.
 */
class EditorActionListener(val owner : BaseDialogView, val mode : Int) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (mode) {
            0 -> {
                val binder = owner as DialogBinder
                binder.userOnImeActionClick?.invoke(binder, actionId)
                // The action callback always runs first. For example, IME_ACTION_GO reaches only
                // userOnImeActionClick, while Done reaches it and then onDoneAction.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // notify done
                    binder.onDoneAction()
                }
                // Every action is consumed in this mode, so the TextView's default editor-action
                // handling is skipped.
                return true

            }
        }
        return false
    }
}
