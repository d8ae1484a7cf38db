/*
 * Finds the device's IPv4 address, or null if there is none: from the active network's link
 * properties on API 29 and above, otherwise from the Wi-Fi connection info.
 */
package app.mdns

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import java.net.Inet4Address
import java.net.InetAddress

/**
 * Resolves the device's local IPv4 address for use as the jMDNS bind address.
 *
 * @property appContext application context used to reach ConnectivityManager / WifiManager
 */
class LocalAddressLookup(
    private val appContext: Context,
) {
    fun run(): InetAddress? {
        if (Build.VERSION.SDK_INT >= 29) {
            val connectivityManager = appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork ?: return null
            val linkProperties = connectivityManager.getLinkProperties(network) ?: return null
            // Only the first IPv4 link address is used, so a network with only IPv6 addresses
            // yields null.
            return linkProperties.linkAddresses
                .firstOrNull { it.address is Inet4Address }
                ?.address as? Inet4Address
        } else {
            val wifiMgr = appContext.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ip = wifiMgr.connectionInfo.ipAddress
            // A zero address means there is no usable address, so null is returned.
            if (ip == 0) return null
            // The int holds the first octet in its lowest byte, so 0x04030201 becomes 1.2.3.4.
            return InetAddress.getByAddress(
                byteArrayOf(
                    (ip and 0xFF).toByte(),
                    (ip shr 8 and 0xFF).toByte(),
                    (ip shr 16 and 0xFF).toByte(),
                    (ip shr 24 and 0xFF).toByte(),
                ),
            )
        }
    }
}
