/*
 * Delivers a loaded map of strip buttons to a callback from inside a coroutine, so the dispatcher
 * chosen at launch decides the thread.
 */
package app.ui2

import app.lambda.dispatch.SwitchLambda
import kotlinx.coroutines.CoroutineScope

/** Hands the loaded buttons of the strip ([items]) to [callback] on the coroutine's thread. */
class ShowItemsTask(private val callback: SwitchLambda, private val items: HashMap<*, *>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback.invoke(items)
    }
}
