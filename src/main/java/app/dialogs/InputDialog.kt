/*
 * Text-input dialog whose submit and cancel buttons route through ButtonClickListener to callbacks
 * supplied by the caller. createBinding inflates the layout and checks its required children, and
 * setupViews wires the buttons, starts submit disabled and watches the input field. Submit hands
 * the field's text to userOnPositiveBtnClick, cancel calls userOnNegativeBtnClick, and both then
 * dismiss.
 */
package app.dialogs

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.ui.dialogs.BaseDialog
import databinding.InputDialogBinding
import touch.TouchHandler
import textutil.HtmlText
import app.ui.FieldTextWatcher

class InputDialog(context: Context) : BaseDialog(context) {
    override val crashUniqueIdentifier: String = "bidv"
    /**
     * Receives the dialog and the input text as read at click time; when null, submit only
     * dismisses.
     */
    var userOnPositiveBtnClick: ((InputDialog, String) -> Unit)? = null
    /**
     * Invoked by the cancel button before dismiss; when null, cancel only dismisses.
     */
    var userOnNegativeBtnClick: ((InputDialog) -> Unit)? = null
    var userOnCloseIconClick: ((InputDialog) -> Unit)? = null
    override var dismissOnTap = true

    /**
     * Kind 1 selects the positive path and kind 0 the negative path in ButtonClickListener.
     */
    private val submitTouchListener = TouchHandler(ButtonClickListener(this, 1))
    private val closeTouchListener = TouchHandler(ButtonClickListener(this, 0))

    // Inflates the layout and binds its required child views
    override fun createBinding(): ViewBinding {
        val view = View.inflate(context, 2131558477, this)
        // Seven views are checked in order, and the current id is tracked so the exception names
        // the first missing one; two of the text views must exist but are not kept in the binding.
        var id = 2131362002
        val cancelBtn = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362002)
        if (cancelBtn != null) {
            id = 2131362004
            if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362004) != null) {
                id = 2131362328
                val inputET = ViewBindings.findChildViewById<AppCompatEditText>(view, 2131362328)
                if (inputET != null) {
                    id = 2131362768
                    val submitBtn = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362768)
                    if (submitBtn != null) {
                        id = 2131362769
                        if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362769) != null) {
                            id = 2131362771
                            val messageTV = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362771)
                            if (messageTV != null) {
                                id = 2131362821
                                val titleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821)
                                if (titleTV != null) {
                                    return InputDialogBinding(
                                        view as ConstraintLayout,
                                        cancelBtn,
                                        inputET,
                                        submitBtn,
                                        messageTV,
                                        titleTV
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun setupViews() {
        val submitBtn = (binding as InputDialogBinding).submitBtn
        (binding as InputDialogBinding).submitBtn.setOnTouchListener(submitTouchListener)
        (binding as InputDialogBinding).cancelBtn.setOnTouchListener(closeTouchListener)
        // Submit starts disabled, before the text watcher is attached.
        HtmlText.setDisabled(submitBtn, true)

        val inputEt = (binding as InputDialogBinding).inputET
        // The watcher gets this dialog and kind 2; it is added after the touch listeners and the
        // initial disabled state are set.
        inputEt.addTextChangedListener(FieldTextWatcher(this, 2))
    }
}
