/*
 * Suspend function object that, on the Main dispatcher, starts the discovery that was asked for
 * while a search was running.
 */
package search

import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** After a search ends: a search asked for while it ran starts now. */
class SearchEndedTask(private val activity: SearchActivityNew) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            if (SearchActivityNew.discoveryPending) {
                // The shared flag is cleared before the start, so the pending request is acted on
                // only once.
                SearchActivityNew.discoveryPending = false
                activity.startDiscovery(false)
            }
        }
    }
}
