/*
 * Runs store.getFromMList("0") as a coroutine task and returns any Exception it throws instead of
 * rethrowing; null means it completed.
 */
package app.remote.net

import kotlinx.coroutines.CoroutineScope

/**
 * Loads the connection document into [store] (its lists "c", "m" and "v"). Gives the failure as
 * its result, or null once the lists are in.
 */
class ConfigLoadJob(private val store: SettingsStore) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = try {
        store.getFromMList("0")
        null
    } catch (e: Exception) {
        e
    }
}
