// Stand-in for androidx.mediarouter (not served by the registries here): which routes a callback
// wants, by control category. Only the members that the app calls.
package androidx.mediarouter.media

class MediaRouteSelector private constructor(val controlCategories: List<String>) {
    class Builder {
        private val categories = ArrayList<String>()

        /**
         * A repeated category is added again here; MediaRouteSelector's builder keeps each
         * category only once.
         */
        fun addControlCategory(category: String) = apply { categories.add(category) }
        fun build() = MediaRouteSelector(ArrayList(categories))
    }
}
