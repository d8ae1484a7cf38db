package ads

/** A banner ad of the ad unit [adUnitId]. */
class BannerAd(val adUnitId: String)
