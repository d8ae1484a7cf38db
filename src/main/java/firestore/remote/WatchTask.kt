/*
 * Runs one of several unrelated deferred actions from a single Runnable, picking the branch by
 * kind and casting receiver and payload to the types that branch expects. Kind 0 applies each
 * target's added and removed document keys to a listener session's reference sets and updates that
 * target's data. Kind 1 prepares a dialog's input field, and kind 2 lays out a grid list. Kinds 3,
 * 4 and 5 handle a watch stream's message, headers and close, and every other value reacts to a
 * reachability change. The branches share no state, and a kind paired with the wrong receiver or
 * payload type fails with a ClassCastException at the cast.
 */
package firestore.remote

import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tasks.DispatchRunnable
import com.bravovik.remoteforandroidtv.R
import config.AppConfig
import databinding.DialogInputBinding
import immutable.FunctionListenAccessor
import model.DocumentKey
import network.ReachabilityHolder
import remote.ReachabilityConfig
import remote.ReachabilityState
import remote.StreamHeaders
import remote.StreamState
import remote.WatchStream
import rpc.CallStatus
import rpc.HeaderKey
import rpc.MethodDescriptor
import streams.StreamHolder
import support.Assert
import ui.DialogBinder
import ui.ListFragmentHolder
import validation.StringResolver
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

// Runs one of several deferred actions, selected by kind
class WatchTask(val kind: Int, val receiver: Any?, val payload: Any) : Runnable {
    public override fun run() {
        when (kind) {
            0 -> {
                // The payload is a list of per-target changes, processed in list order.
                val listenerSession: ListenerSession = receiver as ListenerSession
                val list: List<ConnectionCallback> = payload as List<ConnectionCallback>
                val changes: Iterator<ConnectionCallback> = list.iterator()
                while (changes.hasNext()) {
                    val connectionCallback: ConnectionCallback = changes.next()
                    val targetId: Int = connectionCallback.targetId
                    val references = listenerSession.references
                    val documentKeySet: FunctionListenAccessor<DocumentKey> = connectionCallback.addedKeys
                    val documentKeySet2: Iterator<DocumentKey> = documentKeySet.iterator()
                    while (documentKeySet2.hasNext()) {
                        val filter: TargetFilter = TargetFilter(documentKeySet2.next(), targetId)
                        // with and without return new sets that are assigned back, and byKey and
                        // byTarget always get the same change so the two indexes stay in step.
                        references.byKey = references.byKey.with(filter)
                        references.byTarget = references.byTarget.with(filter)
                    }
                    val removedKeys: FunctionListenAccessor<DocumentKey> = connectionCallback.removedKeys
                    val iterator2: Iterator<DocumentKey> = removedKeys.iterator()
                    // Every removed key goes to the owner's key tracker before the next loop drops
                    // any reference for it.
                    while (iterator2.hasNext()) {
                        listenerSession.owner.keyTracker().removeKey(iterator2.next())
                    }
                    val iterator3: Iterator<DocumentKey> = removedKeys.iterator()
                    while (iterator3.hasNext()) {
                        val filter2: TargetFilter = TargetFilter(iterator3.next(), targetId)
                        references.byKey = references.byKey.without(filter2)
                        references.byTarget = references.byTarget.without(filter2)
                    }
                    // Changes that came from cache leave the target data untouched.
                    if (!connectionCallback.fromCache) {
                        val existing: TargetData? = listenerSession.targetDataById.get(targetId)
                        // This check guards an unknown targetId before existing!! is dereferenced.
                        StringResolver.check(existing != null, "Can't set limbo-free snapshot version for unknown target: %s", targetId)
                        val targetData: TargetData = existing!!
                        // The copy keeps every field and also passes snapshotVersion in the sixth
                        // constructor slot, and it replaces the map entry whatever the test below
                        // returns.
                        val targetData2: TargetData = TargetData(targetData.target, targetData.targetId, targetData.sequenceNumber, targetData.purpose, targetData.snapshotVersion, targetData.snapshotVersion, targetData.resumeToken, targetData.expectedCount)
                        listenerSession.targetDataById.put(targetId, targetData2)
                        // The target cache is written only when isSameTarget returns true for the
                        // old and new entries, with null as the third argument.
                        if (ListenerSession.isSameTarget(targetData, targetData2, null)) {
                            listenerSession.targetCache.updateTarget(targetData2)
                        }
                    }
                }
            }
            1 -> {
                val dialogBinderWithButtons: DialogBinder = receiver as DialogBinder
                val runnable: Runnable = payload as Runnable
                (dialogBinderWithButtons.getBinding() as DialogInputBinding).inputET.setInputType(524432)
                val et: EditText = (dialogBinderWithButtons.getBinding() as DialogInputBinding).inputET
                // The DispatchRunnable is posted to run on the field after 200 ms, and runnable is
                // called right away without waiting for it.
                et.postDelayed(DispatchRunnable(et, 2), 200L)
                runnable.run()
            }
            2 -> {
                val recyclerView: RecyclerView = receiver as RecyclerView
                val holder: ListFragmentHolder = payload as ListFragmentHolder
                val width: Int = recyclerView.width
                // The usable width is the width minus the margin on both sides, divided by the
                // minimum cell size and truncated. For example, a width of 1000 with a margin of
                // 20 and a size of 240 gives 960 / 240 = 4 columns. A width of 0 before layout
                // would give 0 or less, so max keeps at least 1 column.
                val max: Int = Math.max(1, (width - 2 * holder.context.resources.getDimensionPixelSize(R.dimen.grid_apps_minimum_margining)) / holder.context.resources.getDimensionPixelSize(R.dimen.grid_apps_minimum_size))
                recyclerView.layoutManager = GridLayoutManager(holder.context, max)
                recyclerView.adapter = holder.gridAdapter
                recyclerView.setHasFixedSize(true)
                AppConfig.reveal(15, 0L, recyclerView, null)
            }
            3 -> {
                val stream: WatchStream = (receiver as StreamHolder).stream as WatchStream
                // %x prints identityHashCode in hex so that log lines from one stream instance can
                // be matched up.
                AppConfig.log(1, stream.javaClass.getSimpleName(), "(%x) Stream received: %s", System.identityHashCode(stream), payload)
                stream.onMessage(payload as com.google.protobuf.a_2)
            }
            4 -> {
                val listenerCallback: StreamHolder = receiver as StreamHolder
                val listenerSetListener: HashMap<String, String> = HashMap()
                val metaInfo: MethodDescriptor = payload as MethodDescriptor
                // Putting the names into a set collapses duplicate header names into one entry,
                // and a size of 0 skips building the set.
                val it: MutableIterator<String> = if (metaInfo.size == 0) {
                    Collections.emptySet<String>().iterator()
                } else {
                    val hashSet: HashSet<String> = HashSet<String>(metaInfo.size)
                    var index: Int = 0
                    while (index < metaInfo.size) {
                        // ISO-8859-1 maps each byte to one char, so any name bytes decode without
                        // error.
                        hashSet.add(String(metaInfo.nameAt(index), Charsets.ISO_8859_1))
                        index++
                    }
                    Collections.unmodifiableSet(hashSet).iterator()
                }
                while (it.hasNext()) {
                    val next: String = it.next()
                    // Lowercasing with Locale.ENGLISH makes the whitelist test independent of the
                    // device locale, while the map keeps the name's original casing.
                    if (StreamHeaders.whitelist.contains(next.lowercase(Locale.ENGLISH))) {
                        listenerSetListener.put(next, metaInfo.get(HeaderKey(next, MethodDescriptor.asciiMarshaller)))
                    }
                }
                // Nothing is logged when no received header is on the whitelist.
                if (!listenerSetListener.isEmpty()) {
                    AppConfig.log(1, (listenerCallback.stream as WatchStream).javaClass.getSimpleName(), "(%x) Stream received headers: %s", System.identityHashCode((listenerCallback.stream as WatchStream)), listenerSetListener)
                }
            }
            5 -> {
                val listenerCallback2 = receiver as StreamHolder
                val escapedQuery = payload as CallStatus
                val watchStream: WatchStream = listenerCallback2.stream as WatchStream
                // An OK status is logged at debug level and any other status as a warning.
                if (escapedQuery.isOk()) {
                    AppConfig.debug(watchStream.javaClass.getSimpleName(), "(%x) Stream closed.", System.identityHashCode(watchStream))
                } else {
                    AppConfig.warn(watchStream.javaClass.getSimpleName(), "(%x) Stream closed with status: %s.", System.identityHashCode(watchStream), escapedQuery)
                }
                StringResolver.check(watchStream.isStarted(), "Can't handle server close on non-started stream!")
                // The stream is closed with StreamState.Error even when the status is OK.
                watchStream.close(StreamState.Error, escapedQuery)
            }
            else -> {
                val reachabilityHolder: ReachabilityHolder = receiver as ReachabilityHolder
                val targetIdGenerator = reachabilityHolder.stateTracker
                val reachabilityState2: ReachabilityState = payload as ReachabilityState
                val reachabilityState3: ReachabilityState = ReachabilityState.REACHABLE
                val reachabilityConfig: ReachabilityConfig = targetIdGenerator as ReachabilityConfig
                // The branch returns without restarting when the new state is REACHABLE and the
                // tracker's state passes Assert.isSame against 2, or when it is UNREACHABLE and
                // passes against 3.
                if (reachabilityState2 == reachabilityState3 && Assert.isSame(reachabilityConfig.state, 2) || reachabilityState2 == ReachabilityState.UNREACHABLE && Assert.isSame(reachabilityConfig.state, 3)) {
                    return
                }
                // If the holder has not started, the reachability change has no effect.
                if (reachabilityHolder.started) {
                    AppConfig.log(1, "RemoteStore", "Restarting streams for network reachability change.")
                    reachabilityHolder.restartStreams()
                }
            }
        }
    }
}
