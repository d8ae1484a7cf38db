/*
 * Routes Android service bind callbacks to one of four kinds of owner, picked by the kind code
 * given at construction. On every callback the target is cast to the class that kind expects, so
 * the two constructor arguments must agree. Kinds 0 and 1 update the owner's fields inside the
 * callback, while kind 2 and all other values post a task to the owner's handler. Disconnects
 * follow the same split.
 */
package service.connection;

import app.context.CoroutineLauncher;

import app.dispatch.SessionLifecycleClient;

import tasks.QueueDrainTask;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import binding.ServiceConnectedTask;

import remote.ServiceConnectionContext;
import remote.ServiceDisconnectedTask;

import bridge.ServiceConnectionHost;
import bridge.ServiceConnectedRunnable;
import bridge.ServiceDisconnectedRunnable;

import context.LaunchContext;

public final class DispatchingServiceConnection implements ServiceConnection {

    /**
     * Owner whose state the callbacks change; it is cast only when a callback arrives, so a wrong
     * class fails at connect or disconnect time, not here.
     */
    public final Object target;
    /**
     * Any value other than 0, 1 or 2, for example 5, goes to the default branch and treats target
     * as a ServiceConnectionHost.
     */
    public final int kind;

    public DispatchingServiceConnection(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        switch (kind) {
            case 0: {
                // The Messenger is stored and the flag set before anything is sent, so both are in
                // place when sendMessage and sendCommand run.
                Messenger messenger = new Messenger(iBinder);
                CirControlClient cIRControl = (CirControlClient) target;
                cIRControl.messenger = messenger;
                Log.w("CIRControl", "onServiceConnected register client");
                cIRControl.connected = true;
                Bundle bundle = new Bundle();
                // Each connection sends a freshly generated UUID under the RID key.
                bundle.putSerializable("RID", UUID.randomUUID());
                cIRControl.sendMessage(1, bundle);
                CirControlClient.sendCommand(cIRControl, 8, null, 0, 0);
                return;
            }
            case 1: {
                SessionLifecycleClient sessionLifecycleClient = (SessionLifecycleClient) target;
                Log.d("SessionLifecycleClient", "Connected to SessionLifecycleService. Queue size " + ((LinkedBlockingDeque) sessionLifecycleClient.queue).size());
                sessionLifecycleClient.messenger = new Messenger(iBinder);
                // drainTo moves everything queued so far into this new list and empties the deque,
                // so the background task gets that snapshot while items queued later stay in the
                // deque.
                ArrayList arrayList = new ArrayList();
                ((LinkedBlockingDeque) sessionLifecycleClient.queue).drainTo(arrayList);
                CoroutineLauncher.launch(CoroutineLauncher.createScope((LaunchContext) sessionLifecycleClient.backgroundContext), null, new QueueDrainTask(sessionLifecycleClient, arrayList, null), 3);
                return;
            }
            case 2: {
                ServiceConnectionContext serviceConnectionContext = (ServiceConnectionContext) target;
                serviceConnectionContext.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                // The binder is not used here; it is wrapped in a task posted through the target's
                // handler, so the connection work runs later instead of inside this callback.
                ServiceConnectedTask serviceConnectedTask = new ServiceConnectedTask(this, iBinder);
                serviceConnectionContext.handler().post(serviceConnectedTask);
                return;
            }
            default: {
                ServiceConnectionHost serviceConnectionHost = (ServiceConnectionHost) target;
                serviceConnectionHost.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                ServiceConnectedRunnable serviceConnectedRunnable = new ServiceConnectedRunnable(this, iBinder);
                serviceConnectionHost.handler().post(serviceConnectedRunnable);
                return;
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (kind) {
            case 0: {
                CirControlClient cIRControl = (CirControlClient) target;
                Log.w("CIRControl", "onServiceDisconnected");
                // Resets the messenger and flag that onServiceConnected set.
                cIRControl.messenger = null;
                cIRControl.connected = false;
                return;
            }
            case 1: {
                Log.d("SessionLifecycleClient", "Disconnected from SessionLifecycleService");
                SessionLifecycleClient sessionLifecycleClient = (SessionLifecycleClient) target;
                // Only the messenger is cleared; anything still queued stays there for the next
                // connection's drain.
                sessionLifecycleClient.messenger = null;
                return;
            }
            case 2: {
                ServiceConnectionContext serviceConnectionContext = (ServiceConnectionContext) target;
                serviceConnectionContext.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                // Like the connect case, the work is posted through handler() rather than done
                // inside this callback.
                ServiceDisconnectedTask serviceDisconnectedTask = new ServiceDisconnectedTask(this, 1);
                serviceConnectionContext.handler().post(serviceDisconnectedTask);
                return;
            }
            default: {
                ServiceConnectionHost serviceConnectionHost = (ServiceConnectionHost) target;
                serviceConnectionHost.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                ServiceDisconnectedRunnable serviceDisconnectedRunnable = new ServiceDisconnectedRunnable(this, 1);
                serviceConnectionHost.handler().post(serviceDisconnectedRunnable);
                return;
            }
        }
    }

}
