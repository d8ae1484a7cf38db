// Stand-in for Play services' cast framework (not served by the registries here): the media-route
// control category of a cast receiver application.
package com.google.android.gms.cast

object CastMediaControlIntent {
    @JvmStatic
    fun categoryForCast(applicationId: String): String =
        "com.google.android.gms.cast.CATEGORY_CAST/$applicationId"
}
