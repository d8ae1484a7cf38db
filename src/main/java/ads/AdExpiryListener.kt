package ads

/** Tells whether an interstitial may be shown now. */
typealias AdExpiryListener = () -> Boolean
