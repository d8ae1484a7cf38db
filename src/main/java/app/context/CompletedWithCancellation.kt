/*
 * Holds a result of any type together with a callback that takes a Throwable.
 */
package app.context

internal data class CompletedWithCancellation(
    @JvmField
    val result: Any?,
    @JvmField
    val onCancellation: (Throwable) -> Unit
)
