// The branches of DispatchRunnable.run (app.dispatch2) that no caller constructs (2-20, else:
// library internals of the player, tasks, Room, WorkManager and Firestore, a tooltip arrow and a
// sheet shown after another). They need classes that no job uses. This file stays out of the
// build (README).
package app.dispatch2

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.room.QueryInterceptorDatabase
import androidx.work.WorkRequest
import androidx.work.impl.Processor
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkerUpdater
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.utils.futures.SettableFuture
import app.tasks.MultiPurposeWorker
import app.tasks.TaskContinuation
import app.dispatch.GlideDefaults
import app.dispatch.GlideOptions
import app.dispatch.DeferredProvider
import app.util.MediaItemRef
import app.util.MediaTypeRef
import app.util.PendingResult
import app.reader.ActionLambda
import app.ui.instructional.InstructionalFragment
import app.ui.AllAppsFragment
import app.ui2.TouchPadFragment
import app.remote.ui3.VoiceCommandView
import app.model2.AssignmentSource
import app.model2.ConfigPayload
import app.ui.TouchHandler
import popup.BaseView as BottomSheetDialog
import app.ui.ClickCallback
import app.dialog.callback.DialogCallback
import app.ui.TextHelper
import app.ui.StringResolver
import app.ui.ViewAnimations
import app.dispatch.AdConfig
import app.dispatch.PopupPositioner
import app.dispatch.AnalyticsProvider
import app.dispatch.AnalyticsLogger
import app.dispatch.HelpSelectionBinding
import app.dispatch.ArmBinding
import app.dispatch.TouchAreaBinding
import firestore.remote.ListenerSession
import firestore.remote.ListenTarget
import firestore.remote.ListenMode
import firestore.remote.ListenRequest
import app.dispatch.RequestSource
import app.dispatch.FirestoreCallbackHolder
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestoreException
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import com.skydoves.balloon.radius.RadiusLayout
import kotlin.jvm.internal.Ref
import java.util.concurrent.Callable
import java.util.concurrent.Executor

// when (kind) {
            2 -> {
                // The values come in Ref holders, so element is read when this runs and sees any
                // change made before that.
                val context = (first as Ref.ObjectRef<Context>).element
                // iVRes must hold a drawable resource id, because ContextCompat.getDrawable throws
                // Resources.NotFoundException for an id that does not resolve.
                val iVRes = second as Ref.IntRef
                val binding = third as ArmBinding

                // The resource is resolved to a Drawable here before Glide loads it.
                val drawable = ContextCompat.getDrawable(context, iVRes.element)
                // GlideDefaults.strategy is read again on every run, so a change to it affects
                // only loads that start later.
                val options = GlideOptions.forStrategy(GlideDefaults.strategy)
                // nextIV must be an AppCompatImageView, or this cast throws before any load
                // begins.
                val imageView = binding.nextIV as AppCompatImageView
                // The already resolved Drawable is passed to Glide as the model. Because into()
                // targets the view, a later load into the same view replaces this one.
                Glide.with(context).`as`(Drawable::class.java).load(drawable).apply(options).into(imageView)
                // The 200 ms animation with code 14 starts right away and does not wait for
                // Glide's asynchronous load, so it may run before the new image appears.
                ViewAnimations.animate(14, 200L, imageView, null)
            }
            /**
             * This branch logs one personalization assignment for an arm key, and only when that
             * key's choice differs from the last one logged for it.
             */
            3 -> {
                val edge = first as AssignmentSource
                // armBundle is the arm key. When it is null, the let below skips all logging.
                val armBundle = second as String?
                val payload = third as ConfigPayload

                // The tracker provides both the deferred analytics provider and the map of choices
                // already logged, which is shared between runs.
                val tracker = edge.tracker
                // The provider is fetched through get() on every run. A non-null value that is not
                // an AnalyticsProvider throws here.
                val provider = (tracker.analytics as DeferredProvider).get() as AnalyticsProvider?
                val rPayload = payload.personalizationMetadata
                // configs maps each arm key to the value logged as arm_value, and
                // personalizationMetadata maps the same key to an object with the choice details.
                val armIndexPayload = payload.configs
                // Nothing is logged when there is no analytics provider or when either JSON
                // payload is empty.
                if (!(provider == null || rPayload.length() < 1 || armIndexPayload.length() < 1)) {
                    armBundle?.let { armBundle ->
                        val obj = rPayload.optJSONObject(armBundle)
                        // A key with no entry in the metadata, or whose entry is not a JSON
                        // object, logs nothing.
                        if (obj != null) {
                            val string = obj.optString("choiceId")
                            // optString gives an empty string for a missing choiceId, and an empty
                            // one is treated as no choice.
                            if (string.isNotEmpty()) {
                                // The shared map is also the lock, so concurrent runs check and
                                // record choices one at a time.
                                val choices = tracker.loggedChoices as MutableMap<Any?, Any?>
                                // Each choice is logged only once per key.
                                synchronized(choices) {
                                    // Example: if choices["k"] is "c1" and string is "c1", run
                                    // returns here. If string is "c2", the entry is replaced and
                                    // both events are logged.
                                    if (string == choices[armBundle]) {
                                        // This returns from run itself, so a choice already logged
                                        // for this key logs nothing again.
                                        return
                                    }
                                    // The choice is recorded before the events are sent, so if
                                    // logging fails, the same choice is still seen as logged on
                                    // the next run.
                                    choices[armBundle] = string
                                }
                                val bundle = Bundle()
                                bundle.putString("arm_key", armBundle)
                                // An arm key missing from configs is logged with an empty
                                // arm_value.
                                bundle.putString("arm_value", armIndexPayload.optString(armBundle))
                                bundle.putString("personalization_id", obj.optString("personalizationId"))
                                // An absent armIndex is logged as -1.
                                bundle.putInt("arm_index", obj.optInt("armIndex", -1))
                                bundle.putString("group", obj.optString("group"))
                                // The provider must also be an AnalyticsLogger, or this cast
                                // throws after the choice has already been recorded.
                                val logger = provider as AnalyticsLogger
                                // The assignment event with its details is sent first. The second
                                // event carries only the choice id under _fpid.
                                logger.log("fp", "personalization_assignment", bundle)
                                val bundle1 = Bundle()
                                bundle1.putString("_fpid", string)
                                logger.log("fp", "_fpc", bundle1)
                            }
                        }
                    }
                }
            }
            /**
             * This branch pushes the content layout below the top bar by padding its top, then
             * animates it.
             */
            4 -> {
                val instructionalFragment = first as AllAppsFragment
                val topBarView = second as TopBarView
                val context = third as Context
                // A null binding skips the padding and the animation.
                val binding = instructionalFragment.binding
                if (binding != null) {
                    // The cast is nullable, so a missing layout is skipped, but a view of another
                    // type throws.
                    val searchLayout = binding.contentLayout as ConstraintLayout?
                    if (searchLayout != null) {
                        val locationOnScreen = IntArray(2)
                        // Index 0 receives the screen x and index 1 the screen y, both in pixels.
                        topBarView.getLocationOnScreen(locationOnScreen)
                        // The screen y of the top bar is divided by display density and truncated,
                        // so y 72 at density 3.0 gives 24, which is added to the bar's measured
                        // height as top padding.
                        val statusBarHeight = (locationOnScreen[1] / context.resources.displayMetrics.density).toInt()
                        val paddingLeft = searchLayout.paddingLeft
                        val paddingRight = searchLayout.paddingRight
                        val paddingBottom = searchLayout.paddingBottom
                        // Only the top padding changes; the other three sides are kept.
                        searchLayout.setPadding(paddingLeft, topBarView.measuredHeight + statusBarHeight, paddingRight, paddingBottom)

                        // The binding is read again before animating, and the animation is skipped
                        // if it has become null.
                        val binding = instructionalFragment.binding
                        if (binding != null) {
                            val searchLayout = binding.contentLayout as ConstraintLayout?
                            if (searchLayout != null) {
                                // Animation code 15 starts with no delay, after the new padding is
                                // set.
                                ViewAnimations.animate(15, 0L, searchLayout, null)
                            }
                        }
                    }
                }
            }
            5 -> {
                val sheetDialog = first as BottomSheetDialog
                val instructionalSheet = second as ConstraintLayout

                // The two false flags and the value 6 are passed unchanged. The callback may be
                // null because third is cast to a nullable ClickCallback.
                BottomSheetDialog.show(sheetDialog, instructionalSheet, false, false, third as ClickCallback?, 6)
            }
            6 -> {
                val webView = first as WebView
                val functionName = second as String
                // The cast to List<String> checks only that third is a List; the element type is
                // not checked.
                val map = third as List<String>

                // The arguments are joined with commas and inserted as they are, so "f" with ["1",
                // "'a'"] runs "javascript:f(1,'a')". Callers must quote string arguments
                // themselves.
                webView.loadUrl("javascript:" + functionName + "(" + map.joinToString(",") + ")")
            }
            7 -> {
                // Re-evaluates the side of the anchor the popup is on, then places the arrow on it.
                val positioner = first as PopupPositioner
                val bottomSheet = second as View
                val mesh = third as ImageView

                // state belongs to the positioner and is changed in place below, so a flipped side
                // carries over to the next run.
                val state = positioner.state
                val side: AdConfig.Side
                val canFlip: Boolean
                // In mode 2 the stored side is used as is, with no measuring and no update call.
                if (state.mode == 2) {
                    side = state.side
                    canFlip = state.canFlip
                } else {
                    val anchor = Rect()
                    // anchor receives the visible bounds of the anchor view in global coordinates,
                    // which are then compared with the popup's screen position.
                    bottomSheet.getGlobalVisibleRect(anchor)

                    val location = intArrayOf(0, 0)
                    // location receives the popup content's top-left corner on screen, with x at
                    // index 0 and y at index 1.
                    positioner.popupWindow.contentView.getLocationOnScreen(location)

                    // If the popup's top edge is on the wrong side of the anchor for the current
                    // side, the vertical side is flipped. The horizontal check below runs on its
                    // own, so both can change in one run.
                    if (state.side == AdConfig.Side.BOTTOM && location[1] < anchor.bottom) {
                        // Example: with side BOTTOM, a popup top at y 300 and an anchor bottom at
                        // 400, the popup is not below the anchor, so the side becomes TOP.
                        state.side = AdConfig.Side.TOP
                    } else if (state.side == AdConfig.Side.TOP && location[1] > anchor.top) {
                        // Example: with side TOP, a popup top at y 500 and an anchor top at 400,
                        // the popup starts below the anchor's top, so the side becomes BOTTOM.
                        state.side = AdConfig.Side.BOTTOM
                    }

                    if (state.side == AdConfig.Side.RIGHT && location[0] < anchor.right) {
                        // Example: with side RIGHT, a popup left at x 50 and an anchor right edge
                        // at 120, the side becomes LEFT.
                        state.side = AdConfig.Side.LEFT
                    } else if (state.side == AdConfig.Side.LEFT && location[0] > anchor.left) {
                        // With side LEFT, the side becomes RIGHT once the popup's left edge is
                        // past the anchor's left edge.
                        state.side = AdConfig.Side.RIGHT
                    }

                    // The positioner is updated only after state.side has been settled, so it uses
                    // the final side.
                    positioner.update()
                    // Side and canFlip are read after update(), so any change update() makes to
                    // state is used for the arrow.
                    side = state.side
                    canFlip = state.canFlip
                }

                // canFlip mirrors only LEFT and RIGHT; TOP and BOTTOM stay as they are.
                val resolvedSide = if (canFlip) {
                    when (side) {
                        AdConfig.Side.RIGHT -> AdConfig.Side.LEFT
                        AdConfig.Side.LEFT -> AdConfig.Side.RIGHT
                        else -> side
                    }
                } else {
                    side
                }

                // The rotation is 180 for TOP, 90 for LEFT, -90 for RIGHT and 0 for BOTTOM, each
                // with a matching x, y and foreground.
                when (resolvedSide) {
                    AdConfig.Side.TOP -> {
                        mesh.rotation = 180f
                        // On TOP and BOTTOM the arrow's x follows the anchor through anchorX, and
                        // only y depends on the bubble.
                        mesh.x = positioner.anchorX(bottomSheet)
                        // The arrow sits one pixel over the bubble's edge; the other sides use the
                        // same one-pixel overlap.
                        mesh.y = (positioner.binding.radiusLayout as RadiusLayout).y + (positioner.binding.radiusLayout as RadiusLayout).getHeight() - 1
                        // Elevation is set only when the arrow is on top.
                        ViewCompat.setElevation(mesh, state.elevation)
                        // The foreground gets the arrow's x and the full bubble height as its
                        // second coordinate.
                        mesh.foreground = positioner.foreground(mesh, mesh.x, (positioner.binding.radiusLayout as RadiusLayout).getHeight().toFloat())
                    }
                    AdConfig.Side.LEFT -> {
                        mesh.rotation = 90f
                        // Example: a bubble at x 100 with width 200 puts the arrow at x 299.
                        mesh.x = (positioner.binding.radiusLayout as RadiusLayout).x + (positioner.binding.radiusLayout as RadiusLayout).getWidth() - 1
                        mesh.y = positioner.anchorY(bottomSheet)
                        mesh.foreground = positioner.foreground(mesh, (positioner.binding.radiusLayout as RadiusLayout).getWidth().toFloat(), mesh.y)
                    }
                    AdConfig.Side.RIGHT -> {
                        mesh.rotation = -90f
                        // Example: a bubble at x 100 with offsetPx 20 puts the arrow at x 81, so
                        // its right end overlaps the bubble by one pixel.
                        mesh.x = (positioner.binding.radiusLayout as RadiusLayout).x - state.offsetPx + 1
                        mesh.y = positioner.anchorY(bottomSheet)
                        // RIGHT passes 0 as the x coordinate, where LEFT passes the bubble width.
                        mesh.foreground = positioner.foreground(mesh, 0.toFloat(), mesh.y)
                    }
                    AdConfig.Side.BOTTOM -> {
                        mesh.rotation = 0f
                        mesh.x = positioner.anchorX(bottomSheet)
                        // Example: a bubble at y 200 with offsetPx 20 puts the arrow at y 181,
                        // just above the bubble.
                        mesh.y = (positioner.binding.radiusLayout as RadiusLayout).y - state.offsetPx + 1
                        mesh.foreground = positioner.foreground(mesh, mesh.x, 0.toFloat())
                    }
                }

                // Visibility is set after placement, so a hidden arrow still gets its position.
                mesh.visibility = if (state.visible) View.VISIBLE else View.GONE
            }
            /**
             * The Task returned by call() gets a TaskContinuation of kind 2, which runs on the
             * given executor and holds the completion source.
             */
            8 -> {
                // Any exception from call(), including a failed cast, fails the completion source
                // instead of leaving run.
                try {
                    (first as Callable<Task<Any>>).call().continueWith(second as Executor, TaskContinuation(2, third as TaskCompletionSource<Any>))
                } catch (e2: Exception) {
                    (third as TaskCompletionSource<Any>).setException(e2)
                }
            }
            // Branch order does not matter here because every case is a distinct constant.
            10 -> {
                // Branches 9 to 17 only cast the three values in order and pass them to a static
                // method. A value of the wrong raw type throws ClassCastException before that
                // call.
                Util.c(first as PendingResult, second as MediaItemRef, third as MediaTypeRef)
            }
            9 -> {
                // Here third is passed without a cast, so any value reaches the call.
                Util.a(first as MediaItemRef, second as Runnable, third)
            }
            11 -> {
                AudioRendererEventListener.EventDispatcher.h(first as AudioRendererEventListener.EventDispatcher, second as Format, third as DecoderReuseEvaluation)
            }
            12 -> {
                DrmSessionEventListener.EventDispatcher.e((first as DrmSessionEventListener.EventDispatcher), second as DrmSessionEventListener, (third as Exception))
            }
            13 -> {
                MediaSourceEventListener.EventDispatcher.e((first as MediaSourceEventListener.EventDispatcher), second as MediaSourceEventListener, (third as MediaLoadData))
            }
            14 -> {
                QueryInterceptorDatabase.s(first as QueryInterceptorDatabase, second as String, third as Array<Any?>)
            }
            15 -> {
                QueryInterceptorDatabase.a(first as QueryInterceptorDatabase, second as String, (third as ArrayList<Any?>))
            }
            16 -> {
                Processor.c(first as Processor, second as PendingResult, third as WorkerWrapper)
            }
            17 -> {
                // Generic casts check only the raw type, so a SettableFuture of any element type
                // passes.
                WorkerUpdater.b(first as SettableFuture<Boolean>, second as WorkManagerImpl, third as WorkRequest)
            }
            /**
             * second must be a non-null View. first and third may be null.
             */
            18 -> {
                // Runs the optional callback, then scales the view back to full size.
                val targetView = second as View
                (first as Runnable?)?.run()
                // The first callback runs at once, before the animation starts; the third runs
                // only when the 500 ms scale-up ends. Either may be null.
                targetView.animate().scaleX(1f).scaleY(1f).setDuration(500L).withEndAction(third as Runnable?).start()
            }
            19 -> {
                // Forwards the value and the error to the listener unless it has been muted.
                val callbackHolder = first as FirestoreCallbackHolder
                // The value is passed on uncast, so its type is left to the supplier.
                val argF = second
                val argS = third as FirebaseFirestoreException?
                if (!callbackHolder.muted) {
                    callbackHolder.supplier.supply(argF, argS)
                }
            }
            20 -> {
                // The item id is read from the IntRef when this runs, and updateIcon is called
                // before the 200 ms animation on touchAreaIV starts.
                val receivedItemId = (first as Ref.IntRef).element
                val touchAreaBinding = second as TouchAreaBinding
                val touchPadFragment = third as TouchPadFragment
                touchPadFragment.updateIcon(touchAreaBinding, receivedItemId)
                ViewAnimations.animate(14, 200L, touchAreaBinding.touchAreaIV as AppCompatImageView, null)
            }
            else -> {
                // Every type not matched above, including negatives and values over 21, ends here.
                val h = first as ListenerSession
                // The counter belongs to the session, so each run reserves a fresh id from it.
                val serial = h.idCounter
                val id = serial.value
                // Ids advance by 2, so a counter at 4 hands out 4 and leaves 6, and all ids keep
                // the parity of the starting value.
                serial.value = id + 2
                val target = second as ListenTarget
                // The target gets its id before the request is built, and the request carries the
                // same id.
                target.targetId = id
                // The sequence number is read when the request is made, not when it is sent.
                val sequence = h.store.sequencer().current()
                // Every request here uses ListenMode.LISTEN, the new target id and the third value
                // as its source.
                val request = ListenRequest(third as RequestSource, id, sequence, ListenMode.LISTEN)
                // The target keeps a reference to the same request object that is added to the
                // session's targets.
                target.request = request
                // The request is added to the session's targets only after it has been attached to
                // the target.
                h.targets.add(request)
            }
// }
