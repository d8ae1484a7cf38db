/*
 * Keeps the connecting view's children as given by its caller; rootView and rootLayout are
 * separate fields, and getRoot returns rootView, not rootLayout.
 */
package databinding

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The views of ConnectingView (layout view_connecting), bound by ConnectingView.createBinding. */
class ConnectingViewBinding(
    private val rootView: ConstraintLayout,
    val actionBtn: AppCompatImageView,
    val progressBar: ProgressBar,
    val rootLayout: ConstraintLayout,
    val statusTV: AppCompatTextView,
) : ViewBinding {
    /**
     * Returned as View, though the constructor requires a ConstraintLayout.
     */
    override fun getRoot(): View = rootView
}
