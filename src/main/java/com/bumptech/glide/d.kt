package com.bumptech.glide

import android.os.Build
import com.bravovik.remoteforandroidtv.App
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID
import prefs.AppPreferences

/** Helpers of the app: its preferences, its device name and the phone's IPv4 address. */
@Suppress("unused", "UNUSED_PARAMETER", "NO_REFLECTION_IN_CLASS_PATH", "LocalVariableName")
abstract class d {

    companion object {

        @JvmStatic
        fun m(): String? {
            try {
                // Returns the first non-loopback address in interface order that passes the IPv4
                // test.
                for (intf in Collections.list<NetworkInterface>(
                    NetworkInterface.getNetworkInterfaces()
                )) {
                    for (addr in Collections.list<InetAddress>(intf.inetAddresses)) {
                        if (!addr.isLoopbackAddress) {
                            // A missing host string ends the search with null instead of trying
                            // later addresses.
                            val sAddr = addr.hostAddress ?: return null
                            // Any address text containing ':' is taken as IPv6 and skipped.
                            val isIPv4 = sAddr.indexOf(':') < 0
                            if (isIPv4) return sAddr
                        }
                    }
                }
            } catch (ex: Exception) {
                // Enumeration failures are only logged, and the method then returns null.
                ex.printStackTrace()
            }
            return null
        }


        @JvmStatic
        fun p(): AppPreferences {
            return App.application.value as AppPreferences
        }

        @JvmStatic
        fun q(): String = p().getString("unique_device_name", null)
            ?: (Build.MODEL + UUID.randomUUID().toString().substring(0, 7)).also {
                // Saved on first use, so later calls return the same name.
                p().putString("unique_device_name", it)
            }
    }
}
