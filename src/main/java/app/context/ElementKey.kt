/*
 * Defines a key for ContextElement wrappers of a base key, carrying the cast function and
 * resolving chains of nested keys to the root key, which is never an ElementKey.
 */
package app.context

import kotlin.coroutines.CoroutineContext

internal class ElementKey<B : CoroutineContext.Element>(
    baseKey: CoroutineContext.Key<B>,
    @JvmField
    val castFunction: (CoroutineContext.Element) -> ContextElement<B>?
) : CoroutineContext.Key<ContextElement<B>> {
    // Nested keys share the topmost base key
    @JvmField
    val topKey: CoroutineContext.Key<*> = if (baseKey is ElementKey<*>) baseKey.topKey else baseKey
}
