/*
 * Process-wide holder; @JvmField lets Java read and write the field directly.
 */
package app.remote5

/** What the connected TV shows: the package of its app in the foreground, when the TV tells it. */
object TvAppState {
    @JvmField
    var foregroundPackage: String? = null
}
