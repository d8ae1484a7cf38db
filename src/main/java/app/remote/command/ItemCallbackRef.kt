/*
 * Routes a one-argument callback to a target chosen by the kind code. The targets are error
 * reporting on the command dispatcher, incoming bytes for a Connector, text sending from a remote
 * fragment, or revealing a floating list. Every branch returns Unit.
 */
package app.remote.command

import androidx.lifecycle.lifecycleScope
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.floatingrecycleview.FloatingRecycleView
import connection.Connector
import floating.FlagRunnableHolder
import ui.remote.RemoteFragment
import kotlin.jvm.internal.FunctionReference
import kotlinx.coroutines.launch
import reveal.revealView

/**
 * Bound one-argument function reference; [kind] selects which target function it stands for.
 */
class ItemCallbackRef(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int, val kind: Int) : FunctionReference(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val e = p1 as Exception?
                val dispatcher = receiver as RemoteCommandDispatcher
                // If onError is null, nothing happens; the exception may itself be null and is
                // passed on unchanged.
                dispatcher.onError?.invoke(dispatcher, e)
                return Unit
            }
            1 -> {
                (receiver as Connector).receive(p1 as ByteArray)
                return Unit
            }
            2 -> {
                val text = p1 as String
                val fragment = receiver as RemoteFragment
                // Sending runs in the fragment's lifecycleScope, so it is cancelled if the
                // fragment lifecycle is destroyed.
                fragment.lifecycleScope.launch { fragment.sendText(text) }
                return Unit
            }
            3 -> {
                val holder = receiver as FlagRunnableHolder
                // onRevealed is called after the reveal; kinds 3 and up behave the same.
                revealView(13, 0L, p1 as FloatingRecycleView) { holder.onRevealed() }
                return Unit
            }
            else -> {
                val holder = receiver as FlagRunnableHolder
                revealView(13, 0L, p1 as FloatingRecycleView) { holder.onRevealed() }
                return Unit
            }
        }
    }
}
