// The branches of tasks.DispatchRunnable.run that no caller constructs (0, 1, 3-7, 9-12, 14-18, 20 and
// else: Play services, Material, Firestore, media and form helpers; 18: the voice mic phase, which
// nothing posts). Only kinds 2 (WatchTask), 8 (TopBarView) and 13 (TopStripView) are built.
// This file stays out of the build (pom.xml excludes it); a branch goes back with its caller.
package tasks

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import app.content.ContentModel
import app.dispatch.TvRemoteCallback
import app.remote.ui2.RemoteFragment
import app.remote.ui3.VoiceCommandView
import app.topstrip.StripViewHolder
import app.utils.ViewUtils
import app.views.HtmlText
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.DragHandleView
import com.bravovik.remoteforandroidtv.form.FormActivity
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import ui.dialog.choice.ChoiceListView

// when (kind) {
            0 -> {
                // Every branch casts target to the type its kind expects. A target of another type
                // throws ClassCastException, so the two must be paired when a DispatchRunnable is
                // built.
                val host = target as tasks.S1_2
                val session = host.e
                val executor = session.b_2
                (executor as i9.l_2).a(tasks.J0_2(session, 5))
            }
            1 -> {
                val tracker = target as T1.f
                tracker.b = false
                val behavior = tracker.e as SideSheetBehavior<*>
                val dragHelper = behavior.i_3
                // continueSettling(true) moves the side sheet's settle animation on and returns
                // true while it has not come to rest. A null drag helper skips straight to the
                // state check.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    // Still settling, so run again
                    tracker.b(tracker.c)
                } else if (behavior.h == 2) {
                    // Reached only when the settle has ended or there is no drag helper.
                    behavior.a(tracker.c)
                }
            }
            3 -> {
                val delegate = target as m2.d
                delegate.t(true)
            }
            4 -> {
                val delegate = target as m2.k_2
                // The popup's current visibility is both applied and remembered.
                val isShowing = delegate.h.isPopupShowing
                delegate.t(isShowing)
                delegate.m = isShowing
            }
            5 -> {
                val textInputLayout = target as TextInputLayout
                // requestLayout only schedules a layout pass of that child; the pass happens later
                // on the UI thread.
                textInputLayout.d_2.requestLayout()
            }
            6 -> {
                val dragHandleView = target as DragHandleView
                val listener = dragHandleView.listener
                // With no listener, the branch does nothing.
                listener?.dismiss()
            }
            7 -> {
                val view = target as View
                // applyTo receives target as a plain View, so any View subclass passes the cast.
                HtmlText.applyTo(view)
            }
            9 -> {
                val dispatcher = target as r0.h
                val dispatchTask = m2.j_2(dispatcher, 4)
                (dispatcher.d as s0.h).m(dispatchTask)
            }
            10 -> {
                val tvRemoteCallback = target as TvRemoteCallback
                // fired is set before the delegate check, so it is true after every run, with or
                // without a delegate.
                tvRemoteCallback.fired = true

                // call only if a valid delegate is set
                if (tvRemoteCallback.delegate != null) {
                    // A non-null delegate must be a RemoteFragment, or the cast throws.
                    val callerFragment = tvRemoteCallback.delegate as RemoteFragment
                    val actionBinding = callerFragment.togglerBinding
                    if (null != actionBinding) {
                        // The expand arrow flips whenever the toggler binding exists, even when
                        // the label below is left alone.
                        RemoteFragment.flipRotation(actionBinding.expandListIV)
                        // The label is read back from the binding's own deviceNameTV and handed to
                        // updateDeviceLabel with false.
                        val label = callerFragment.togglerBinding?.deviceNameTV?.text?.toString()
                        // A missing or empty label leaves the current one in place.
                        if (label != null && label != "") {
                            callerFragment.updateDeviceLabel(label, false)
                        }
                    }
                }
            }
            11 -> {
                target as A3.i_2
            }
            12 -> {
                val viewHolder = target as StripViewHolder
                val itemView = viewHolder.binding.root
                ViewUtils.resetLayout(itemView)
            }
            14 -> {
                val choiceListView = target as ChoiceListView
                choiceListView.refresh()
            }
            15 -> {
                val scheduler = target as g9.E_2
                // The backfiller comes from scheduler.c while the repost below goes through
                // scheduler.b_2, so scheduler must hold both.
                val backfiller = scheduler.c as v3.c_2
                // Queries and writes all entries
                val writeIndexEntries = m2.j_2(backfiller, 7)
                // The result is cast to Int; any other type throws.
                val documentsWritten = backfiller.b.l("Backfill Indexes", writeIndexEntries) as Int
                // The count is passed for a %s placeholder, so it appears as its decimal text.
                X8.b.n(1, "IndexBackfiller", "Documents written: %s", documentsWritten)
                // Schedule the next run of index backfill
                val delay = v3.c_2.g
                val taskType = A3.h.INDEX_BACKFILL
                // Reposts itself with the same target and kind, so backfill recurs after every
                // delay.
                val task = DispatchRunnable(scheduler, 15)
                (scheduler.b_2 as A3.i_2).q(
                    taskType,
                    delay,
                    task
                )
            }
            16 -> {
                val scheduler = target as J1.Z_2
                // Collector and params both come from scheduler, which also hands the repost to
                // scheduler.c.
                val collector = scheduler.d as v3.g_2
                val params = scheduler.e as v3.l_2
                val executeConfiguredGcExpression = E8.a_2(26, collector, params)
                // Unlike kind 15, the result is cast to a nullable type, so a null result passes.
                // The scheduler's flag is then set before the repost.
                val garbage = collector.a.l("Collect garbage", executeConfiguredGcExpression) as v3.j_2?
                scheduler.b = true
                // Schedule the next run of garbage collection.
                val delay = v3.l_2.d
                val taskType = A3.h.GARBAGE_COLLECTION
                // The same self-rescheduling as kind 15, under the garbage-collection task type.
                val task = DispatchRunnable(scheduler, 16)
                (scheduler.c as A3.i_2).q(
                    taskType,
                    delay,
                    task
                )
            }
            17 -> {
                // A one-element array lets code handed it set the flag; it is read after the
                // query.
                val needsBuildOverlaysMigration = arrayOf(false)
                // All queries and the final delete go through this one db object taken from
                // target.
                val db = (target as j9.g_2).b_2 as v3.x_2
                // Only element 0 of the array is read after this call; nothing else carries the
                // query's result to the branch below.
                db.k("SELECT migration_name FROM data_migrations")
                    .v(v3.p_2(needsBuildOverlaysMigration, 1))
                // While the flag stays false, the branch ends here, with no more queries and the
                // migration row untouched.
                if (needsBuildOverlaysMigration[0]) {
                    // Collect every user that has a mutation queue
                    val uids = HashSet<String>()
                    // use closes the cursor even if reading throws.
                    db.k("SELECT DISTINCT uid FROM mutation_queues").L().use { rows ->
                        while (rows.moveToNext()) {
                            // DISTINCT already drops repeats in the query; the HashSet keeps the
                            // uids unique however the rows arrive.
                            uids.add(
                                rows.getString(0)
                            )
                        }
                    }

                    // Build the overlays for the documents of each user's pending mutations
                    for (uid in uids) {
                        val user = s3.e(uid)
                        val mutationQueue = db.e(user, db.d(user))
                        // A set, so a key shared by several batches is passed on once.
                        val keys = HashSet<Any?>()
                        // mutationQueue.e() must return an ArrayList of x3.i_2, or the cast
                        // throws. An empty queue leaves keys empty, and the step below still runs
                        // for that user.
                        for (batch in mutationQueue.e() as ArrayList<x3.i_2>) {
                            keys.addAll(batch.a())
                        }
                        val overlayCache = db.c(user)
                        val indexManager = db.d(user)
                        val ds = db.d
                        val ml = v3.d(ds, mutationQueue, overlayCache, indexManager)
                        // Runs once per uid, with that user's overlay cache and index manager,
                        // after all its keys are gathered; with uids {u1, u2} there are two runs.
                        ml.g(ds.U(keys))
                    }
                    // Reached only after every user is processed; a throw earlier keeps the row,
                    // so the migration runs again.
                    db.b(
                        "DELETE FROM data_migrations WHERE migration_name = ?",
                        "BUILD_OVERLAYS"
                    )
                }
            }
            18 -> {
                val voiceCommandView = target as VoiceCommandView
                // The branch keeps no state of its own; each post runs one phase of the mic
                // button.
                voiceCommandView.runMicBtnPhase()
            }
            20 -> {
                val holder1 = target as x8.a_2
                // The %x format renders the stream's identity hash in hex, so messages from
                // different stream objects can be told apart.
                val stream = holder1.b_2 as z3.b
                X8.b.k(
                    stream.javaClass.getSimpleName(), "(%x) Stream is open", System.identityHashCode(
                        stream
                    )
                )
                // The state turns Open before any timer is scheduled.
                stream.i_3 = z3.s_2.Open

                stream.m.a()
                // Schedule only when no task is pending, so repeated opens don't stack timers; the
                // handle is kept in stream.a.
                if (stream.a == null) {
                    val task = z3.a_2(stream, 1)
                    val delay = z3.b.q
                    stream.a = stream.f_2.q(stream.h_2, delay, task)
                }
            }
            else -> {
                // The timer's handle c is cleared before the state check and the failure calls
                // below, so it is dropped whatever they do.
                val backendTimer = target as z3.o_2

                // The timer has fired, so drop its handle
                backendTimer.c = null
                L9.G_2.x(
                    backendTimer.a == 1,
                    "Timer should be canceled if we transitioned to a different state."
                )
                // The ten seconds exist only in this message text; nothing in the branch reads or
                // checks a duration.
                backendTimer.a("Backend didn't respond within 10 seconds\n")
                backendTimer.b(3)
            }
// }
