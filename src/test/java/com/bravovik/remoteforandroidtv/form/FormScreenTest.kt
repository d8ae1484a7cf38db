/*
 * Checks FormActivity's submit path. fill writes a name, an email and a message into its three
 * fields, and each test then taps submit and looks at which activity, if any, was started. The
 * preferences are emptied before each test, so nothing an earlier one saved carries over.
 */
package com.bravovik.remoteforandroidtv.form

import android.content.Intent
import android.view.View
import com.bravovik.remoteforandroidtv.help.idleUntil
import com.bravovik.remoteforandroidtv.help.clearPreferences
import com.bravovik.remoteforandroidtv.help.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormScreenTest {

    @Before
    fun freshPreferences() = clearPreferences()

    private fun fill(activity: FormActivity, name: String, email: String, message: String) {
        activity.binding.nameET.setText(name)
        activity.binding.firstET.setText(email)
        activity.binding.secondET.setText(message)
    }

    @Test
    fun emptyMessageKeepsSubmitOff() {
        val activity = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        // A message of only spaces counts as empty, so submit stays disabled and the tap starts
        // nothing.
        fill(activity, "Ann", "ann@mail.example", "  ")
        assertFalse(activity.binding.submitLayout!!.isEnabled)
        tap(activity.binding.submitLayout!!)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun badEmailIsRefusedAndGoodInputOpensTheEmailWithTheText() {
        val activity = Robolectric.buildActivity(FormActivity::class.java).setup().get()
        // A non-empty message enables submit even with a bad email. The email is checked on the
        // tap, which sets an error on the field and starts nothing.
        fill(activity, "Ann", "ann@", "Please add a sleep timer")
        assertTrue(activity.binding.submitLayout!!.isEnabled)
        tap(activity.binding.submitLayout!!)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNotNull(activity.binding.firstET.error)

        activity.binding.firstET.setText("ann@mail.example")
        tap(activity.binding.submitLayout!!)
        // The second tap keeps the same name and message with a corrected email, and opens an
        // ACTION_SENDTO email whose text starts with the message.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Please add a sleep timer"))
        idleUntil { activity.binding.thankYouTV.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.binding.thankYouTV.visibility)
    }
}
