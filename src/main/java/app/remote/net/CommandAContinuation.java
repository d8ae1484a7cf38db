/*
 * Holds the suspended state of RemoteConfigStore.getFromCList between resumptions: the saved store
 * and string, the resumed value and the state label.
 */
package app.remote.net;

import org.json.JSONException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CommandAContinuation extends ContinuationImpl {
    public RemoteConfigStore L$0;
    public String L$1;
    public Object result;
    public int label;
    public final RemoteConfigStore this$0;

    public CommandAContinuation(RemoteConfigStore remoteConfigStore, Continuation continuation) {
        super(continuation);
        this.this$0 = remoteConfigStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // Setting the top bit of label tells getFromCList it is being resumed with this object
        // rather than called fresh.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getFromCList(null, this);
    }
}
