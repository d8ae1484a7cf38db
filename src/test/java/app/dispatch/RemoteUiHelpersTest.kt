/*
 * A Robolectric test of the remote-select carousel. A fake RemotesScreen inflates the real
 * carousel layout and RemoteUiHelpers fills it. The test checks the listed remote types, and
 * checks that tapping the first shown item reports the matching remote. CarouselScreen stores the
 * adapter and scroll position the helpers give it, and records every remote passed to
 * onRemoteSelected.
 */
package app.dispatch

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.remote.adapter.AdapterWrapper
import app.remote.model.RemoteItem
import app.remote.select.RemotesScreen
import app.remote.ui.ListPresenter
import app.session.SessionStateType
import com.bravovik.remoteforandroidtv.R
import com.yarolegovich.discretescrollview.DiscreteScrollView
import me.relex.circleindicator.CircleIndicator2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteUiHelpersTest {

    /** The carousel part of the remote-select screen, as a screen that records the picked remote. */
    private class CarouselScreen(private val host: AppCompatActivity) : RemotesScreen {
        /**
         * The layout is inflated with a null parent; setContentView below attaches it to the
         * activity.
         */
        val root: ConstraintLayout = host.layoutInflater.inflate(R.layout.remote_select_carousel, null) as ConstraintLayout
        val selected = ArrayList<RemoteItem>()
        private var adapter: ListPresenter? = null
        private var position = 0

        override fun getActivity() = host
        override fun getHelpDialogParentView() = root
        override fun getScope(): LifecycleCoroutineScope = host.lifecycleScope
        override fun getCurrRVPosition() = position
        override fun setCurrRVPosition(value: Int) { position = value }
        /**
         * The !! makes a layout without this view fail here, with a NullPointerException, rather
         * than later.
         */
        override fun getScrollIndicator(): CircleIndicator2 = root.findViewById<CircleIndicator2>(R.id.indicatorView)!!
        override fun getRemotesRV(): DiscreteScrollView = root.findViewById<DiscreteScrollView>(R.id.remotesRV)!!
        override fun getTVQuestionMark(): View = root.findViewById<View>(R.id.tvQuestionMark)!!
        override fun getRemoteSelectAdapter() = adapter
        override fun setRemoteSelectAdapter(adapter: ListPresenter) { this.adapter = adapter }
        override fun onRemoteSelected(remote: RemoteItem) { selected.add(remote) }
        override fun onRemoteLongClick(remote: RemoteItem, bytes: ByteArray?) {}
        override fun openForm() {}
    }

    @Test
    fun carouselListsTheShippedRemoteTypesAndHandsOnThePickedOne() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = CarouselScreen(activity)
        activity.setContentView(screen.root, FrameLayout.LayoutParams(1080, 1920))

        RemoteUiHelpers.setupRemotesView(screen)
        RemoteUiHelpers.loadRemotes(screen)
        // Idling the main looper runs the work that setupRemotesView and loadRemotes posted before
        // the items are read.
        shadowOf(Looper.getMainLooper()).idle()

        val items = screen.remoteSelectAdapter!!.items
        // carousel_location 1 puts Smart TV first; the others keep the order of the map.
        assertEquals(listOf("Smart TV", "IR Blaster", "IR Headset Jack"), items.map { it.name })
        assertEquals(listOf(SessionStateType.SMART, SessionStateType.IR, SessionStateType.INPUT), items.map { it.category })
        // The indicator has one child per listed item, three here.
        assertEquals(3, screen.scrollIndicator.childCount)

        val rv = screen.remotesRV
        // The list is measured and laid out by hand so that it has child views to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 600)
        val wrapper = rv.adapter as AdapterWrapper
        // The child's adapter position belongs to the wrapper; realPosition maps it back to an
        // index in items.
        val firstShown = rv.getChildAdapterPosition(rv.getChildAt(0))
        rv.getChildAt(0).performClick()
        // The click first looks for the remote's set off the main thread.
        repeat(50) {
            // Waits up to about 500 ms (50 × 10 ms), idling the looper each time so the result
            // posted back from the background lookup can run.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Exactly one remote must be recorded, the item under the clicked child.
        assertEquals(listOf(items[wrapper.realPosition(firstShown)]), screen.selected)
    }
}
