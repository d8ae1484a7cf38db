/*
 * Pairs an ad unit with the AdView made for it; adView is null until it is assigned.
 */
package ads

import com.google.android.gms.ads.AdView

/** A banner ad of the ad unit [adUnitId]; [adView] is the view it shows in, once loaded. */
class BannerAd(val adUnitId: String) {
    var adView: AdView? = null
}
