/*
 * Holds the remote tab's views, passed in already found. btnsContainer is a RelativeLayout, close
 * and remoteIV are image views, and getRoot returns the outer ConstraintLayout.
 */
package databinding

import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The remote tab (fragment_remote): the picture of the chosen remote and its buttons over it. */
class RemoteFragmentBinding(
    private val rootView: ConstraintLayout,
    val btnsContainer: RelativeLayout,
    val close: AppCompatImageView,
    val remoteContainer: ConstraintLayout,
    val remoteIV: AppCompatImageView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
