// The branches of StateLambda.invoke that no caller constructs (1, 2, 5-7, else).
// This file stays out of the build (README); a branch goes back into StateLambda with its classes.
package app.dispatch2

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reader.ActionLambda
import app.analytics.events.AnalyticsEvent
import app.apps.launch.AppLauncher
import media.picker.DocumentAsset
import app.cast.image.FileConversionFragment
import app.cast.image.RetryLoadJob
import app.device.DeviceInfo
import app.dialog.AppDialog
import app.dialog.presenter.DialogPresenter
import app.host.EventHost
import app.main.ContentModel
import app.player.PlaybackController
import app.remote.RemotesScreen
import app.remote.ui3.VoiceCommandView
import app.requests.PendingRequests
import app.slideshow.SlideshowFragment
import app.strip.Dialog
import app.strip.HistoryEntry
import app.strip.StripItemSelector
import app.tasks.DispatchRunnable2
import app.tasks.MultiPurposeWorker
import app.topstrip.StripListAdapter
import app.topstrip.StripSection
import app.topstrip.TopStripView
import app.ui.dialogs.DialogFactory
import app.util.compare.PositionComparator
import app.util.sort.SectionSorter
import com.google.gms.connection.connectiontypes.googletv.jsons.C5515a
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import kotlinx.coroutines.launch

// when (kind) {
            1 -> {
                // A null p means success. A non-null exception only goes to the host, and is
                // dropped when there is no host.
                val ex = p as Exception?
                val wrapper = key as VoiceCommandView
                // The presenter supplies both the host that receives errors and the flags and
                // executor that the recording uses.
                val ctrl = other as DialogPresenter
                val mv = merged as AppLauncher
                if (ex != null) {
                    val rv = ctrl.host
                    if (rv != null) {
                        rv.reportError(ex)
                    }
                } else {
                    val cm = ctrl.host
                    val rv = mv.connector()
                    // tgt is a bound reference to the connector's sendVoiceCommandPacket, or null
                    // when the launcher has no connector. The thread receives it either way.
                    val tgt = if (rv == null) null else rv::sendVoiceCommandPacket
                    // The flag is set before the recording thread is created. If thread creation
                    // fails, the message is only printed and the executor is still started below.
                    ctrl.isRecording = true
                    try {
                        // The recording loop runs as DispatchRunnable2 kind 7 on its own thread,
                        // with the presenter and the packet sender.
                        val thread = Thread(DispatchRunnable2(7, ctrl, tgt))
                        // The thread is stored on the presenter before it starts, so the presenter
                        // can reach it while it runs.
                        ctrl.recordingThread = thread
                        thread.start()
                    } catch (e: Exception) {
                        println(e.localizedMessage)
                    }
                    val raw = C5515a.f10733f("j4")
                    // Anything other than a ByteArray becomes an empty array.
                    val list: ByteArray = (raw as? ByteArray) ?: ByteArray(0)
                    try {
                        val files = ctrl.executor
                        val cv = wrapper.getContext()
                        // The worker gets the byte array, the presenter and the view, with kind 5,
                        // and is handed to the executor together with the view's context.
                        val w = MultiPurposeWorker(list, ctrl, wrapper, 5)
                        // SendCommandJob is launched on Main only when the executor refuses to
                        // start and the host has a holder. Exceptions thrown while starting go to
                        // the host, or are dropped when there is no host.
                        if (!files.start(cv, w) && cm != null) {
                            val entry = cm.holder
                            // A holder of another type throws ClassCastException, which the catch
                            // below passes to the host.
                            val cd2 = entry as ConnectionCallback?
                            if (cd2 != null) {
                                val scope = (cd2 as ContentModel).lifecycleScope
                                if (scope != null) {
                                    // SendCommandJob runs in the ContentModel's lifecycle scope,
                                    // so it is cancelled when that lifecycle is destroyed.
                                    scope.launch(Dispatchers.Main, block = SendCommandJob(cm))
                                }
                            }
                        }
                    } catch (qe: Exception) {
                        if (cm != null) {
                            cm.reportError(qe)
                        }
                    }
                }
                return Unit
            }
            2 -> {
                // A null value, from a failure or from a success holding null, starts a retry that
                // receives the whole Result. A detached fragment with no context does nothing.
                val result = p as Result<*>
                val entry = result.getOrNull()
                val ha = other as FileConversionFragment
                val act = ha.getContext() ?: return Unit
                if (entry == null) {
                    val ctx = ha.lifecycleScope
                    // The tag is optional and is passed to the retry unchanged.
                    val tag = key as ByteArray?
                    val params = other as FileConversionFragment
                    val receiver = merged as DocumentAsset
                    // The retry runs in the fragment's lifecycle scope on Main, so it is cancelled
                    // with that lifecycle.
                    ctx.launch(Dispatchers.Main, block = RetryLoadJob(result, params, receiver, tag))
                } else {
                    // A non-null success value must be a ByteArray, or this cast throws outside
                    // the try.
                    val bin = entry as ByteArray
                    val wrap = merged as DocumentAsset
                    // For a name "report", this writes filesDir/cast/files/report.pdf, and mkdirs
                    // creates cast/files first.
                    val fnm = "cast/files/" + wrap.name + ".pdf"
                    try {
                        // getFilesDir is the app's private storage, so the file needs no storage
                        // permission.
                        val ctx = act.getFilesDir()
                        val props = File(ctx, fnm)
                        val f2 = props.getParentFile()
                        if (f2 != null) {
                            f2.mkdirs()
                        }
                        // FileOutputStream truncates an existing file, and use closes the stream
                        // even when write throws.
                        FileOutputStream(props).use { it.write(bin) }
                    } catch (src: IOException) {
                        Result.failure<Unit>(src)
                    }
                    // The upload uses the bytes in memory, so it runs even when writing the file
                    // failed.
                    val rv = other as FileConversionFragment
                    rv.uploadBytes(wrap, bin)
                }
                return Unit
            }
            /**
             * other is the handler for an undelivered element, merged is the element, and key is
             * the context that handles any failure.
             */
            5 -> {
                // A handler exception is returned rather than thrown, then passed to the coroutine
                // context in key.
                val decoderObj = (other as (Any?) -> Unit).callUndeliveredElementCatchingException(merged, null)
                // A null result means the handler returned without throwing, and nothing more is
                // done.
                if (decoderObj != null) {
                    val comp = key as CoroutineContext
                    // The exception goes to the context's CoroutineExceptionHandler, or to global
                    // handling when the context has none.
                    handleCoroutineException(comp, decoderObj)
                }
                return Unit
            }
            6 -> {
                // The callback gets null on success. On failure it gets the throwable, which
                // becomes null if the throwable is not an Exception.
                val result = p as Result<*>
                val error = result.exceptionOrNull()
                // The callback's return value is never used.
                val ref = key as (Any?) -> Any?
                if (error != null) {
                    ref.invoke(error as? Exception)
                } else {
                    val callbackSite2 = (other as PlaybackController).dialogHolder
                    // The download event is logged only when the holder's activity is an EventHost
                    // with a logger. The callback runs either way.
                    if (callbackSite2 != null) {
                        // The holder must be a SlideshowFragment, or this cast throws before the
                        // callback runs.
                        val fragment = callbackSite2 as SlideshowFragment
                        val activity = fragment.getActivity()
                        // The safe cast skips logging when the activity is null or is not an
                        // EventHost.
                        val host = activity as? EventHost
                        if (host != null) {
                            val event = AnalyticsEvent.CAST_TRACK_DOWNLOAD
                            // An EventHost that is not also a ContentModel throws here.
                            val logger = (host as ContentModel).eventLogger
                            if (logger != null) {
                                logger.log(event.eventName())
                            }
                        }
                    }
                    ref.invoke(null)
                }
                return Unit
            }
            7 -> {
                // Any Number is accepted and truncated, so 2.7 gives 2 grid columns.
                val columns = (p as Number).toInt()
                val recycler = other as TopStripView
                val tip = merged as HashMap<Dialog, ArrayList<HistoryEntry>>
                // Maps each entry id to its group. If an id appears in several groups, the one
                // iterated last wins, and HashMap order is unspecified.
                val ctx = HashMap<String, Dialog>()
                val itemGroups = tip.entries.iterator()

                while (itemGroups.hasNext()) {
                    val fullTag = itemGroups.next()
                    val tmp = fullTag.key
                    val masterEntry = fullTag.value.iterator()
                    while (masterEntry.hasNext()) {
                        val mergedItem = masterEntry.next()
                        val finalSet = mergedItem.id
                        ctx[finalSet] = tmp
                    }
                }

                // The id map is handed over before the exclusions below are applied, so it still
                // holds ids that are later removed from the groups.
                recycler.setIdToGroupMap(ctx)

                val sortedGroups = HashMap<Dialog, ArrayList<HistoryEntry>>()
                val tmpEntry = tip.entries.iterator()
                while (tmpEntry.hasNext()) {
                    val finalSet = tmpEntry.next()
                    val group = finalSet.key
                    val masterId = finalSet.value
                    if (masterId.isEmpty()) {
                        continue
                    }
                    val finalGrp = masterId.sortedWith(PositionComparator(13))
                    val usingGroup = ArrayList(finalGrp)
                    sortedGroups[group] = usingGroup
                }
                // Drop the items whose ids are listed in the exclusion map.
                val exclusions = key as HashMap<String, String>?
                if (exclusions != null) {
                    val entryIter = exclusions.entries.iterator()
                    while (entryIter.hasNext()) {
                        // Only the exclusion map's values are matched. Only the first item with
                        // that id is removed from each group, and the lists in tip are changed in
                        // place.
                        val historyTag = entryIter.next().value
                        val groupIter = tip.entries.iterator()
                        while (groupIter.hasNext()) {
                            val groupEntry = groupIter.next()
                            val group = groupEntry.key
                            val entries = groupEntry.value
                            // Example: a group holding ids a, b, a with exclusion value a is left
                            // with b, a.
                            val tipDialog = entries.firstOrNull { it.id == historyTag }
                            if (tipDialog != null) {
                                entries.remove(tipDialog)
                            }
                            tip[group] = entries
                        }
                    }
                }

                // 1 is DividerItemDecoration.VERTICAL. The drawable below must exist or the !!
                // throws.
                val divider = DividerItemDecoration(recycler.getContext(), 1)
                val newDrawable = ContextCompat.getDrawable(recycler.getContext(), 2131231735)
                divider.setDrawable(newDrawable!!)
                val reg = recycler.binding
                val list = reg.recyclerView as RecyclerView
                list.addItemDecoration(divider)
                // Fixed size tells the RecyclerView that adapter changes do not change its own
                // size.
                list.setHasFixedSize(true)
                val context = recycler.getContext()
                // columns sets how many items share a row in the grid.
                list.setLayoutManager(GridLayoutManager(context, columns))

                // Item clicks reach recycler.onItemClick through the selector, which also holds
                // the flat item list.
                val refItemClick2 = recycler::onItemClick
                val st = StripItemSelector(refItemClick2)
                val stripSection = ArrayList<StripSection>()
                val strip = ArrayList<HistoryEntry>()

                var position = 0
                val skipId = tip.keys
                val keySet = skipId
                // Sections get their positions in SectionSorter order.
                val actionKeys = keySet.sortedWith(SectionSorter(recycler, 3))

                for (group in actionKeys) {
                    // Each group supplies a string resource for its section title, resolved in the
                    // recycler's context.
                    val newText = context.getString(group.titleRes)
                    val result = StripSection()
                    // This counts items in earlier sections, without headers. Sections of 3 and 2
                    // items get 0 and 3.
                    result.firstPosition = position
                    result.title = newText
                    stripSection.add(result)
                    // The !! cannot fail because group comes from tip's own keys. An empty group
                    // still gets a section with no items, so sizes 3, 0 and 2 give first positions
                    // 0, 3 and 3.
                    val groupEntries = tip[group]!!
                    val iter = groupEntries.iterator()
                    while (iter.hasNext()) {
                        val entry = iter.next()
                        position++
                        strip.add(entry)
                    }
                }

                val listAdapter = StripListAdapter(list, st)
                recycler.setListAdapter(listAdapter)
                // The items are set on the selector after the adapter is created with it, and
                // before the section map is rebuilt.
                st.items = strip
                val adapter = recycler.getListAdapter()
                val strs = stripSection.toTypedArray()
                // The section map is keyed by sectioned position, which is the list index of each
                // header.
                val storageMap = adapter.sectionMap
                // The section map is rebuilt from scratch on every call.
                storageMap.clear()
                val compValue = PositionComparator(14)
                // Sections are numbered in the order of this sort, so count adds one for each
                // header placed before them.
                Arrays.sort(strs, compValue)
                // Each header shifts the list position of every later section by one.
                var count = 0
                var secondLookup = -1
                // This equals strs.size, because the -1 and +1 cancel. An empty array skips the
                // loop.
                val listIdx = strs.size + secondLookup + 1

                if (listIdx > 0) {
                    while (true) {
                        // The index reduces to count. First positions 0 and 3 become sectioned
                        // positions 0 and 4: a header at 0, items at 1 to 3, then a header at 4.
                        val finalEntry = strs[secondLookup + (count + 1)]
                        val firstPosition = finalEntry.firstPosition
                        val sectionedPosition = count + firstPosition
                        finalEntry.sectionedPosition = sectionedPosition
                        storageMap[sectionedPosition] = finalEntry
                        if (count == listIdx - 1) {
                            break
                        }
                        count++
                    }
                }

                val notifier = adapter
                // The adapter is notified after the section map and the items are in place.
                notifier.notifyDataSetChanged()
                val replacementAdapter = recycler.getListAdapter()
                // The adapter is read back from the recycler and set on the list last, when the
                // section map is complete.
                list.setAdapter(replacementAdapter)

                return Unit
            }
            else -> {
                // The request key is removed from PendingRequests before the callback receives
                // success with the file.
                val newTask = other as String
                // Removing a key that is not pending does nothing, and the callback still runs.
                PendingRequests.requests.remove(newTask)
                val targetUrl = key as File
                val wrapVariant = merged as (Any?) -> Any?
                val oldResult = Result.success(targetUrl)
                // The callback always receives a success wrapping the file, and its return value
                // is ignored.
                wrapVariant.invoke(oldResult)
                return Unit
            }
// }
