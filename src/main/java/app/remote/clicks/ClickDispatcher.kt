/*
 * Routes clicks from several screens through one listener. The constructor's kind picks a branch
 * in onClick, and that branch casts owner to the object it needs and reads the clicked view's tag
 * for a position or key. Depending on the branch, a click opens help instructions or the manual
 * connection screen through intents, records and launches an app, steps back or moves the
 * selection on the media casting screen, passes a button's tag to a callback, or fills the
 * floating list under a top bar menu. The class keeps no state of its own. Selection, recent apps
 * and the top bar's clickEnabled flag live on the owners, so those owners must be set up before a
 * click arrives.
 */
package app.remote.clicks

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.remote5.RemoteViewModel
import app.instructions.InstructionalBundle
import app.instructions.PreviousActivity
import com.bravovik.remoteforandroidtv.help.HelpSelectionActivity
import com.bravovik.remoteforandroidtv.help.objs.DBHelpItem
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import app.ui.AllAppsFragment
import app.ui.AppListAdapter
import media.picker.PhotoAsset
import media.picker.VideoAsset
import app.connection.ManualConnectionBundle
import app.floatinglist.FloatingListAdapter
import com.google.gson.Gson
import app.media.CastMediaFragment
import app.media.MediaAdapter
import app.media.MediaViewHolder
import app.reddot.RedDotRegistry
import app.topbar.ItemInflater
import app.topbar.PositionRunnable
import app.topbar.TopBarFeatures
import app.topbar.TopBarItemType
import app.topbar.TopBarListItemObj
import app.topbar.titleRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.manualconnection.ManualConnectionActivity
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.bravovik.remoteforandroidtv.topbar.TopBarView

/**
 * One click listener shared by many screens. `kind` picks the branch, and `owner` must be the
 * exact type that branch casts to, or the click throws ClassCastException. A kind not listed here
 * does nothing.
 */
class ClickDispatcher(@JvmField val owner: Any, @JvmField val kind: Int) : View.OnClickListener {

    /**
     * Most branches end quietly with return when a tag, callback, host or session is missing, so a
     * click that arrives before setup is ignored.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = owner as HelpItemsAdapter
                // The tag holds the row's adapter position. A missing or non-Int tag ends the
                // click, and so does an item at that position that is not a DBHelpItem.
                val poz = v.tag as? Int ?: return
                val title = adapter.data.items[poz] as? DBHelpItem ?: return
                // A null callback ends the click, but a callback that is not a
                // HelpSelectionActivity throws on the cast below.
                val callback = adapter.callback ?: return
                val activity = callback as HelpSelectionActivity
                val bundle = InstructionalBundle(
                    title.navigation_title,
                    title.youtube_video_id,
                    title.top_instructions,
                    title.bottom_instructions
                )
                // The connected flag is copied from the intent that started the help screen and
                // defaults to false, so the instructions screen gets the same state the help
                // screen was given.
                val isDeviceConnected = activity.intent.getBooleanExtra("is_device_connected", false)
                val intent = Intent(activity, InstructionsActivityNew::class.java)
                intent.putExtra("instructional_bundle", bundle)
                intent.putExtra("previous_activity", PreviousActivity.FROM_HELP_SELECTION)
                intent.putExtra("is_device_connected", isDeviceConnected)
                activity.startActivity(intent)
            }
            5 -> {
                val adapter = owner as AppListAdapter
                // The tag is read as text in the form position_flag. For example, "4_1" gives
                // position 4 and the string "1", which is passed unchanged to launchApp. A null
                // tag, or one without an underscore, throws.
                val tagSplit: List<String> = v.tag!!.toString().split("_")
                val position = tagSplit[0].toInt()
                val isRecentApp = tagSplit[1]
                val app = adapter.items[position]
                val host = (adapter.host ?: return) as AllAppsFragment
                // Without a RemoteViewModel that has a session, the app is neither recorded nor
                // launched.
                val viewModel = App.currentAdapter as? RemoteViewModel
                val session = viewModel?.session ?: return
                val connector = session.controller.manager.connector
                // The recent apps list is saved under a key chosen by whether the session's
                // connector is present, so each case keeps its own stored list.
                val recentAppsKey = if (connector != null) {
                    "android_tv_agtv_apps"
                } else {
                    "abcd"
                }
                val recentAppsAdapter = host.recentAppsAdapter
                val appId = app.id
                if (appId != null) {
                    val recentApps = recentAppsAdapter.items
                    // Apps are matched by id. An app already in the list is not moved or saved
                    // again, and an app with a null id is never recorded, but both are still
                    // launched below.
                    val recorded = recentApps.firstOrNull { it.id == appId }

                    if (recorded == null) {
                        // A new app goes to the front, and the whole list is then redrawn.
                        recentApps.add(0, app)
                        recentAppsAdapter.notifyDataSetChanged()
                        val preferences = com.bumptech.glide.d.p()
                        // The full list is serialized to JSON and replaces whatever was stored
                        // under the chosen key, not just appended to it.
                        val recentAppsJson = Gson().toJson(recentApps)
                        preferences.prefs.edit().putString(recentAppsKey, recentAppsJson).apply()
                    }
                }
                host.launchApp(app, isRecentApp)
            }
            9 -> {
                val fragment = owner as CastMediaFragment
                val session = fragment.activeSession
                // Without a session, or with one that allows it, the screen goes back. A session
                // that is still busy makes the tap cancel its work instead.
                if (session == null) {
                    fragment.goBack()
                } else {
                    if (session.handleBackPressed()) {
                        fragment.goBack()
                    }
                }
            }
            10 -> {
                val adapter = owner as MediaAdapter
                // The tag is the row position. Tapping the row that is already selected does
                // nothing.
                val pos = v.tag as? Int ?: return
                if (pos != adapter.selectedPosition) {
                    adapter.selectedPosition = pos
                    // lastPosition is the row that showed the border before this tap. It is null
                    // on the first selection, in which case only the new row is redrawn.
                    val previousPos = adapter.lastPosition
                    val fragment = adapter.castMediaInterface
                    if (previousPos != null) {
                        // The old row's holder is looked up in the fragment's list. If that row is
                        // off screen it has no holder, and its border is not touched here.
                        val mediaRv = if (fragment != null) {
                            (fragment as CastMediaFragment).binding?.recyclerView as RecyclerView?
                        } else {
                            null
                        }
                        val checkMark =
                            mediaRv?.findViewHolderForAdapterPosition(previousPos) as? MediaViewHolder
                        if (checkMark != null) {
                            adapter.setSelectedBorder(
                                checkMark.binding.selectedBorderView,
                                adapter.lastPosition!!
                            )
                        }
                    }
                    // The clicked row's layout must contain a checkMark view, which gets the
                    // border for the new position.
                    val checkMark = v.findViewById<View>(R.id.checkMark)!!
                    adapter.setSelectedBorder(checkMark, pos)
                    // lastPosition is updated only after both rows are redrawn, because the
                    // first redraw uses the old value.
                    adapter.lastPosition = adapter.selectedPosition
                    val clickedItem = adapter.items[pos]
                    // Only video and photo assets are shown on the cast screen. Any other item
                    // only changes the selection.
                    if ((clickedItem is VideoAsset || clickedItem is PhotoAsset) && fragment != null) {
                        val context = v.context
                        (fragment as CastMediaFragment).showMedia(context, clickedItem)
                    }
                }
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val onRemoteBtnClick = owner as (String) -> Unit
                // The tag's text is the whole argument, so a button's tag names its action. A null
                // tag becomes the text "null".
                onRemoteBtnClick(v.tag.toString())
            }
            13 -> {
                val activity = owner as SearchActivityNew
                // These four string ids, in this order, form the bundle the manual connection
                // screen is opened with.
                val appModuleItems = ArrayList<Int>().apply {
                    add(R.string.write_my_code_or_app_title)
                    add(R.string.write_my_code_or_app_sub_title)
                    add(R.string.write_my_code_or_app_middle_title)
                    add(R.string.write_my_code_or_app_white_paper_text)
                }
                val alertDialog = ManualConnectionBundle(appModuleItems)
                val intent = Intent(
                    activity,
                    ManualConnectionActivity::class.java
                )
                intent.putExtra("manual_connection_bundle", alertDialog)
                activity.startActivity(intent)
            }


            23 -> {
                val topBarView = owner as TopBarView
                val pos = v.tag as? Int ?: return
                // The tag must equal the id of a TopBarItemType, or the click is ignored.
                val menu = TopBarItemType.values().firstOrNull { it.id == pos } ?: return
                val helper = topBarView.floatingRVHandler
                val binding = topBarView.binding
                // Nothing opens while clickEnabled is false. A non-null result from
                // selectTopBarItem also ends the click here, so a tap on an open menu only closes it.
                if (!helper.clickEnabled || helper.selectTopBarItem(topBarView, binding) != null) return
                FirebaseCrashlytics.getInstance().log("TBFRVH: preparing to show floating rv...")
                // With no callback the click ends here and clickEnabled is still true, so a later
                // tap can try again.
                val callback = topBarView.callback ?: return
                val rv = callback.getSharedViews().topBarRV
                // clickEnabled is cleared before the list is built, so another tap on the menu
                // cannot start a second list.
                helper.clickEnabled = false
                // The tag records which menu filled the list. A fresh adapter and layout manager
                // replace any earlier rows on each opening.
                rv.tag = menu.id
                val adapter = FloatingListAdapter(ItemInflater, rv)
                rv.adapter = adapter
                rv.layoutManager = LinearLayoutManager(rv.context)
                adapter.callback = helper
                when (menu) {
                    TopBarItemType.DEVICES -> {
                        val onConstraintsSet = helper::onConstraintsSet
                        FirebaseCrashlytics.getInstance().log("TBFRVH: showing features floating rv")
                        // Without features nothing opens, so the menus are let open again.
                        val features = topBarView.features ?: return run { helper.clickEnabled = true }
                        for (feature in features) {
                            // A badge shows when the number of red-dot entries for a feature
                            // differs from the count stored under its name plus
                            // "_last_updates_count". That count defaults to 0, so a feature with 2
                            // entries shows a badge until 2 is stored.
                            val updatesKey = feature.name + "_last_updates_count"
                            val seenUpdatesCount = com.bumptech.glide.d.p().getInt(updatesKey, 0)
                            val hasNewUpdates = RedDotRegistry.getListForFeature(feature).size != seenUpdatesCount
                            val titleRes = feature.titleRes
                            val title = topBarView.context.getString(titleRes)
                            // Only the row whose title equals the header's current feature title
                            // is marked true, flagging the feature now in use.
                            adapter.addItem(
                                TopBarListItemObj(TopBarItemType.DEVICES, title, feature.id, null),
                                binding.featureTitle.text.toString() == title,
                                showBadge = hasNewUpdates
                            )
                        }
                        TopBarFeatures.rotateArrow(binding.headerIcon)
                        // The redraw and placement are queued with post on the features container,
                        // so they run on the UI thread after this click returns, once the rows are
                        // all added.
                        binding.featuresContainer.post {
                            adapter.notifyDataSetChanged()
                            onConstraintsSet(rv)
                        }
                    }
                    TopBarItemType.COMMANDS -> {
                        val onConstraintsSet = helper::onConstraintsSet
                        FirebaseCrashlytics.getInstance().log("TBFRVH: showing capabilities floating rv...")
                        val capabilities = topBarView.capabilities
                        if (capabilities != null) {
                            for (capability in capabilities) {
                                val title = topBarView.context.getString(capability.titleRes)
                                // Each of the six capability ordinals maps to a fixed drawable id,
                                // and any other ordinal throws. Adding a capability therefore
                                // needs a new branch here.
                                val iconRes = when (capability.ordinal) {
                                    0 -> 2131231759
                                    1 -> 2131231758
                                    2 -> 2131231760
                                    3 -> 2131231763
                                    4 -> 2131231711
                                    5 -> 2131231715
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                adapter.addItem(
                                    TopBarListItemObj(TopBarItemType.COMMANDS, title, capability.key, iconRes),
                                    false,
                                    showBadge = false
                                )
                            }
                        }
                        // Placement happens twice. onConstraintsSet runs directly after the expand
                        // icon is updated, and PositionRunnable runs again with 0 once the posted
                        // task executes.
                        rv.post(PositionRunnable(rv, binding, helper, onConstraintsSet, 0))
                        TopBarFeatures.updateExpandIcon(binding, true, true)
                        onConstraintsSet(rv)
                    }
                    else -> return
                }
            }
        }
    }

}
