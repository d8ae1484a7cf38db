/*
 * Tests the remote screen's top bar, meaning its features menu and info sheet, and the touchpad's
 * editable quick-action strip. Each test runs on a ConnectedRemote opened against a GTV StandInTv
 * before it and closed after. row() scrolls a list to a position and waits for that position's
 * view holder, because a RecyclerView only holds views for rows on screen. The strip test edits
 * the strip, sends a key from it, then reopens the touchpad to check the edit was kept. The fixed
 * 480×800 dp configuration keeps layout and visible rows the same on every run.
 */
package com.bravovik.remoteforandroidtv.topbar

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.RemoteFeature
import app.main.ConnectedRemote
import app.main.ConnectedRemote.Companion.tap
import app.main.ConnectedRemote.Companion.waitFor
import app.topbar.titleRes
import app.ui2.TouchPadFragment
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import databinding.DeviceDialogBinding
import databinding.ListItemFeaturesActionsNormalBinding
import dialogs.DeviceDialogView
import databinding.StripItemBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stripeditor.StripEditorView
import stripitems.EmptyTopStripItem
import stripitems.StripButtonItem
import stripitems.StripItemViewHolder
import stubs.tv.StandInTv

/** The top bar's features menu and the touchpad's quick-action strip, connected to the stand-in TV. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h800dp")
class TopBarStripTest {
    private lateinit var remote: ConnectedRemote

    @Before
    fun open() {
        remote = ConnectedRemote(StandInTv.Kind.GTV).open()
    }

    @After
    fun close() = remote.close()

    /**
     * Scrolling is repeated inside the wait until the holder for the position is bound; the item
     * view is returned once it is non-null.
     */
    private fun row(list: RecyclerView, position: Int) = waitFor("row $position") {
        list.scrollToPosition(position)
        list.findViewHolderForAdapterPosition(position)?.itemView
    }

    @Test
    fun theFeaturesMenuListsTheFeaturesAndEachOpens() {
        val activity = remote.activity
        val features = activity.binding.topBar.features!!
        val menu = activity.binding.topBarRV
        // The menu is opened again for each feature, because choosing one closes it.
        for ((index, type) in features.withIndex()) {
            activity.binding.topBar.binding.featuresContainer.performClick()
            // Waits until the menu is visible, fully faded in and lists every feature, so all
            // title holders exist for the check below.
            waitFor("the menu") { menu.takeIf { it.visibility == View.VISIBLE && it.alpha == 1f && it.adapter?.itemCount == features.size } }
            val titles = features.indices.map { ((menu.findViewHolderForAdapterPosition(it) as app.lists.ItemHolder<*>).binding as ListItemFeaturesActionsNormalBinding).titleTV.text.toString() }
            assertEquals(features.map { activity.getString(it.titleRes) }, titles)
            // The fragment shown before the click lets the wait tell a newly placed fragment of
            // the right class from the one already there.
            val before = activity.supportFragmentManager.findFragmentById(activity.binding.screenContainer.id)
            row(menu, index).performClick()
            // createFeature is called only to learn the class the chosen feature's fragment should
            // have.
            val kind = activity.createFeature(type).javaClass
            waitFor("$type") { activity.supportFragmentManager.findFragmentById(activity.binding.screenContainer.id)?.takeIf { it !== before && it.javaClass == kind } }
            waitFor("the menu to close") { menu.takeIf { it.visibility != View.VISIBLE } }
            assertEquals(activity.getString(type.titleRes), activity.binding.topBar.binding.featureTitle.text.toString())
        }
    }

    @Test
    fun theInfoButtonShowsTheConnectedTvsDetails() {
        tap(remote.activity.binding.topBar.binding.infoBtn)
        val container = remote.activity.binding.container!!
        val sheet = waitFor("the TV's details") {
            (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<DeviceDialogView>().firstOrNull()
        }
        val details = sheet.binding as DeviceDialogBinding
        assertEquals("Living room", details.nameTv.text.toString())
        // The sheet shows the address the connected TV listens on.
        assertEquals(remote.tv.host, details.ipTv.text.toString())
    }

    private fun openStrip(): TopStripView {
        remote.activity.openFeature(RemoteFeature.TOUCH_PAD)
        val pad = waitFor("the touchpad") { remote.activity.featureProvider as? TouchPadFragment }
        // Waits for room for at least two items and an adapter, since the test fills two slots.
        return waitFor("the strip") { (pad.binding?.topStripView as TopStripView?)?.takeIf { it.maxStripItems >= 2 && it.recycleView.adapter != null } }
    }

    /**
     * Each slot as its button name, or null for an empty slot.
     */
    private fun slots(strip: TopStripView) = strip.listAdapter.items.map { (it as? StripButtonItem)?.name }

    @Test
    fun editedStripItemsSendTheirCommandsAndAreKept() {
        var strip = openStrip()
        // A fresh strip holds only empty slots.
        assertTrue(strip.listAdapter.items.all { it is EmptyTopStripItem })
        tap(strip.binding.editBtn)
        val pad = remote.activity.featureProvider as TouchPadFragment
        val editor = waitFor("the picker") { (pad.binding?.container?.getChildAt(0) as? StripEditorView)?.takeIf { it.alpha == 1f } }
        val picks = editor.findViewById<RecyclerView>(com.bravovik.remoteforandroidtv.R.id.stripEditorList)!!
        // The picker lists the navigation keys first: select, down, left.
        row(picks, 0).performClick()
        row(picks, 2).performClick()
        // Picks 0 and 2 fill the first two slots in pick order, Select then Left.
        waitFor("two buttons") { slots(strip).take(2).takeIf { it == listOf("Select", "Left") } }
        // Left is taken off again by its close icon.
        val cell = row(strip.recycleView, 1) as ViewGroup
        // The close icon is found by its view tag 55 and tapped at (5,5) inside it.
        tap(waitFor("the close icon") { cell.findViewWithTag<View>(55) }, 5f, 5f)
        // Removing Left leaves an empty item at position 1.
        waitFor("Left gone") { strip.listAdapter.items[1].takeIf { it is EmptyTopStripItem } }
        tap(remote.activity.binding.topBar.binding.doneBtn)
        waitFor("edit mode to end") { (!strip.inEditMode).takeIf { it } }

        row(strip.recycleView, 0).performClick()
        // Outside edit mode a click sends the key; the wait matches the line the TV logs for it.
        waitFor("the select key") { remote.tv.received.firstOrNull { it.startsWith("key 23 ") } }

        // The tab opened again shows the edited set.
        remote.activity.openFeature(RemoteFeature.REMOTE)
        strip = openStrip()
        // Only Select is kept; every later slot is empty.
        waitFor("the saved buttons") { slots(strip).takeIf { it.first() == "Select" && it.drop(1).all { name -> name == null } } }
        val first = waitFor("the first slot") { strip.recycleView.findViewHolderForAdapterPosition(0) as StripItemViewHolder? }
        assertEquals("Select", (first.binding as StripItemBinding).nameTV.text.toString())
    }
}
