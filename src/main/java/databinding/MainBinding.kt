/*
 * Binds the remote screens' layout, where screenContainer, topBar and topBarRV are required and
 * container and questionMark may be absent. Required lookups run in that order and stop at the
 * first one missing; the optional ones are read only after all three succeed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.floatingrecycleview.FloatingRecycleView
import com.bravovik.remoteforandroidtv.topbar.TopBarView

/**
 * The remote screens' layout (activity_content): the top bar, the feature tab's container, the
 * "?" of the search session and the layer that dialogs are shown in.
 */
class MainBinding(
    private val rootView: ConstraintLayout,
    val container: ConstraintLayout?,
    val questionMark: AppCompatTextView?,
    val screenContainer: FrameLayout,
    val topBar: TopBarView,
    val topBarRV: FloatingRecycleView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Inflates activity_content detached, with no parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MainBinding = bind(inflater.inflate(R.layout.activity_content, null, false))

        @JvmStatic
        fun bind(view: View): MainBinding {
            // id names the lookup in progress; if topBar is absent, id is R.id.topBar at the
            // throw, and topBarRV is never searched.
            var id = R.id.screenContainer
            val screenContainer = ViewBindings.findChildViewById<FrameLayout>(view, id)
            if (screenContainer != null) {
                id = R.id.topBar
                val topBar = ViewBindings.findChildViewById<TopBarView>(view, id)
                if (topBar != null) {
                    id = R.id.topBarRV
                    val topBarRV = ViewBindings.findChildViewById<FloatingRecycleView>(view, id)
                    if (topBarRV != null) {
                        // container and questionMark are looked up without checks and stay null
                        // when absent, so callers must null-check them; the root must be a
                        // ConstraintLayout or the cast throws.
                        return MainBinding(
                            view as ConstraintLayout,
                            ViewBindings.findChildViewById(view, R.id.container),
                            ViewBindings.findChildViewById(view, R.id.questionMark),
                            screenContainer,
                            topBar,
                            topBarRV,
                        )
                    }
                }
            }
            // Reached only if a required view is missing.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
