// The branches of SwitchLambda.invoke that no caller constructs (0, 1, 3, 5-11: Kotlin-reflect and
// type-annotation internals, file import, range toolbar, tracks and playback screens; 12: the
// device details sheet, out of the build with app/bottomdialog). Built kinds: 2
// (RemoteControlDelegate), 4 (cast reconnect, from CastConnectionFragment), 13-16 (top strip).
// This file stays out of the build (pom.xml excludes it); a branch goes back with its caller.
package app.lambda.dispatch

import Ga.B_2
import H0.I_2
import Ka.z_2
import U9.P
import X9.N_2
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import androidx.viewbinding.ViewBindings
import castremote.CastRemoteManager
import casting.CastConnector
import casting.CastState
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundImageView
import com.bravovik.remoteforandroidtv.topstrip.top.TopStripView
import actions.ViewAction
import connection.ConnectionStatus
import app.remote5.RemoteController
import databinding.DialogFileImportBinding
import databinding.RangeToolbarBinding
import devices.DeviceItemView
import devices.SavedDeviceTask
import anim.fadeIn
import extensions.putInGroup
import importing.FileImportDialog
import java.io.File
import kotlin.NoWhenBranchMatchedException
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import launcher.AppItem
import app.player.PlaybackController
import playback.PlaybackHost
import playback.TracksPanel
import rangetoolbar.RangeToolbarView
import remoteapps.RemoteApp
import stripeditor.AddToStripAction
import stripeditor.StripEditorView
import stripitems.AppStripItem
import stripitems.EmptyTopStripItem
import stripitems.StripCategory
import stripitems.StripItemType
import stripitems.TopStripItem
import tasks.ShowStripEditorTask
import touch.PressEffectTouchListener
import touchpad.BindItemsTask
import touchpad.ShowItemsTask
import touchpad.TopStripFragment
import tracks.Track
import tracksscreen.SeekBarListener
import tracksscreen.TracksFragment
import utils.capitalizeWords
import utils.connect
import utils.constrainEnd
import utils.constrainStart

// when (kind) {
            12 -> {
                // Kind 12 expects receiver to be a DeviceItemView and argument a Context; a device
                // of any other type makes savedDevice null, and the branch then does nothing.
                val itemView = receiver as DeviceItemView
                val savedDevice = itemView.device as? SavedContactableDevice
                // Only saved devices whose view sits directly in a ConstraintLayout start the
                // task. A null scope means nothing is launched.
                if (savedDevice != null) {
                    val container = itemView.parent as? ConstraintLayout
                    if (container != null) {
                        val scope = itemView.scope
                        // SavedDeviceTask is the coroutine body, started on the main thread in the
                        // item view's scope; it gets the container, the device, the same item view
                        // and the Context.
                        scope?.launch(
                            Dispatchers.Main,
                            block = SavedDeviceTask(container, savedDevice, receiver as DeviceItemView, argument as Context)
                        )
                    }
                }
                // Unit comes back whether or not anything was launched, so the caller cannot tell
                // the two cases apart.
                return Unit
            }
            0 -> {
                // Kind 0: value is the key, receiver holds the map in b_2, and argument is read
                // only once the key is found.
                val name = value as ta.f
                val entries = receiver as B.e
                val field = (entries.b_2 as LinkedHashMap<ta.f, oa.t_2>)[name]
                if (field != null) {
                    val descriptor = argument as Ia.k_2
                    // descriptor.J.a is cast to Ga.i_2 twice. Its a_3 goes in as the first
                    // argument and again inside the Ia.a_2 wrapper, paired with a B_2 built from
                    // 1, the descriptor and the found field.
                    return X9.t_2.L(
                        (descriptor.J.a as Ga.i_2).a_3,
                        descriptor,
                        name,
                        entries.d_2 as Ja.i_2,
                        Ia.a_2((descriptor.J.a as Ga.i_2).a_3, B_2(1, descriptor, field)),
                        P.a
                    )
                }
                // Null is returned when no entry exists under this name.
                return null
            }
            1 -> {
                // Kind 1: value may be null or an ArrayList of RemoteApp, and argument is the
                // callback; anything else in value fails the cast.
                val entries = value as ArrayList<*>?
                val callback = argument as (Any?) -> Any?
                if (entries == null) {
                    // A null list is still forwarded as null, so the callback is always invoked
                    // once.
                    callback.invoke(null)
                } else {
                    // Each RemoteApp becomes an AppItem of its name and package name, keeping
                    // order, so three apps give three items in the same order.
                    val items = (entries as Iterable<RemoteApp>).map { AppItem(it.name, it.packageName) }
                    // A fresh ArrayList is passed, and the callback's return value is dropped.
                    callback.invoke(ArrayList(items))
                }
                return Unit
            }
            /**
             * Kind 3 passes argument to removeCallbacks on the receiver's a and returns Unit.
             */
            3 -> {
                (receiver as Za.d).a.removeCallbacks(argument as Runnable)
                return Unit
            }
            5 -> {
                // Kind 5: value is a Result. A null exceptionOrNull means success, and getOrNull
                // is then cast to the list of references.
                val result = value as Result<*>
                val error = result.exceptionOrNull()
                // argument must be the FileImportDialog on both paths, since it is cast before the
                // branch.
                val dialog = argument as FileImportDialog
                if (error == null) {
                    val references = result.getOrNull() as List<com.google.firebase.storage.g_2>
                    val tracks = ArrayList<Track>()
                    for (reference in references) {
                        // Only the path's last segment is used: ".../my_track.mp3" gives baseName
                        // "my_track", extension "mp3" and displayName capitalizeWords("my track").
                        val file = File(reference.a.path)
                        val baseName = file.nameWithoutExtension
                        val extension = file.name.substringAfterLast('.', "")
                        val displayName = capitalizeWords(baseName.replace("_", " "))
                        // The full file name is kept next to the display name.
                        tracks.add(Track(displayName, file.name, extension))
                    }
                    // receiver must be a PlaybackController whose panel is a TracksPanel.
                    val panel = (receiver as PlaybackController).panel as TracksPanel
                    val adapter = panel.adapter
                    // New tracks are placed ahead of the existing ones. This ordering matters
                    // because distinctBy keeps the first element for each key.
                    val merged = tracks + adapter.items
                    // start is the item count before the merge.
                    val start = adapter.items.size
                    // Duplicates are decided by displayName, and the newly imported track wins.
                    // For example, 3 existing tracks plus 2 new ones, where one new name matches
                    // an existing one, gives 5 merged and 4 unique.
                    val unique = merged.distinctBy { it.displayName }
                    // The merged, de-duplicated list replaces the adapter's items as a new
                    // ArrayList.
                    adapter.items = unique.toMutableList() as ArrayList<Track>
                    adapter.notifyItemRangeChanged(start, adapter.items.size)
                    (dialog.binding as DialogFileImportBinding).itemsRv.fadeIn()
                    // Success and failure both call showStatus with false first; they differ only
                    // in the message and the two resource ids.
                    val message = dialog.context.getString(2131886946)
                    dialog.showStatus(false, message, 2131165427, 2131099773)
                } else {
                    // A Throwable that is not an Exception is replaced by a generic one. The shown
                    // text falls back to the same string resource whenever localizedMessage is
                    // null.
                    val exception = error as? Exception ?: Exception(dialog.context.getString(2131886450))
                    // The fallback string is read first and kept unless a localized message
                    // exists.
                    var message = dialog.context.getString(2131886450)
                    // A generic replacement Exception carries that same string as its message, so
                    // it shows the same text.
                    val localizedMessage = exception.localizedMessage
                    if (localizedMessage != null) {
                        message = localizedMessage
                    }
                    // keep only the text after the first "label: " prefix
                    if (message.contains(":", false)) {
                        // This drops everything up to the first colon plus the one character after
                        // it. For example, "Upload failed: no space" becomes "no space".
                        message = message.substring(message.indexOf(":") + 2)
                    }
                    dialog.showStatus(false, message, 2131165426, 2131100615)
                }
                return Unit
            }
            6 -> {
                // value may be any Number. toInt drops the fraction, so 125.9 gives 125 total
                // seconds.
                val totalSeconds = (value as Number).toInt()
                val controller = receiver as PlaybackController
                val track = argument as Track
                val rangeToolbar: RangeToolbarView
                // The range toolbar is built only once. Later calls reuse the existing one and
                // just refresh its contents.
                if (controller.currentToolbar() == null) {
                    // host is read only when no toolbar exists yet, and if it is non-null it must
                    // then be a TracksFragment.
                    val host = controller.host as PlaybackHost?
                    val container = if (host != null) (host as TracksFragment).binding?.container else null
                    // With no host binding or container, only the state is updated and no toolbar
                    // is created.
                    if (container == null) {
                        controller.updateState()
                        return Unit
                    }
                    rangeToolbar = RangeToolbarView(container.context)
                    // With rangeToolbar as root, View.inflate attaches the layout to it and
                    // returns rangeToolbar itself, so every lookup below searches the new toolbar.
                    val view = View.inflate(rangeToolbar.context, 2131558613, rangeToolbar)
                    // Each required child is checked in turn, and a missing one throws, naming its
                    // id, before anything is added to container.
                    val firstText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362270)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(2131362270)))
                    val iconImage = ViewBindings.findChildViewById<RoundImageView>(view, 2131362759)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(2131362759)))
                    val secondText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362816)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(2131362816)))
                    val seekBar = ViewBindings.findChildViewById<AppCompatSeekBar>(view, 2131362817)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(2131362817)))
                    val titleText = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362847)
                        ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(2131362847)))
                    rangeToolbar.binding = RangeToolbarBinding(
                        view as ConstraintLayout, firstText, iconImage, secondText, seekBar, titleText
                    )
                    // One PressEffectTouchListener, built on ViewAction kind 9, is given to the
                    // icon.
                    val touchListener = PressEffectTouchListener(ViewAction(rangeToolbar, 9))
                    // The fixed tag 99123 is set on the toolbar view.
                    rangeToolbar.tag = 99123
                    // Width -1 is MATCH_PARENT, and the height is 250 pixels.
                    rangeToolbar.layoutParams = ConstraintLayout.LayoutParams(-1, 250)
                    // The seek bar reports to SeekBarListener kind 1 on the same toolbar.
                    rangeToolbar.binding.seekBar.setOnSeekBarChangeListener(SeekBarListener(rangeToolbar, 1))
                    rangeToolbar.binding.iconImage.setOnTouchListener(touchListener)
                    rangeToolbar.setCallback(controller)
                    // Alpha is set to 0 before addView, so the toolbar does not appear fully drawn
                    // before fadeIn runs.
                    rangeToolbar.alpha = 0.0f
                    container.addView(rangeToolbar)
                    val dimensionPixelSize = rangeToolbar.resources.getDimensionPixelSize(2131166163)
                    // connect reads rangeToolbar.parent, which is null until addView, so these
                    // constraints must come after it.
                    connect(rangeToolbar, 4, rangeToolbar.parent as View, 4, dimensionPixelSize)
                    constrainStart(rangeToolbar)
                    constrainEnd(rangeToolbar)
                    rangeToolbar.fadeIn()
                    // The posted PostedTask(17, controller, rangeToolbar) runs later from the
                    // view's message queue, after this branch has returned.
                    rangeToolbar.post(androidx.media3.common.util.PostedTask(17, controller, rangeToolbar))
                } else {
                    // The toolbar is fetched again; it was non-null at the check above.
                    rangeToolbar = controller.currentToolbar()!!
                }
                // A reused toolbar may have been faded out or set to GONE. It is shown again
                // before being updated.
                if (rangeToolbar.alpha == 0.0f || rangeToolbar.visibility == View.GONE) {
                    rangeToolbar.fadeIn()
                }
                // Total, refresh, title and progress are set on every call, for a new toolbar or a
                // reused one.
                rangeToolbar.setTotalSeconds(totalSeconds)
                rangeToolbar.refresh()
                rangeToolbar.binding.titleText.text = track.displayName
                // The seek bar restarts at 0 for each new track. totalSeconds sets its range just
                // above.
                rangeToolbar.binding.seekBar.progress = 0
                // updateState runs on every path of this kind, including the early return without
                // a container.
                controller.updateState()
                return Unit
            }
            7 -> {
                val accessorName = value as ta.f
                val property = receiver as N_2
                // When the name matches the property itself, only that property is returned.
                // Otherwise the w results come first, followed by the v results.
                if (property.name == accessorName) {
                    // Kind 7: value is the name asked for and receiver the property. A match
                    // short-circuits, and argument is never cast.
                    return listOf(property)
                }
                val scope = argument as ha.n_2
                // v is called before w, though its results go last: w giving [x] and v giving [y,
                // z] returns [x, y, z].
                val getters = ha.n_2.v(scope, accessorName)
                return ha.n_2.w(scope, accessorName) + getters
            }
            8 -> {
                val name = value as ta.f
                val scope = receiver as ha.n_2
                // The name is checked against three sources in a fixed order: the r set, then the
                // s set, then the t map. The first match decides the result.
                val isNested = (scope.r.invoke() as Set<ta.f>).contains(name)
                // argument is cast before the first branch, so it must be O0.e on every path of
                // kind 8.
                val context = argument as O0.e
                val ownerDescriptor = scope.n
                if (isNested) {
                    val finder = (context.b_2 as ga.a_2).b
                    // !! throws a NullPointerException when Aa.f.f gives null for the owner.
                    val outerClassId = Aa.f.f(ownerDescriptor)!!
                    val nestedClassId = outerClassId.d(name)
                    val packageFqName = nestedClassId.g()
                    // Nested class names are turned into class-loader names by replacing '.' with
                    // '$'. For example, "Outer.Inner" becomes "Outer$Inner". When d() is false,
                    // the package part and a dot are prefixed.
                    val relativeName = nestedClassId.h().b().replace('.', '$')
                    val className = if (!packageFqName.d()) packageFqName.b() + "." + relativeName else relativeName
                    // A null load leaves javaClass null, and this branch returns null without
                    // trying s or t.
                    val loaded = com.bumptech.glide.d.y(finder.b_2 as ClassLoader, className)
                    val javaClass = if (loaded != null) aa.o_2(loaded) else null
                    if (javaClass != null) {
                        return ha.i_2(context, ownerDescriptor, javaClass, null)
                    }
                    return null
                }
                if ((scope.s.invoke() as Set<ta.f>).contains(name)) {
                    // buildList hands itself to c as the list that collects every generated class
                    // for this name.
                    val generated = buildList<U9.e> {
                        ((context.b_2 as ga.a_2).x as Ba.a_2).c(context, ownerDescriptor, name, this)
                    }
                    // Zero generated classes gives null and one gives that class. More than one
                    // with the same name throws.
                    return when (generated.size) {
                        0 -> null
                        1 -> generated.single()
                        else -> throw IllegalStateException("Multiple classes with same name are generated: $generated")
                    }
                }
                // Null is returned when the name is in none of the three sources.
                val field = (scope.t.invoke() as Map<ta.f, aa.u_2>)[name]
                // The member names come from ha.m_2(scope, 2), wrapped with the storage manager
                // from the same context.b_2.
                if (field != null) {
                    val storageManager = (context.b_2 as ga.a_2).a
                    val memberNames = ha.m_2(scope, 2)
                    val lazyMemberNames = Ja.i_2(storageManager as Ja.l_2, memberNames)
                    val components = context.b_2 as ga.a_2
                    return X9.t_2.L(
                        components.a,
                        scope.n,
                        name,
                        lazyMemberNames,
                        com.bumptech.glide.e.u(context, field),
                        components.j.b(field)
                    )
                }
                return null
            }
            9 -> {
                val request = value as ha.q_2
                val scope = receiver as ha.u_2
                // Kind 9: the class id combines the scope's o.f_2 with the request's a. value must
                // be ha.q_2 and receiver ha.u_2.
                val classId = ta.b(scope.o.f_2, request.a)
                val context = argument as O0.e
                val outerContext = scope.b_2
                var javaClass: aa.o_2? = request.b
                val kotlinClassResult: l1.q_2?
                if (javaClass != null) {
                    val finder = (context.b_2 as ga.a_2).c
                    // configuration whose metadata version is sa.f.g
                    (outerContext.b_2 as ga.a_2).d_2.c().c!!
                    // With a Java class in the request, the lookup goes through
                    // com.bumptech.glide.d.y with javaClass.c().b() instead of through finder.i
                    // with classId.
                    val loaded = com.bumptech.glide.d.y(finder.b_2 as ClassLoader, javaClass.c().b())
                    // A failed load or a null from e.f leaves kotlinClassResult null; otherwise it
                    // wraps the class together with 3.
                    kotlinClassResult = if (loaded != null) {
                        val kotlinClass = com.bumptech.glide.e.f(loaded)
                        if (kotlinClass != null) l1.q_2(kotlinClass, 3) else null
                    } else {
                        null
                    }
                } else {
                    val finder = (context.b_2 as ga.a_2).c
                    // configuration whose metadata version is sa.f.g
                    (outerContext.b_2 as ga.a_2).d_2.c().c!!
                    // Without a Java class, finder.i looks up classId with sa.f.g.
                    kotlinClassResult = finder.i(classId, sa.f.g)
                }
                // No result, or a null b_2, leaves kotlinClass and kotlinClassId null, which
                // enters the resolution block below.
                val kotlinClass = kotlinClassResult?.b_2 as Z9.b?
                val kotlinClassId = if (kotlinClass != null) aa.d.a(kotlinClass.a) else null
                // Descriptor resolution is attempted only when no class ID was found, or when
                // e().d() holds on the ID's b and its c flag is false. Otherwise the result is
                // null.
                if (kotlinClassId == null || kotlinClassId.b.e().d() && !kotlinClassId.c) {
                    // resolution starts as ha.s_2.d. Only a CLASS-kind Kotlin class with data and
                    // a descriptor turns it into r_2, so a CLASS whose f or s.a gives null still
                    // falls through to the loader lookup.
                    var resolution: x1.a_2 = ha.s_2.d
                    if (kotlinClass != null) {
                        if ((kotlinClass.b.d as na.a_2) == na.a_2.CLASS) {
                            val resolver = (outerContext.b_2 as ga.a_2).d_2
                            val classData = resolver.f(kotlinClass)
                            val descriptor: U9.e? = if (classData == null) {
                                null
                            } else {
                                resolver.c().s.a(aa.d.a(kotlinClass.a), classData)
                            }
                            if (descriptor != null) {
                                resolution = ha.r_2(descriptor)
                            }
                        } else {
                            // Any kind other than CLASS sets t_2, which returns null below.
                            resolution = ha.t_2.d
                        }
                    }
                    // r_2 carries a resolved descriptor, and t_2 means the Kotlin class is not of
                    // kind CLASS. Only s_2, the initial value, continues to the class-loader
                    // lookup below.
                    when (resolution) {
                        is ha.r_2 -> return resolution.d
                        is ha.t_2 -> return null
                        // A resolution outside r_2, t_2 and s_2 throws
                        // NoWhenBranchMatchedException.
                        !is ha.s_2 -> throw NoWhenBranchMatchedException()
                        else -> {}
                    }
                    // When the request carried no Java class, the class is loaded by name, using
                    // the same '$' naming as in kind 8.
                    if (javaClass == null) {
                        // A Java class from the request is reused here and is not loaded again.
                        val finder = (context.b_2 as ga.a_2).b
                        val packageFqName = classId.g()
                        val relativeName = classId.h().b().replace('.', '$')
                        val className = if (!packageFqName.d()) packageFqName.b() + "." + relativeName else relativeName
                        val loaded = com.bumptech.glide.d.y(finder.b_2 as ClassLoader, className)
                        javaClass = if (loaded != null) aa.o_2(loaded) else null
                    }
                    val foundClass = javaClass
                    val fqName = foundClass?.c()
                    // An fqName for which d() holds skips the package comparison and ends in null.
                    if (foundClass != null && fqName != null && !fqName.d()) {
                        val ownerPackage = scope.o
                        // The class is returned only when its e() matches f_2 of this scope's o.
                        if (fqName.e() == ownerPackage.f_2) {
                            // The returned ha.i_2 uses the scope's o as owner, not the request.
                            return ha.i_2(context, ownerPackage, foundClass, null)
                        }
                    }
                }
                // Every path that neither resolved a descriptor nor matched a package ends here
                // with null.
                return null
            }
            10 -> {
                // Kind 10: value is the index as any Number, receiver is an optional table whose a
                // is indexed by it, and argument is the fallback array.
                val index = (value as Number).toInt()
                val table = receiver as la.p_2?
                if (table != null) {
                    val byIndex = table.a
                    if (byIndex != null) {
                        // A null at this index in a falls through to the array, just as a missing
                        // table does.
                        val entry = byIndex[index] as la.d?
                        if (entry != null) {
                            return entry
                        }
                    }
                }
                // A mapped entry in the table takes precedence. Otherwise the index is
                // bounds-checked against the array, and anything out of range, including negative
                // values, yields la.d.e. For example, index 5 with 3 values gives la.d.e.
                if (index >= 0) {
                    // argument is cast only when no table entry was found and index is
                    // non-negative: index 1 with three values gives values[1].
                    val values = argument as Array<la.d>
                    if (index <= values.size - 1) {
                        return values[index]
                    }
                }
                // An empty array also gives la.d.e for any index.
                return la.d.e
            }
            11 -> {
                // Kind 11: argument's a may be null, and then only the ha.f checks can give true.
                val type = (argument as la.a_2).a
                val resolver = receiver as I_2
                val annotated = value as V9.b
                // An ha.f value with g set, or any value while resolver.e is
                // TYPE_PARAMETER_BOUNDS, counts as true without looking at annotations.
                if (annotated is ha.f) {
                    if (annotated.g) {
                        return true
                    }
                    // This check is reached only for an ha.f value whose g is false; any other
                    // value goes straight to the type check.
                    if ((resolver.e as da.a_2) == da.a_2.TYPE_PARAMETER_BOUNDS) {
                        return true
                    }
                }
                if (type != null) {
                    // A null classifier, or a null from R9.i_2.r, skips the annotation lookup and
                    // gives false.
                    val classifier = (type as z_2).m0().f()
                    if (classifier != null && R9.i_2.r(classifier) != null) {
                        // Without an R9.n_2.t annotation on annotated, the result is false.
                        val annotation = da.c_2.c(annotated, R9.n_2.t)
                        if (annotation != null) {
                            // The result is true only if the annotation's arguments include the
                            // literal "TYPE".
                            return da.c_2.a(annotation, false).any { it == "TYPE" }
                        }
                    }
                }
                return false
            }
// }
