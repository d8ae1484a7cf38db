/*
 * Shows a progress dialog whose ViewFlipper switches between a progress page, with status lines
 * and a circular progress ring, and an error page with a message. inflateBinding inflates the
 * layout into the dialog and gathers the required children into a ProgressDialogBinding, throwing
 * with the missing view's resource name if one is absent. setupViews starts on the first page and
 * sends touches on the cancel button and the dismiss area to one shared listener. Callers then
 * update the page through updateStatus and, on failure, showError.
 */
package ui.dialog

import com.bravovik.remoteforandroidtv.R

import android.content.Context
import android.view.View
import android.widget.ViewFlipper

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

import actions.TouchAction

import app.ui.dialogs.BaseDialog

import com.mikhaellopez.circularprogressbar.CircularProgressBar

import databinding.ProgressDialogBinding

import text.TextHelper

import touch.TouchHandler

class ProgressDialog(context: Context) : BaseDialog(context) {

    override val crashUniqueIdentifier: String
        get() = "cpdv"

    override fun inflateBinding(): ViewBinding {
        // With this dialog given as root, inflate returns the dialog itself, so the cast in the
        // return needs the dialog to be a ConstraintLayout.
        val view = View.inflate(context, 2131558488, this)
        // id is set before each lookup, so the exception after the chain names the first view that
        // was missing.
        var id = 2131362008
        val cancelButton = ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131362008)
        if (cancelButton != null) {
            id = 2131362009
            // Three lookups, this one and those for 2131362243 and 2131362769, only check that the
            // view exists; none of them is stored in the binding.
            if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362009) != null) {
                id = 2131362181
                val messageView = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362181)
                if (messageView != null) {
                    id = 2131362243
                    if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131362243) != null) {
                        id = 2131362280
                        val dismissArea = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362280)
                        if (dismissArea != null) {
                            id = 2131362619
                            val progressRing = ViewBindings.findChildViewById<CircularProgressBar>(view, 2131362619)
                            if (progressRing != null) {
                                id = 2131362761
                                val statusSubtitleTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362761)
                                if (statusSubtitleTv != null) {
                                    id = 2131362763
                                    val statusTv = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362763)
                                    if (statusTv != null) {
                                        id = 2131362769
                                        if (ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362769) != null) {
                                            id = 2131362887
                                            val flipper = ViewBindings.findChildViewById<ViewFlipper>(view, 2131362887)
                                            if (flipper != null) {
                                                return ProgressDialogBinding(view as ConstraintLayout, cancelButton, messageView,
                                                    dismissArea, progressRing, statusSubtitleTv, statusTv, flipper)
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
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    var userOnCancelBtnClick: ((ProgressDialog) -> Unit)? = null

    override var dismissOnTap: Boolean = true

    /**
     * One TouchHandler instance serves both the cancel button and the dismiss area, so touches on
     * either lead to the same TouchAction.
     */
    private val touchListener = TouchHandler(TouchAction(this, 26))

    override fun setupViews() {
        alpha = 0F
        // Gives the view a fixed tag that View.findViewWithTag can match; the flipper is reset to
        // its first page so that each setup opens on the progress view.
        tag = "CentralProgressDialogView"
        (binding as ProgressDialogBinding).flipper.displayedChild = 0
        (binding as ProgressDialogBinding).cancelButton.setOnTouchListener(touchListener)
        (binding as ProgressDialogBinding).dismissArea.setOnTouchListener(touchListener)
    }

    /**
     * Switches to the second flipper page and hides both status lines; when the throwable has no
     * localized message, as with an exception built without one, the uncategorized string is shown
     * instead.
     */
    fun showError(error: Throwable){
        (binding as ProgressDialogBinding).flipper.displayedChild = 1
        (binding as ProgressDialogBinding).statusTv.visibility = View.GONE
        (binding as ProgressDialogBinding).statusSubtitleTv.visibility = View.GONE
        (binding as ProgressDialogBinding).messageView.text = error.localizedMessage ?: context.getString(R.string.uncategorized)
    }

    companion object {
        @JvmStatic
        fun updateStatus(progressDialog: ProgressDialog, status: Int, newProgress: Float?){
            // status must be a string resource ID; getString throws Resources.NotFoundException if
            // it does not resolve.
            val statusText = progressDialog.context.getString(status)
            TextHelper.setText((progressDialog.binding as ProgressDialogBinding).statusTv, null, statusText, null, 0, 0, 0, 125)
            // A null newProgress changes only the status text; e.g. newProgress = 40f also
            // animates the ring to 40 over 250 ms.
            newProgress?.let { (progressDialog.binding as ProgressDialogBinding).progressRing.setProgressWithAnimation(it, 250L) }
        }
    }

}
