/*
 * Declares two static credential-retrieval signatures on a companion object: one takes a
 * GetCredentialRequest, the other a Context and a pending handle from a prepared response, each
 * with an optional provider and cancellation signal, an Executor and a response-or-exception
 * callback.
 */
package androidx.credentials

import android.content.Context
import android.os.CancellationSignal
import java.util.concurrent.Executor

abstract class a_2 {

    companion object {
        @JvmStatic
        fun b(
            provider: CredentialProvider?,
            request: GetCredentialRequest,
            cancellationSignal: CancellationSignal?,
            executor: Executor,
            callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
        ) {
        }

        @JvmStatic
        fun a(
            provider: CredentialProvider?,
            context: Context,
            pendingGetCredentialHandle: PrepareGetCredentialResponse.PendingGetCredentialHandle,
            cancellationSignal: CancellationSignal?,
            executor: Executor,
            callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
        ) {
        }
    }
}
