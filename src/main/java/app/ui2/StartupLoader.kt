package app.ui2

import android.content.Context
import app.lambda.dispatch.SwitchLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that calls loader.load with context, passing owner and callback wrapped in a
 * SuspendWrapper.
 */
class StartupLoader(
    private val owner: TouchPadFragment,
    private val context: Context,
    private val loader: PresentationSource,
    private val callback: SwitchLambda
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loader.load(context, SuspendWrapper(1, SwitchLambda(15, owner, callback)))
    }
}
