/*
 * Turns clickability, tap sound and haptic feedback on or off together; false switches all three
 * off.
 */
package views

import android.view.View

/** Makes this view answer taps as a button: clickable, with the tap sound and haptic feedback. */
fun View.provideRubberClick(enabled: Boolean) {
    isClickable = enabled
    isSoundEffectsEnabled = enabled
    isHapticFeedbackEnabled = enabled
}
