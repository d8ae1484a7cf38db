/*
 * Keeps commands by key in access order and evicts the least recently used once more than capacity
 * are held.
 */
package app.cache

/** The last [capacity] commands by key, the least recently used dropped first. */
class CommandCache(private val capacity: Int) : LinkedHashMap<String, Any?>(capacity, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Any?>?): Boolean = size > capacity
}
