package extensions

/** Adds [item] to the list kept under [key] in [map], starting the list when there is none. */
@Suppress("UNCHECKED_CAST")
fun <K> putInGroup(map: HashMap<K, Any?>, key: K, item: Any?) {
    (map.getOrPut(key) { ArrayList<Any?>() } as ArrayList<Any?>).add(item)
}
