/*
 * Returns a configuration document as JSON. A local copy is reused while the timestamp stored
 * under prefKey equals the config holder's timestamp for cacheKey. Otherwise the Firestore
 * document is fetched, written to documentPath, and the timestamp is passed to saveTimestamp with
 * prefKey. Fetch errors come back as Result.failure.
 */
package unnamed

import config.ConfigHolder
import core.AppContainer
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CacheFetchCoroutine(
    private val cacheKey: String,
    private val prefKey: String,
    private val documentPath: String,
    private val collectionName: String,
    private val documentName: String,
) {
    /**
     * If readCachedJson returns null, the code falls through to the remote fetch. Otherwise the
     * local copy is returned without any network call.
     */
    suspend operator fun invoke(): Result<JSONObject> {
        // Create the shared config holder on first use
        if (AppContainer.configHolder == null) {
            val holder = ConfigHolder()
            holder.storage = ConfigHolder.createStorage()
            AppContainer.configHolder = holder
            ConfigHolder.createStorage()
        }
        val configHolder = AppContainer.configHolder!!

        val cachedConfigSettingsTimestamp = configHolder.getTimestamp(cacheKey)
        val sp = com.bumptech.glide.d.p()

        // The stored copy is only reused while its saved timestamp is still current
        if (sp.preferences.getLong(prefKey, -1L) == cachedConfigSettingsTimestamp) {
            val cached = withContext(Dispatchers.IO) {
                readCachedJson(documentPath)
            }
            if (cached != null) return Result.success(cached)
        }

        val firestore = FirebaseFirestore.b()
        val document = firestore.a(collectionName).a(documentName)

        return try {
            val snapshot = document.a().await()
            val data = snapshot.a()
                ?: return Result.failure(Exception("Error: Parsing JSON failure (375)!"))

            val json = JSONObject(data)
            // The copy is written before the timestamp is saved, so a write that throws leaves the
            // old timestamp in place and returns a failure.
            withContext(Dispatchers.IO) {
                saveToCache(json, documentPath)
            }
            com.bumptech.glide.d.p().saveTimestamp(cachedConfigSettingsTimestamp, prefKey)

            Result.success(json)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
