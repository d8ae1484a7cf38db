package ui.remote

import android.content.Context
import com.bravovik.remoteforandroidtv.topbar.TopBarView

/**
 * The four untyped slots are cast according to mode, so values of the wrong type for a mode throw
 * ClassCastException when run, not when posted.
 */
class DeferredAction(
    val view: Any?,
    val arg: Any?,
    val extra: Any?,
    val arg2: Any?,
    val mode: Int
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (mode) {
            0 -> {
                val remoteFragment =
                    (view as RemoteFragment)
                val topBar =
                    (arg as TopBarView)
                val context =
                    (extra as Context)
                val container = remoteFragment.binding?.remoteContainer
                // The binding is null after onDestroyView, so a post that runs after the view is
                // gone does nothing and arg2 is skipped too.
                if (container != null) {
                    // Push the content below the top bar
                    val location = IntArray(2)
                    topBar.getLocationOnScreen(location)
                    // The screen y in pixels is divided by density. For example, a top bar at y=72
                    // px with density 3 gives 24, and with measuredHeight 168 the top padding is
                    // 192.
                    val offset = (location[1] / context.resources.displayMetrics.density).toInt()
                    // measuredHeight is set only after a layout pass, which is why this runs as a
                    // post on the top bar.
                    container.setPadding(0, topBar.measuredHeight + offset, 0, 0)
                    (arg2 as Runnable?)?.run()
                }
            }

        }
    }
}
