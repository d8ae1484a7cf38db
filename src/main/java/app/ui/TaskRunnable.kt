/*
 * Runs one of three tasks, chosen by kind. Kind 0 loads a drawable into an InputBinding's image
 * view, scales the view to full size and then runs the callback. Kind 1 queues work on the
 * helper's store and takes a different path depending on network connectivity. It always runs the
 * callback afterward. Any other kind parses synced bytes through a SyncWorker and puts the result
 * into a shared map under its descriptor key.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.TextUtilsCompat
import app.sync.SyncWorker
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import java.util.Locale
import inputs.InputBinding

/**
 * Both public constructors delegate here, and context, payload and callback are untyped values
 * that run casts per kind.
 */
class TaskRunnable private constructor(
    @JvmField val kind: Int,
    @JvmField val resId: Int,
    @JvmField val context: Any?,
    @JvmField val payload: Any?,
    @JvmField val callback: Any?
) : Runnable {

    constructor(resId: Int, context: Context, input: InputBinding, callback: Runnable) : this(
        kind = 0,
        resId = resId,
        context = context,
        payload = input,
        callback = callback
    )

    /**
     * The argument order differs from the fields, and mode becomes kind.
     */
    constructor(context: Any?, input: Any?, resId: Int, callback: Any?, mode: Int) : this(
        kind = mode,
        resId = resId,
        context = context,
        payload = input,
        callback = callback
    )

    override fun run() {
        when (kind) {
            0 -> {
                val ctx = context as Context
                val inputBinding = payload as InputBinding
                val callbackRunnable = callback as Runnable
                // Right-to-left layouts use the mirrored drawable
                val targetRes = if (resId == 2131231523 && TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != 0) 2131231702 else resId
                val glide = com.bumptech.glide.b.c(ctx).f(ctx).m(targetRes)
                val imageView = inputBinding.imageView as AppCompatImageView
                glide.w(imageView)
                // The callback runs only when the scale animation ends.
                imageView.animate().scaleX(1.0f).scaleY(1.0f).withEndAction(callbackRunnable).start()
            }
            1 -> {
                val listener = payload as l0.o_2
                val callbackRunnable = callback as Runnable
                val helper = context as r0.g_2
                val store = helper.f
                try {
                    val eventStore = helper.c
                    val uploadWrapper = m2.j_2(eventStore, 2)
                    (store as s0.h).m(uploadWrapper)
                    val connMgr = helper.a.getSystemService("connectivity") as ConnectivityManager
                    val netInfo = connMgr.activeNetworkInfo
                    // activeNetworkInfo is null when no network is active, which takes the queued
                    // path.
                    if (netInfo != null && netInfo.isConnected) {
                        helper.a(listener as l0.i_2, resId)
                    } else {
                        val downloadWrapper = androidx.media3.common.h(helper, resId, 2, listener as l0.i_2)
                        (store as s0.h).m(downloadWrapper)
                    }
                } catch (e: SynchronizationException) {
                    (helper.d).a(listener, resId + 1, false)
                } finally {
                    // Runs after either path and after any exception, so the callback is never
                    // skipped.
                    callbackRunnable.run()
                }
            }
            else -> {
                val worker = context as SyncWorker
                val syncedData = payload as ByteArray
                val pendingKey = callback as MutableMap<Any?, Any?>
                // Parsing happens outside the lock, so only the map write is serialized.
                val overlay = worker.parseOverlay(resId, syncedData)
                // The lock keeps concurrent runnables that share this map from interleaving their
                // writes. A later overlay with the same key replaces an earlier one.
                synchronized(pendingKey) {
                    pendingKey.put(overlay.descriptor.key, overlay)
                }
            }
        }
    }
}
