// The branches of CommandCallbackRef.invoke that no caller constructs: 0 (identity), 1 and 3 (key
// sender callbacks), 2 (the conversion of app keys) and 4 (the strip editor's presenter). Only kind
// 5, the top strip's item taps, is built. This file stays out of the build (pom.xml excludes it).
package app.remote.command

import anim.animateClick
import app.analytics.AnalyticsEvent
import app.tasks.MultiPurposeWorker
import app.ui2.TouchPadFragment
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
import stripitems.EmptyTopStripItem
import stripitems.StripAction
import stripitems.StripButtonItem
import stripitems.StripItemClickListener
import stripitems.StripItemKind
import stripitems.StripItemViewHolder
import stripitems.TopStripItem

// when (kind) {
            // Returns the second argument unchanged and ignores p1.
            0 -> return p2 as VoiceCommand
            /**
             * Kind 1 ignores p2 and only sets disable on the dispatcher passed as p1; any other p1
             * makes the cast throw.
             */
            1 -> {
                val k = p1 as RemoteCommandDispatcher
                k.disable = true
                return Unit
            }
            2 -> {
                // A var because an app_ key may swap it for an AppFromKey below; whatever it ends
                // up as is the result.
                var command = p2 as VoiceCommand
                // Only a KeyCommand can be rewritten. Any other command is returned as it came.
                if (command is KeyCommand) {
                    // For example, a KeyCommand named app_x becomes AppFromKey("app_x") when
                    // appsAdapter() returns an adapter, and is returned unchanged when it returns
                    // null.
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
                // Kind 3 handles the outcome of a key send for the dispatcher passed as p1.
                val k = p1 as RemoteCommandDispatcher
                // Any p2 that is not an Exception, including null, counts as success and disables
                // the dispatcher.
                val e = p2 as? Exception
                // Only an Exception reaches the error path. It is logged with the SKSH prefix and
                // passed to the host activity's connection error handler, and disable stays as it
                // was.
                if (e != null) {
                    // A null localizedMessage still logs, as "err: null".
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
                // Kind 4 uses the receiver as the StripPresenter and p1 as the item picked in the
                // editor.
                val b1 = p1 as TopStripItem
                val presenter = receiver as StripPresenter
                // A null listener skips placement and saving, leaving only the final log.
                val listener = presenter.listener
                if (listener != null) {
                    // p1 must be a StripButtonItem, or this cast throws.
                    val savedItem = b1 as StripButtonItem
                    // A null strip view likewise skips everything up to the log.
                    val stripView = (listener as TopStripBridge).stripView as TopStripView?
                    if (stripView != null) {
                        // Put the saved item where the "add" placeholder was
                        val listAdapter = stripView.listAdapter
                        // Only the first AddStripItem is replaced. If there is none, nothing is
                        // scrolled, applied or saved.
                        val index = listAdapter.items.indexOfFirst { it is AddStripItem }
                        // savedIndex is set only when a placeholder was replaced, and everything
                        // after depends on it.
                        var savedIndex: Int? = null
                        if (index != -1) {
                            // Only that row is rebound. With items [button, add, add], index is 1,
                            // position 1 now holds the saved item and position 2 keeps its
                            // placeholder.
                            listAdapter.items[index] = savedItem
                            listAdapter.notifyItemChanged(index)
                            savedIndex = index
                        }
                        if (savedIndex != null) {
                            // Copied into a val so the posted lambda captures a plain Int rather
                            // than the mutable var.
                            val position: Int = savedIndex
                            // The scroll is posted through uiHandler and runs 100 ms later rather
                            // than immediately.
                            stripView.uiHandler.postDelayed({ stripView.scrollToItem(position) }, 100L)
                            // The section is applied only when sectionsById has an entry for the
                            // saved item's id; items without one are still saved.
                            val section = presenter.sectionsById[savedItem.id]
                            if (section != null) {
                                // Wrapped in a lambda and called just after the listeners are
                                // cleared.
                                val applySection = { presenter.applySection(savedItem, section) }
                                val binding = presenter.binding
                                // Scroll listeners are removed while the section is applied and
                                // the offset is restored, then scrollListener is added back, so
                                // these programmatic scrolls never reach it.
                                binding.recyclerView.clearOnScrollListeners()
                                applySection()
                                val offset = presenter.scrollOffset
                                val recyclerView = binding.recyclerView
                                // scrollBy moves the list vertically by scrollOffset pixels from
                                // where applySection left it; a zero offset moves nothing.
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
// }
