/*
 * Broadcasts a Wake-on-LAN magic packet for each MAC in device.macs, to UDP port 9 at
 * 255.255.255.255. Malformed addresses are skipped, and send failures are only printed, so one bad
 * MAC does not stop the rest.
 */
package wakeup

import app.remote5.RemoteViewModel
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** Wake-on-LAN: sends a magic packet for each MAC address the TV announced. */
object WakeUpManager {
    fun wakeUp(viewModel: RemoteViewModel, device: ContactableDevice, listener: (String) -> Unit) {
        // With no MACs, the listener gets no message either.
        if (device.macs.isEmpty()) return
        listener("Waking up ${device.name ?: device.ip}...")
        for (mac in device.macs) {
            // Colons or hyphens split the address, and a part that is not hex is dropped. So
            // aa:bb:cc:dd:ee:zz gives 5 bytes and is skipped.
            val bytes = mac.split(':', '-').mapNotNull { it.toIntOrNull(16)?.toByte() }
            if (bytes.size != 6) continue
            // 6 bytes of 0xFF, then the address 16 times.
            val packet = ByteArray(6) { 0xFF.toByte() } + (1..16).flatMap { bytes }.toByteArray()
            // The packet is 6 + 16 × 6 = 102 bytes, and a new socket is opened and closed for each
            // address.
            try {
                DatagramSocket().use { socket ->
                    socket.broadcast = true
                    socket.send(DatagramPacket(packet, packet.size, InetAddress.getByName("255.255.255.255"), 9))
                }
            } catch (e: Exception) {
                println("Wake-up packet to $mac failed: ${e.localizedMessage}")
            }
        }
    }
}
