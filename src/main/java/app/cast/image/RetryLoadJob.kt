/*
 * Reacts to the result of a load. If the result holds an exception whose message is "503", it
 * cancels the running load job, shows two statuses 1.5 seconds apart, starts loading again and
 * re-uploads the same asset and bytes on the IO dispatcher. A success has no exception, so its
 * message is null, and it falls into the other branch with any other error, which only sets a
 * different status.
 */
package app.cast.image

import app.databinding.ShimmerRowBinding
import com.facebook.shimmer.ShimmerFrameLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import media.picker.DocumentAsset

class RetryLoadJob(private val result : Result<Any?>, private val owner : FileConversionFragment, private val fileAsset : DocumentAsset , private val bytes : ByteArray? )  {

    suspend fun run() {
        val error = result.exceptionOrNull() as? Exception?

        if (error?.message == "503") {
            owner.loadJob?.cancel(null)
            ((owner.binding?.shimmerRow as ShimmerRowBinding?)?.shimmer as ShimmerFrameLayout?)?.b()
            owner.statusDialog()?.updateStatus(2131886856, 0f)
            delay(1500)
            owner.statusDialog()?.updateStatus(2131886950, 0f)
            owner.startLoading()
            withContext(Dispatchers.IO) { owner.uploadFile(fileAsset, bytes) }
        } else owner.statusDialog()?.updateStatus(2131886450, 0f)
    }
}
