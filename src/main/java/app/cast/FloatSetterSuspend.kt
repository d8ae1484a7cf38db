/*
 * Runs ProgressDialog.control as a two-argument coroutine body with a dialog, an index and a
 * float. The index is read from its shared IntRef only when the body runs, so later writes to it
 * are seen.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.cast

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import ui.dialog.ProgressDialog

/** Coroutine body that hands [index] and [value] to [ProgressDialog.control] for [target]. */
class FloatSetterSuspend(
    val target: ProgressDialog,
    val index: Ref.IntRef,
    val value: Float,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * Builds a fresh copy for each launch; the first argument is unused.
     */
    override fun create(completion: Any?, c: Continuation<*>): Continuation<Unit> =
        FloatSetterSuspend(target, index, value, c as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        (create(p1, p2) as FloatSetterSuspend).invokeSuspend(Result.success(Unit))
        return Unit
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failed resume result before touching the dialog.
        result.getOrThrow()
        ProgressDialog.control(target, index.element, value)
        return Unit
    }
}
