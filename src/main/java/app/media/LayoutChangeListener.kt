package app.media

import android.view.View

/**
 * kind decides how target is cast, so the two must be chosen together when the listener is
 * created. Kind 0 serves CastMediaFragment; the kinds that nothing builds stand in
 * LayoutChangeListenerBranches.kt, out of the build.
 */
class LayoutChangeListener(private val target: Any, private val kind: Int) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        when (kind) {
            0 -> {
                val fragment = target as CastMediaFragment
                // Only height changes count here. Width-only or position-only changes are ignored.
                if (bottom - top != oldBottom - oldTop) {
                    fragment.adjustPreviewSize() } }
        }
    }
}
