/*
 * Vibrates for 80 ms if the dispatcher's target view has a context and vibrate_on is set;
 * vibrate_on defaults to true.
 */
package app.remote.command

import android.content.Context
import android.os.Build
import android.os.Vibrator

internal fun RemoteCommandDispatcher.vibrationFeedback() {
    val context = targetView?.context ?: return
    if (!com.bumptech.glide.d.p().getBoolean("vibrate_on", true)) return
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    // API 26 and later use VibrationEffect; older devices use the deprecated duration overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(android.os.VibrationEffect.createOneShot(80, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(80)
    }
}
