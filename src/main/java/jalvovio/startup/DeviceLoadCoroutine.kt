package jalvovio.startup

import app.bridge.ComponentWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the devices of [repository] on the main dispatcher.
 */
suspend fun DeviceLoadCoroutine(repository: ComponentWrapper) {
    // Only loadDevices runs on the main thread. The caller's dispatcher resumes afterwards.
    withContext(Dispatchers.Main) { loadDevices(repository) }
}
