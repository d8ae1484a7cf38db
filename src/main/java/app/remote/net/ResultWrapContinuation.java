/*
 * Resumes DocumentLoader.loadDocument with this continuation and hands back its outcome as a
 * kotlin.Result. The null arguments are placeholders; the resumed call takes its state from this
 * object.
 */
package app.remote.net;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultWrapContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DocumentLoader this$0;

    public ResultWrapContinuation(DocumentLoader documentLoader, Continuation continuation) {
        super(continuation);
        this.this$0 = documentLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object documentServiceBlocking = this.this$0.loadDocument(null, null, null, null, null, this);
        // The suspended marker must pass through unwrapped so the caller suspends too; only a
        // finished value is boxed in Result.
        if (documentServiceBlocking == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return documentServiceBlocking;
        }
        return new Result(documentServiceBlocking);
    }
}
