/*
 * Gives callers one suspend entry point that builds a CacheFetchCoroutine from its five arguments
 * and runs it on Dispatchers.IO.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object CacheLoader {

    suspend fun fetchCached(
        collectionName: String,
        documentName: String,
        cacheKey: String,
        prefKey: String,
        documentPath: String,
    ): Result<JSONObject> {
        return withContext(Dispatchers.IO) {
            // Named arguments map the parameters, which arrive in a different order than the
            // constructor takes them.
            CacheFetchCoroutine(
                cacheKey = cacheKey,
                prefKey = prefKey,
                documentPath = documentPath,
                collectionName = collectionName,
                documentName = documentName,
            )()
        }
    }
}
