// Branches of androidx.media3.common.util.PostedTask that no caller constructs (kinds 0-10, 13-18, 20-25
// and else: library internals of Media3, Room, WorkManager, Firestore, Play services; kind 17 is
// constructed only in the excluded SwitchLambdaBranches.kt). Moved out of PostedTask.kt; out of the build.
package androidx.media3.common.util

import android.app.job.JobParameters
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.graphics.SurfaceTexture
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.TransactionExecutor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.tv.pairing.VoiceTransport
import app.player.PlaybackController
import app.dispatch.TvRemoteCallback
import app.ui2.TouchPadFragment
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.common.api.internal.t_2
import com.google.android.gms.common.internal.K_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.gms.connection.connectiontypes.googletv.connection.pairing.GoogleTVBadPinException
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import com.bravovik.remoteforandroidtv.onlinecontainer.features.touchpad.TouchPadSurfaceView
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import config.AppConfig
import checks.StringResolver
import client.SyncClient
import sync.SyncCoordinator
import app.util.MediaItemRef
import core.PendingResult
import auth.UserIdentity
import errors.ErrorCode
import local.LocalStoreCore
import local.LocalStoreTask
import model.DocKey
import mutation.PendingBatch
import mutation.PendingWrite
import lifecycle.ListenerRegistry
import scheduling.EventFlusher
import events.EventPriority
import logging.LogTags
import helpers.AppHelpers
import layout.HtmlText
import runtime.EventTransport
import runtime.TransportRuntimeTag
import databinding.ExternalTvBinding
import databinding.SheetBinding
import databinding.TouchAreaBinding
import touch.TouchHandler
import actions.TouchAction
import popup.BaseView as BottomSheetDialog
import views.RawBarLayout
import adapters.SelectionAdapter
import updates.FeatureUpdates
import text.Strings
import features.RemoteFeature
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch

// when (kind) {
            0 -> {
                // Kinds 0 to 10 each cast target and argument to the types named and pass both to
                // one static call. The casts are the only checks done here, so a mismatched pair
                // throws ClassCastException before the call.
                Util.b(target as MediaItemRef, argument as PendingResult)
            }
            1 -> {
                AudioRendererEventListener.EventDispatcher.l(
                    target as AudioRendererEventListener.EventDispatcher,
                    argument as String
                )
            }
            2 -> {
                DefaultAudioSink.b(target as AudioSink.Listener, argument as AudioSink.AudioTrackConfig)
            }
            3 -> {
                SphericalGLSurfaceView.b(target as SphericalGLSurfaceView, argument as SurfaceTexture)
            }
            4 -> {
                ProfileInstallerInitializer.a(target as ProfileInstallerInitializer, argument as Context)
            }
            5 -> {
                `MultiInstanceInvalidationClient$callback$1`.P(target as MultiInstanceInvalidationClient, argument as Array<String>)
            }
            6 -> {
                TransactionExecutor.a(target as Runnable, argument as TransactionExecutor)
            }
            7 -> {
                WorkerWrapper.a(target as WorkerWrapper, argument as PendingResult)
            }
            8 -> {
                TimeLimiter.a(target as TimeLimiter, argument as StartStopToken)
            }
            9 -> {
                // Star-projected casts check only the raw List and ConstraintTracker types;
                // element types are not checked here.
                ConstraintTracker.a(target as List<*>, argument as ConstraintTracker<*>)
            }
            10 -> {
                // The SettableFuture<*> cast likewise checks only the raw type.
                WorkForegroundRunnable.a(target as WorkForegroundRunnable, argument as SettableFuture<*>)
            }
            13 -> {
                // obj is never cast and goes as is, null included, to every call below.
                val settingsStore: t_2 = target as t_2
                val obj: Any? = argument
                // The K_2 call runs on obj before the lock is taken.
                K_2.j(obj)
                // The entry for obj is removed from the map, the queue and ListenerRegistry under
                // one lock, so code holding that lock never sees it in one and not the others.
                synchronized((settingsStore.e as com.google.firebase.storage.c_2).a) {
                    (settingsStore.d as HashMap<Any?, Any?>).remove(obj)
                    (settingsStore.argument as ConcurrentLinkedQueue<Any?>).remove(obj)
                    // Removing an entry that is absent from the map or the queue leaves them
                    // unchanged, so an entry already gone from one of them is still removed from
                    // the rest.
                    ListenerRegistry.instance.remove(obj)
                }
            }
            14 -> {
                // Forces an upload of the flusher's transport at the highest priority, then counts
                // down the latch that another thread may be waiting on.
                val flusher: EventFlusher = target as EventFlusher
                // The latch counts down after the try, even when the upload throws or nothing is
                // uploaded, so a thread awaiting it is not left blocked. Exceptions from the
                // upload are dropped.
                try {
                    val h = flusher.transport
                    val priority: EventPriority = EventPriority.HIGHEST
                    if (h is EventTransport) {
                        // The transport's own context is copied with HIGHEST priority, and that
                        // copy is uploaded with 1 passed as the second argument.
                        val eventContext = h.transportContext.withPriority(priority)
                        TransportRuntimeTag.get().uploader.upload(eventContext, 1)
                    } else {
                        // A transport of any other type is not uploaded; at most, a warning naming
                        // its actual value is logged.
                        val logTag: String = LogTags.tagFor("ForcedSender")
                        // Level 5 is Log.WARN, so the warning is written only when this tag allows
                        // warnings.
                        if (android.util.Log.isLoggable(logTag, 5)) {
                            android.util.Log.w(logTag, String.format("Expected instance of `TransportImpl`, got `%s`.", h))
                        }
                    }
                } catch (ex: Exception) {
                }
                (argument as CountDownLatch).countDown()
            }
            15 -> {
                FragmentStrictMode.b(target as FragmentStrictMode.Policy, argument as Violation)
            }
            16 -> {
                FragmentStrictMode.a(target as String, argument as Violation)
            }
            17 -> {
                // Sets the open sheet's content bottom padding to the bar's height. A missing
                // dialog, binding or content view ends the task with nothing changed.
                val progressLayout: PlaybackController = target as PlaybackController
                // argument must be a RawBarLayout, though only its measured height as a View is
                // used.
                val rawBarLayout: View = argument as RawBarLayout
                val skinDialog: BottomSheetDialog? = progressLayout.findDialog()
                if (skinDialog != null) {
                    val binding = skinDialog.getBinding() as SheetBinding?
                    if (binding != null) {
                        val dbSkin: View? = binding.content
                        if (dbSkin != null) {
                            // Only the bottom padding changes. It takes the bar's measured height,
                            // which is 0 until the bar has been measured.
                            dbSkin.setPadding(dbSkin.paddingLeft, dbSkin.paddingTop, dbSkin.paddingRight, rawBarLayout.measuredHeight)
                        }
                    }
                }
            }
            18 -> {
                ConstraintTrackingWorker.c(target as ConstraintTrackingWorker, argument as PendingResult)
            }
            20 -> {
                // The runnable is handed to the dialog's enqueue and is not run here.
                val beetrunBottomDialog = target as BottomSheetDialog
                beetrunBottomDialog.enqueue(argument as Runnable)
            }
            21 -> {
                // Records the feature's update count and drops the feature from the list of
                // features with updates. It then shows or hides the top bar's dot from what the
                // list still holds.
                val feature: RemoteFeature = target as RemoteFeature
                val topBar: TopBarView = argument as TopBarView
                // The returned list is changed in place below and read again later in the same
                // task.
                val list = AppHelpers.featuresWithUpdates()
                if (list.contains(feature)) {
                    // For example, a feature with 4 updates stores 4 under its key; a feature not
                    // in the list stores nothing.
                    val updates = FeatureUpdates.forFeature(feature)
                    // A feature named X gives the key "X_last_updates_count".
                    val key: String = Strings.concat(feature.name, "_last_updates_count")
                    com.bumptech.glide.d.p().h(updates.size, key)
                    // The feature is removed only after its count is stored, so the check below no
                    // longer counts it as unseen.
                    list.remove(feature)
                }
                val registry = App.featureRegistry
                // With no registry, the top bar is left alone, though the count above has already
                // been stored.
                if (registry != null) {
                    val enabled = registry.enabledFeatures()
                    // Whether any enabled feature still has unseen updates
                    var hasUpdates = false
                    // The loop stops at the first enabled feature still in the list; each item is
                    // cast to RemoteFeature for the check.
                    for (item in enabled) {
                        if (list.contains(item as RemoteFeature)) {
                            hasUpdates = true
                            break
                        }
                    }
                    // For example, take list [A, B] and feature A: A's count is stored and A is
                    // removed, leaving [B]. With B enabled the dot fades in, and with only C
                    // enabled nothing changes. Had the list been [A], it would empty and the dot
                    // would fade out.
                    val empty = list.isEmpty()
                    val binding = topBar.binding
                    // An empty list hides the dot and clears the button background. If the list is
                    // not empty but no enabled feature is in it, the top bar is left as it is.
                    if (empty) {
                        val indicator: RoundView = binding.titlesRedDotIndicator
                        AppConfig.fadeOut(indicator, 0L, null, 0, 7)
                        binding.titlesButton.background = null
                    } else if (hasUpdates) {
                        val indicator: RoundView = binding.titlesRedDotIndicator
                        AppConfig.fadeIn(15, 0L, indicator, null)
                        binding.titlesButton.setBackgroundResource(2131231269)
                    }
                }
            }
            22 -> {
                // Positions the red dot from the label's on-screen place, shows it, then runs the
                // optional callback.
                val topBar: TopBarView = target as TopBarView
                val location = IntArray(2)
                val binding = topBar.binding
                // Screen coordinates are used, so in left-to-right layouts the margin is the
                // label's right edge on screen: a label 120 px wide at x = 40 gives 160.
                binding.titlesLabel.getLocationOnScreen(location)
                val label: View = binding.titlesLabel
                label.paddingStart
                label.paddingEnd
                var compatOffset: Int
                // Places the indicator right after the label, in either layout direction
                if (label.layoutDirection == 1) {
                    // In right-to-left layouts, the offset is c_2.A() minus the label's left x on
                    // screen.
                    compatOffset = com.bumptech.glide.c_2.A() - location[0]
                } else {
                    compatOffset = label.width + location[0]
                }
                val indicator: View = binding.titlesRedDotIndicator
                val params = indicator.layoutParams as ConstraintLayout.LayoutParams
                params.marginStart = compatOffset
                // Setting layoutParams again makes the dot lay out anew with the new margin.
                indicator.layoutParams = params
                // 0 is View.VISIBLE. The optional callback in argument runs only after the dot is placed
                // and shown.
                indicator.visibility = 0
                (argument as Runnable?)?.run()
            }
            23 -> {
                val jobInfoSchedulerService: JobInfoSchedulerService = target as JobInfoSchedulerService
                // false tells JobScheduler that this job does not need to be rescheduled.
                jobInfoSchedulerService.jobFinished(argument as JobParameters, false)
            }
            24 -> {
                val binding: ExternalTvBinding = target as ExternalTvBinding
                val homeFragment: TvRemoteCallback = argument as TvRemoteCallback
                // Scrolls the external TV list to its selected row and marks the callback as
                // scrolled.
                val recyclerView: RecyclerView = binding.recyclerView
                // A null adapter and an adapter of another type are treated alike: no scroll.
                val adapter = recyclerView.adapter
                var selectionAdapter: SelectionAdapter? = null
                if (adapter is SelectionAdapter) {
                    selectionAdapter = adapter
                }
                // Scrolling happens only when the adapter is a SelectionAdapter, but scrolled is
                // set to true either way.
                if (selectionAdapter != null) {
                    // scrollToPosition jumps to the row without animation.
                    recyclerView.scrollToPosition(selectionAdapter.selectedPosition)
                }
                homeFragment.scrolled = true
            }
            25 -> {
                // Handles a change of signed-in user for the sync client. Pending write waits
                // fail, the local store switches user, affected documents are recomputed, and then
                // streams restart.
                val bVar: SyncClient = target as SyncClient
                // syncEngine is checked once here and cast again below without a null check.
                StringResolver.hardAssert(bVar.syncEngine as SyncCoordinator? != null, "SyncEngine not yet initialized")
                val user: UserIdentity = argument as UserIdentity
                AppConfig.log(1, "FirestoreClient", "Credential changed. Current user: %s", user.uid)
                val syncEngine: SyncCoordinator = bVar.syncEngine as SyncCoordinator
                // This is computed before currentUser is replaced, so it compares against the
                // previous user. For the same user, pending waits are kept and the local store is
                // not switched, but streams are still restarted below.
                val changed = !syncEngine.currentUser.equals(user)
                // currentUser is replaced even when it equals the old user.
                syncEngine.currentUser = user
                if (changed) {
                    // Every list of waiting tasks, under every key, is failed before the map is
                    // cleared.
                    val map = syncEngine.pendingWritesCallbacks
                    for (entry in map.entries) {
                        for (source in entry.value as List<TaskCompletionSource<*>>) {
                            source.setException(
                                FirebaseFirestoreException(
                                    "'waitForPendingWrites' task is cancelled due to User change.",
                                    ErrorCode.CANCELLED
                                )
                            )
                        }
                    }
                    // The map is cleared only after every waiting task has failed with CANCELLED,
                    // so no task is failed twice.
                    map.clear()
                    val localStore: LocalStoreCore = syncEngine.localStore
                    // These batches must be read before switchUser, because afterwards the queue
                    // holds the new user's batches.
                    val oldBatches = localStore.mutationQueue.allBatches()
                    localStore.switchUser(user)
                    // The index manager is started before the mutation queue, each as a named task
                    // run through persistence, and both are run before newBatches is read.
                    val startIndexTask = LocalStoreTask(localStore, 0)
                    val persistence = localStore.persistence
                    persistence.runTask("Start IndexManager", startIndexTask)
                    persistence.runTask("Start MutationQueue", LocalStoreTask(localStore, 1))
                    val newBatches = localStore.mutationQueue.allBatches()
                    // Collects the keys touched by the batches of both users
                    var keys = DocKey.emptySet
                    // Keys come from both users' writes, so documents written by either one are
                    // recomputed. E.g. old writes to A and B and new writes to B and C give keys
                    // covering A, B and C.
                    for (batches in Arrays.asList(oldBatches, newBatches)) {
                        for (batch in batches as List<*>) {
                            for (write in (batch as PendingBatch).mutations as List<PendingWrite>) {
                                // Each insert's result is kept in keys, so the set grows across
                                // both users' batches.
                                keys = keys.insert(write.key)
                            }
                        }
                    }
                    // Only documents under the collected keys are recomputed and applied, with
                    // null as the second argument. With no batches at all, keys stays empty.
                    syncEngine.applyChanges(localStore.documents.changesFor(keys), null)
                }
                val remoteStore = syncEngine.remoteStore
                // The restart is skipped while the network cannot be used, whether or not the user
                // changed.
                if (remoteStore.canUseNetwork) {
                    AppConfig.log(1, "RemoteStore", "Restarting streams for new credential.")
                    remoteStore.restartStreams()
                }
            }
            else -> {
                (target as LocalStoreCore).mutationQueue.updateStreamToken(argument as com.google.protobuf.l_2)
            }
// }
