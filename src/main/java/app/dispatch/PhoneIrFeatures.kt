/*
 * Reads the phone's maker, SDK level, IR feature, IR emitter and wired-headset state once at
 * construction, then logs the three IR-related flags under logId.
 */
package app.dispatch

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.ConsumerIrManager
import android.media.AudioManager
import android.os.Build
import app.irlog.IrLogger

/** What a phone offers for sending IR, read once for the transmitter detectors. */
class PhoneIrFeatures(logId: Int, context: Context, logger: IrLogger, forceAudio: Boolean) {
    val manufacturer: String = Build.MANUFACTURER
    val sdkInt: Int = Build.VERSION.SDK_INT
    val hasIrFeature: Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)
    val hasIrEmitter: Boolean =
        !forceAudio && (context.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager?)?.hasIrEmitter() == true
    @Suppress("DEPRECATION")
    val headsetPlugged: Boolean = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn

    init {
        logger.info("[$logId] IR feature: $hasIrFeature, IR emitter: $hasIrEmitter, headset: $headsetPlugged")
    }
}
