// The other roles of AdapterHolder that stood in its class: a kotlin-reflect metadata visitor, a
// window-insets listener, AdMob request extras (constructor kind 7, storeBundle), an X.509
// factory (kind 8) and default settings. Nothing in the app reaches them (only AdapterHolder(it)
// of ConnectionManager and the pairing thread are built), so they are moved here, out of the
// build (excluded in pom.xml).
package atv.remote

import android.os.Bundle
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
import app.settings.Settings
import app.ui.InsetsHolder
import com.google.ads.mediation.admob.AdMobAdapter
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory

// class AdapterHolder : OnApplyWindowInsetsListener, AnnotationArgumentVisitor, TargetHolder {
    override fun reset() {}

    /**
     * Writes one annotation argument into the MetadataHeader held in target; any other target
     * makes the cast throw ClassCastException.
     */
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

    /**
     * Returns null for every nested annotation argument, so none of them is read into the header.
     */
    override fun createChild(classId: ClassId?, name: Name?): AnnotationArgumentVisitor? {
        return null
    }

    override fun createReader(name: Name): ArrayArgumentVisitor? {
        val alphanumericName = name.asString()
        // "data" and "filePartClassNames" read in mode 0, "strings" in mode 1. Any other array
        // name returns null and is skipped.
        return if ("data" == alphanumericName || "filePartClassNames" == alphanumericName) {
            // Each matching name gets a new array visitor bound to this holder.
            ArrayVisitorImpl(this, 0)
        } else if ("strings" == alphanumericName) {
            ArrayVisitorImpl(this, 1)
        } else {
            null
        }
    }

    /**
     * Both event callbacks ignore their arguments; only putAttribute and createReader record
     * anything.
     */
    override fun onEventStart(name: Name?, value: ConstantValue?) {}
    override fun onEventEnd(name: Name?, classId: ClassId?, enumEntryName: Name?) {}

    /**
     * Copies the bottom, left and right system-window insets into the InsetsHolder in target, then
     * has it apply them; the top inset is never copied.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val inset = insets.systemWindowInsetBottom
        (target as InsetsHolder).apply {
            this.bottom = inset
            this.left = insets.systemWindowInsetLeft
            this.right = insets.systemWindowInsetRight
            this.applyInsets()
        }
        // Hands back the same insets object it was given, without consuming it.
        return insets
    }

    /**
     * 7 builds ad extras with one keyword preset, and 8 builds an X.509 factory. Every other id
     * gets default Settings.
     */
    constructor(id: Int) {
        // The id decides what target holds, and so which members can work: storeBundle needs the
        // AdMobExtras made for 7, onApplyWindowInsets an InsetsHolder and putAttribute a
        // MetadataHeader.
        when (id) {
            7 -> {
                // The preset keyword is added at construction, and storeBundle may remove it
                // again.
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

    /**
     * Works only on a holder built with id 7; for any other target the cast to AdMobExtras throws
     * ClassCastException.
     */
    fun storeBundle(bundle: Bundle) {
        (target as AdMobExtras).run {
            // The bundle is stored under the fully qualified class name of the AdMob adapter.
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

// }
