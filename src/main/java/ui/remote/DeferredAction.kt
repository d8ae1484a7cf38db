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
                    val containerLocation = IntArray(2)
                    container.getLocationOnScreen(containerLocation)
                    // The top bar's y below the container's top, in pixels as measuredHeight is.
                    // For example, a top bar 72 px below it with measuredHeight 168 gives a top
                    // padding of 240; one at the container's top gives 168.
                    val offset = location[1] - containerLocation[1]
                    // measuredHeight is set only after a layout pass, which is why this runs as a
                    // post on the top bar.
                    container.setPadding(0, topBar.measuredHeight + offset, 0, 0)
                    (arg2 as Runnable?)?.run()
                }
            }

        }
    }
}
