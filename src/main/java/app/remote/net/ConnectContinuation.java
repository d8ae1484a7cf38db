/*
 * Holds the suspended state of ConnectionCallbacks.startConnection between resumptions: the saved
 * callbacks, context and two strings, the resumed value and the state label.
 */
package app.remote.net;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public ConnectionCallbacks L$0;
    public Context L$1;
    public String L$2;
    public String L$3;
    public Object result;
    public int label;
    public final ConnectionCallbacks this$0;

    public ConnectContinuation(ConnectionCallbacks connectionCallbacks, Continuation continuation) {
        super(continuation);
        this.this$0 = connectionCallbacks;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of label marks a resumption, so startConnection restores its arguments from
        // this object instead of the null ones passed here.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.startConnection(null, null, null, this);
    }
}
