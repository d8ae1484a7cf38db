/*
 * Click handler that TouchPadFragment attaches to presentation pages (mode 0) and
 * PresentationSetup attaches to the close button (mode 1). It relies on each clicked view's tag
 * holding its page index.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Mode 0 is the next-page action. Any other mode closes the presentation through owner.close().
 */
class TagClickHandler(
    private val owner: PresentationState,
    private val mode: Int,
) : (View) -> Unit {
    override operator fun invoke(view: View) {
        when (mode) {
            0 -> {
                    val host = owner.host
                    val tag = view.tag
                    // The tag is compared with the last index. With three items, a tag of 2 closes
                    // the presentation, while a tag of 0, 1 or a non-Int value scrolls.
                    if (tag != (owner.items.size - 1)) {
                        // not on the last page yet: scroll to the next one
                        run {
                                if (host == null) return@run
                                val presentationView = (host as TouchPadFragment).getPresentationView()
                                if (presentationView == null) return@run
                                val recyclerView = presentationView.binding.recycler as RecyclerView
                                // The target comes from the first visible position, not from the
                                // tag. With snapping there is one page in view, so when page 1 is
                                // showing the list scrolls to 2.
                                val position = (recyclerView.getLayoutManager() as LinearLayoutManager)
                                    .findFirstVisibleItemPosition() + 1
                                // The scroll is animated, so the snap helper and indicator update
                                // when it settles.
                                recyclerView.smoothScrollToPosition(position)
                            }

                    } else {
                        owner.close()
                    }
                }
            else -> {
                    owner.close()
                }
        }
    }
}
