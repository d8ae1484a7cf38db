/*
 * Fetches a Firestore document as a JSONObject and reuses a copy cached in SettingsStore
 * preferences while a Remote Config number matches the version saved beside it. On a miss it reads
 * the document, saves its JSON text and the current version, and returns it in a Result.
 * SettingsStore.sp must be set before any call.
 */
package app.remote.net

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

object DocumentLoader {
    /**
     * The caller supplies both preference keys, so each document keeps its own cached text and
     * version.
     */
    suspend fun loadDocument(
        collectionPath: String,
        documentName: String,
        versionParameterString:String,
        localVersionParameterString:String,
        localStoredJsonString:String
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        val currentDate = FirebaseRemoteConfig.getInstance().getLong(
            versionParameterString
        )
        // -1 stands for no saved version: saved 5 against remote 5 uses the cache, while -1
        // against 5 fetches.
        val lastUpdate =
            SettingsStore.sp.getLong(localVersionParameterString, -1L)

        // The stored copy is only used while its version matches the current one
        if (lastUpdate == currentDate) {
            val storedJson = withContext(Dispatchers.IO) {
                val localJsonString = SettingsStore.sp.getString(localStoredJsonString, null)
                when (localJsonString) {
                    null -> null
                    else -> JSONObject(localJsonString)
                }
            }
            if (storedJson != null) {
                return@withContext Result.success(storedJson)
            }
        }

        val docRef = FirebaseFirestore.getInstance().collection(collectionPath).document(documentName)
        try {
            val documentSnapshot = docRef.get().await()
            val jsonObject = documentSnapshot.data

            if (jsonObject == null) {
                Result.failure(Exception("Error: Parsing JSON failure (375)!"))
            } else {
                val jsonBody = JSONObject(jsonObject)
                withContext(Dispatchers.IO) {
                    if(jsonBody != null){
                        SettingsStore.sp.edit().putString(localStoredJsonString, jsonBody.toString()).apply()
                    } else {
                        SettingsStore.sp.edit().remove(localStoredJsonString).apply()
                    }
                }
                // The version is saved only after a successful read, so a failed fetch is retried
                // on the next call.
                SettingsStore.sp.edit().putLong(localVersionParameterString, currentDate)
                    .apply()
                Result.success(jsonBody)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
