package app.interstitial

/** The screen that hosts an interstitial controller. */
interface InterAdCoordinatorCallback
