/*
 * Binds a two-button dialog with a checkbox, a title and a subtitle, where each button has an
 * image, a layout and a text view of its own.
 */
package databinding

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.R

class CheckboxDialogBinding(
    val root_: ConstraintLayout,
    val checkBox: CheckBox,
    val closeButton: LinearLayoutCompat,
    val negativeButton: AppCompatImageView,
    val negativeLayout: ConstraintLayout,
    val btnCancel: AppCompatTextView,
    val positiveButton: AppCompatImageView,
    val positiveLayout: ConstraintLayout,
    val btnOk: AppCompatTextView,
    val subtitleTV: AppCompatTextView,
    val titleTV: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): View = root_

    /** The row that holds the checkbox. */
    val checkboxContainer: LinearLayoutCompat get() = closeButton

    /**
     * Looked up on every read with findViewById on root_ rather than stored, so each access
     * searches the tree again and the !! throws if iconImageView is absent.
     */
    val iconImageView: AppCompatImageView get() = root_.findViewById(R.id.iconImageView)!!
}
