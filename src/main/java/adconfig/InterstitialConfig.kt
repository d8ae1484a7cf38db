package adconfig

/** The Remote Config keys of the shortest and longest wait before a screen's first interstitial. */
class InterstitialConfig(val minDelayKey: String, val maxDelayKey: String)
