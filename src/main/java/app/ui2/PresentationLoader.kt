package app.ui2

import android.content.Context
import Ia.SwitchLambda
import Ka.SuspendWrapper
import kotlinx.coroutines.CoroutineScope
import o7.TouchAreaBinding
import t8.PresentationSource

/**
 * Coroutine body launched on Dispatchers.IO by loadPresentation. It calls loader.load, passing
 * owner and binding wrapped in a SuspendWrapper.
 */
class PresentationLoader(
    private val owner: TouchPadFragment,
    private val context: Context,
    private val loader: PresentationSource,
    private val binding: TouchAreaBinding,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loader.load(context, SuspendWrapper(1, SwitchLambda(16, owner, binding)))
    }
}
