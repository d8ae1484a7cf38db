/*
 * Finds the connect screen's fourteen child views by id and casts each to its field's type,
 * failing fast with the missing id's resource name when one is absent. inflate builds a fresh
 * detached tree and hands it to bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R
import com.mikhaellopez.circularprogressbar.CircularProgressBar

/** The connect screen's views (layout activity_connection). */
class ConnectionBinding(
    private val rootView: ConstraintLayout,
    val titleTv: TextView,
    val nameTv: TextView,
    val ipTv: TextView,
    val progressRing: CircularProgressBar,
    val ringIV: ImageView,
    val iv: ImageView,
    val flipper: ViewFlipper,
    val statusTv: TextView,
    val descriptionTv: TextView,
    val messageText: TextView,
    val powerButton: ImageView,
    val homeButton: ImageView,
    val volumeButton: ImageView,
    val channelButton: ImageView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Inflates with a null parent and attach false, so the root comes back detached and the
         * caller must add it to a window or parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ConnectionBinding =
            bind(inflater.inflate(R.layout.activity_connection, null, false))

        @JvmStatic
        fun bind(view: View): ConnectionBinding {
            // Order matters because bind casts by index: views[3] must be progressRing, and
            // inserting an id before flipper would move it off index 6 and make the ViewFlipper
            // cast throw ClassCastException.
            val ids = intArrayOf(
                R.id.titleTv, R.id.nameTv, R.id.ipTv, R.id.progressRing, R.id.ringIV, R.id.iv, R.id.flipper,
                R.id.statusTv, R.id.descriptionTv, R.id.messageText, R.id.powerButton, R.id.homeButton,
                R.id.volumeButton, R.id.channelButton,
            )
            // Throws on the first id not found, naming it by resource name, before any cast runs.
            val views = ids.map { id ->
                ViewBindings.findChildViewById<View>(view, id)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            }
            // The root itself is cast to ConstraintLayout, so a layout with another root type
            // fails here.
            return ConnectionBinding(
                view as ConstraintLayout, views[0] as TextView, views[1] as TextView, views[2] as TextView,
                views[3] as CircularProgressBar, views[4] as ImageView, views[5] as ImageView, views[6] as ViewFlipper,
                views[7] as TextView, views[8] as TextView, views[9] as TextView, views[10] as ImageView,
                views[11] as ImageView, views[12] as ImageView, views[13] as ImageView,
            )
        }
    }
}
