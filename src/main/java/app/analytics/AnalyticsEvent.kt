/*
 * Names the kinds of sent commands; send only writes a line such as "event: CAST_IMAGE" to the
 * Crashlytics log.
 */
package app.analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** What a sent command is counted as; [send] logs it. */
enum class AnalyticsEvent {
    NORMAL_BUTTON,
    KEYBOARD_TYPE,
    TOUCH_PAD_MOVEMENT,
    TOUCH_PAD_TAP,
    CAST_FILE,
    CAST_IMAGE,
    CAST_VIDEO,
    CAST_TRACK_DOWNLOAD;

    fun send() {
        FirebaseCrashlytics.getInstance().log("event: $name")
    }
}
