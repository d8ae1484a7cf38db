/*
 * Handles a tap on a top strip item at an adapter position. An empty slot opens the item picker. A
 * button item plays a press animation and then sends a key, app or request command through the
 * sender found for the touch pad fragment. The disconnect action calls disconnectDevice on the
 * main thread. Edit mode blocks everything except the picker.
 */
package app.remote.command

import anim.animateClick
import app.analytics.AnalyticsEvent
import app.tasks.MultiPurposeWorker
import app.ui2.TouchPadFragment
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.FunctionReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import senders.CommandSenders
import stripitems.ActionKind
import stripitems.EmptyTopStripItem
import stripitems.StripAction
import stripitems.StripButtonItem
import stripitems.StripItemKind
import stripitems.StripItemViewHolder
import stripitems.TopStripItem

/**
 * Bound two-argument function reference; [kind] selects which target function it stands for.
 */
class CommandCallbackRef(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int, val kind: Int) : FunctionReference(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only kind 5 (the top strip's item taps) is built; the other kinds stay out of the build
        // (CommandCallbackRefBranches.kt). It returns Unit.
        when (kind) {
            else -> {
                val b1 = p1 as TopStripItem
                val i = (p2 as Number).toInt()
                val view = receiver as TopStripView
                // Empty slots open the picker even in edit mode, because this check runs before
                // the edit mode test.
                if (b1 is EmptyTopStripItem) {
                    view.showItemPicker()
                } else if (!view.inEditMode) {
                    // Items that are not a StripButtonItem are ignored.
                    val buttonItem = b1 as? StripButtonItem
                    if (buttonItem != null) {
                        // The holder is null when position i has no laid-out view holder; then
                        // there is no animation and no command is sent.
                        val holder = view.binding.itemsRV.findViewHolderForAdapterPosition(i) as? StripItemViewHolder
                        if (holder != null) {
                            val root = holder.binding.root
                            // The press animation starts before the command is sent, and
                            // onClickAnimationEnd runs when the animation finishes.
                            animateClick(root) { holder.onClickAnimationEnd() }
                            val clickListener = view.callback
                            if (clickListener != null) {
                                // The callback must be a MultiPurposeWorker whose holder is a
                                // TouchPadFragment, or this throws ClassCastException; a null
                                // callback or holder silently drops the tap.
                                val itemClickListener = (clickListener as MultiPurposeWorker).holder
                                if (itemClickListener != null) {
                                    val clickHandler = itemClickListener as TouchPadFragment
                                    val kind = buttonItem.kind
                                    val id = buttonItem.id
                                    if (kind == StripItemKind.KEY) {
                                        // When CommandSenders.from returns null, the send is
                                        // skipped without error. Every branch tags the send as
                                        // NORMAL_BUTTON and passes null as its last argument.
                                        CommandSenders.from(clickHandler)?.sendCommand(KeyCommand(id), AnalyticsEvent.NORMAL_BUTTON, null)
                                    } else if (kind == StripItemKind.ITEM) {
                                        CommandSenders.from(clickHandler)?.sendCommand(AppFromKey(id), AnalyticsEvent.NORMAL_BUTTON, null)
                                    } else if (kind == StripItemKind.ALT_ITEM) {
                                        // ALT_ITEM sends a CommandRequest for the id with 0 as its
                                        // second value.
                                        CommandSenders.from(clickHandler)?.sendCommand(CommandRequest(id, 0), AnalyticsEvent.NORMAL_BUTTON, null)
                                    } else if (kind is ActionKind) {
                                        when (kind.action) {
                                            StripAction.DISCONNECT -> {
                                                // If the sender is not a
                                                // SmartOnlineContainerActivity, this return leaves
                                                // invoke early, so the log line below is skipped
                                                // too.
                                                val activity = CommandSenders.from(clickHandler) as? SmartOnlineContainerActivity ?: return Unit
                                                // disconnectDevice runs in the activity's
                                                // lifecycleScope, so it is cancelled if the activity
                                                // is destroyed first.
                                                activity.lifecycleScope.launch(Dispatchers.Main) { activity.disconnectDevice() }
                                            }
                                            else -> Unit
                                        }
                                    }
                                    // Logs the id for every button tap that reaches this point,
                                    // including kinds that matched no branch.
                                    println("Clicked on item $id")
                                }
                            }
                        }
                    }
                }
                return Unit
            }
        }
    }
}
