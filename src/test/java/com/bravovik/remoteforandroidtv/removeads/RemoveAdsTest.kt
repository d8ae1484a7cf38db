/*
 * Checks the remove-ads purchase from the purchase screen through StandInStore to the ad banners
 * on the learn-more screen. freshStore clears preferences, resets StandInStore, drops the
 * InAppPurchasesManager holder instance and the BillingSession listeners, and stores INPUT as the
 * session state, so no purchase or listener carries over between tests. openRemoveAds waits for
 * the buy button to show before a test taps it. learnMoreBanner counts the AdView children of a
 * freshly built learn-more screen: 1 while ads are on, 0 once the purchase is reported.
 */
package com.bravovik.remoteforandroidtv.removeads

import android.content.Intent
import android.view.View
import ads.AdsManager
import app.session.SessionStateType
import com.android.billingclient.api.StandInStore
import com.bravovik.remoteforandroidtv.ads.inapp.BillingSession
import com.bravovik.remoteforandroidtv.ads.inapp.InAppPurchasesManager
import com.bravovik.remoteforandroidtv.help.clearPreferences
import com.bravovik.remoteforandroidtv.help.idleUntil
import com.bravovik.remoteforandroidtv.help.tap
import com.bravovik.remoteforandroidtv.learnmore.LearnMoreActivityNew
import com.bumptech.glide.d
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {

    @Before
    fun freshStore() {
        clearPreferences()
        StandInStore.reset()
        // Nulling the holder makes the next use build a new manager against the reset store
        // instead of keeping one from an earlier test.
        InAppPurchasesManager.HOLDER.INSTANCE = null
        BillingSession.getInstance().listeners?.clear()
        d.p().putString("curr_session_state_name", SessionStateType.INPUT.name)
    }

    @After
    fun closeStore() = StandInStore.reset()

    private fun openRemoveAds(): RemoveAdsActivity {
        val activity = Robolectric.buildActivity(RemoveAdsActivity::class.java).setup().get()
        val buy = activity.findViewById<View>(com.bravovik.remoteforandroidtv.R.id.submitButton)!!
        // The buy button is hidden at first, so the test waits until it is visible before
        // returning the screen.
        idleUntil { buy.visibility == View.VISIBLE }
        return activity
    }

    private fun learnMoreBanner(): Int {
        val learnMore = Robolectric.buildActivity(LearnMoreActivityNew::class.java, Intent()).setup().get()
        idleUntil { true }
        return (0 until learnMore.binding.adsContainer.childCount).count { learnMore.binding.adsContainer.getChildAt(it) is AdView }
    }

    @Test
    fun buyReachesTheStoreWhichLeavesItUnpaidSoAdsStayOn() {
        assertEquals(1, learnMoreBanner())
        val activity = openRemoveAds()
        val buy = activity.findViewById<android.widget.TextView>(com.bravovik.remoteforandroidtv.R.id.submitButton)!!
        assertEquals("Remove ads · €2.99", buy.text.toString())

        tap(buy)
        // Tapping buy only starts a purchase flow; StandInStore records the product ids of each
        // flow, here one flow for "no_ads".
        idleUntil { StandInStore.flows.isNotEmpty() }
        assertEquals(listOf(listOf("no_ads")), StandInStore.flows)
        // No purchase has been reported, so the flag stays false, ads stay enabled and the banner
        // is still there.
        assertFalse(d.p().getBoolean("is_no_ads_purchased", false))
        assertTrue(AdsManager.instance().isEnabled())
        assertEquals(1, learnMoreBanner())
    }

    @Test
    fun purchaseTheStoreReportsTurnsTheBannersOff() {
        val activity = openRemoveAds()
        tap(activity.findViewById(com.bravovik.remoteforandroidtv.R.id.submitButton)!!)
        idleUntil { StandInStore.flows.isNotEmpty() }

        // Reporting the purchase from the store side is what sets the flag; the test waits for it
        // and for the description text before checking ads and banners.
        StandInStore.setPurchase("no_ads")
        idleUntil { d.p().getBoolean("is_no_ads_purchased", false) }
        val description = activity.findViewById<android.widget.TextView>(com.bravovik.remoteforandroidtv.R.id.descriptionTV)!!
        idleUntil { description.text.startsWith("Ads removed.") }
        assertTrue(description.text.startsWith("Ads removed."))
        assertFalse(AdsManager.instance().isEnabled())
        assertEquals(0, learnMoreBanner())
    }
}
