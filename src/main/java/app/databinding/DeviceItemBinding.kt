/*
 * Holds the views of one device row, found by id under its ConstraintLayout root. bind casts the
 * given view to ConstraintLayout and looks up the name, IP and edit views. A missing view throws a
 * NullPointerException naming the resource, so the row's layout must keep those three ids.
 */
package app.databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R

/** A device row of the search screen's lists (layout item_device). */
class DeviceItemBinding(
    private val rootView: ConstraintLayout,
    val nameTv: AppCompatTextView,
    val ipTv: AppCompatTextView,
    val editIv: AppCompatImageView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): DeviceItemBinding {
            // A local helper, so each lookup reports the id it failed on.
            fun missing(id: Int) = NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return DeviceItemBinding(
                view as ConstraintLayout,
                ViewBindings.findChildViewById(view, R.id.deviceNameTv) ?: throw missing(R.id.deviceNameTv),
                ViewBindings.findChildViewById(view, R.id.deviceIpTv) ?: throw missing(R.id.deviceIpTv),
                ViewBindings.findChildViewById(view, R.id.deviceEditIv) ?: throw missing(R.id.deviceEditIv),
            )
        }
    }
}
