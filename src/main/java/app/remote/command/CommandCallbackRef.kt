package app.remote.command

import anim.animateClick
import bridge.TopStripBridge
import buttons.PressType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.FunctionReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import senders.CommandSenders
import strip.StripPresenter
import stripactions.StripClickHandler
import stripitems.ActionKind
import stripitems.AddStripItem
import stripitems.StripAction
import stripitems.StripButtonItem
import stripitems.StripItemClickListener
import stripitems.StripItemKind
import stripitems.StripItemViewHolder
import stripitems.TopStripItem

/**
 * Bound two-argument function reference; [kind] selects which target function it stands for.
 */
class CommandCallbackRef(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int, val kind: Int) : FunctionReference(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Kinds 0 and 2 return a VoiceCommand. Every other kind returns Unit.
        when (kind) {
            // Returns the second argument unchanged and ignores p1.
            0 -> return p2 as VoiceCommand
            1 -> {
                val k = p1 as RemoteCommandDispatcher
                k.disable = true
                return Unit
            }
            2 -> {
                var command = p2 as VoiceCommand
                // Only a KeyCommand can be rewritten. Any other command is returned as it came.
                if (command is KeyCommand) {
                    val keyName = command.keyName
                    // An app_ key becomes an AppFromKey only when an apps adapter exists.
                    // Otherwise the original key command is returned.
                    if (keyName.startsWith("app_")) {
                        if (RemoteCommandDispatcher.appsAdapter() == null) {
                            println("NOTICE: an app button has been clicked but the adapter doesn't implement AppsAdapter. Sending the button normally!")
                        } else {
                            command = AppFromKey(keyName)
                        }
                    } else if (keyName.startsWith("input_")) {
                        println("NOTICE: an input button has been clicked but the adapter doesn't implement InputAdapter. Sending the button normally!")
                    } else if (keyName == "tv_src") {
                        println("NOTICE: an input button has been clicked but the adapter doesn't implement InputAdapter. Sending the button normally!")
                    }
                }
                return command
            }
            3 -> {
                val k = p1 as RemoteCommandDispatcher
                // Any p2 that is not an Exception, including null, counts as success and disables
                // the dispatcher.
                val e = p2 as? Exception
                if (e != null) {
                    val msg = "err: " + e.localizedMessage
                    // Only the message text is logged here. The exception itself goes to the
                    // connection error handler.
                    FirebaseCrashlytics.getInstance().log("SKSH: " + msg)
                    ((k.targetView as KeySenderSmartCallback) as SmartOnlineContainerActivity).connectionErrorHandler().onError(e)
                } else {
                    k.disable = true
                }
                return Unit
            }
            4 -> {
                val b1 = p1 as TopStripItem
                val presenter = receiver as StripPresenter
                val listener = presenter.listener
                if (listener != null) {
                    // p1 must be a StripButtonItem, or this cast throws.
                    val savedItem = b1 as StripButtonItem
                    val stripView = (listener as TopStripBridge).stripView as TopStripView?
                    if (stripView != null) {
                        // Put the saved item where the "add" placeholder was
                        val listAdapter = stripView.listAdapter
                        // Only the first AddStripItem is replaced. If there is none, nothing is
                        // scrolled, applied or saved.
                        val index = listAdapter.items.indexOfFirst { it is AddStripItem }
                        var savedIndex: Int? = null
                        if (index != -1) {
                            listAdapter.items[index] = savedItem
                            listAdapter.notifyItemChanged(index)
                            savedIndex = index
                        }
                        if (savedIndex != null) {
                            val position: Int = savedIndex
                            // The scroll is posted through uiHandler and runs 100 ms later rather
                            // than immediately.
                            stripView.uiHandler.postDelayed({ stripView.scrollToItem(position) }, 100L)
                            val section = presenter.sectionsById[savedItem.id]
                            if (section != null) {
                                val applySection = { presenter.applySection(savedItem, section) }
                                val binding = presenter.binding
                                // Scroll listeners are removed while the section is applied and
                                // the offset is restored, then scrollListener is added back, so
                                // these programmatic scrolls never reach it.
                                binding.recyclerView.clearOnScrollListeners()
                                applySection()
                                val offset = presenter.scrollOffset
                                val recyclerView = binding.recyclerView
                                recyclerView.scrollBy(0, offset)
                                recyclerView.addOnScrollListener(presenter.scrollListener)
                            }
                            // Items are persisted only after a placeholder was actually replaced.
                            stripView.saveItems()
                            println("Saved!")
                        }
                    }
                }
                // Logged even when there is no listener or strip view.
                println("Item click: $b1")
                return Unit
            }
            else -> {
                val b1 = p1 as TopStripItem
                val i = (p2 as Number).toInt()
                val view = receiver as TopStripView
                // The add placeholder opens the picker even in edit mode. Other items are ignored
                // while editing.
                if (b1 is AddStripItem) {
                    view.showItemPicker()
                } else if (!view.isEditing) {
                    val buttonItem = b1 as? StripButtonItem
                    if (buttonItem != null) {
                        // A null holder at position i means nothing animates and nothing is sent.
                        val holder = view.binding.itemsRV.findViewHolderForAdapterPosition(i) as? StripItemViewHolder
                        if (holder != null) {
                            val root = holder.binding.root
                            animateClick(root) { holder.onClickAnimationEnd() }
                            val clickListener = view.clickListener
                            if (clickListener != null) {
                                val itemClickListener = (clickListener as TopStripBridge).clickHandler as StripItemClickListener?
                                if (itemClickListener != null) {
                                    val clickHandler = itemClickListener as StripClickHandler
                                    val kind = buttonItem.kind
                                    val id = buttonItem.id
                                    if (kind == StripItemKind.KEY) {
                                        // KEY, ITEM and ALT_ITEM build different command types
                                        // from the same id. Sending is skipped when
                                        // CommandSenders.from returns null.
                                        CommandSenders.from(clickHandler)?.send(KeyCommand(id), PressType.NORMAL_BUTTON, null)
                                    } else if (kind == StripItemKind.ITEM) {
                                        CommandSenders.from(clickHandler)?.send(StripItemCommand(id), PressType.NORMAL_BUTTON, null)
                                    } else if (kind == StripItemKind.ALT_ITEM) {
                                        CommandSenders.from(clickHandler)?.send(StripItemAltCommand(id), PressType.NORMAL_BUTTON, null)
                                    } else if (kind is ActionKind) {
                                        when (kind.action) {
                                            StripAction.DISCONNECT -> {
                                                // Only DISCONNECT acts, and only when the sender is
                                                // a SmartOnlineContainerActivity. The disconnect
                                                // runs on Main inside that activity's lifecycle
                                                // scope, so it is cancelled with the activity.
                                                val activity = CommandSenders.from(clickHandler) as? SmartOnlineContainerActivity ?: return Unit
                                                activity.lifecycleScope.launch(Dispatchers.Main) { activity.disconnect() }
                                            }
                                            else -> Unit
                                        }
                                    }
                                    // Printed for every button item that reaches here, including
                                    // actions that did nothing.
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
