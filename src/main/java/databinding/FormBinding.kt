/*
 * Binds the feedback form by looking up five required views in a fixed order and one optional
 * submit layout. id always holds the last id tried, so when a lookup fails the thrown message
 * names that view. inflate creates a detached tree and passes it to bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView

/** The views of the feedback form (layout activity_form): name, e-mail and message fields. */
class FormBinding(
    private val rootLayout: ConstraintLayout,
    val toolbar: AppToolbarView,
    val nameET: AppCompatEditText,
    val firstET: AppCompatEditText,
    val secondET: AppCompatEditText,
    val submitLayout: ConstraintLayout?,
    val thankYouTV: AppCompatTextView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootLayout

    companion object {
        /**
         * Inflates activity_form with no parent, so the root returned is detached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FormBinding = bind(inflater.inflate(R.layout.activity_form, null, false))

        @JvmStatic
        fun bind(view: View): FormBinding {
            // id is reassigned before each lookup; for example, with toolbar and nameET found but
            // firstET absent, the chain falls through with id = R.id.firstET and the error names
            // firstET.
            var id = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, id)
            if (toolbar != null) {
                id = R.id.nameET
                val nameET = ViewBindings.findChildViewById<AppCompatEditText>(view, id)
                if (nameET != null) {
                    id = R.id.firstET
                    val firstET = ViewBindings.findChildViewById<AppCompatEditText>(view, id)
                    if (firstET != null) {
                        id = R.id.secondET
                        val secondET = ViewBindings.findChildViewById<AppCompatEditText>(view, id)
                        if (secondET != null) {
                            id = R.id.thankYouTV
                            val thankYouTV = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
                            if (thankYouTV != null) {
                                // submitLayout is outside the chain: it is looked up without a
                                // check and may be null, so callers must handle a form without it.
                                val submitLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.submitLayout)
                                // Reached only when all five required views exist; the root must
                                // be a ConstraintLayout or the cast throws.
                                return FormBinding(view as ConstraintLayout, toolbar, nameET, firstET, secondET, submitLayout, thankYouTV)
                            }
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
