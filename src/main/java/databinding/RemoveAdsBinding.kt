/*
 * Holds the remove-ads screen's views, passed in already found. The action views, submit button,
 * toolbar and toolbar title are nullable, so the layout may lack them and callers must check
 * before use; the other views are required. contentFlipper shows one of its child panels at a
 * time.
 */
package databinding

import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.viewsused.AppButtonView
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView

/** The views of the remove-ads screen (layout activity_remove_ads). */
class RemoveAdsBinding(
    private val rootLayout: ConstraintLayout,
    val actionContainer: ConstraintLayout?,
    val actionTV: AppCompatTextView?,
    val bodyContainer: ConstraintLayout,
    val contentFlipper: ViewFlipper,
    val descriptionTV: AppCompatTextView,
    val iconIV: AppCompatImageView,
    val loadingContainer: LinearLayoutCompat,
    val statusTV: AppCompatTextView,
    val submitButton: AppButtonView?,
    val toolbar: AppToolbarView?,
    val toolbarTitle: AppCompatTextView?,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootLayout
}
