/*
 * Waits one second, then refreshes the fragment's positioner if one exists. If the scope is
 * cancelled during the delay, the refresh never runs.
 */
package slideshow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedCallbackCoroutine(private val fragment: SlideshowFragment) : suspend (CoroutineScope) -> Unit {
    
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1000L)
        fragment.positioner?.refresh()
    }
}
