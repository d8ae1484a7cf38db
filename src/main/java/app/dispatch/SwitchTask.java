/*
 * Runs one of many unrelated deferred actions, chosen by the integer kind fixed at construction
 * and applied to the object held in target, which each branch casts to the type it expects. Most
 * branches are one-shot: they notify a listener, forward to a single method, or run a short
 * sequence and return. A few carry long logic: kind 11 builds and initializes the upload
 * components of a measurement core and cleans old data, kind 16 probes a video's rotation and
 * size, fills in composition defaults and runs the compose engine, and kind 14 fetches credentials
 * unless a backoff window is active. Two branches keep running: kind 0 loops on a reference queue
 * until interrupted, and kind 23 reposts itself on a handler every second while playback lasts.
 * Any kind outside 0 to 28 falls to the default branch.
 */
package app.dispatch;

import actions.ActionHolder;

import adclient.AdEventListener;
import adclient.ListenerHolderA;
import adclient.ListenerHolderB;
import adclient.NativeAdHolder;

import adlog.Logger2;

import adtasks.AdTask;

import adworker.AdScheduler;
import adworker.ThreadBoundTask;

import callbacks.SwitchCallback;

import calls.CallTask;

import composer.ComposerEngine;
import composer.VideoComposer;

import continuations.TaskCallback;
import continuations.TaskContinuation;

import filters.DefaultFilter;

import holders.Holder;

import installations.InstallationsClient;

import listeners.CompletionListener;

import measurement.BackgroundEvent;
import measurement.ComponentRegistry;
import measurement.ConfigSource;
import measurement.CoreConfig;
import measurement.DebugLog;
import measurement.EventFilter;
import measurement.EventStore;
import measurement.FeatureFlags;
import measurement.Flag;
import measurement.LongPref;
import measurement.MeasurementCore;
import measurement.MeasurementLogger;
import measurement.MeasurementService;
import measurement.MeasurementTask;
import measurement.ReportBuilder;
import measurement.SessionStore;
import measurement.SessionTracker;
import measurement.TaskQueue;
import measurement.TriggerEligibility;
import measurement.TriggerManager;
import measurement.UploadMonitor;
import measurement.UploadTrigger;

import player.AudioPlayer;

import app.player.PlaybackController;

import progress.ProgressDirection;

import realtime.BackoffMetadata;
import realtime.RealtimeClient;

import refs.Ref;

import status.CallStatus;

import support.ResultCode;
import support.Wrapper;

import time.Clock;

import toggles.StateController;

import tracing.TaskScope;
import tracing.Tracer;

import transport.ClientTransport;
import transport.ContextTask;
import transport.IdleTask;
import transport.ListenerTask;
import transport.SerialExecutor;
import transport.Subchannel;
import transport.SubchannelTask;

import ui.PlayerPanel;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.util.Size;

import androidx.customview.widget.ViewDragHelper;

import com.bumptech.glide.m_2;
import com.google.android.gms.common.api.g_2;
import com.google.android.gms.common.api.internal.H_2;
import com.google.android.gms.common.api.internal.U_2;
import com.google.android.gms.common.internal.K_2;
import com.google.android.gms.internal.ads.zzbnu;
import com.google.android.gms.internal.ads.zzbzh;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One Runnable type serves many posting sites, so kind decides both which branch of run executes
 * and how target is cast; a task built with a kind and a target of a different type fails with
 * ClassCastException only when it runs.
 */
public final class SwitchTask implements Runnable {
    /**
     * Fixed at construction; values outside 0 to 28, negatives included, reach the default branch
     * that drains a SerialExecutor.
     */
    public final int kind;
    /**
     * Not final, so it can be assigned after construction. Only case 4 tolerates a null value;
     * every other branch dereferences it.
     */
    public Object target;

    /**
     * Leaves target null, so target must be assigned before run unless kind is 4.
     */
    public SwitchTask(int kind) {
        this.kind = kind;
    }

    public SwitchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The boolean is not stored; the kind is fixed at 9, whose branch schedules an upload through
     * the trigger's core.
     */
    public SwitchTask(UploadTrigger uploadTrigger, boolean ignoredFlag) {
        this.kind = 9;
        this.target = uploadTrigger;
    }

    /**
     * The config argument is not stored; kind 11 runs the full upload-component setup on the given
     * core.
     */
    public SwitchTask(MeasurementCore measurementCore, CoreConfig ignoredConfig) {
        this.kind = 11;
        this.target = measurementCore;
    }

    @Override
    public final void run() {
        // Declared before the switch for case 16's resolution probe, whose finally block releases
        // it on every path.
        MediaMetadataRetriever retriever = null;
        // Stays "null" when the composer's fill mode is none of 1, 2 or 3, so the log line then
        // reads fillMode = null.
        String fillModeName = "null";
        switch (this.kind) {
            case 0:
                ConnectionStatus connectionStatus = (ConnectionStatus) this.target;
                // getClass forces a NullPointerException here for a null target, before the
                // blocking loop starts.
                connectionStatus.getClass();
                // This case blocks on the reference queue and hands each dequeued reference to
                // processReference. An interrupt re-sets the thread's interrupt flag and ends the
                // loop, so the thread stops when its owner shuts down.
                while (true) {
                    try {
                        connectionStatus.processReference((QueuedReference) ((ReferenceQueue) connectionStatus.queue).remove());
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            case 1:
                // Two field hops reach the listener; a null listener means the task ends without
                // doing anything.
                AdEventListener adListener = ((ListenerHolderA) this.target).delegate.listener;
                if (adListener != null) {
                    try {
                        // A RemoteException from this call is logged as a warning and swallowed,
                        // so the thread running the task never sees it.
                        adListener.zze(1);
                        return;
                    } catch (RemoteException remoteFailure) {
                        Logger2.warn("Could not notify onAdFailedToLoad event.", remoteFailure);
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                // Same notification and error handling as case 1, but the listener sits directly
                // on the holder.
                AdEventListener failedLoadListener = ((ListenerHolderB) this.target).listener;
                if (failedLoadListener != null) {
                    try {
                        failedLoadListener.zze(1);
                        return;
                    } catch (RemoteException remoteFailure) {
                        Logger2.warn("Could not notify onAdFailedToLoad event.", remoteFailure);
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                zzbnu nativeAdListener = ((NativeAdHolder) this.target).listener;
                if (nativeAdListener != null) {
                    try {
                        // An immutable empty list is passed as the argument.
                        nativeAdListener.zzb(Collections.emptyList());
                        return;
                    } catch (RemoteException remoteFailure) {
                        Logger2.warn("Could not notify onComplete event.", remoteFailure);
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                zzbzh remoteCallback = (zzbzh) this.target;
                // The only branch that checks target itself for null; a null target is a no-op
                // here instead of an exception. Failures are logged at error level, unlike the
                // warnings in cases 1 to 3.
                if (remoteCallback != null) {
                    try {
                        remoteCallback.zze(1);
                        return;
                    } catch (RemoteException remoteFailure) {
                        Logger2.error("#007 Could not call remote method.", remoteFailure);
                        return;
                    }
                } else {
                    return;
                }
            case 5:
                CircularProgressBar circularProgressBar = (CircularProgressBar) this.target;
                // Works only in indeterminate mode; in determinate mode the task does nothing and
                // nothing is reposted.
                if (circularProgressBar.getIndeterminateMode()) {
                    Handler handler = circularProgressBar.b_2;
                    if (handler != null) {
                        // Reposts on the handler 1500 ms out, the same length as the animation
                        // below; with no handler there is no repost.
                        handler.postDelayed(circularProgressBar.b0, 1500L);
                    }
                    // The same test on W picks both outputs: true gives TO_LEFT and an animation
                    // to 0, false gives TO_RIGHT and an animation to getProgressMax(), both over
                    // 1500 ms.
                    CircularProgressBar.a(circularProgressBar, CircularProgressBar.e(circularProgressBar.W) ? ProgressDirection.TO_LEFT : ProgressDirection.TO_RIGHT);
                    if (CircularProgressBar.e(circularProgressBar.W)) {
                        CircularProgressBar.h(circularProgressBar, 0.0f, 1500L, 12);
                        return;
                    } else {
                        CircularProgressBar.h(circularProgressBar, circularProgressBar.getProgressMax(), 1500L, 12);
                        return;
                    }
                } else {
                    return;
                }
            case 6:
                ((AdTask) this.target).zzc();
                return;
            case 7:
                ThreadBoundTask threadBoundTask = (ThreadBoundTask) this.target;
                // Stores Thread.currentThread() on the task before zza is called, so the stored
                // thread is the one executing it.
                ThreadBoundTask.zzc(threadBoundTask, Thread.currentThread());
                threadBoundTask.zza();
                return;
            case 8:
                ((AdScheduler) this.target).resume();
                return;
            case 9:
                ((MeasurementCore) ((UploadTrigger) this.target).core).scheduleUpload();
                return;
            case 10:
                BackgroundEvent backgroundEvent = (BackgroundEvent) this.target;
                ExperimentHolder experimentHolder = backgroundEvent.holder;
                ((SessionTracker) experimentHolder.tracker).checkOnWorkerThread();
                SessionTracker sessionTracker = (SessionTracker) experimentHolder.tracker;
                sessionTracker.zzj().debug.log("Application going to the background");
                // The background state is kept twice: a persisted flag written here and the
                // in-memory field set two lines below.
                sessionTracker.getPrefs().backgroundedFlag.set(true);
                sessionTracker.checkOnWorkerThread();
                sessionTracker.backgrounded = true;
                MeasurementService measurementService = (MeasurementService) sessionTracker.service;
                // When the config reports a service process, engagement is neither recorded nor
                // its pending task cancelled.
                if (!measurementService.config.isServiceProcess()) {
                    // The flag only swaps the order: record with the event's elapsedRealtime then
                    // cancel the pending task, or cancel first then record. Both paths pass false,
                    // false.
                    if (measurementService.config.isEnabled((String) null, FeatureFlags.RECORD_ENGAGEMENT_FIRST)) {
                        sessionTracker.engagementTracker.record(backgroundEvent.elapsedRealtime, false, false);
                        sessionTracker.engagementTracker.pendingTask.cancel();
                    } else {
                        sessionTracker.engagementTracker.pendingTask.cancel();
                        sessionTracker.engagementTracker.record(backgroundEvent.elapsedRealtime, false, false);
                    }
                }
                // Logs the wall-clock timestamp carried by the event, distinct from the
                // elapsedRealtime used for engagement.
                sessionTracker.zzj().verbose.logValue("Application backgrounded at: timestamp_millis", backgroundEvent.timestamp);
                return;
            case 11:
                MeasurementCore measurementCore = (MeasurementCore) this.target;
                // The components below are built in a fixed order, each constructed with the core,
                // initialized, then stored on the core; the upload monitor and upload trigger are
                // only constructed, not initialized.
                measurementCore.zzl().checkOnWorkerThread();
                measurementCore.uploadMonitor = new UploadMonitor(measurementCore);
                EventStore eventStore = new EventStore(measurementCore);
                eventStore.initialize();
                measurementCore.eventStore = eventStore;
                ComponentRegistry registry = measurementCore.getRegistry();
                ConfigSource configSource = measurementCore.configSource;
                K_2.j(configSource);
                registry.configSource = configSource;
                SessionStore sessionStore = new SessionStore(measurementCore);
                sessionStore.initialize();
                measurementCore.sessionStore = sessionStore;
                TaskQueue taskQueue = new TaskQueue(measurementCore);
                taskQueue.initialize();
                measurementCore.taskQueue = taskQueue;
                ReportBuilder reportBuilder = new ReportBuilder(measurementCore);
                reportBuilder.initialize();
                measurementCore.reportBuilder = reportBuilder;
                EventFilter eventFilter = new EventFilter(measurementCore);
                eventFilter.initialize();
                measurementCore.eventFilter = eventFilter;
                measurementCore.uploadTrigger = new UploadTrigger(measurementCore);
                // A mismatch between initializedCount and expectedCount is only logged, for
                // example 4 and 5; initialized is still set to true on the next line.
                if (measurementCore.initializedCount != measurementCore.expectedCount) {
                    measurementCore.zzj().error.logValues("Not all upload components initialized", Integer.valueOf(measurementCore.initializedCount), Integer.valueOf(measurementCore.expectedCount));
                }
                measurementCore.initialized = true;
                measurementCore.zzl().checkOnWorkerThread();
                EventStore storeToClean = measurementCore.eventStore;
                MeasurementCore.checkInitialized(storeToClean);
                // Old data is purged before stale trigger URIs are removed and before any upload
                // is scheduled.
                storeToClean.purgeOldData();
                EventStore triggerStore = measurementCore.eventStore;
                MeasurementCore.checkInitialized(triggerStore);
                triggerStore.checkOnWorkerThread();
                triggerStore.verifyInitialized();
                if (triggerStore.hasTriggerUris()) {
                    Flag maxAgeFlag = FeatureFlags.TRIGGER_URI_MAX_AGE;
                    // A max age of 0 turns this cleanup off.
                    if (((Long) maxAgeFlag.get((Object) null)).longValue() != 0) {
                        SQLiteDatabase database = triggerStore.getDatabase();
                        ((MeasurementService) triggerStore.service).clock.getClass();
                        // Rows go when their timestamp is further than the max age from now in
                        // either direction: with now 1,000,000 and max age 100,000, rows at
                        // 850,000 and 1,150,000 are deleted and one at 950,000 stays. The max age
                        // is bound as a string, so the cast makes it compare as an integer.
                        int deleted = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAgeFlag.get((Object) null))});
                        // Only a positive row count is logged.
                        if (deleted > 0) {
                            triggerStore.zzj().info.logValue("Deleted stale trigger uris. rowsDeleted", Integer.valueOf(deleted));
                        }
                    }
                }
                // First-open time is written once: only while it still reads 0, so later runs keep
                // the first value.
                if (measurementCore.sessionStore.firstOpenTime.getValue() == 0) {
                    LongPref firstOpenTime = measurementCore.sessionStore.firstOpenTime;
                    ((Clock) measurementCore.zzb()).getClass();
                    firstOpenTime.setValue(System.currentTimeMillis());
                }
                // Runs last, after the initialized flag is set and the cleanup above has finished.
                measurementCore.scheduleUpload();
                return;
            case 12:
                MeasurementService triggerService = (MeasurementService) this.target;
                TriggerEligibility eligibility = triggerService.eligibility;
                // Readiness and worker-thread checks on the eligibility component come before its
                // status is read.
                MeasurementService.verifyReady(eligibility);
                eligibility.checkOnWorkerThread();
                // Status 1 is the only value that registers; any other logs a warning and stops.
                if (eligibility.getStatus() == 1) {
                    TriggerManager triggerManager = triggerService.triggerManager;
                    MeasurementService.verifyActive(triggerManager);
                    MeasurementTask registerTask = new MeasurementTask(3);
                    registerTask.target = triggerManager;
                    // Registration runs on a new thread, so this task returns without waiting for
                    // it.
                    new Thread(registerTask).start();
                    return;
                }
                MeasurementLogger logger = triggerService.logger;
                MeasurementService.verifyLogger(logger);
                logger.warning.log("registerTrigger called but app not eligible");
                return;
            case 13:
                ((ActionHolder) this.target).callback.invoke();
                return;
            case 14:
                RealtimeClient realtimeClient = (RealtimeClient) this.target;
                // When no request is allowed the task ends with nothing scheduled or retried.
                if (realtimeClient.canMakeRequest()) {
                    BackoffMetadata backoffMetadata = realtimeClient.metadataStore.getBackoffMetadata();
                    realtimeClient.clock.getClass();
                    // Inside the backoff window, with now strictly before backoffEndTime, it goes
                    // to retryConnection instead of fetching credentials; at or after the end time
                    // it proceeds.
                    if (new Date(System.currentTimeMillis()).before(backoffMetadata.backoffEndTime)) {
                        realtimeClient.retryConnection();
                        return;
                    }
                    InstallationsClient installationsClient = (InstallationsClient) realtimeClient.installations;
                    Task idTask = installationsClient.getId();
                    Task tokenTask = installationsClient.getToken();
                    // The id and token requests run together, and whenAllComplete finishes once
                    // both finish whether they succeed or fail, so reaching the continuation does
                    // not mean either succeeded.
                    Task whenAllComplete = Tasks.whenAllComplete(idTask, tokenTask);
                    TaskContinuation continuation = new TaskContinuation(realtimeClient, idTask, tokenTask, 2);
                    ScheduledExecutorService scheduledExecutorService = realtimeClient.executor;
                    Task continueWithTask = whenAllComplete.continueWithTask(scheduledExecutorService, continuation);
                    // The outer whenAllComplete waits for the continuation's task whatever its
                    // outcome, then hands that task to the callback; both steps run on the
                    // client's executor.
                    Tasks.whenAllComplete(continueWithTask).continueWith(scheduledExecutorService, new TaskCallback(4, realtimeClient, continueWithTask));
                    return;
                }
                return;
            case 15:
                SettleRunnable settleRunnable = (SettleRunnable) this.target;
                // Cleared before anything else, so the posted flag is already false when
                // continueSettlingToState runs.
                settleRunnable.isPosted = false;
                ViewDragHelper viewDragHelper = ((BottomSheetBehavior) settleRunnable.behavior).M;
                // While the drag helper is still settling, the task hands off to
                // continueSettlingToState with the same target state; a null helper goes straight
                // to the state check.
                if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                    settleRunnable.continueSettlingToState(settleRunnable.targetState);
                    return;
                }
                BottomSheetBehavior behavior = (BottomSheetBehavior) settleRunnable.behavior;
                // Once settling is over, l receives the target state only when L equals 2.
                if (behavior.L == 2) {
                    behavior.l(settleRunnable.targetState);
                }
                return;
            case 16:
                VideoComposer videoComposer = (VideoComposer) this.target;
                // Created lazily with DebugLog(27) when absent, so every later log call in this
                // case has a logger.
                if (videoComposer.logger == null) {
                    videoComposer.logger = new DebugLog(27);
                }
                DebugLog debugLog = videoComposer.logger;
                ComposerEngine engine = new ComposerEngine(debugLog);
                videoComposer.engine = engine;
                // The engine reports progress through a SwitchCallback that wraps this task.
                engine.progressCallback = new SwitchCallback(this, 20);
                Holder source = videoComposer.source;
                // Metadata key 24 is the video rotation; keys 18 and 19 below are its width and height.
                Integer rotation;
                MediaMetadataRetriever rotationRetriever = null;
                try {
                    rotationRetriever = new MediaMetadataRetriever();
                    rotationRetriever.setDataSource((FileDescriptor) source.value);
                    String rotationValue = rotationRetriever.extractMetadata(24);
                    rotation = rotationValue != null ? Integer.valueOf(rotationValue) : null;
                } catch (IllegalArgumentException illegalArgument) {
                    videoComposer.logger.getClass();
                    Log.e("MediaMetadataRetriever", "getVideoRotation IllegalArgumentException", illegalArgument);
                    rotation = 0;
                } catch (RuntimeException runtimeFailure) {
                    videoComposer.logger.getClass();
                    Log.e("MediaMetadataRetriever", "getVideoRotation RuntimeException", runtimeFailure);
                    rotation = 0;
                } catch (Exception otherFailure) {
                    videoComposer.logger.getClass();
                    Log.e("MediaMetadataRetriever", "getVideoRotation Exception", otherFailure);
                    rotation = 0;
                } finally {
                    // The retriever is released on every path; a RuntimeException from release is
                    // logged and leaves the rotation as it was.
                    if (rotationRetriever != null) {
                        try {
                            rotationRetriever.release();
                        } catch (RuntimeException releaseFailure) {
                            videoComposer.logger.getClass();
                            Log.e("e", "AuthenticationFailed to release mediaMetadataRetriever.", releaseFailure);
                        } catch (IOException releaseFailure) {
                            throw new RuntimeException(releaseFailure);
                        }
                    }
                }
                VideoComposer resolutionComposer = (VideoComposer) this.target;
                Holder resolutionSource = resolutionComposer.source;
                Size size;
                try {
                    // A second retriever opens the same file descriptor for width and height; the
                    // first one is already released.
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource((FileDescriptor) resolutionSource.value);
                    String widthValue = retriever.extractMetadata(18);
                    String heightValue = retriever.extractMetadata(19);
                    // Either key missing gives a null size, which sends the task to the
                    // unsupported-file failure at the end of this case.
                    if (widthValue == null || heightValue == null) {
                        size = null;
                    } else {
                        size = new Size(Integer.parseInt(widthValue), Integer.parseInt(heightValue));
                    }
                } catch (IllegalArgumentException illegalArgument) {
                    resolutionComposer.logger.getClass();
                    Log.e("MediaMetadataRetriever", "getVideoResolution IllegalArgumentException", illegalArgument);
                    size = null;
                } catch (RuntimeException runtimeFailure) {
                    resolutionComposer.logger.getClass();
                    Log.e("MediaMetadataRetriever", "getVideoResolution RuntimeException", runtimeFailure);
                    size = null;
                } catch (Exception otherFailure) {
                    resolutionComposer.logger.getClass();
                    Log.e("MediaMetadataRetriever", "getVideoResolution Exception", otherFailure);
                    size = null;
                } finally {
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (RuntimeException releaseFailure) {
                            resolutionComposer.logger.getClass();
                            Log.e("e", "AuthenticationFailed to release mediaMetadataRetriever.", releaseFailure);
                        } catch (IOException releaseFailure) {
                            throw new RuntimeException(releaseFailure);
                        }
                    }
                }
                // Both probes must succeed, but a rotation of 0 from a failed rotation probe still
                // counts as success here.
                if (size != null && rotation != null) {
                    VideoComposer filterTarget = (VideoComposer) this.target;
                    if (filterTarget.filter == null) {
                        filterTarget.filter = new DefaultFilter();
                    }
                    VideoComposer modeTarget = (VideoComposer) this.target;
                    // Fill mode 0 is treated as unset and defaults to 1, which the log below names
                    // PRESERVE_ASPECT_FIT.
                    if (modeTarget.fillMode == 0) {
                        modeTarget.fillMode = 1;
                    }
                    int fillMode = modeTarget.fillMode;
                    // Mode 3, which the log names CUSTOM, is reported through notifyFailure before
                    // any output size or bitrate is chosen.
                    if (fillMode == 3) {
                        VideoComposer.notifyFailure(modeTarget, new IllegalAccessException("FillMode.CUSTOM must need fillModeCustomItem."));
                        return;
                    }
                    // An output size set by the caller is kept; otherwise it is derived from the
                    // probed input size and the rotation.
                    if (modeTarget.outputResolution == null) {
                        if (fillMode == 3) {
                            modeTarget.outputResolution = size;
                        } else {
                            int rotationIndex = RemoteUiHelpers.degreesToIndex(rotation);
                            // Indices 2 and 4, which the log below names ROTATION_90 and
                            // ROTATION_270, swap the dimensions, so a 1920 by 1080 input gives
                            // 1080 by 1920; other indices keep the input size.
                            if (rotationIndex == 2 || rotationIndex == 4) {
                                VideoComposer swappedTarget = (VideoComposer) this.target;
                                swappedTarget.outputResolution = new Size(size.getHeight(), size.getWidth());
                            } else {
                                ((VideoComposer) this.target).outputResolution = size;
                            }
                        }
                    }
                    VideoComposer scaleTarget = (VideoComposer) this.target;
                    float timeScale = scaleTarget.timeScale;
                    // The time scale is clamped to 0.125 through 8.0: 0.05 becomes 0.125, 10
                    // becomes 8, and values in range are unchanged.
                    if (timeScale < 0.125f) {
                        scaleTarget.timeScale = 0.125f;
                    } else if (timeScale > 8.0f) {
                        scaleTarget.timeScale = 8.0f;
                    }
                    // Without a caller-supplied EGL context, EGL_NO_CONTEXT is passed on to the
                    // engine.
                    if (scaleTarget.sharedContext == null) {
                        scaleTarget.sharedContext = EGL14.EGL_NO_CONTEXT;
                    }
                    // The log lines from here to the bitrate step only report the chosen settings;
                    // they change nothing.
                    DebugLog rotationLogger = scaleTarget.logger;
                    String rotationText = "rotation = " + rotation;
                    rotationLogger.getClass();
                    Log.d("e", rotationText);
                    DebugLog rotationNameLogger = ((VideoComposer) this.target).logger;
                    int rotationNameIndex = RemoteUiHelpers.degreesToIndex(rotation);
                    String rotationNameText;
                    // Index 1 prints NORMAL, and any index outside 1 to 4 prints null.
                    if (rotationNameIndex == 1) {
                        rotationNameText = "rotation = NORMAL";
                    } else if (rotationNameIndex == 2) {
                        rotationNameText = "rotation = ROTATION_90";
                    } else if (rotationNameIndex == 3) {
                        rotationNameText = "rotation = ROTATION_180";
                    } else if (rotationNameIndex != 4) {
                        rotationNameText = "rotation = null";
                    } else {
                        rotationNameText = "rotation = ROTATION_270";
                    }
                    rotationNameLogger.getClass();
                    Log.d("e", rotationNameText);
                    DebugLog inputLogger = ((VideoComposer) this.target).logger;
                    String inputText = "inputResolution width = " + size.getWidth() + " height = " + size.getHeight();
                    inputLogger.getClass();
                    Log.d("e", inputText);
                    DebugLog outputLogger = ((VideoComposer) this.target).logger;
                    String outputText = "outputResolution width = " + ((VideoComposer) this.target).outputResolution.getWidth() + " height = " + ((VideoComposer) this.target).outputResolution.getHeight();
                    outputLogger.getClass();
                    Log.d("e", outputText);
                    VideoComposer fillModeTarget = (VideoComposer) this.target;
                    DebugLog fillModeLogger = fillModeTarget.logger;
                    int currentFillMode = fillModeTarget.fillMode;
                    if (currentFillMode == 1) {
                        fillModeName = "PRESERVE_ASPECT_FIT";
                    } else if (currentFillMode == 2) {
                        fillModeName = "PRESERVE_ASPECT_CROP";
                    } else if (currentFillMode == 3) {
                        fillModeName = "CUSTOM";
                    }
                    String fillModeText = "fillMode = " + fillModeName;
                    fillModeLogger.getClass();
                    Log.d("e", fillModeText);
                    try {
                        VideoComposer bitrateTarget = (VideoComposer) this.target;
                        // A negative bitrate means one is derived from width times height times
                        // 7.5: 1280 by 720 is 921,600 pixels, giving 6,912,000 after the int cast.
                        // A caller value of 0 or more is kept.
                        if (bitrateTarget.bitrate < 0) {
                            int estimatedBitrate = (int) (bitrateTarget.outputResolution.getWidth() * 7.5d * ((VideoComposer) this.target).outputResolution.getHeight());
                            DebugLog bitrateLogger = bitrateTarget.logger;
                            String bitrateText = "bitrate=" + estimatedBitrate;
                            bitrateLogger.getClass();
                            Log.d("e", bitrateText);
                            bitrateTarget.bitrate = estimatedBitrate;
                        }
                        VideoComposer composeTarget = (VideoComposer) this.target;
                        ComposerEngine composeEngine = composeTarget.engine;
                        Holder composeSource = composeTarget.source;
                        String destPath = composeTarget.destPath;
                        Size outputResolution = composeTarget.outputResolution;
                        DefaultFilter filter = composeTarget.filter;
                        int targetBitrate = composeTarget.bitrate;
                        // Rotation goes to the engine as the index from degreesToIndex, not in
                        // degrees, while the input size passed is the unrotated probe result.
                        int composeRotation = RemoteUiHelpers.degreesToIndex(rotation);
                        VideoComposer optionsTarget = (VideoComposer) this.target;
                        int composeFillMode = optionsTarget.fillMode;
                        float composeTimeScale = optionsTarget.timeScale;
                        optionsTarget.getClass();
                        ((VideoComposer) this.target).getClass();
                        ((VideoComposer) this.target).getClass();
                        ((VideoComposer) this.target).getClass();
                        VideoComposer extraTarget = (VideoComposer) this.target;
                        // The completion handling below runs only when compose returns without
                        // throwing.
                        composeEngine.compose(composeSource, destPath, outputResolution, filter, targetBitrate, composeRotation, size, composeFillMode, composeTimeScale, extraTarget.encodeOption, extraTarget.sharedContext);
                    } catch (Exception composeFailure) {
                        // Codec errors get a message about width, height, bitrate and format, any
                        // other exception a generic one; both report through notifyFailure and
                        // return early.
                        if (composeFailure instanceof MediaCodec.CodecException) {
                            ((VideoComposer) this.target).logger.getClass();
                            Log.e("e", "This devicel cannot codec with that setting. Check width, height, bitrate and video format.", composeFailure);
                            VideoComposer.notifyFailure((VideoComposer) this.target, composeFailure);
                            return;
                        }
                        ((VideoComposer) this.target).logger.getClass();
                        Log.e("e", "Unable to compose the engine", composeFailure);
                        VideoComposer.notifyFailure((VideoComposer) this.target, composeFailure);
                        return;
                    }
                    VideoComposer finishTarget = (VideoComposer) this.target;
                    if (finishTarget.listener != null) {
                        // A cancelled engine or a missing destination path ends with only a null
                        // check of the listener holder, and no completion is reported.
                        if (finishTarget.engine.canceled || ((VideoComposer) this.target).destPath == null) {
                            ((VideoComposer) this.target).listener.getClass();
                        } else {
                            File outputFile = new File(((VideoComposer) this.target).destPath);
                            Holder listenerHolder = ((VideoComposer) this.target).listener;
                            listenerHolder.getClass();
                            // The listener is unwrapped from the holder through two Ref levels; a
                            // null inner Ref or a null listener skips onCompleted.
                            Ref listenerRef = (Ref) ((Ref) listenerHolder.value).value;
                            if (listenerRef != null) {
                                CompletionListener completionListener = (CompletionListener) listenerRef.value;
                                if (completionListener != null) {
                                    completionListener.onCompleted(outputFile);
                                }
                            }
                        }
                    }
                    ((VideoComposer) this.target).executor.shutdown();
                    ((VideoComposer) this.target).engine = null;
                    return;
                }
                VideoComposer failedTarget = (VideoComposer) this.target;
                // Reached when the rotation is null or the size is null; the message embeds the
                // source holder's string form.
                StringBuilder sb = new StringBuilder("File type unsupported, path: ");
                sb.append(((VideoComposer) this.target).source);
                VideoComposer.notifyFailure(failedTarget, new UnsupportedOperationException(sb.toString()));
                return;
            case 17:
                ((ThreadLocal) ((ConnectionStatus) this.target).threadMarker).set(Boolean.TRUE);
                return;
            case 18:
                m_2 glideTarget = (m_2) this.target;
                glideTarget.c.a(glideTarget);
                return;
            case 19:
                ((H_2) this.target).f();
                return;
            case 20:
                g_2 client = ((H_2) ((SwitchCallback) this.target).payload).b_2;
                // The message is built from the runtime class name of the client object followed
                // by fixed sign-out text.
                client.disconnect(client.getClass().getName() + " disconnecting because it was signed out.");
                return;
            case 21:
                ((U_2) this.target).x.h(new ResultCode(4));
                return;
            case 22:
                int ignored = DiscreteScrollView.f;
                ((DiscreteScrollView) this.target).b();
                return;
            case 23:
                PlaybackController playbackController = (PlaybackController) this.target;
                MediaPlayer mediaPlayer = (AudioPlayer) playbackController.player;
                // Ends the update loop: with no player, or with playback stopped, the task is not
                // reposted.
                if (mediaPlayer == null || !playbackController.playing) {
                    return;
                }
                if (playbackController.playing) {
                    // Position is shown in whole seconds, so 65,432 ms becomes 65 for both the
                    // label and the seek bar.
                    int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                    PlayerPanel panel = playbackController.getPanel();
                    // While the user is seeking the panel is left alone, but the loop still
                    // reposts.
                    if (panel != null && !panel.isSeeking) {
                        panel.binding.timeLabel.setText(PlayerPanel.formatTime(currentPosition));
                        panel.binding.seekBar.setProgress(currentPosition);
                    }
                }
                ((Handler) playbackController.handler).postDelayed(this, 1000L);
                return;
            case 24:
                ((StateController) this.target).refresh(false);
                return;
            case 25:
                ContextTask contextTask = (ContextTask) this.target;
                // Any Throwable from the delegate, including one raised while closing the scope,
                // reaches the outer catch and is passed to fail instead of escaping to the thread
                // running the task.
                try {
                    Tracer.traceTask();
                    TaskScope taskScope;
                    try {
                        taskScope = Tracer.NOOP_SCOPE;
                        taskScope.getClass();
                        contextTask.delegate.runInContext();
                    } catch (Throwable taskFailure) {
                        try {
                            Tracer.NOOP_SCOPE.getClass();
                        } catch (Throwable closeFailure) {
                            // A failure while closing the scope is attached as suppressed to the
                            // task's failure instead of replacing it.
                            taskFailure.addSuppressed(closeFailure);
                        }
                        throw taskFailure;
                    }
                    taskScope.getClass();
                } catch (Throwable failure) {
                    ((CallTask) contextTask).fail(failure);
                }
                return;
            case 26:
                ((ListenerTask) this.target).listener.onReady();
                return;
            case 27:
                ((IdleTask) this.target).channel.enterIdle();
                return;
            case 28:
                Subchannel subchannel = (Subchannel) ((SubchannelTask) this.target).subchannel;
                ClientTransport closingTransport = subchannel.pendingTransport;
                // Both fields are cleared before shutdown is called, so the subchannel no longer
                // refers to the transport being closed.
                subchannel.shutdownTask = null;
                subchannel.pendingTransport = null;
                // Shutdown carries an UNAVAILABLE status whose description names the address
                // change.
                closingTransport.shutdown(CallStatus.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"));
                return;
            default:
                ((SerialExecutor) ((Wrapper) this.target).delegate).drain();
                return;
        }
    }
}
