/*
 * Deferred action posted as a Runnable: kind picks one of seventeen branches (0 to 15 plus
 * default), and target and argument are cast to whatever that branch expects. Branches unregister
 * a connectivity receiver, merge cast device and application status updates into a session and
 * notify its listener, and hand completions and errors to a RemoteResponder by posting RemoteTask
 * objects onto its device. Others finish a pending TCP connection, report billing results to
 * purchase callbacks, cancel slow futures and start ad loads. A kind paired with objects of the
 * wrong types fails with ClassCastException only when run executes.
 */
package ads.tasks;

import E0.G0_2;
import E0.k1_2;

import I0.h;

import Ya.r_2;

import android.os.RemoteException;
import android.view.inputmethod.CompletionInfo;

import com.google.android.gms.internal.ads.zzbwj;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.bravovik.remoteforandroidtv.ads.inapp.InAppPurchasesManager;
import com.bravovik.remoteforandroidtv.ads.inapp.PurchaseResponder;

import app.model2.f;
import app.model2.z_2;

import config.ConfigHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import l1.q_2;
import l1.w_2;

import app.remote.tcp.TaskStep;
import app.remote.tcp.ConnectionSettings;
import app.remote.tcp.SessionHolder;
import app.remote.tcp.RemoteTask;
import app.remote.tcp.RemoteResponder;
import app.remote.tcp.TcpDevice;

import w.e;
import w.o_2;

import w0.k_2;

import dialogflow.PurchaseConsumer;

import storage.FileStore;

import completion.Completion;

import pending.PendingResult;

/**
 * Runnable whose action is chosen by {@code kind}; {@code target} and {@code argument} are the
 * objects that action works on.
 */
public final class DispatchTask implements Runnable {
    /**
     * Second operand, whose type depends on kind; for several kinds it is the object acted on
     * rather than the data.
     */
    public final Object argument;
    public final int kind;
    public final Object target;

    /**
     * Takes target before argument; the four-argument constructor below takes them in the opposite
     * order.
     */
    public DispatchTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        Object argValue = this.argument;
        Object targetValue = this.target;
        switch (this.kind) {
            // Kind 0 removes the ConnectivityReceiver in argument from the ConnectionHost's
            // context, so it gets no further broadcasts.
            case 0:
                ((ConnectionHost) targetValue).context.unregisterReceiver((ConnectivityReceiver) argValue);
                return;
            case 1:
                w_2 castSession = (w_2) argValue;
                l1.d deviceStatusUpdate = (l1.d) targetValue;
                boolean volumeChanged = true;
                f1.d applicationMetadata = deviceStatusUpdate.d;
                f castListener = castSession.c;
                if (!l1.a_2.e(applicationMetadata, castSession.a)) {
                    castSession.a = applicationMetadata;
                    castListener.onApplicationMetadataChanged(applicationMetadata);
                }
                double volume = deviceStatusUpdate.a;
                // NaN volume is ignored, and differences up to 1e-7 count as no change: stored 0.5
                // against incoming 0.50000005 gives a difference of 5e-8, so volumeChanged becomes
                // false.
                if (Double.isNaN(volume) || Math.abs(volume - castSession.J) <= 1.0E-7d) {
                    volumeChanged = false;
                } else {
                    castSession.J = volume;
                }
                boolean muted = deviceStatusUpdate.b;
                // A mute change also sets volumeChanged, so onVolumeChanged covers both volume
                // level and mute.
                if (muted != castSession.B) {
                    castSession.B = muted;
                    volumeChanged = true;
                }
                Double.isNaN(deviceStatusUpdate.x);
                l1.b castLogger = w_2.R;
                castLogger.b("hasVolumeChanged=%b, mFirstDeviceStatusUpdate=%b", Boolean.valueOf(volumeChanged), Boolean.valueOf(castSession.I));
                if (castListener != null && (volumeChanged || castSession.I)) {
                    castListener.onVolumeChanged();
                }
                boolean activeInputChanged = false;
                int activeInputState = deviceStatusUpdate.c;
                if (activeInputState != castSession.L) {
                    castSession.L = activeInputState;
                    activeInputChanged = true;
                }
                castLogger.b("hasActiveInputChanged=%b, mFirstDeviceStatusUpdate=%b", Boolean.valueOf(activeInputChanged), Boolean.valueOf(castSession.I));
                if (castListener != null && (activeInputChanged || castSession.I)) {
                    castListener.onActiveInputStateChanged(castSession.L);
                }
                boolean standbyStateChanged = false;
                int standbyState = deviceStatusUpdate.e;
                if (standbyState != castSession.M) {
                    castSession.M = standbyState;
                    standbyStateChanged = true;
                }
                castLogger.b("hasStandbyStateChanged=%b, mFirstDeviceStatusUpdate=%b", Boolean.valueOf(standbyStateChanged), Boolean.valueOf(castSession.I));
                if (castListener != null && (standbyStateChanged || castSession.I)) {
                    castListener.onStandbyStateChanged(castSession.M);
                }
                // The volume state is stored on change but triggers no listener call.
                z_2 volumeState = deviceStatusUpdate.f;
                if (!l1.a_2.e(castSession.K, volumeState)) {
                    castSession.K = volumeState;
                }
                castSession.I = false;
                return;
            // Kind 2 applies the same compare, store and notify pattern to application status,
            // using flag H for the first update.
            case 2:
                w_2 castSession2 = (w_2) argValue;
                l1.c_2 applicationStatusUpdate = (l1.c_2) targetValue;
                boolean changed = !l1.a_2.e(applicationStatusUpdate.a, castSession2.y);
                if (changed) {
                    castSession2.y = applicationStatusUpdate.a;
                }
                w_2.R.b("hasChanged=%b, mFirstApplicationStatusUpdate=%b", Boolean.valueOf(changed), Boolean.valueOf(castSession2.H));
                f castListener5 = castSession2.c;
                if (castListener5 != null && (changed || castSession2.H)) {
                    castListener5.onApplicationStatusChanged();
                }
                castSession2.H = false;
                return;
            // Kind 3 calls the responder's error callback directly on the running thread instead
            // of posting it to the device.
            case 3:
                RemoteResponder remoteResponder = (RemoteResponder) targetValue;
                remoteResponder.callback.onError(remoteResponder.device, (Exception) this.argument);
                return;
            // Kinds 4 and 7 post a RemoteTask of kind 8 carrying a Completion. Kinds 5 and 8 post
            // kind 0 carrying a CompletionInfo array. The two members of each pair differ only in
            // whether the responder is reached through a FileStore or a ConfigHolder session.
            case 4:
                q_2 kotlinClassHolder = (q_2) this.target;
                FileStore fileStore = (FileStore) kotlinClassHolder.b_2;
                Completion completion = (Completion) this.argument;
                RemoteResponder remoteResponder2 = (RemoteResponder) fileStore.responder;
                // Calling getClass() forces a NullPointerException here if the responder is null,
                // before post is reached.
                remoteResponder2.getClass();
                remoteResponder2.device.post(new RemoteTask(remoteResponder2, completion, 8));
                return;
            case 5:
                q_2 kotlinClassHolder2 = (q_2) this.target;
                FileStore fileStore2 = (FileStore) kotlinClassHolder2.b_2;
                CompletionInfo[] completionInfos = (CompletionInfo[]) this.argument;
                RemoteResponder remoteResponder3 = (RemoteResponder) fileStore2.responder;
                remoteResponder3.getClass();
                remoteResponder3.device.post(new RemoteTask(remoteResponder3, completionInfos, 0));
                return;
            // Kind 6 reaches the responder through the step's owner and posts the IOException as a
            // RemoteTask of kind 13.
            case 6:
                TaskStep taskStep2 = (TaskStep) targetValue;
                RemoteResponder remoteResponder6 = (RemoteResponder) taskStep2.owner.responder;
                IOException ioException = (IOException) this.argument;
                remoteResponder6.getClass();
                remoteResponder6.device.post(new RemoteTask(remoteResponder6, ioException, 13));
                return;
            case 7:
                ConfigHolder configHolder = (ConfigHolder) this.target;
                SessionHolder session = (SessionHolder) configHolder.session;
                Completion completion2 = (Completion) this.argument;
                RemoteResponder remoteResponder4 = (RemoteResponder) session.responder;
                remoteResponder4.getClass();
                remoteResponder4.device.post(new RemoteTask(remoteResponder4, completion2, 8));
                return;
            case 8:
                ConfigHolder configHolder2 = (ConfigHolder) this.target;
                SessionHolder session2 = (SessionHolder) configHolder2.session;
                CompletionInfo[] completionInfos2 = (CompletionInfo[]) this.argument;
                RemoteResponder remoteResponder5 = (RemoteResponder) session2.responder;
                remoteResponder5.getClass();
                remoteResponder5.device.post(new RemoteTask(remoteResponder5, completionInfos2, 0));
                return;
            // Kind 9 applies the settings and opens the connection only if the PendingResult was
            // not cancelled, then clears the device's pendingTask; a cancelled result leaves the
            // device untouched.
            case 9:
                ConnectionSettings connectionSettings = (ConnectionSettings) argValue;
                PendingResult task = (PendingResult) targetValue;
                if (!task.isCancelled()) {
                    TcpDevice tcpDevice3 = (TcpDevice) task.device;
                    tcpDevice3.settings = connectionSettings;
                    TcpDevice.createConnection(tcpDevice3, tcpDevice3.address, true);
                    ((TcpDevice) task.device).pendingTask = null;
                    return;
                }
                return;
            // Kind 10 records a report built from result o_2.k through f, then gives the purchase
            // responder that result with an empty purchase list.
            case 10:
                w.b broadcastManager = (w.b) argValue;
                broadcastManager.getClass();
                e billingResult2 = o_2.k;
                broadcastManager.f(w.m_2.a(24, 9, billingResult2));
                zzai emptyPurchases = zzai.zzk();
                ((PurchaseResponder) targetValue).a(billingResult2, emptyPurchases);
                return;
            // Kind 11 follows the same reporting step, then passes the same result and an empty
            // product details list to InAppPurchasesManager with the responder's job.
            case 11:
                w.b broadcastManager2 = (w.b) argValue;
                broadcastManager2.getClass();
                e billingResult4 = o_2.k;
                broadcastManager2.f(w.m_2.a(24, 7, billingResult4));
                ArrayList productDetailsList = new ArrayList();
                InAppPurchasesManager.onProductDetailsResult((r_2) ((PurchaseResponder) targetValue).job, billingResult4, productDetailsList);
                return;
            // Kind 12 forwards the billing result in target to the purchases-updated listener with
            // null purchases, or logs when no listener is set.
            case 12:
                e billingResult5 = (e) targetValue;
                w.b broadcastManager3 = (w.b) argValue;
                if (((w.i_2) broadcastManager3.d.c) != null) {
                    ((w.i_2) broadcastManager3.d.c).onPurchasesUpdated(billingResult5, null);
                    return;
                } else {
                    zzb.zzk("BillingClient", "No valid listener is set in BroadcastManager");
                    return;
                }
            // Kind 13 records a report the same way and passes result o_2.k to the consume
            // callback.
            case 13:
                w.b broadcastManager4 = (w.b) argValue;
                broadcastManager4.getClass();
                e billingResult7 = o_2.k;
                broadcastManager4.f(w.m_2.a(24, 3, billingResult7));
                ((PurchaseConsumer) targetValue).b(billingResult7);
                return;
            // Kind 14 acts as a timeout watchdog: a future that is still running is cancelled with
            // interruption, a message is logged and the optional fallback in target runs. A
            // finished or already cancelled future triggers nothing.
            case 14:
                Future future = (Future) argValue;
                if (!future.isDone() && !future.isCancelled()) {
                    boolean cancel = future.cancel(true);
                    zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable runnable = (Runnable) targetValue;
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            // Kind 15 starts an ad load for the request; a RemoteException is logged and not
            // rethrown.
            case 15:
                G0_2 adRequest = (G0_2) this.target;
                w0.f adLoader = (w0.f) argValue;
                adLoader.getClass();
                try {
                    adLoader.b.zzg(k1_2.a(adLoader.a, adRequest));
                    return;
                } catch (RemoteException e2) {
                    h.e("Failed to load ad.", e2);
                    return;
                }
            // Any kind above 15 lands here and loads the ad through the view; an
            // IllegalStateException is reported and swallowed.
            default:
                k_2 adView = (k_2) argValue;
                w0.g_2 adRequestHolder = (w0.g_2) this.target;
                try {
                    adView.a.b(adRequestHolder.a);
                    return;
                } catch (IllegalStateException e3) {
                    zzbwj.zza(adView.getContext()).zzh(e3, "BaseAdView.loadAd");
                    return;
                }
        }
    }

    // Takes the argument before the target; the flag only selects this overload.
    public DispatchTask(int kind, Object argument, Object target, boolean argumentFirst) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }
}
