/*
 * Holds one cast list cell's views, passed in by whoever builds the cell; getRoot returns
 * container, so the public container field and the root are one object.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** One picked photo or video in the cast list: thumbnail, video mark and length, selection border. */
class CastMediaItemBinding(
    val container: ConstraintLayout,
    val camIcon: AppCompatImageView,
    val durationText: AppCompatTextView,
    val thumbnail: AppCompatImageView,
    val selectedBorderView: View,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = container
}
