/*
 * Coroutine body that TouchPadFragment.loadPresentation launches on the IO dispatcher. It asks the
 * PresentationSource to load, passing the fragment and its view binding inside a SwitchLambda
 * wrapped by SuspendWrapper.
 */
package app.ui2

import android.content.Context
import app.lambda.dispatch.SwitchLambda
import kotlinx.coroutines.CoroutineScope
import databinding.TouchAreaBinding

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
