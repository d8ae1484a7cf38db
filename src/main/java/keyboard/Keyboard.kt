/*
 * Two ways to hide the soft keyboard starting from a view; the extension calls the plain function.
 */
package keyboard

import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard shown for [view]'s window. */
fun hideKeyboard(view: View) {
    // Without an InputMethodManager nothing happens. Flag 0 hides the keyboard however it was
    // shown.
    val manager = view.context.getSystemService(InputMethodManager::class.java) ?: return
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}

/** Hides the soft keyboard shown for this view's window. */
@JvmName("hideKeyboardOfView")
fun View.hideKeyboard() = hideKeyboard(this)
