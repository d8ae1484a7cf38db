package app.core

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A value chosen by kind: kind 8 holds a queue (the voice command's audio buffer, [queue]); the
 * other kinds stand in DispatcherBranches.kt, out of the build.
 */
open class Dispatcher<T>(kind: Int) {

    @JvmField
    var `object`: Any? = null

    @JvmField
    val kind: Int = kind

    init {
        when (kind) {
            8 -> `object` = ConcurrentLinkedQueue<Any?>()
        }
    }

    /** The queue of kind 8. */
    @Suppress("UNCHECKED_CAST")
    val queue: ConcurrentLinkedQueue<T>
        get() = `object` as ConcurrentLinkedQueue<T>
}
