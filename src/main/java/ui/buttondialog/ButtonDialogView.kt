/*
 * A BaseDialog whose only button passes touches through a TouchHandler to a replaceable callback.
 * The callback is read at click time, so setUserOnBtnClick works before or after setupViews.
 */
package ui.buttondialog

import android.content.Context
import android.view.View
import app.ui.dialogs.BaseDialog
import com.bravovik.remoteforandroidtv.R
import databinding.ButtonDialogBinding
import touch.TouchHandler

/** A dialog with a title, an optional subtitle and image, and one button. */
class ButtonDialogView(context: Context) : BaseDialog(context) {

    override val crashUniqueIdentifier: String
        get() = "bbdv"

    override fun inflateBinding() = ButtonDialogBinding.bind(View.inflate(context, R.layout.button_dialog, this))

    private var userOnBtnClick: ((ButtonDialogView) -> Unit)? = null

    fun setUserOnBtnClick(onClick: ((ButtonDialogView) -> Unit)?) {
        userOnBtnClick = onClick
    }

    /** Runs [action] once the dialog is gone ([dismiss]) or at once. */
    fun addAction(action: Runnable, dismiss: Boolean = true) {
        // With dismiss false, the action runs at once and the dialog stays open. Otherwise the
        // dialog is dismissed first and the action runs after.
        if (!dismiss) return action.run()
        dismiss()
        action.run()
    }

    /**
     * The cast expects the ButtonDialogBinding made by inflateBinding. A null callback makes the
     * click do nothing.
     */
    override fun setupViews() {
        (binding as ButtonDialogBinding).btn.setOnTouchListener(TouchHandler({ _ -> userOnBtnClick?.invoke(this) }))
    }
}
