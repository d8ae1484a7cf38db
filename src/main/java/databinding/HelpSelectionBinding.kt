/*
 * Binds the help screen's toolbar, loading spinner and content list, all required, through nested
 * lookups that stop at the first missing view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView

/** The views of the help screen (layout activity_help_selection). */
class HelpSelectionBinding(
    private val rootLayout: ConstraintLayout,
    val toolbar: AppToolbarView,
    val loadingProgress: ProgressBar,
    val contentParentView: RecyclerView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootLayout

    companion object {
        /**
         * Inflates activity_help_selection detached, with no parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): HelpSelectionBinding =
            bind(inflater.inflate(R.layout.activity_help_selection, null, false))

        @JvmStatic
        fun bind(view: View): HelpSelectionBinding {
            // id tracks the lookup in progress; if loadingProgress is absent, id is
            // R.id.loadingProgress when control reaches the throw, so the message names it.
            var id = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, id)
            if (toolbar != null) {
                id = R.id.loadingProgress
                val loadingProgress = ViewBindings.findChildViewById<ProgressBar>(view, id)
                if (loadingProgress != null) {
                    id = R.id.contentParentView
                    val content = ViewBindings.findChildViewById<RecyclerView>(view, id)
                    // A binding is returned only when all three views exist; otherwise control
                    // falls through to the throw.
                    if (content != null) return HelpSelectionBinding(view as ConstraintLayout, toolbar, loadingProgress, content)
                }
            }
            // Reports only the first missing id, since later ones are never looked up.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
