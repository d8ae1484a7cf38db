/*
 * An error callback that accepts any exception and does nothing with it.
 */
package app.cast2

object IgnoreErrorHandler : (Exception) -> Unit {
    override fun invoke(error: Exception) = Unit
}
