/*
 * Holds the External TV tab's controls: input, mute, power and the TV entry each kept as a layout
 * with its own image and text, plus the volume buttons, a volume label and a floating list of TVs.
 * The caller passes every view in, and getRoot returns rootView, which no public field exposes.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.floatingrecycleview.FloatingRecycleView

/** The External TV tab (fragment_external_tv), bound by the tab itself. */
class ExternalTvBinding(
    private val rootView: ConstraintLayout,
    val dropdownIV: AppCompatImageView,
    val inputLayout: ConstraintLayout,
    val inputIV: AppCompatImageView,
    val inputTV: AppCompatTextView,
    val muteLayout: ConstraintLayout,
    val muteIV: AppCompatImageView,
    val muteTV: AppCompatTextView,
    val powerLayout: ConstraintLayout,
    val powerIV: AppCompatImageView,
    val powerTV: AppCompatTextView,
    val tvLayout: ConstraintLayout,
    val tvStatusIV: AppCompatImageView,
    val tvNameTV: AppCompatTextView,
    val tvListView: FloatingRecycleView,
    val volDownIV: AppCompatImageView,
    val volUpIV: AppCompatImageView,
    val volumeLayout: ConstraintLayout,
    val volumeLabel: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
