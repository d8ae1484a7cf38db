/*
 * Gives typed access to the quick-input dialog's views, which a caller finds and passes in.
 * getRoot returns the ConstraintLayout that wraps them, the view to attach.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.viewsused.QuickInputEditText

/** The views of the quick-input dialog (layout rfa_do): its title, text field and done button. */
class QuickInputBinding(
    private val rootView: ConstraintLayout,
    val btDone: AppCompatImageView,
    val inputET: QuickInputEditText,
    val tvTitle: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
