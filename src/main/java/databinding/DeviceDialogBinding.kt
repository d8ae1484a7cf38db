/*
 * Binds a saved device's sheet, reading four text views plus a named root layout, and reports any
 * missing id by its resource name.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R

/** The views of a saved device's sheet (layout device_dialog). */
class DeviceDialogBinding(
    private val rootView: ConstraintLayout,
    val nameTv: AppCompatTextView,
    val ipTv: AppCompatTextView,
    val renameBtn: AppCompatTextView,
    val forgetBtn: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * deviceDialogRoot is searched among view's descendants, since
         * ViewBindings.findChildViewById skips view itself, so the root held is that inner layout
         * and not the view passed in.
         */
        @JvmStatic
        fun bind(view: View): DeviceDialogBinding {
            // Builds the exception without throwing it, so each lookup can throw its own at the
            // point where it fails.
            fun missing(id: Int) = NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            val root = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.deviceDialogRoot) ?: throw missing(R.id.deviceDialogRoot)
            return DeviceDialogBinding(
                root,
                ViewBindings.findChildViewById(view, R.id.deviceNameTv) ?: throw missing(R.id.deviceNameTv),
                ViewBindings.findChildViewById(view, R.id.deviceIpTv) ?: throw missing(R.id.deviceIpTv),
                ViewBindings.findChildViewById(view, R.id.renameBtn) ?: throw missing(R.id.renameBtn),
                ViewBindings.findChildViewById(view, R.id.forgetBtn) ?: throw missing(R.id.forgetBtn),
            )
        }
    }
}
