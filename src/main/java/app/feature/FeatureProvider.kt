/*
 * Sets the contract between a feature tab and its host: open and close hooks, a two-step back
 * press (isBackEnabled, then onBackPressed), an enabled check and an optional refresh, where every
 * member but deviceType has a default.
 */
package app.feature

import app.device.RemoteFeature

/** A feature tab of a remote screen; the host (ContentModel) opens and closes it. */
interface FeatureProvider {
    val deviceType: RemoteFeature

    fun onFeatureOpened() {}

    fun onFeatureClosed() {}

    /** Whether the feature takes back presses itself (then the host asks [onBackPressed]). */
    fun isBackEnabled(): Boolean = true

    /** false when the feature used the press (closed something of its own). */
    fun onBackPressed(): Boolean = true

    /** Whether the feature works now (back may leave the screen from it). */
    fun isEnabled(): Boolean = true

    fun isRefreshable(): Boolean = false

    fun onRefresh() {}
}
