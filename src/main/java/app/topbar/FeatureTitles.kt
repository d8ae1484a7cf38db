/*
 * Maps each feature to the string resource of its title; the when is an exhaustive expression, so
 * a new feature will not compile without an entry.
 */
package app.topbar

import app.device.RemoteFeature
import com.bravovik.remoteforandroidtv.R

/** The name of a feature in the top bar's features menu. */
val RemoteFeature.titleRes: Int
    get() = when (this) {
        RemoteFeature.REMOTE -> R.string.feature_remote
        RemoteFeature.CAST -> R.string.feature_cast
        RemoteFeature.TOUCH_PAD -> R.string.feature_touch_pad
        RemoteFeature.MEDIA -> R.string.feature_media
        RemoteFeature.APPS -> R.string.feature_apps
        RemoteFeature.EXTERNAL_TV -> R.string.feature_external_tv
    }
