// Stand-in for Play services' cast framework (not served by the registries here): keeps the current
// cast session and tells its listeners when one starts or ends. Only the members that the app
// calls, and startSession for the stand-in media route.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.CastDevice
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class SessionManager internal constructor() {
    @Volatile
    var currentCastSession: CastSession? = null
        private set

    private val listeners = CopyOnWriteArrayList<SessionManagerListener<CastSession>>()

    /**
     * sessionClass is ignored here, so each listener hears of every session.
     */
    fun <T : CastSession> addSessionManagerListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) {
        @Suppress("UNCHECKED_CAST")
        listeners.add(listener as SessionManagerListener<CastSession>)
    }

    /** Ends the current session; with [stopCasting] the device also stops what it plays. */
    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        listeners.forEach { it.onSessionEnding(session) }
        session.end(stopCasting)
        currentCastSession = null
        listeners.forEach { it.onSessionEnded(session, 0) }
    }

    /** Called when a cast route is selected: ends the current session and connects to [device]. */
    fun startSession(device: CastDevice) {
        endCurrentSession(false)
        val session = CastSession(device)
        listeners.forEach { it.onSessionStarting(session) }
        currentCastSession = session
        listeners.forEach { it.onSessionStarted(session, UUID.randomUUID().toString()) }
    }
}
