// Stand-in for Play services' cast framework (not served by the registries here): the metadata of
// a cast media item. Only the members that the app calls.
package com.google.android.gms.cast

import android.os.Bundle

class MediaMetadata(val mediaType: Int) {
    private val values = Bundle()

    fun putString(key: String, value: String) = values.putString(key, value)

    fun getString(key: String): String? = values.getString(key)

    companion object {
        const val MEDIA_TYPE_GENERIC = 0
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}
