/*
 * Runs callback only after ensureConnected on the referenced view model has returned.
 */
package jalvovio.startup

import app.remote5.RemoteViewModel
import kotlin.jvm.internal.Ref

suspend fun awaitThenInvoke(ref: Ref.ObjectRef<RemoteViewModel>, callback: () -> Unit) {
    ref.element.ensureConnected()
    callback()
}
