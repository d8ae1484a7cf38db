/*
 * Turns picker activity results into Asset objects by querying the content resolver for each
 * returned URI, and builds the chooser intent that asks for images and videos. Multiple results
 * become PhotoAssets or VideoAssets, and only items with a taken date are kept. A single result
 * becomes a DocumentAsset. Both parsers return null for a non-OK result or missing data, and no
 * state is kept between calls.
 */
package media.picker

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.annotation.StringRes
import androidx.documentfile.provider.DocumentFile
import java.util.Date
import java.util.UUID

object AssetPicker {

    /**
     * Only the clip items are read, so a result that carries one URI in data but no clipData gives
     * null. Example: a dated photo, an undated video and a PDF give a list with one PhotoAsset.
     */
    fun parseMultipleResults(context: Context, activityResult: ActivityResult): ArrayList<Asset>? = when {
        /* result canceled or not ok */
        activityResult.resultCode != RESULT_OK -> null

        /* intent or data are null */
        activityResult.data?.clipData == null -> null

        else -> {
            val clipData = activityResult.data!!.clipData!!
            val count = clipData.itemCount
            val assets = ArrayList<Asset>()
            for (index in 0 until count) {
                val item = clipData.getItemAt(index)
                val uri = item.uri
                val resolver = context.contentResolver
                // The name is the first row's DISPLAY_NAME. A null cursor, an empty cursor or a
                // null value falls back to a random UUID string, while a missing column throws
                // from getColumnIndexOrThrow.
                val fileName = resolver.query(
                    uri,
                    arrayOf(MediaStore.Images.Media.DISPLAY_NAME),
                    null,
                    null,
                    null
                ).use { cursor ->
                    cursor?.run {
                        val columnIndex = getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                        if (moveToFirst()) getString(columnIndex) else null
                    }
                } ?: UUID.randomUUID().toString()
                val mimeType = resolver.getType(uri)
                // Items the resolver cannot type are skipped entirely.
                if (mimeType == null) continue
                // Only the image/ and video/ prefixes build an asset; every other type maps to
                // null and is dropped below.
                val asset = when {
                    mimeType.startsWith("image/") -> {
                        // DATE_TAKEN is read as epoch milliseconds; no cursor or no row gives
                        // null.
                        val dateTaken = resolver.query(
                            uri,
                            arrayOf(MediaStore.Images.Media.DATE_TAKEN),
                            null,
                            null,
                            null
                        ).use { cursor ->
                            cursor?.run {
                                val columnIndex =
                                    getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
                                if (moveToFirst()) getLong(columnIndex) else null
                            }
                        }
                        // A photo without a taken date is dropped rather than kept with a null
                        // date.
                        if (dateTaken != null) PhotoAsset(
                            uri.toString(),
                            fileName,
                            mimeType,
                            Date(dateTaken)
                        ) else null
                    }

                    mimeType.startsWith("video/") -> {
                        val dateTaken = resolver.query(
                            uri,
                            arrayOf(MediaStore.Video.Media.DATE_TAKEN),
                            null,
                            null,
                            null
                        ).use { cursor ->
                            cursor?.run {
                                val columnIndex =
                                    getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)
                                if (moveToFirst()) getLong(columnIndex) else null
                            }
                        }
                        if (dateTaken != null) {
                            // Any failure reading the metadata, including a non-numeric duration,
                            // gives 0 and keeps the video; the retriever is released either way.
                            val retriever = MediaMetadataRetriever()
                            val duration = try {
                                retriever.setDataSource(context, uri)
                                val durationStr = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION
                                )
                                // METADATA_KEY_DURATION is in milliseconds, and a missing value
                                // gives 0.
                                durationStr?.toLong() ?: 0L
                            } catch (e: Exception) {
                                0L
                            } finally {
                                retriever.release()
                            }
                            VideoAsset(duration, uri.toString(), fileName ?: "", mimeType, Date(dateTaken))
                        } else null
                    }

                    else -> null
                }
                if (asset != null) assets.add(asset)
            }
            // An empty list becomes null, so the caller sees a canceled pick and a pick with
            // nothing usable the same way.
            assets.ifEmpty { null }
        }
    }


    fun parseSingleResult(context: Context, activityResult: ActivityResult): DocumentAsset? = when {
        /* result canceled or not ok */
        activityResult.resultCode != RESULT_OK -> null

        /* intent or data are null */
        activityResult.data?.data == null -> null

        else -> {
            val returnUri = activityResult.data?.data!!
            // A null projection returns all columns, and a null cursor returns null from the whole
            // function.
            val returnCursor = context.contentResolver.query(returnUri, null, null, null, null)
                ?: return null

            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
            if (returnCursor.moveToFirst()) {
                val name = returnCursor.getString(nameIndex)
                val size = returnCursor.getLong(sizeIndex)
                // The modification time is in epoch milliseconds; the date stays null only when
                // fromSingleUri returns null.
                val date = DocumentFile.fromSingleUri(context, returnUri)?.lastModified()
                    ?.let { Date(it) }

                // The cursor is closed before the asset is built, since every needed value has
                // been read by now.
                returnCursor.close()

                DocumentAsset(
                    size,
                    returnUri.toString(),
                    name,
                    context.contentResolver.getType(returnUri) ?: "*/*",
                    date
                )
            } else {
                returnCursor.close()
                null
            }
        }
    }

    /**
     * Builds an ACTION_PICK chooser for images and videos that allows multiple selection and is
     * titled by the given string resource.
     */
    fun createPickerIntent(context: Context, @StringRes titleResId: Int): Intent {
        // init the mime types
        val mimeType = arrayOf("image/*", "video/*")
        val pickerIntent = Intent(Intent.ACTION_PICK)
        pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
        pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // With one MIME type the intent type is set to it directly. With two, as here, the type is
        // the wildcard and EXTRA_MIME_TYPES narrows the choice.
        if (mimeType.size == 1) {
            pickerIntent.type = mimeType.single()
        } else {
            pickerIntent.type = "*/*"
        }
        return Intent.createChooser(pickerIntent, context.getString(titleResId))
    }
}
