/*
 * Holds the tap, wait and preference-clearing helpers that the other screen tests import, and
 * tests the help screens. One test has the help list open an item's instructions; the others check
 * the learn-more screen's tabs, which depend on the flags saved in the preferences. Each test
 * clears the preferences first and then stores only the flags it needs.
 */
package com.bravovik.remoteforandroidtv.help

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionStateType
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.learnmore.LearnMoreActivityNew
import com.bumptech.glide.d
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A finger down and up on [view], inside its bounds. */
fun tap(view: View) {
    // A view with no width is given a 100 by 100 box, so the touch at 1, 1 falls inside it.
    if (view.width == 0) view.layout(0, 0, 100, 100)
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
}

/** Runs the main thread's tasks until [condition] holds (work on other threads included). */
fun idleUntil(condition: () -> Boolean) {
    // At most 300 rounds of idle, check and a 10 ms real sleep, about 3 s of sleeping in all. It
    // returns quietly if the condition never holds, leaving the caller's assertion to fail.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
}

/** Empties the app's preferences, which the app keeps for the whole test run. */
fun clearPreferences() {
    d.p().prefs.edit().clear().commit()
}

@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {

    @Before
    fun freshPreferences() = clearPreferences()

    private fun lines(layout: InstructionalLinearLayout) =
        (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() }

    @Test
    fun helpItemOpensItsInstructionsWithStepsAndVideo() {
        // The remote screen's "?" opens the help screen like this.
        val help = Robolectric.buildActivity(HelpSelectionActivity::class.java,
            Intent().putExtra("is_device_connected", false)).setup().get()
        val list = help.binding.contentParentView
        idleUntil { list.visibility == View.VISIBLE }
        // Laid out at a fixed size so the list has child views, which getChildAt(0) needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(View.GONE, help.binding.loadingProgress.visibility)

        // The click on the first row starts the instructions screen. nextStartedActivity returns
        // that intent, which then builds it.
        list.getChildAt(0).performClick()
        val next = shadowOf(help).nextStartedActivity
        assertEquals(InstructionsActivityNew::class.java.name, next.component!!.className)

        val instructions = Robolectric.buildActivity(InstructionsActivityNew::class.java, next).setup().get()
        val b = instructions.binding
        assertEquals("TV not found", b.toolbarTitle.text.toString())
        assertEquals(3, b.topInstructionalLinearLayout.childCount)
        assertTrue(lines(b.topInstructionalLinearLayout)[0].startsWith("1. Turn on your TV"))
        assertEquals(1, b.videoFlipper.displayedChild)
        assertEquals(View.VISIBLE, b.ytPlayer.visibility)
        assertEquals(View.GONE, b.remoteOuterContainer.visibility)

        // Its bottom button goes back to the help list.
        tap(b.previousActivityButton)
        assertTrue(instructions.isFinishing)
    }

    @Test
    fun learnMoreShowsATabPerSupportedRemoteTypeAndOpensOnTheAskedOne() {
        // With both flags set there are two tabs. The first_state extra of SMART selects the
        // second, index 1.
        d.p().putBoolean("HAS_IR", true)
        d.p().putBoolean("is_app_smart", true)
        d.p().putString("curr_session_state_name", SessionStateType.IR.name)
        val activity = Robolectric.buildActivity(LearnMoreActivityNew::class.java,
            Intent().putExtra("first_state", SessionStateType.SMART)).setup().get()
        idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() }

        val tabs = activity.binding.tlTabLayout
        assertEquals(listOf("IR blaster remote", "Smart TV remote"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals(1, tabs.currentTab)
        assertEquals(1, activity.binding.vp.currentItem)

        tabs.getTitleView(0).performClick()
        assertEquals(0, activity.binding.vp.currentItem)
        val page = activity.supportFragmentManager.fragments.first().requireView()
        // The page fills its layout after it is created, so the count is waited for rather than
        // read once.
        idleUntil { page.findViewById<InstructionalLinearLayout>(R.id.instructionalLinearLayout)!!.childCount == 6 }
        // The saved remote is not the smart one, so its own block shows.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.mainLayout)!!.visibility)
    }

    @Test
    fun learnMoreWithoutIrBlasterOrSmartRemoteHasOnlyTheHeadsetJackTab() {
        // The preferences were cleared, so neither HAS_IR nor is_app_smart is set; only the saved
        // INPUT state is.
        d.p().putString("curr_session_state_name", SessionStateType.INPUT.name)
        val activity = Robolectric.buildActivity(LearnMoreActivityNew::class.java).setup().get()
        val tabs = activity.binding.tlTabLayout
        assertEquals(1, tabs.tabCount)
        assertEquals("IR remote over the headset jack", tabs.getTitleView(0).text.toString())
        // The smart tab that opens by default is not there, so the first tab is the selected one.
        assertEquals(0, tabs.currentTab)
    }
}
