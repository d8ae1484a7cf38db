/*
 * Builds a dialog from a layout with a checkbox, text views and tappable controls, and sends taps
 * on its close, positive and negative controls to optional caller callbacks. inflateBinding
 * inflates the layout into the dialog and gathers each required child into a
 * CheckboxDialogBinding. setupViews then reads that binding and gives each of the three controls
 * its own touch listener. Each listener runs its callback, if one is set, and then dismisses the
 * dialog, so callers should assign the callback fields before the user can tap.
 */
package ui.dialog

import android.content.Context
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import app.ui.dialogs.BaseDialog

import databinding.CheckboxDialogBinding

import touch.TouchHandler

class CheckboxDialog(context: Context) : BaseDialog(context) {

    override val crashUniqueIdentifier: String
        get() = "chdv"

    override fun inflateBinding(): ViewBinding {
        // Inflating with this dialog as the root attaches the layout to it and returns the root,
        // so view is the dialog itself and becomes the binding's root.
        val view = View.inflate(context, 2131558484, this)
        // id is updated before each lookup, so the exception after the chain names the view that
        // was missing; e.g. if the checkbox is found but the next lookup returns null, id holds
        // 2131362046 at the throw.
        var id = 2131362045
        // The lookups run in a fixed order and stop at the first missing view; a binding is
        // returned only when all ten views are found.
        val checkBox = ViewBindings.findChildViewById<CheckBox>(view, 2131362045)
        if (checkBox != null) {
            id = 2131362046
            val closeButton = ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131362046)
            if (closeButton != null) {
                id = 2131362056
                val negativeButton = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362056)
                if (negativeButton != null) {
                    id = 2131362529
                    val negativeLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362529)
                    if (negativeLayout != null) {
                        id = 2131362530
                        val negativeText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362530)
                        if (negativeText != null) {
                            id = 2131362574
                            val positiveButton = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362574)
                            if (positiveButton != null) {
                                id = 2131362606
                                val positiveLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362606)
                                if (positiveLayout != null) {
                                    id = 2131362607
                                    val positiveText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362607)
                                    if (positiveText != null) {
                                        id = 2131362771
                                        val subtitleText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362771)
                                        if (subtitleText != null) {
                                            id = 2131362821
                                            val titleText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362821)
                                            if (titleText != null) {
                                                // The cast needs the inflated root to be a
                                                // ConstraintLayout; otherwise a ClassCastException
                                                // is thrown instead of a binding being returned.
                                                return CheckboxDialogBinding(view as ConstraintLayout, checkBox, closeButton,
                                                    negativeButton, negativeLayout, negativeText, positiveButton,
                                                    positiveLayout, positiveText, subtitleText, titleText)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the stored ID into a
        // readable resource name for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Each callback receives this dialog; when one is null, the matching tap only dismisses the
     * dialog.
     */
    var userOnPositiveBtnClick: ((CheckboxDialog) -> Unit)? = null
    var userOnCloseIconClick: ((CheckboxDialog) -> Unit)? = null
    var userOnNegativeBtnClick: ((CheckboxDialog) -> Unit)? = null

    override var dismissOnTap: Boolean = true

    /**
     * The callback runs before dismiss, so it still sees the dialog and its views in place, e.g.
     * to read the checkbox state.
     */
    private val positiveTouchListener = TouchHandler({ _ ->
        userOnPositiveBtnClick?.invoke(this)
        dismiss()
    })

    private val closeIconTouchListener = TouchHandler({ _ ->
        userOnCloseIconClick?.invoke(this)
        dismiss()
    })

    private val negativeTouchListener = TouchHandler({ _ ->
        userOnNegativeBtnClick?.invoke(this)
        dismiss()
    })

    /**
     * The dialog starts fully transparent and stays unseen until other code raises its alpha; each
     * cast assumes binding holds the CheckboxDialogBinding built in inflateBinding.
     */
    override fun setupViews() {
        alpha = 0F
        (binding as CheckboxDialogBinding).closeButton.setOnTouchListener(closeIconTouchListener)
        (binding as CheckboxDialogBinding).positiveButton.setOnTouchListener(positiveTouchListener)
        (binding as CheckboxDialogBinding).negativeButton.setOnTouchListener(negativeTouchListener)
    }
}
