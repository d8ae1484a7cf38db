/*
 * Checks that the settings screen opened from the remote screen keeps a flipped switch, and that
 * an unknown sender tag closes it. open() builds SettingsActivity with sender tag 2 and measures
 * and lays out its list at 1080×1920 by hand, so the first row exists to tap. Preferences are
 * cleared before each test, so the first switch starts checked.
 */
package com.bravovik.remoteforandroidtv.settings

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.help.clearPreferences
import com.bravovik.remoteforandroidtv.help.tap
import com.bumptech.glide.d
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Before
    fun freshPreferences() = clearPreferences()

    private fun open(): Pair<SettingsActivity, RecyclerView> {
        // The remote screen's top bar opens its settings with sender tag 2.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent().putExtra("sender_tag", 2)).setup().get()
        // Without this measure and layout the RecyclerView has no children and getChildAt(0)
        // returns null.
        val list = activity.binding.recyclerView as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return activity to list
    }

    @Test
    fun flippedSwitchStaysFlippedWhenTheScreenIsOpenedAgain() {
        val (first, list) = open()
        val row = list.getChildAt(0)
        assertTrue(row.findViewById<SwitchCompat>(R.id.settingsSwitch)!!.isChecked)
        // Tapping the row, not the switch itself, flips the switch.
        tap(row)
        assertFalse(row.findViewById<SwitchCompat>(R.id.settingsSwitch)!!.isChecked)
        first.finish()

        val (_, again) = open()
        assertFalse(again.getChildAt(0).findViewById<SwitchCompat>(R.id.settingsSwitch)!!.isChecked)
        // Read with a default of true, so false here shows the value was written under
        // "vibrate_on".
        assertFalse(d.p().getBoolean("vibrate_on", true))
    }

    @Test
    fun unknownSenderTagClosesTheScreen() {
        // Tag 9 is not accepted, so the screen finishes during setup.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent().putExtra("sender_tag", 9)).setup().get()
        assertTrue(activity.isFinishing)
    }
}
