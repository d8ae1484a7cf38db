// Branches of app.dispatch2.DispatchLambda that no caller constructs (kinds 0-22, 24-28 and else:
// kotlin-reflect internals, ModelWrapper, hosted-fragment refresh, the startup routine, DataStore,
// web view and media controller steps). Moved out of DispatchLambda.kt; out of the build.
package app.dispatch2

import app.devices.RemoteFeature
import app.model.ModelWrapper
import app.remote4.IrRemoteActivity
import app.tasks.MultiPurposeWorker
import app.version.MediaController
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import fragments.HostedFragment
import host.ActivityHost
import host.MainHostActivity
import settings.DataStoreRepository
import jalvovio.startup.StartupRoutine
import android.view.View
import android.webkit.WebChromeClient
import androidx.datastore.core.DataStore
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// when (kind) {
            0 -> { val vm = captured as MultiPurposeWorker; vm.updateUi(true, true, true); Unit }
            /**
             * Each branch first casts captured to the type it expects, so a kind paired with the
             * wrong object throws ClassCastException before any work is done. This branch copies
             * fb.callback into fb.state.callback and yields Unit.
             */
            1 -> { val fb = captured as ModelWrapper; fb.state.callback = fb.callback; Unit }
            3 -> { val desc = captured as Da.t_2; desc.i(com.bumptech.glide.d.l(desc.b, null, 3)) }
            4 -> { val abs = captured as Ka.a0_2; Ka.a0_2.e(abs.g()) }
            9 -> { val ab = captured as Ka.i_2; Ka.g_2(ab.b()) }
            10 -> { val t = captured as Ka.I_2; Ka.c_2.r(t.b as U9.U_2) }
            11 -> { val ia = captured as B.e; Ma.l_2.c(Ma.k_2.CANNOT_COMPUTE_ERASED_BOUND, ia.toString()) }
            14 -> { val bh = captured as Ya.s_2; bh.S(Unit); Unit }
            15 -> { val obj = captured as O9.E_2; O9.r0_2.a(obj.f()) }
            16 -> { val n = captured as O9.I_2; O9.H_2(n) }
            17 -> { val b = captured as O9.K_2; O9.J_2(b) }
            18 -> { val h = captured as O9.M_2; O9.L(h) }
            /**
             * Reports to the WebView that the custom view has been hidden, then yields Unit.
             */
            21 -> { val wc = captured as WebChromeClient.CustomViewCallback; wc.onCustomViewHidden(); Unit }
            /**
             * Builds a new DataStoreRepository around the store on every call; nothing is cached
             * here.
             */
            22 -> { val mh = captured as DataStore<*>; DataStoreRepository(mh) }
            // This branch ignores captured.
            26 -> { MediaController.enabled = false; Unit }
            /**
             * Requests a redraw of the captured view; invalidate must run on the UI thread.
             */
            27 -> { val view = captured as View; view.invalidate(); Unit }
            28 -> { val dr = captured as U9.N_2; dr.b.invoke(dr.c) as Da.o_2 }
            /**
             * Gathers members from every supertype and groups them by name, then by whether they
             * are U9.u_2. Each group, the declared members of the same name and a Da.g_2 built on
             * fakeOverrides go to wa.m_2.d_2.h. Afterwards, fakeOverrides and declared are passed
             * together to s9.m_2.q0.
             */
            2 -> {
                val lc = captured as Da.h
                // declared is read once and reused for every group and for the final call.
                val declared = lc.h()
                // The capacity of 3 is only an initial size; the list grows as needed.
                val fakeOverrides = ArrayList<Any?>(3)
                // Inherited members are collected from all supertypes before grouping, so a name
                // seen in several supertypes forms a single group.
                val inherited = ArrayList<Any?>()
                for (supertype in lc.b.o().g() as Iterable<Ka.z_2>) {
                    inherited.addAll(com.bumptech.glide.d.l(supertype.K(), null, 3) as Iterable<Any?>)
                }
                // Only U9.c_2 members are kept. groupBy keeps names in first-seen order, so the
                // calls below run in inheritance order.
                val byName = inherited.filterIsInstance<U9.c_2>().groupBy { it.name }
                for ((name, members) in byName) {
                    // Functions and non-functions with the same name are resolved as separate
                    // groups.
                    for ((isFunction, group) in members.groupBy { it is U9.u_2 }) {
                        // Function groups are compared with declared members by name. Every
                        // declared element is cast to U9.u_2 in the filter, so declared must hold
                        // only that type.
                        val fromCurrent: Collection<Any?> = if (isFunction) {
                            (declared as Iterable<*>).filter { (it as U9.u_2).name == name }
                        } else {
                            // Non-function groups are matched against no declared members.
                            emptyList()
                        }
                        // Called once per name and kind group. Each call gets a new Da.g_2, but
                        // all of them share the same fakeOverrides list.
                        wa.m_2.d_2.h(name, group, fromCurrent, lc.b, Da.g_2(fakeOverrides, lc))
                    }
                }
                // Runs once after all groups, so it sees every entry added to fakeOverrides.
                s9.m_2.q0(Ta.k_2.d(fakeOverrides) as Iterable<*>, declared as Collection<*>)
            }
            /**
             * Keeps the keys whose nested check passes and that are not in Ga.g_2.c, then maps
             * each kept key with i(). The result follows the LinkedHashMap's insertion order.
             */
            5 -> {
                val dc = captured as Ha.d
                ((dc.I.e_2 as LinkedHashMap<*, *>).keys as Iterable<ta.b>)
                    .filter { it.b.e().d() && !Ga.g_2.c.contains(it) }
                    .map { it.i() }
            }
            6 -> {
                val scope = captured as B.e
                // A HashSet drops duplicate names across supertypes, functions and properties; its
                // order is unspecified.
                val names = HashSet<ta.f>()
                val classDescriptor = scope.e_2 as Ia.k_2
                for (supertype in classDescriptor.L.g() as Collection<Ka.z_2>) {
                    for (member in com.bumptech.glide.d.l(supertype.K(), null, 3) as Collection<U9.k_2>) {
                        // Only members of these two kinds contribute names from supertypes.
                        if (member !is X9.N_2 && member !is U9.M_2) {
                            continue
                        }
                        names.add(member.name)
                    }
                }
                // The class's own function and property names are added after the inherited ones,
                // each converted with C2.o_2.n using context.b_2.
                val classProto = classDescriptor.e_2
                val context = classDescriptor.J
                for (function in classProto.O as List<oa.y_2>) {
                    names.add(C2.o_2.n(context.b_2 as qa.f, function.f))
                }
                for (property in classProto.P as List<oa.G_2>) {
                    names.add(C2.o_2.n(context.b_2 as qa.f, property.f))
                }
                s9.G_2.D(names, names)
            }
            7 -> {
                val ur = captured as Ia.s_2
                val extra = ur.n()
                // A null n() makes the whole result null rather than an empty set.
                if (extra != null) s9.G_2.D(s9.G_2.D(ur.m(), ur.c.c.keys), extra) else null
            }
            8 -> {
                val vm = captured as Ia.x_2
                val context = vm.J
                s9.m_2.D0((context.a as Ga.i_2).e.a(vm.K, context.b_2 as qa.f))
            }
            12 -> {
                val supplier = (captured as La.i_2).b
                // A missing supplier yields null, not an empty list.
                if (supplier != null) supplier.invoke() as List<*> else null
            }
            13 -> {
                val f = captured as HostedFragment
                // A safe cast. A detached fragment has no activity, so the branch then does
                // nothing.
                val host = f.activity as? ActivityHost
                if (host != null) {
                    // This cast throws if the activity is an ActivityHost of some other kind. A
                    // non-host activity skips the refresh entirely.
                    val hostActivity = host as MainHostActivity
                    // The flag is set before refresh() is called.
                    MainHostActivity.pendingRefresh = true
                    hostActivity.refresh()
                }
                Unit
            }
            19 -> {
                val typeParameter = captured as O9.p0
                (typeParameter.a.upperBounds as Iterable<Ka.z_2>).map { O9.o0_2(it, null) }
            }
            20 -> {
                val args = captured as Map<String, Any>
                var hash = 0
                for ((k, v) in args) {
                    // Arrays are hashed by content rather than identity, so two maps holding equal
                    // array contents produce the same hash.
                    val valueHash = when (v) {
                        is BooleanArray -> v.contentHashCode()
                        is CharArray -> v.contentHashCode()
                        is ByteArray -> v.contentHashCode()
                        is ShortArray -> v.contentHashCode()
                        is IntArray -> v.contentHashCode()
                        is FloatArray -> v.contentHashCode()
                        is LongArray -> v.contentHashCode()
                        is DoubleArray -> v.contentHashCode()
                        is Array<*> -> v.contentHashCode()
                        else -> v.hashCode()
                    }
                    // Adding the per-entry terms makes the result independent of iteration order.
                    // Overflow wraps silently. For example, a key hashing to 1 with a value
                    // hashing to 0 adds 127, and an empty map yields 0.
                    hash += valueHash xor (k.hashCode() * 127)
                }
                // The summed hash is the branch's result. A map whose single entry has key and
                // value hashing to 0 also gives 0, just as an empty map does.
                hash
            }
            24 -> {
                val lh = captured as T9.j_2
                // The computation runs at most once. Clearing f_2 afterwards means a second invoke
                // hits this AssertionError instead of rebuilding.
                val computation = lh.f_2 ?: throw AssertionError("JvmBuiltins instance has not been initialized properly")
                // If invoke() throws, f_2 stays set, so a later call runs the computation again.
                val builtIns = computation.invoke() as T9.i_2
                lh.f_2 = null
                builtIns
            }
            25 -> {
                val activity = captured as SmartOnlineContainerActivity
                // The routine runs on the main thread and is cancelled along with the activity's
                // lifecycle.
                activity.lifecycleScope.launch(Dispatchers.Main, block = StartupRoutine(activity, null))
                Unit
            }
            else -> {
                // The else branch takes every kind without its own branch, so such a kind must
                // carry a V9.j_2 or the cast throws.
                val vc = captured as V9.j_2
                vc.a.i(vc.b).h()
            }
// }
