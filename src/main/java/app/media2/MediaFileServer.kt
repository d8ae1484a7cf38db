/*
 * An HTTP server on port 9222 that serves media configured in AppConfig, routing on the
 * second-to-last path segment. "image" returns the configured bytes whole. "video" and "slideshow"
 * stream the configured content URI, either in full or as one byte range, and any other route gets
 * 403. Requests read the Android context through host, which must be assigned before the first
 * request because it is lateinit. start() differs from the base class only in swallowing a bind
 * failure for a port already in use.
 */
package app.media2

import app.config.AppConfig

import castserver.ContextHolder
import castserver.CastSessionHolder

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status

import android.provider.OpenableColumns

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.BindException

class MediaFileServer : NanoHTTPD(9222), CastSessionHolder {
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, and a null
     * context from it turns both media routes into 404.
     */
    lateinit var host: ContextHolder

    override fun serve(session: IHTTPSession): Response {
        val context = this.host.context
        val uri = session.uri
        // The last segment is dropped and the one before it taken, so "/video/movie.mp4" splits to
        // ["", "video", "movie.mp4"] and yields "video", while "/" yields "" and falls to 403.
        val nextToken: String = uri.split("/").dropLast(1).last()

        when (nextToken) {
            "image" -> {
                val imageBytes = AppConfig.imageBytes
                val mimeType = AppConfig.mimeType

                // All three values must be present, including context, even though this branch
                // does not use it.
                return if (imageBytes != null && mimeType != null && context != null) {
                    var stream: InputStream? = null
                    var response: Response
                    return try {
                        stream = ByteArrayInputStream(imageBytes)
                        // The whole byte array is sent with its exact size as the length.
                        response = newFixedLengthResponse(Status.OK, mimeType, stream as InputStream?, imageBytes.size.toLong())
                        response.addHeader("Accept-Ranges", "bytes")
                        response
                    } catch (e: Exception) {
                        // The stream is closed only on failure, because on success the response
                        // holds it.
                        if (stream != null) {
                            stream.close()
                        }

                        newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found")
                    }
                } else {
                    newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found")
                }
            }
            "video", "slideshow" -> {
                val videoUri = AppConfig.videoUri
                val mimeType = AppConfig.mimeType
                if (videoUri != null && mimeType != null && context != null) {

                    // Find length of file with 2 priorities:
                    // 1. Size column of the content:// provider
                    // 2. Length of the file at the URI path
                    // Otherwise the length is -1
                    val contentResolver = context.contentResolver
                    // The cursor may be null, and use() closes it after reading. A missing SIZE
                    // column, an empty cursor or a null value all give -1.
                    val cursor = contentResolver.query(videoUri, null, null, null, null)
                    val fileSizeFromContent = cursor?.use { c ->
                        if (c.moveToFirst()) {
                            c.getColumnIndex(OpenableColumns.SIZE).takeIf { it != -1 && !c.isNull(it) }?.let { c.getLong(it) } ?: -1L
                        } else {
                            -1L
                        }
                    } ?: -1L

                    val videoLength = if (fileSizeFromContent != -1L) {
                        fileSizeFromContent
                    } else {
                        // File.length() returns 0 for a path that is not a file, so -1 remains
                        // only when the URI has no path at all.
                        videoUri.path?.let { filePath ->
                            File(filePath).length()
                        } ?: -1L
                    }


                    // Derived from the URI alone, so the same URI always gets the same ETag,
                    // whatever its content.
                    val etag = videoUri.hashCode().toString()
                    val range = session.headers["range"]
                    // The dash must come after at least one digit, so "bytes=100-" takes this
                    // path, while a suffix form such as "bytes=-500", or a missing header, gets
                    // the full response.
                    return if (range != null && range.startsWith("bytes=") && range.substring(6).indexOf('-') > 0) {
                        var inputStream: InputStream? = null
                        try {
                            inputStream = contentResolver.openInputStream(videoUri)
                            if (inputStream == null) {
                                // Closing is not needed here, since no stream was opened.
                                return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found")
                            }
                            // Trailing empty parts are dropped: "100-" gives ["100"] and "100-199"
                            // gives ["100", "199"].
                            val partsList = range.substring("bytes=".length).split("-".toRegex()).dropLastWhile { it.isEmpty() }
                            val partsArray = partsList.toTypedArray()
                            val rangeStart = partsArray[0].toLong()
                            // An open end defaults to the last byte, and any end is capped to it
                            // when the length is known. With length 1000, "bytes=100-" and
                            // "bytes=900-5000" give ends 999 and 999.
                            val rangeEnd = (if (partsArray.size > 1) partsArray[1].toLong() else videoLength - 1L).let {
                                if (videoLength >= 0L) minOf(it, videoLength - 1L) else it
                            }

                            // With length 1000, "bytes=1500-" caps the end to 999, below the
                            // start, so it lands here. An open range with unknown length gives end
                            // -2 and lands here too.
                            if (rangeStart < 0L || rangeEnd < rangeStart) {
                                inputStream.close()
                                return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found")
                            }

                            // Skips are repeated until the start offset is reached; if nothing more
                            // can be skipped before it, the stream is closed and 404 returned.
                            var skipped = 0L
                            while (skipped < rangeStart) skipped += inputStream.skip(rangeStart - skipped).takeIf { it > 0L } ?: break
                            if (skipped >= rangeStart) {
                                // The response reads exactly the requested number of bytes from the stream
                                val response = newFixedLengthResponse(Status.PARTIAL_CONTENT, mimeType, inputStream as InputStream?, rangeEnd - rangeStart + 1L)
                                // With an unknown length, the total is written as -1.
                                response.addHeader("Content-Range", "bytes $rangeStart-$rangeEnd/$videoLength")
                                response.addHeader("ETag", etag)
                                return response
                            } else {
                                inputStream.close()
                                return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found")
                            }
                        } catch (e: Exception) {
                            // The stream is closed before the exception is classified, so neither
                            // outcome leaks it.
                            inputStream?.close()
                            // A bound that is not a number, or a list of several ranges, cannot be
                            // served: 416. Other failures surface as RuntimeException.
                            if (e is NumberFormatException) return newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "Range not satisfiable")
                            throw RuntimeException(e)
                        }
                    } else {
                        // Also serves a HEAD request and any Range header not matched above.
                        try {
                            val requestMethod = session.method
                            val response: Response
                            // For a HEAD request, no stream is opened, but the headers still report
                            // the full length.
                            if (requestMethod == Method.HEAD) {
                                response = newFixedLengthResponse(Status.OK, mimeType, null as InputStream?, 0L)
                            } else {
                                // A null stream from the resolver is passed on unchanged, with
                                // videoLength as the length.
                                val inputStream = contentResolver.openInputStream(videoUri)
                                response = newFixedLengthResponse(Status.OK, mimeType, inputStream as InputStream?, videoLength)
                            }

                            // Set explicitly, so it carries videoLength even for HEAD, and -1 when
                            // the length is unknown.
                            response.addHeader("Content-Length", videoLength.toString())
                            // These header values are fixed strings, identical for every file
                            // served.
                            response.addHeader("CONTENTFEATURES.DLNA.ORG", "DLNA.ORG_PN=AVC_MP4_EU;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000")
                            response.addHeader("TRANSFERMODE.DLNA.ORG", "Streaming")
                            response.addHeader("Connection", "Keep-Alive")
                            response.addHeader("Accept-Ranges", "bytes")
                            response.addHeader("Cache-Control", "no-cache")
                            response.addHeader("Server", "osApps")
                            response.addHeader("Last-Modified", "Tue, 30 May 2023 14:36:35 GMT")
                            response.addHeader("Etag", etag)
                            response.status = Status.OK
                            return response
                        } catch (e: IOException) {
                            return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found")
                        }
                    }
                } else {
                    // Reached when the video URI, MIME type or context is missing.
                    return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "File not found")
                }
            }
            else -> return newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "Forbidden")
        }
    }

    override fun start() {
        try {
            // Only a BindException for a port already in use stays here; any other propagates.
            super.start()
        } catch (e: BindException) {
            // The match is case-sensitive, and a null message makes the exception rethrow. When
            // the exception is swallowed, this call leaves the server unstarted.
            if (e.message?.let { msg -> msg.contains("EADDRINUSE", false) } == true) {
                // Gracefully ignore the bind exception when the port is already in use.
            } else throw e
        }
    }
}
