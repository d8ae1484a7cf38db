/*
 * A single-method callback, usable as a Kotlin lambda, for the banner's action tap.
 */
package app.dialogs

/** Hears a tap on the connecting banner's action button. */
fun interface ConnectionCallback {
    fun onActionClicked(view: ConnectingView)
}
