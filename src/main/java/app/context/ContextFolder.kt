package app.context

import kotlin.coroutines.CoroutineContext

// Adds each folded element to the accumulated context
internal val contextFolder: (CoroutineContext, CoroutineContext.Element) -> CoroutineContext =
    { acc, element -> acc.plus(element) }

// Passes the accumulated flag through, ignoring the element
internal val flagPassThrough: (Boolean, CoroutineContext.Element) -> Boolean =
    { result, _ -> result }
