/*
 * Dispatches a three-argument call to a target chosen by the kind code fixed at construction. It
 * casts the bound receiver and the arguments to the types that target expects, so a wrong type
 * throws ClassCastException.
 */
package app.remote.command

import app.remote5.RemoteController
import handlers.RemoteActionHandler
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference

/**
 * Bound three-argument function reference; [kind] selects which target function it stands for.
 */
class ButtonActionRef(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int, val kind: Int) : FunctionReference(arity, receiver, owner, name, signature, flags), (Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            // Kind 0 ignores the receiver and all arguments and returns true.
            0 -> return true
            1 -> return (receiver as RemoteActionHandler).handle(p1 as RemoteCommandDispatcher, p2 as VoiceCommand, p3 as Continuation<Boolean>)
            // Kinds 2 and up drop p1 and pass p2 as the callback and p3 as the continuation to
            // connect.
            2 -> return (receiver as RemoteController).connect(p2 as (Any?) -> Any?, p3 as Continuation<Boolean>)
            3 -> return (receiver as RemoteController).connect(p2 as (Any?) -> Any?, p3 as Continuation<Boolean>)
            4 -> return (receiver as RemoteController).connect(p2 as (Any?) -> Any?, p3 as Continuation<Boolean>)
            else -> return (receiver as RemoteController).connect(p2 as (Any?) -> Any?, p3 as Continuation<Boolean>)
        }
    }
}
