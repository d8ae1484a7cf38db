/*
 * Runs when the carousel settles: AdapterWrapper turns the adapter position into the real index,
 * which is stored on the screen and animated on the indicator.
 */
package app.remote.select

import androidx.recyclerview.widget.RecyclerView
import app.remote.adapter.AdapterWrapper
import com.yarolegovich.discretescrollview.DiscreteScrollView

/** Keeps the screen's position and the page indicator on the centred remote. */
class ScrollListener(
    private val view: DiscreteScrollView,
    private val screen: RemotesScreen,
) : DiscreteScrollView.ScrollStateChangeListener {
    override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        // With any other adapter, the position and indicator stay unchanged.
        val wrapper = view.adapter as? AdapterWrapper ?: return
        val position = wrapper.realPosition(adapterPosition)
        screen.currRVPosition = position
        // The indicator may be null; then only the position is kept.
        screen.scrollIndicator?.animatePageSelected(position)
    }
}
