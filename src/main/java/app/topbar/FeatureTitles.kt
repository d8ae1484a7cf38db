package app.topbar

import app.device.DeviceType
import com.bravovik.remoteforandroidtv.R

/** The name of a feature in the top bar's features menu. */
val DeviceType.titleRes: Int
    get() = when (this) {
        DeviceType.REMOTE -> R.string.feature_remote
        DeviceType.CAST -> R.string.feature_cast
        DeviceType.TOUCH_PAD -> R.string.feature_touch_pad
        DeviceType.MEDIA -> R.string.feature_media
        DeviceType.APPS -> R.string.feature_apps
        DeviceType.EXTERNAL_TV -> R.string.feature_external_tv
    }
