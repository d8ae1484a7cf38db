// Stand-in for Play services' cast framework (not served by the registries here): the media
// channel of a cast session. A loaded item is fetched from its content URL, as a cast device does,
// so [fetches] hold the bytes the device received (null when the fetch failed), in load order.
// Only the members that the app calls.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastSession
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

class RemoteMediaClient internal constructor(private val session: CastSession) {
    val loaded: MutableList<MediaLoadRequestData> = Collections.synchronizedList(ArrayList())
    val fetches: MutableList<Future<ByteArray?>> = Collections.synchronizedList(ArrayList())

    fun load(request: MediaLoadRequestData) {
        val url = request.mediaInfo?.contentUrl
        session.events.add("load $url")
        loaded.add(request)
        val fetch = FutureTask<ByteArray?> { url?.let(::fetch) }
        fetches.add(fetch)
        Thread(fetch, "cast-device-fetch").start()
    }

    private fun fetch(url: String): ByteArray? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode / 100 == 2) connection.inputStream.use { it.readBytes() } else null
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        null
    }
}
