/*
 * run copies the service types and monitor timeout from the RefreshController into a new
 * RefreshTask, then suspends in coroutineScope until that task and its children finish.
 */
package servicediscovery

import android.content.Context
import app.mdns.RefreshController
import app.mdns.RefreshTask
import kotlinx.coroutines.coroutineScope

class ServiceLookupCoroutine(private val config: RefreshController, private val applicationContext: Context) {
    suspend fun run() {
        val serviceTypes = config.serviceTypes
        val monitorTimeoutMillis = config.monitorTimeoutMillis
        val worker = RefreshTask(applicationContext, monitorTimeoutMillis, serviceTypes)
        coroutineScope(worker)
    }
}
