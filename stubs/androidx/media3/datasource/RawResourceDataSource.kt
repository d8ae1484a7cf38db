// Stand-in for androidx.media3 (not served by the registries here): the URI of a raw resource.
package androidx.media3.datasource

import android.net.Uri

object RawResourceDataSource {
    @JvmStatic
    fun buildRawResourceUri(rawResourceId: Int): Uri = Uri.parse("rawresource:///$rawResourceId")
}
