/*
 * Holds a progress dialog's views, all found beforehand and passed in, with nothing looked up
 * here. The flipper shows one of its child panels at a time, and getRoot returns the outer
 * ConstraintLayout.
 */
package databinding

import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class ProgressDialogBinding(
    private val rootView: ConstraintLayout,
    val cancelButton: LinearLayoutCompat,
    val messageView: AppCompatTextView,
    val dismissArea: ConstraintLayout,
    val progressRing: CircularProgressBar,
    val statusSubtitleTv: AppCompatTextView,
    val statusTv: AppCompatTextView,
    val flipper: ViewFlipper,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
