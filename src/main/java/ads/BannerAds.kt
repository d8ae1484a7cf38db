/*
 * Builds one standard-size AdView for a screen's container and starts its load, then gives back a
 * BannerAd that holds the view.
 */
package ads

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/** Loads the banners that the screens place in their ad containers. */
object BannerAds {

    /**
     * Puts a banner of [adUnitId] into [container] and loads it; [heightRes] (a dimension) keeps
     * room for it. Gives null, and places nothing, while ads are off or without an ad unit.
     */
    @JvmStatic
    @JvmOverloads
    fun loadBanner(
        activity: Activity,
        container: ViewGroup,
        adUnitId: String?,
        adListener: AdListener? = null,
        heightRes: Int = 0,
    ): BannerAd? {
        if (adUnitId == null || !AdsManager.instance().isEnabled()) return null
        val adView = AdView(activity)
        adView.adUnitId = adUnitId
        adView.adSize = AdSize.BANNER
        adView.adListener = adListener
        // A heightRes of 0 leaves the container's minimum height as it is.
        if (heightRes != 0) container.minimumHeight = activity.resources.getDimensionPixelSize(heightRes)
        // Earlier children, such as an older banner, are removed so the container holds only the
        // new view.
        container.removeAllViews()
        container.addView(adView)
        // Loading starts at once, and its outcome goes to adListener when one is given.
        adView.loadAd(AdRequest.Builder().build())
        return BannerAd(adUnitId).also { it.adView = adView }
    }
}
