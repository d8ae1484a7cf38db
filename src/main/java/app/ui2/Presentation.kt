/*
 * Describes how a touchpad presentation is loaded and shown. A PresentationSource loads it and
 * reports through a SuspendWrapper callback. PresentationState keeps the loaded pages, the start
 * position and the host tab. PresentationView holds a full-size RecyclerView for the pages.
 */
package app.ui2

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import touch.TouchHandler

/** Where the touchpad's stored presentation (its tutorial pages) comes from. */
interface PresentationSource {
    suspend fun load(context: Context, callback: SuspendWrapper)
}

/** Gives the stored presentation, if the app has one. */
interface PresentationSourceProvider {
    fun presentationSource(): PresentationSource?
}

/** The callback [kind] of a presentation load, run with what was loaded. */
class SuspendWrapper(val kind: Int, val block: (Any?) -> Any?)

/** A tab that shows a presentation and can load it again. */
interface PresentationHost {
    fun reloadPresentation()
}

/** The presentation's pages, where it starts, and the tab ([host]) it is shown in. */
class PresentationState {
    var items: ArrayList<Any> = ArrayList()
    var initialIndex = -1
    var initialPage = -1
    var initialOffset = -1
    var touchHandler: TouchHandler? = null
    var host: Any? = null

    /** Closes the presentation: it fades out and leaves the tab. */
    fun close() {
        // The task runs at once on the calling thread rather than being posted to a view or a
        // dispatcher.
        PresentationTask(this, 0).run()
    }
}

/** The pages of a presentation, shown over the touchpad (tag "InstructionalPresentationView"). */
class PresentationView(context: Context) : ConstraintLayout(context) {
    val binding = Binding(RecyclerView(context))

    init {
        tag = "InstructionalPresentationView"
        // Full-size layout parameters let the page list fill the whole view, so the pages cover
        // whatever area the view is added over.
        addView(binding.recycler, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    class Binding(val recycler: RecyclerView)
}
