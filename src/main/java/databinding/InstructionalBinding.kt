/*
 * Holds a learn-more page's views handed in by the caller together with an Int kind, which this
 * class only stores; getRoot returns rootLayout, which no public field exposes. No lookup happens
 * here, so a wrong view passed in is not caught.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout

/**
 * The views of a learn-more page (layout fragment_instructional): the block that only non-smart
 * remotes show ([smartLl]), its icon and first line, and the numbered steps.
 */
class InstructionalBinding(
    private val rootLayout: ConstraintLayout,
    val smartLl: ConstraintLayout,
    val instructionalLinearLayout: InstructionalLinearLayout,
    val imageView: AppCompatImageView,
    val learnMoreSmartTopTV: AppCompatTextView,
    val kind: Int,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootLayout
}
