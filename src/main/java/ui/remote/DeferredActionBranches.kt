// The modes of DeferredAction.run that no caller constructs (1-5, else: player event dispatch,
// WorkManager and event-transport scheduling, floating-list and overlay positioning, task waits).
// Only mode 0 (RemoteFragment) is built. They need classes that no job uses. This file stays out of
// the build (README).
package ui.remote

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.TextUtilsCompat
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import app.bank.BankItemsOverlay
import app.bank.OverlayPositionRunnable
import app.bank.actions.BankItemsAction
import app.databinding.FloatingListBinding
import app.events.PersistEventTask
import app.processing.ResultProcessor
import app.processing.options.ResultOptions
import app.processing.result.ProcessorResult
import app.transport.backends.DefaultEventBackend
import app.transport.callback.ScheduleCallback
import app.transport.context.EventRecord
import app.transport.context.EventTarget
import app.transport.context.EventTargetImpl
import app.transport.scheduling.EventDispatchScheduler
import app.transport.store.EventStore
import app.util.ViewOffsets
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.floatingrecycleview.FloatingRecycleView
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.logging.Logger

// when (kind) {
            1 -> {
                // Every branch reads its inputs from the same four untyped slots: view, arg, extra
                // and arg2. The casts define what a caller must put in each, and a mismatch throws
                // ClassCastException before anything else runs.
                val id = extra as MediaSource.MediaPeriodId
                val data = arg2 as MediaLoadData
                MediaSourceEventListener.EventDispatcher.b(
                    view as MediaSourceEventListener.EventDispatcher,
                    arg as MediaSourceEventListener,
                    id,
                    data
                )
            }

            /**
             * view must hold the scheduler list and arg the WorkGenerationalId. extra and arg2
             * carry the configuration and the database, which are passed in that order.
             */
            2 -> {
                val configuration = extra as Configuration
                val database = arg2 as WorkDatabase
                Schedulers.b(
                    view as List<Scheduler>,
                    arg as WorkGenerationalId,
                    configuration,
                    database
                )
            }

            /**
             * The backend is found by the target's backendName. When found, the event is
             * decorated, and the decorated record, not the incoming one, is what gets persisted.
             */
            3 -> {
                val eventTarget = arg as EventTarget
                val callback = extra as ScheduleCallback
                val event = arg2 as EventRecord
                val scheduler = view as EventDispatchScheduler
                val logger: Logger = EventDispatchScheduler.LOGGER
                // Every failure, including an unregistered backend, is reported through the
                // callback instead of being thrown.
                try {
                    // backendName is read through an EventTargetImpl cast, so a target of any
                    // other EventTarget type fails here and is reported by the catch.
                    val backend = scheduler.backends.find((eventTarget as EventTargetImpl).backendName)
                    if (backend == null) {
                        // The same text, for example Transport backend 'x' is not registered, is
                        // logged and carried by the exception.
                        val message = "Transport backend '" + (eventTarget as EventTargetImpl).backendName + "' is not registered"
                        logger.warning(message)
                        callback.onScheduled(IllegalArgumentException(message))
                    } else {
                        val decorated = (backend as DefaultEventBackend).decorate(event)
                        // guard is cast to EventStore below. Any other guard type throws and is
                        // reported through the catch.
                        val guard = scheduler.guard
                        val persistTask = PersistEventTask(scheduler, eventTarget as EventTargetImpl, decorated, 4)
                        (guard as EventStore).runCriticalSection(persistTask)
                        // Null means success and is sent only after the persist task has run
                        // inside the store's critical section.
                        callback.onScheduled(null)
                    }
                } catch (e: Exception) {
                    // e.message can be null, and string concatenation then prints the word null.
                    logger.warning("Error scheduling event " + e.message)
                    callback.onScheduled(e)
                }
            }

            /**
             * Aligns the start edge of the floating list with the anchor's on-screen x.
             */
            4 -> {
                val floatingRV = view as FloatingRecycleView
                val binding = arg as FloatingListBinding
                val adapter = extra as RecyclerView.Adapter<*>
                val completion = arg2 as (View) -> Unit
                val params = floatingRV.layoutParams as ConstraintLayout.LayoutParams
                val location = IntArray(2)
                val anchor = binding.listAnchor
                // getLocationOnScreen fills location with the anchor's x and y in screen pixels;
                // only x is used.
                anchor.getLocationOnScreen(location)
                var start = location[0]
                // Mirror the start margin for right-to-left layouts
                if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != 0) {
                    val screenWidth = com.bumptech.glide.c_2.A()
                    val left = location[0]
                    // measuredWidth is used, so the anchor must already be measured; before that
                    // it is 0.
                    start = screenWidth - (anchor.measuredWidth + left)
                }
                params.marginStart = start
                // -2 is WRAP_CONTENT.
                params.width = -2
                // The data-changed notice and the completion both run before the new params are
                // assigned below.
                adapter.notifyDataSetChanged()
                completion(floatingRV)
                // Assigning the params back requests a new layout with the changed margin and
                // width.
                floatingRV.layoutParams = params
            }

            /**
             * Adds the overlay to parentView, then posts an OverlayPositionRunnable to the overlay
             * root's parent. The runnable gets that group, the overlay, a dimension read in pixels
             * and a BankItemsAction built from both maps.
             */
            5 -> {
                val overlay =
                    (view as BankItemsOverlay)
                val parentView =
                    (arg as ConstraintLayout)
                val bankItems =
                    (extra as HashMap<*, *>)
                // The parent's y is recorded before the overlay is added, and the top offset uses
                // it.
                overlay.startY = parentView.y.toInt()
                ViewOffsets.applyTopOffset(parentView, overlay.startY)
                parentView.addView(overlay)
                val onPlaced = BankItemsAction(overlay, bankItems, arg2 as HashMap<*, *>, 7)
                val dimension = overlay.resources.getDimension(2131166144)
                val group = overlay.binding.root.parent as ViewGroup
                // Positioning is posted so it runs on a later pass of the main loop, after
                // addView.
                group.post(OverlayPositionRunnable(group, overlay, dimension, onPlaced))
            }

            else -> {
                // Covers every kind value not listed above. It waits for the task's result, casts
                // it to ProcessorResult and passes it to process together with the context and the
                // options.
                val source = arg as TaskCompletionSource<*>
                val context = extra as Context
                val options = arg2 as ResultOptions
                val processor = view as ResultProcessor
                try {
                    // Tasks.await blocks until the task completes and must not run on the main
                    // thread. Interruption and task failure are rethrown unchecked.
                    processor.process(context, Tasks.await(source.task) as ProcessorResult, options)
                } catch (e: InterruptedException) {
                    // Both wrappers keep the original exception as their cause.
                    throw RuntimeException(e)
                } catch (e: ExecutionException) {
                    throw RuntimeException(e)
                }
            }
// }
