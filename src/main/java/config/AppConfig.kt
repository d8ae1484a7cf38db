/*
 * Every fade goes through show or hide, which first cancel the view's running animation, so a new
 * fade replaces the old one instead of racing it. show makes a hidden view visible at alpha 0
 * before animating to 1. hide animates to alpha 0 and sets GONE only when the animation ends, then
 * runs the end action. Only fadeOut and hide choose their duration, and fadeOut's Int startDelay
 * becomes the delay in ms.
 */
package config

import android.util.Log
import android.view.View

/**
 * View animations and log lines of the app. A view fades in (made visible first) or out (hidden
 * at the end) over [DURATION] ms after its delay; the end action runs when the animation ends.
 * The trailing Int arguments of the calls only say which arguments the caller left at their
 * defaults.
 */
object AppConfig {

    /** The app in front on the connected TV, as the TV last told it (VoiceTransport). */
    @JvmStatic
    var packageName: String? = null

    private const val DURATION = 300L

    @JvmStatic
    fun fadeIn(flags: Int, delay: Long, view: View, endAction: Runnable?) = show(view, delay, endAction)

    @JvmStatic
    fun fadeOut(view: View, duration: Long, endAction: Runnable?, startDelay: Int, flags: Int) =
        hide(view, startDelay.toLong(), endAction, duration)

    @JvmStatic
    fun animate(flags: Int, delay: Long, view: View, endAction: Runnable?) = show(view, delay, endAction)

    /** Fades [view] out when it shows and in when it is hidden, after [delay], then runs [endAction]. */
    @JvmStatic
    fun animate(view: View, delay: Long, endAction: Runnable?, unused: Int, flags: Int) =
        if (view.visibility == View.VISIBLE) hide(view, delay, endAction, DURATION) else show(view, delay, endAction)

    @JvmStatic
    fun animateTo(view: View, delay: Long, endAction: Runnable?, unused: Int, flags: Int) = hide(view, delay, endAction, DURATION)

    @JvmStatic
    fun animateThen(flags: Int, delay: Long, view: View, endAction: Runnable?) = show(view, delay, endAction)

    @JvmStatic
    fun reveal(flags: Int, delay: Long, view: View, endAction: Runnable?) = show(view, delay, endAction)

    @JvmStatic
    fun animateHide(view: View, endAction: Runnable? = null) = hide(view, 0L, endAction, DURATION)

    @JvmStatic
    fun hide(view: View, delay: Long, endAction: Runnable?, duration: Long = DURATION) {
        view.animate().cancel()
        view.animate().alpha(0f).setStartDelay(delay).setDuration(duration).withEndAction {
            // GONE is set inside the end action, so the view keeps its layout space while it
            // fades.
            view.visibility = View.GONE
            endAction?.run()
        }.start()
    }

    private fun show(view: View, delay: Long, endAction: Runnable?) {
        view.animate().cancel()
        // A view that is already visible keeps its current alpha, so an interrupted fade-out is
        // reversed from where it stopped.
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(1f).setStartDelay(delay).setDuration(DURATION).withEndAction { endAction?.run() }.start()
    }

    @JvmStatic
    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        // Level 1 or below logs at DEBUG and every higher level at INFO; String.format uses the
        // default locale.
        Log.println(if (level <= 1) Log.DEBUG else Log.INFO, tag, String.format(format, *args))
    }

    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) = log(1, tag, format, *args)

    @JvmStatic
    fun warn(tag: String, format: String, vararg args: Any?) {
        // Unlike log, warn always writes at WARN level.
        Log.w(tag, String.format(format, *args))
    }
}
