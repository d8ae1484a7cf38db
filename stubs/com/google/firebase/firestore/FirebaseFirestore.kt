// Stand-in for Firebase Firestore (not served by the registries here): it reads the documents
// that the app ships, as JSON assets at firestore/<collection>/<document>.json. A document with
// no asset reads as missing (its data is null).
package com.google.firebase.firestore

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.io.FileNotFoundException

class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        /** The running application, as Firebase finds it. */
        internal fun context(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun document(documentPath: String): DocumentReference = DocumentReference("$path/$documentPath")
}

class DocumentReference internal constructor(private val path: String) {
    fun get(): Task<DocumentSnapshot> = try {
        val json = FirebaseFirestore.context().assets.open("firestore/$path.json").bufferedReader().use { it.readText() }
        Tasks.forResult(DocumentSnapshot(toMap(JSONObject(json))))
    } catch (e: FileNotFoundException) {
        Tasks.forResult(DocumentSnapshot(null))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    private fun toMap(obj: JSONObject): Map<String, Any> =
        obj.keys().asSequence().associateWith { toValue(obj.get(it)) }

    private fun toValue(value: Any): Any = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
        else -> value
    }
}

class DocumentSnapshot internal constructor(val data: Map<String, Any>?)
