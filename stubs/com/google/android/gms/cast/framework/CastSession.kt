// Stand-in for Play services' cast framework (not served by the registries here): a session with a
// cast device. It records what reaches it, in order, in [events] ("load <url>", "end", "stop").
// Only the members that the app calls.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.util.Collections

class CastSession internal constructor(val castDevice: CastDevice) {
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())

    @Volatile
    var isConnected: Boolean = true
        private set

    /**
     * Never null here, even after the session ends; the Cast framework gives null when not
     * connected.
     */
    val remoteMediaClient = RemoteMediaClient(this)

    internal fun end(stopCasting: Boolean) {
        if (stopCasting) events.add("stop")
        events.add("end")
        isConnected = false
    }
}
