/*
 * SearchTask implements this, answering isScanning with its running flag and scanContext with the
 * main dispatcher.
 */
package app.scanner

import app.mdns.MdnsServiceItem
import kotlin.coroutines.CoroutineContext

/** Takes the services that an mDNS browse finds while it is scanning. */
interface DeviceScanner {
    val isScanning: Boolean

    /** The context that [onDeviceFound] runs in. */
    val scanContext: CoroutineContext

    fun onDeviceFound(item: MdnsServiceItem)
}
