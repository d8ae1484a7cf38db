package app.util

import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import ads.AdsManager

abstract class Helpers {
    abstract fun describe(): String
    companion object {
        /** Shared [ContactableDevice] reference. */
        @JvmField
        var contactableDevice: ContactableDevice? = null

        /** The ads gate: whether the screens show ads. */
        @JvmStatic
        fun adsManager(): AdsManager = AdsManager.instance()
    }
}
