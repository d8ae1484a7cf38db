// The branches of DispatchRunnable.run that no caller constructs (3, 5, 7, 10-19, 21-26, 28,
// else: library internals and screens' helpers nothing builds) or that only excluded code builds
// (0, 1: MultiPurposeWorker's Firestore queue; 8: NetworkCheckAction, which nothing builds; 9:
// LayoutChangeListener kind 1, the Material carousel). They need classes that no job uses. This file stays out of the build (README).
package app.tasks

import app.analytics.AnalyticsEvent
import app.binding.SettingsBinding
import app.binding.SmartBinding
import app.context.WorkSpecHolder
import app.dialog.DialogBinder
import app.dialog.presenter.VoiceInputChannel
import app.dispatch.RemoteUiHelpers
import app.main.ContentModel
import app.input.InputBinding
import app.interstitial.InterstitialAdController
import app.io.StreamCloser
import app.loader.ResourceLoader
import app.loader.ResultCallback
import app.loader.ResultDispatcher
import app.mdns.RefreshController
import app.player.PlaybackController
import app.playback.PlaybackState
import app.polling.TvSocketConnection
import app.popup.PopupDialog
import app.remote.command.EventSource
import app.session.SessionUtils
import app.tv.pairing.VoiceTransport
import app.ui2.TouchPadFragment
import media.picker.CastConnectionFragment
import reflection.Debouncer
import tasks.PlayerHolder
import androidx.constraintlayout.helper.widget.Carousel
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.textfield.TextInputEditText
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.onlinecontainer.features.touchpad.TouchPadSurfaceView
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import java.io.InputStream
import java.util.concurrent.ScheduledFuture
import kotlin.jvm.internal.Ref

// when (kind) {
            8 -> {
                // Kind 8 asks the activity's connection helper to refresh, passing the activity
                // itself and false.
                val activity = target as SmartOnlineContainerActivity
                activity.connectionHelper().refresh(activity, false)
            }
            0 -> {
                // Kind 0 never returns normally: both paths below throw on the thread running this
                // job.
                val error = target as Throwable
                // An OutOfMemoryError is rethrown as a new OutOfMemoryError with the original as
                // its cause. Every other throwable, errors included, is wrapped in
                // RuntimeException. Either way it is thrown from run on the executing thread.
                if (error is OutOfMemoryError) {
                    val oom: Throwable = OutOfMemoryError("Firestore (25.0.0) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    // initCause is needed because this OutOfMemoryError constructor takes only a
                    // message, and it keeps the original error reachable as the cause.
                    oom.initCause(error)
                    throw oom
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.0.0).", error)
            }
            1 -> {
                // Kind 1 first refreshes the MultiHolder stored in holder.third; the schedule
                // check and the immediate run follow only after that refresh returns.
                val holder = target as MultiHolder
                (holder.third as MultiHolder).refresh()
                // A scheduled run is replaced by an immediate one: cancel first, then run now.
                // Without a schedule, only the refresh happens.
                if (holder.second as ScheduledFuture<*>? != null) {
                    holder.cancelSchedule()
                    (holder.first as Runnable).run()
                }
            }
            3 -> {
                // Kind 3 does nothing when the view model has no dialog holder; otherwise
                // holder.third must be a PopupDialog with a SettingsBinding, whose message gets a
                // string resource.
                val viewModel = target as VoiceInputChannel
                val holder = viewModel.dialogHolder as MultiHolder?
                if (holder != null) {
                    ((holder.third as PopupDialog).binding as SettingsBinding).message.setText(2131886937)
                }
            }
            /**
             * Kind 5 clears the text input; setText(null) leaves the field showing empty text.
             */
            5 -> ((target as InputBinding).textInput as TextInputEditText).setText(null)
            7 -> {
                val dialogRef = target as Ref.ObjectRef<*>
                // A null element, or text shorter than two characters, ends up in this catch. It
                // is printed, not rethrown.
                try {
                    val dialog = dialogRef.element!!
                    ((dialog as DialogBinder).binding as SmartBinding).inputField.setSelection(2)
                } catch (e: Exception) {
                    println(e)
                }
            }
            /**
             * Kinds 9 to 15, 18, 22 and 23 only pass target, cast to the listed class, to a
             * library member.
             */
            9 -> (target as CarouselLayoutManager).a()
            10 -> Carousel.a(target as Carousel)
            11 -> DefaultAnalyticsCollector.Q(target as DefaultAnalyticsCollector)
            12 -> PreloadMediaSource.b(target as PreloadMediaSource)
            13 -> CompositingVideoSinkProvider.c(target as CompositingVideoSinkProvider)
            14 -> (target as InvalidationTracker).onAutoCloseCallback()
            15 -> CoroutineWorker.a(target as CoroutineWorker)
            /**
             * Kind 16 refreshes the cast connection fragment's list.
             */
            16 -> (target as CastConnectionFragment).refreshList()
            17 -> {
                // Kind 17 prints before the reporter check, so the line appears even when reporter
                // is null.
                val task = target as SearchTask
                println("Search: reporting completed")
                task.reporter?.onReportingCompleted()
            }
            18 -> (target as com.google.android.material.timepicker.e).a()
            19 -> {
                // Kind 19 calls a() after e() even when e() throws; e()'s exception then still
                // propagates out of run.
                val storageTask = target as com.google.firebase.storage.c_2
                try {
                    storageTask.e()
                } finally {
                    storageTask.a()
                }
            }
            21 -> {
                val controller = target as PlaybackController
                // Kind 21 reads the current session once and releases that session; with no
                // session nothing happens.
                val session = controller.currentSession()
                if (session != null) {
                    SessionUtils.release(session)
                }
            }
            22 -> ConstraintTrackingWorker.b(target as ConstraintTrackingWorker)
            23 -> ConstraintTrackingWorker.a(target as WorkSpecHolder)
            24 -> StreamCloser.close(target as InputStream)
            25 -> {
                val loader = target as ResourceLoader
                // The semaphore and listener are read once from the loader before the null check.
                val semaphore = loader.semaphore
                val listener = loader.listener
                // Kind 25 takes no permit and loads nothing when the loader has no listener.
                if (listener != null) {
                    // Load and delivery run while holding a permit. The finally block releases it,
                    // so a throwing load cannot keep it.
                    try {
                        semaphore.acquire()
                        // The listener gets the loaded value while the permit is still held; if
                        // the wait for a permit is interrupted, nothing is delivered.
                        listener.deliver(loader.source.load())
                    } catch (e: InterruptedException) {
                    } finally {
                        semaphore.release()
                    }
                }
            }
            26 -> {
                // dispatcher.result is read once, so value and error come from the same result
                // object.
                val dispatcher = target as ResultDispatcher
                val result = dispatcher.result
                // Kind 26 sends a non-null value to every callback; the other cases are handled by
                // the else below.
                if (result != null) {
                    val value = result.value
                    if (value != null) {
                        // The callbacks run one after another while the dispatcher's lock is held;
                        // notifyFailure, by contrast, is called without the lock.
                        synchronized(dispatcher) {
                            // Iterates over a copy, so a callback that changes the list does not
                            // break the loop.
                            for (callback in ArrayList(dispatcher.callbacks)) {
                                (callback as ResultCallback).onResult(value)
                            }
                        }
                    } else {
                        // A result with a null value is treated as a failure. A null result does
                        // nothing.
                        dispatcher.notifyFailure(result.error)
                    }
                }
            }
            /**
             * Kind 28 asks the refresh controller in target to refresh.
             */
            28 -> (target as RefreshController).refresh()
            else -> {
                // target in the else branch must be a PlayerHolder; a null controller skips the
                // state check.
                val holder = target as PlayerHolder
                holder.controller?.let { ctrl ->
                    val s = ctrl.state as PlaybackState
                    // Stops only a controller that is neither released nor ended. The pending
                    // value is cleared in every case.
                    if (!s.released && !s.ended) ctrl.stop()
                }
                holder.pending = null
            }
// }
