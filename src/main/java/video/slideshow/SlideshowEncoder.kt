/*
 * Turns a bitmap into a run of identical frames drawn on an encoder input surface, and moves the
 * encoded output from a MediaCodec into a FrameMuxer, stamping each sample's time from its frame
 * count. Before rendering, callers set codec, inputSurface, frameMuxer and muxerHolder. They then
 * call renderBitmap for each image. After that, release() sends end of stream and drains what
 * remains, which still writes to the muxer, so it comes before stopMuxer(). Progress flows through
 * progressTracker to a ProgressViewModel on the main thread.
 */
package video.slideshow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaCodec
import android.os.Build
import android.view.Surface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import polo.transport.TlsStream
import screens.ProgressViewModel
import tracking.FrameProgress

class SlideshowEncoder(val config: SlideshowConfigurations) {
    /**
     * Optional: when null, renderBitmap skips counting and progress updates.
     */
    var progressTracker: FrameProgress? = null
    var codec: MediaCodec? = null
    var muxerHolder: TlsStream? = null
    /**
     * Reused by every dequeueOutputBuffer call; its size, flags and presentation time describe the
     * buffer just dequeued and are edited before writing.
     */
    val bufferInfo = MediaCodec.BufferInfo()
    var inputSurface: Surface? = null
    /**
     * Must be assigned before drainEncoder meets a format change or a data buffer, and before
     * stopMuxer, or the access throws.
     */
    lateinit var frameMuxer: FrameMuxer
    /**
     * Once true, drainEncoder leaves its loop without dequeuing anything.
     */
    var outputFinished = false
    private var paint = Paint()
    val N = 4

    fun renderBitmap(bitmap: Bitmap) {
        println("Seconds for each frame: ${config.secondsForEachImage}")
        println("N: $N")
        // With the defaults, 15 fps × 5 s = 75 frames per bitmap; toInt truncates a fractional
        // product.
        val totalFrames = (config.framesPerSecond * config.secondsForEachImage).toInt()

        println("total frames: $totalFrames")
        for (i in 0 until totalFrames) {
            // Uses a hardware canvas from API 24 (N) and the software lockCanvas on older
            // releases. A null inputSurface gives a null canvas, and the !! below then throws.
            val inputCanvas: Canvas? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                inputSurface?.lockHardwareCanvas()
            } else {
                inputSurface?.lockCanvas(null)
            }
            inputCanvas!!.let {
                it.drawColor(Color.BLACK)
                // Centres the bitmap: a 640×480 bitmap on a 1280×720 canvas lands at (320, 120). A
                // larger bitmap gets negative offsets and is clipped at the edges.
                it.drawBitmap(bitmap, (it.width - bitmap.width) / 2f, (it.height - bitmap.height) / 2f, null)
            }

            progressTracker?.apply {
                completed++
            }

            // Posting hands the frame to the encoder; each lock must be paired with this unlock
            // before the next lock.
            inputSurface?.unlockCanvasAndPost(inputCanvas)
            progressTracker?.apply {
                dispatcher?.run {
                    // For example, 30 of 75 completed gives 0.4; a non-positive total gives 0.
                    val progress = if (total > 0) completed.toFloat() / total else 0f
                    println(progress)
                    val clampedProgress = if (progress < 1f) progress else 1f
                    val screen = owner as ProgressViewModel
                    // Only forward progress that moved forward
                    if (clampedProgress > screen.lastProgress + 0f) {
                        screen.lastProgress = clampedProgress
                        // The UI callback runs on Main through the screen's lifecycleScope, while
                        // drawing continues on the calling thread.
                        screen.lifecycleScope.launch(Dispatchers.Main) {
                            screen.onProgressUpdated(clampedProgress)
                        }
                    }
                }
            }

            // Synchronize encoding during rendering
            if (0 % N == 0) {
                // With false, the drain stops as soon as no output is ready, so encoder output
                // does not back up while frames are drawn.
                drainEncoder(false)
            }
        }
    }

    fun drainEncoder(endOfStream: Boolean) {
        // Without a codec there is nothing to drain.
        val codec = this.codec ?: return
        if (endOfStream) {
            // After this the surface takes no more frames, and the loop waits for the
            // end-of-stream buffer.
            codec.signalEndOfInputStream()
        }
        var encoderOutputBuffers = codec.outputBuffers

        while (true) {
            if (outputFinished.not()) {
                println("Dranining!!")
                // Waits up to 10,000 µs (10 ms) for an output buffer.
                val encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000)

                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // At end of stream it keeps polling instead, since the final buffers may still
                    // be in flight.
                    if (!endOfStream)
                        break
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = codec.outputBuffers
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer takes only one track setup, so a second format change cannot be
                    // applied once it has started.
                    if (frameMuxer.started) {
                        throw RuntimeException("format changed twice")
                    }
                    // The track is added on muxerHolder's payload while the started checks read
                    // frameMuxer, so both must be the same object for writes to pass. A null
                    // payload skips setup.
                    val newFormat = codec.outputFormat
                    (muxerHolder?.payload as FrameMuxer?)?.apply {
                        trackIndex = muxer.addTrack(newFormat)
                        muxer.start()
                        started = true
                    }
                    // encoderStatus >= 0 -> the index of a successfully processed buffer
                } else {
                    if (encoderStatus >= 0) {
                        val encodedData = encoderOutputBuffers?.get(encoderStatus)

                        if (encodedData == null) {
                            throw RuntimeException("encoderOutputBuffer  $encoderStatus was null")
                        }
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                            // in mp4, this is carried out by [addTrack] for us.
                            bufferInfo.size = 0
                        }
                        // Zero-size buffers, including emptied config buffers, are released
                        // without being written.
                        if (bufferInfo.size != 0) {
                            if (!frameMuxer.started) {
                                throw RuntimeException("muxer hasn't started")
                            }
                            try {
                                // Post-increment means the first sample gets frame 0 and time 0.
                                // With a frameDurationUs of 66,666, frame 3 is stamped 199,998 µs.
                                // The encoder's own timestamps are replaced.
                                val frameNum = frameMuxer.frameCount++
                                bufferInfo.presentationTimeUs = frameNum * frameMuxer.frameDurationUs
                                frameMuxer.muxer.writeSampleData(frameMuxer.trackIndex, encodedData, bufferInfo)
                            } catch (e: Exception) {
                                println("HERE99")
                                println(e.localizedMessage)
                                // The dequeued buffer still goes back to the codec.
                                codec.releaseOutputBuffer(encoderStatus, false)
                                // Returns from the whole drain, leaving later output queued in the
                                // codec.
                                return
                            }
                        }
                        // Every dequeued index goes back to the codec, whether written or not;
                        // otherwise the encoder runs out of output buffers.
                        codec.releaseOutputBuffer(encoderStatus, false)

                        // The end-of-stream buffer ends the drain.
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            break
                        }
                    }
                }

            } else break
        }
    }

    /**
     * Stopping finalises the output file; failures are only logged, and the muxer is released
     * either way.
     */
    fun stopMuxer() {
        // frameMuxer is read outside the try, so an unassigned frameMuxer throws before either
        // stop or release.
        frameMuxer.muxer.let {
            try {
                it.stop()
            } catch (e: Exception) {
                println(e.localizedMessage)
            } finally {
                it.release()
            }
        }
    }

    /**
     * Signals end of input and drains the remainder before stopping the codec; a throw while
     * draining still stops and releases the codec and surface, and is only printed.
     */
    fun release() {
        try {
            try {
                drainEncoder(true)
            } finally {
                // These calls are null-safe, so with no codec the surface is still released;
                // drainEncoder has already returned early in that case.
                codec?.stop()
                codec?.release()
                inputSurface?.release()
            }
        } catch (e: java.lang.Exception) {
            println("Here! Crasehed! BITCH!")
            println(e)
        }
    }
}
