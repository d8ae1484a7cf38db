package atv.remote

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.ads.AdMobExtras
import app.meta.AnnotationArgumentVisitor
import app.meta.ArrayArgumentVisitor
import app.meta.ClassId
import app.meta.ConstantValue
import app.meta.Name
import app.meta.impl.ArrayVisitorImpl
import app.meta.impl.MetadataHeader
import app.remote.polo.MessageHelpers
import app.remote.tcp.Device
import app.remote.tcp.PairingState
import app.settings.Settings
import app.ui.InsetsHolder
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.c.polo.exception.PoloBadSecretException
import com.google.c.polo.exception.PoloNoResponseException
import polo.transport.Connection
import tasks.PairingTask
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory

/**
 * The target's type depends on the constructor or caller. Each method casts it to the type it
 * needs, so a mismatched target throws ClassCastException.
 */
class AdapterHolder : OnApplyWindowInsetsListener, AnnotationArgumentVisitor, TargetHolder {
    override var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    override fun reset() {}

    override fun putAttribute(name: Name, value: Any) {
        val alphanumericName = name.asString()
        val attr = target as MetadataHeader
        // Only "version" as an IntArray and "multifileClassName" are stored. A non-String class
        // name is stored as null, and other names are ignored.
        if ("version" != alphanumericName) {
            if ("multifileClassName" == alphanumericName) {
                attr.multifileClassName = if (value is String) value else null
            }
        } else if (value is IntArray) {
            attr.version = value
        }
    }

    override fun createChild(classId: ClassId?, name: Name?): AnnotationArgumentVisitor? {
        return null
    }

    override fun createReader(name: Name): ArrayArgumentVisitor? {
        val alphanumericName = name.asString()
        // "data" and "filePartClassNames" read in mode 0, "strings" in mode 1. Any other array
        // name returns null and is skipped.
        return if ("data" == alphanumericName || "filePartClassNames" == alphanumericName) {
            ArrayVisitorImpl(this, 0)
        } else if ("strings" == alphanumericName) {
            ArrayVisitorImpl(this, 1)
        } else {
            null
        }
    }

    override fun onEventStart(name: Name?, value: ConstantValue?) {}
    override fun onEventEnd(name: Name?, classId: ClassId?, enumEntryName: Name?) {}

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val inset = insets.systemWindowInsetBottom
        (target as InsetsHolder).apply {
            this.bottom = inset
            this.left = insets.systemWindowInsetLeft
            this.right = insets.systemWindowInsetRight
            this.applyInsets()
        }
        return insets
    }

    constructor() {}
    /**
     * 7 builds ad extras with one keyword preset, and 8 builds an X.509 factory. Every other id
     * gets default Settings.
     */
    constructor(id: Int) {
        when (id) {
            7 -> {
                target = AdMobExtras().apply {
                    keywords.add("B3EEABB8EE11C2BE770B684D95219ECB")
                }
            }
            8 -> target = try {
                CertificateFactory.getInstance("X.509")
            } catch (e: CertificateException) {
                // A missing X.509 provider becomes an unchecked error, so this constructor
                // declares no checked exception.
                throw IllegalStateException("Couldn't find X.509 CertificateFactory!?!", e)
            }
            else -> target = Settings(null, -1, true)
        }
    }

    fun storeBundle(bundle: Bundle) {
        (target as AdMobExtras).run {
            field.putBundle(
                AdMobAdapter::class.java.name,
                bundle
            )
            // The preset keyword is removed only when the bundle sets "_emulatorLiveAds".
            if (AdMobAdapter::class.java == AdMobAdapter::class.java && bundle.getBoolean("_emulatorLiveAds")) {
                keywords.remove("B3EEABB8EE11C2BE770B684D95219ECB")
            }
        }
    }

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
            (pairing.host.handler as Handler).post(PairingTask(this, 11))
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
