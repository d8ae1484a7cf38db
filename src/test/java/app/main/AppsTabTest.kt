package app.main

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.device.RemoteFeature
import app.main.ConnectedRemote.Companion.waitFor
import app.ui.AllAppsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tv.StandInTv

/** The apps tab of the smart remote screen, connected to the stand-in TV. */
@RunWith(RobolectricTestRunner::class)
class AppsTabTest {
    private lateinit var remote: ConnectedRemote

    @Before
    fun open() {
        remote = ConnectedRemote(StandInTv.Kind.GTV).open()
    }

    @After
    fun close() = remote.close()

    /**
     * Names in adapter order, so an equality check against this list also checks the order the tab
     * shows.
     */
    private fun names(tab: AllAppsFragment) = tab.allAppsAdapter.items.map { it.name }

    @Test
    fun appsAreListedFilteredAndLaunchedAndKeptAsRecent() {
        remote.activity.openFeature(RemoteFeature.APPS)
        // The app list arrives from the TV after the tab opens, so the wait lasts until the
        // adapter holds items, not just until the fragment exists.
        val tab = waitFor("the apps tab") { (remote.activity.featureProvider as? AllAppsFragment)?.takeIf { it.allAppsAdapter.items.isNotEmpty() } }
        val all = names(tab)
        assertEquals(13, all.size)
        // Equal to its own sorted copy only if the tab already lists the apps by name.
        assertEquals(all.sorted(), all)

        val search = tab.view!!.findViewById<android.widget.EditText>(com.bravovik.remoteforandroidtv.R.id.searchET)!!
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Both names start with a capital Y, so the lower-case query finding them shows the filter
        // ignores case.
        search.setText("you")
        assertEquals(listOf("YouTube", "Youtube Music"), names(tab))
        search.setText("")
        // Compared as sets: clearing the filter must bring every app back, whatever order it shows
        // them in.
        assertEquals(all.toSet(), names(tab).toSet())

        val list = tab.view!!.findViewById<RecyclerView>(com.bravovik.remoteforandroidtv.R.id.allRecyclerView)!!
        val index = tab.allAppsAdapter.items.indexOfFirst { it.name == "Netflix" }
        // A row's holder exists only once the list has laid out that position, hence the wait.
        val row = waitFor("the Netflix row") { list.findViewHolderForAdapterPosition(index)?.itemView }
        row.performClick()
        remote.expect("launch " + tab.allAppsAdapter.items[index].id)
        // Opening it again launches it again but lists it once among the recent apps.
        remote.tv.clearReceived()
        row.performClick()
        remote.expect("launch " + tab.allAppsAdapter.items[index].id)
        waitFor("the recent row") { tab.recentAppsAdapter.items.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Netflix"), tab.recentAppsAdapter.items.map { it.name })
        // The recent apps are kept: the tab opened again shows Netflix among them.
        remote.activity.openFeature(RemoteFeature.MEDIA)
        remote.activity.openFeature(RemoteFeature.APPS)
        // Requiring another instance shows the recent list outlives the old tab, not just its
        // adapter.
        val again = waitFor("the apps tab again") { (remote.activity.featureProvider as? AllAppsFragment)?.takeIf { it !== tab && it.allAppsAdapter.items.isNotEmpty() } }
        assertEquals(listOf("Netflix"), again.recentAppsAdapter.items.map { it.name })
    }

    @Test
    fun aTabWhoseViewIsMadeAgainListsItsRecentAppOnceAndStillLaunchesIt() {
        remote.activity.openFeature(RemoteFeature.APPS)
        val tab = waitFor("the apps tab") { (remote.activity.featureProvider as? AllAppsFragment)?.takeIf { it.allAppsAdapter.items.isNotEmpty() } }
        // Looks the list up afresh on each call, since the view it lives in may have been rebuilt,
        // and waits until position 0 is laid out.
        val row = { id: Int -> waitFor("a row") { tab.view!!.findViewById<RecyclerView>(id)!!.findViewHolderForAdapterPosition(0)?.itemView } }
        row(com.bravovik.remoteforandroidtv.R.id.allRecyclerView).performClick()
        val app = tab.allAppsAdapter.items[0]
        remote.expect("launch " + app.id)
        remote.tv.clearReceived()
        // The tab keeps its instance while its view goes and comes back, as from the back stack.
        val fm = remote.activity.supportFragmentManager
        fm.beginTransaction().detach(tab).commitNow()
        fm.beginTransaction().attach(tab).commitNow()
        // Exactly one entry: rebuilding the view must not add the recent app a second time.
        assertEquals(listOf(app.name), tab.recentAppsAdapter.items.map { it.name })
        row(com.bravovik.remoteforandroidtv.R.id.recentAppsRecyclerView).performClick()
        remote.expect("launch " + app.id)
    }
}
