/*
 * Pairs the carousel panel's root and its touchArea image with the nested RemoteSelectBinding of
 * its carousel part. getRoot returns the panel's ConstraintLayout.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The IR remotes' model carousel panel: its root, the handle that closes it, the carousel part. */
class RemoteSelectScrBinding(
    private val rootView: ConstraintLayout,
    val touchArea: AppCompatImageView,
    val included: RemoteSelectBinding,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
