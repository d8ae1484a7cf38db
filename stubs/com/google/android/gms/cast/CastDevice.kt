// Stand-in for Play services' cast framework (not served by the registries here): a cast device
// reached at a host address. Only the members that the app calls.
package com.google.android.gms.cast

import android.os.Bundle
import java.net.InetAddress

class CastDevice(val friendlyName: String, val inetAddress: InetAddress) {

    /** Puts this device into a media route's extras, where [getFromBundle] finds it again. */
    fun putInBundle(bundle: Bundle) {
        // Kept as two strings here; Play services puts the whole device in one parcelable extra.
        bundle.putString(EXTRA_NAME, friendlyName)
        bundle.putString(EXTRA_HOST, inetAddress.hostAddress)
    }

    companion object {
        private const val EXTRA_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE.name"
        private const val EXTRA_HOST = "com.google.android.gms.cast.EXTRA_CAST_DEVICE.host"

        @JvmStatic
        fun getFromBundle(extras: Bundle?): CastDevice? {
            val host = extras?.getString(EXTRA_HOST) ?: return null
            return CastDevice(extras.getString(EXTRA_NAME) ?: host, InetAddress.getByName(host))
        }
    }
}
