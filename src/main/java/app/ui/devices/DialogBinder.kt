/*
 * Quick text-input dialog built on the shared base dialog. It inflates rfa_do and wires the done
 * button, the keyboard's editor actions and text changes to optional caller lambdas. Callers set
 * the userOn lambdas they need. Any that are left null are skipped through ?.invoke, so unset
 * handlers simply mean no reaction. The keyboard is hidden before every animated show.
 */
package app.ui.devices

import app.main.ContentModel
import databinding.QuickInputBinding
import app.ui.FieldTextWatcher
import touch.TouchHandler
import actions.TouchAction
import app.ui.dialogs.BaseDialog as BaseDialogView
import keyboard.hideKeyboard
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.viewsused.QuickInputEditText

class DialogBinder(context : ContentModel) : BaseDialogView(context) {

    /**
     * A single TouchHandler is created with the dialog and reused as btDone's touch listener in
     * bindListeners.
     */
    val touchListener = TouchHandler(TouchAction(this, 21))
    var userOnDoneClick  : ((DialogBinder) -> Unit)? = null
    /**
     * Receives the dialog plus two strings supplied by the text watcher that bindListeners
     * attaches.
     */
    var userOnTextChange : ((DialogBinder, String, String) -> Unit)? = null
    /**
     * Receives the raw IME action id for every editor action, including Done.
     */
    var userOnImeActionClick : ((DialogBinder, Int) -> Unit)? = null
    var userOnDeleteClick : ((DialogBinder, String) -> Unit)? = null
    override var dismissOnTap = true
    var inputText = ""

    override fun showAnimated(onEndCallback: Runnable?) {
        // A failure to hide the keyboard is printed and ignored, so the show animation still runs.
        try {
            hideKeyboard(this)
        } catch (e : Exception) {
            println(e.localizedMessage)
        }
        super.showAnimated(onEndCallback)
    }

    /** Done on the keyboard or the done button: hands the dialog to userOnDoneClick. */
    fun onDoneAction() {
        userOnDoneClick?.invoke(this)
    }


    /** @return A unique identifier for crash reporting. */
    override val crashUniqueIdentifier: String
        get() = "bqidv"

    /**
     * Same lookup pattern as the nickname dialog. If btDone and inputET are found but tvTitle is
     * missing, the exception names R.id.tvTitle.
     */
    override fun createBinding(): ViewBinding {
        val root = View.inflate(context, R.layout.rfa_do, this)

        // id of the first required view that is missing
        var missingId = R.id.btDone
        val btDone = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.btDone)
        if (btDone != null) {
            missingId = R.id.inputET
            val inputET = ViewBindings.findChildViewById<QuickInputEditText>(root, R.id.inputET)
            if (inputET != null) {
                missingId = R.id.tvTitle
                val tvTitle = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.tvTitle)
                if (tvTitle != null) {
                    return QuickInputBinding(root as ConstraintLayout, btDone, inputET, tvTitle)
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /** Binds the listeners of the dialog's views. */
    override fun bindListeners() { with(binding as QuickInputBinding) {
        btDone.setOnTouchListener(touchListener)
        // Mode 0 sends each editor action to userOnImeActionClick, and Done also goes to
        // onDoneAction.
        inputET.setOnEditorActionListener(EditorActionListener(this@DialogBinder, 0))
        inputET.addTextChangedListener(FieldTextWatcher(this@DialogBinder, 3))
    }}
}
