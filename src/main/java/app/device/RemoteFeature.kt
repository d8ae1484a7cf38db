/*
 * Tab ids run from 0 to 5 and equal each constant's ordinal.
 */
package app.device

/**
 * The features (tabs) of a remote screen. [id] is what the top bar's feature menu carries; the
 * order is the one RedDotRegistry picks its lists by.
 */
enum class RemoteFeature(val id: Int) {
    REMOTE(0),
    CAST(1),
    TOUCH_PAD(2),
    MEDIA(3),
    APPS(4),
    EXTERNAL_TV(5),
}
