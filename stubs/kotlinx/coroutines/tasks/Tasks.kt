// Stand-in for kotlinx-coroutines-play-services' await (its Play services dependency is not
// served by the registries here): the stand-in tasks are finished when handed out.
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.Task

/** The task's result, or its failure thrown. */
suspend fun <T> Task<T>.await(): T {
    exception?.let { throw it }
    @Suppress("UNCHECKED_CAST")
    return result as T
}
