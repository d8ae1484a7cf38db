/*
 * Narrows a coroutine context element to ContextElement when it is one, and returns null for any
 * other element.
 */
package app.context

import kotlin.coroutines.CoroutineContext

internal object ElementCaster : (CoroutineContext.Element) -> ContextElement<*>? {
    override fun invoke(contextElement: CoroutineContext.Element): ContextElement<*>? {
        return if (contextElement is ContextElement<*>) contextElement else null
    }
}
