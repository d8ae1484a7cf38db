package atv.remote

import android.util.Log
import app.remote.polo.MessageHelpers
import app.remote.tcp.Device
import app.remote.tcp.PairingThread as PairingState
import com.google.polo.exception.PoloBadSecretException
import com.google.polo.exception.PoloNoResponseException
import polo.transport.Connection
import tasks.PairingTask

/**
 * The target's type depends on the constructor or caller: the RemoteSession of a device
 * (onPairingError) or the pairing thread (awaitSecret). Each method casts it to the type it
 * needs, so a mismatched target throws ClassCastException.
 */
class AdapterHolder : TargetHolder {
    override var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    constructor() {}
    fun onPairingError(device: Device, exception: Exception) {
        // A bad secret is reported without retry; every other pairing failure is reported as
        // retryable.
        if (exception is PoloBadSecretException) {
            (target as RemoteSession?)?.notifyFailure(exception, false)
            return
        }
        if (exception is PoloNoResponseException) {
            (target as RemoteSession?)?.notifyFailure(exception, true)
        } else {
            (target as RemoteSession?)?.notifyFailure(exception, true)
        }
    }

    // Waits until a secret has been entered or pairing has ended, then passes the secret on or cancels.
    fun awaitSecret(connection: Connection) {
        val pairing = target as PairingState
        // The task is posted before blocking below, so it runs on the host handler while this
        // thread waits.
        if (!pairing.isConnected) {
            pairing.host.handler.post(PairingTask(this, 11))
        }

        val state = target as PairingState
        var secret: String? = null
        synchronized(state) {
            secret = null
            if (!state.isConnected) {
                val pending = state.secret
                if (pending != null) {
                    secret = pending
                } else {
                    try {
                        (state as java.lang.Object).wait()
                        if (!state.isConnected) {
                            secret = state.secret
                        }
                    } catch (e: InterruptedException) {
                        Log.e("AtvRemote.PairingClient", "Exception occurred", e)
                    }
                }
            }
        }

        val sec = secret
        // Re-checked outside the lock. A connected state or a missing secret cancels, and a secret
        // that fails to decode also cancels.
        if (!(target as PairingState).isConnected && sec != null) {
            try {
                connection.setSecret(MessageHelpers.decodeSecret(sec))
            } catch (e: IllegalArgumentException) {
                connection.cancel()
            } catch (e: IllegalStateException) {
                connection.cancel()
            }
            return
        }
        connection.cancel()
    }
}
