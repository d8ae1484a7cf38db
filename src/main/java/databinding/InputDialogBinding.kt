/*
 * Holds an input dialog's title, message, text field and its submit and cancel layouts, all passed
 * in by the caller; getRoot returns the root typed as View.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The views of InputDialog (layout dialog_input), bound by InputDialog.createBinding. */
class InputDialogBinding(
    private val rootView: ConstraintLayout,
    val cancelBtn: ConstraintLayout,
    val inputET: AppCompatEditText,
    val submitBtn: ConstraintLayout,
    val messageTV: AppCompatTextView,
    val titleTV: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
