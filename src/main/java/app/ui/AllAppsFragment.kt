/*
 * Shows the TV's installed apps in a vertical list and the recently launched ones in a horizontal
 * row, and hands a tapped app to the parent listener to launch. onCreateView reads the full list
 * from the fragment arguments and the recent list from stored JSON, then sorts and loads both
 * adapters and wires the search field. onDestroyView detaches and empties the adapters, which are
 * fields and outlive the view. showSearch snapshots the full list into pendingItems and hides the
 * recent row, and hideSearch rebuilds the full list from that snapshot. While the search icon is
 * being swapped, isAnimating makes both toggles ignore further calls.
 */
package app.ui

import app.main.ContentModel
import app.analytics.AnalyticsEvent
import anim.fadeIn
import app.device.RemoteFeature
import app.json.JsonListType
import app.feature.FeatureProvider
import app.remote.net.AgtvListItem
import app.dispatch.RemoteUiHelpers
import app.remote5.RemoteViewModel
import app.remote.command.LaunchAppCommand
import keyboard.hideKeyboard
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.databinding.InputBinding
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import com.google.gson.Gson
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.Serializable

class AllAppsFragment : Fragment(), LanguageListView, FeatureProvider {

    /**
     * Set only between onCreateView and onDestroyView; hideSearch and showSearch return early
     * while it is null.
     */
    private var binding: InputBinding? = null
    /**
     * Decides whether a tap on the search container opens or closes search, and whether
     * onBackPressed consumes the back press.
     */
    var searchOpen = false
    /**
     * Created once per fragment and reused when the view is made again; onCreateView sets its host
     * back each time.
     */
    val allAppsAdapter = AppListAdapter(this)
    val recentAppsAdapter = RecentAppsAdapter(this)
    /**
     * Set when an icon swap starts and cleared only in that swap's end action, so a toggle made
     * during the swap is dropped.
     */
    var isAnimating = false


    fun isSearchable() = true
    override val deviceType: RemoteFeature
        get() = RemoteFeature.APPS

    override fun onFeatureOpened() {

    }

    fun onResumeTab() {
    }

    /**
     * Passes the press to the hosting activity's back dispatcher, and does nothing while the
     * fragment is detached.
     */
    fun onBack() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Handle back press - close search if open
     * @return false if the search was closed, true otherwise
     */
    override fun onBackPressed(): Boolean {
        return if (searchOpen) {
            hideSearch()
            false
        } else {
            true
        }
    }

    /**
     * With no parent listener this returns before launching anything, and the recent row is left
     * as it is. Otherwise the launch request is sent first, and the recent row is reordered
     * afterwards on the main thread.
     */
    fun launchApp(appInfo: AgtvListItem, recentAppText: String?) {
        (RemoteUiHelpers.getParentListener(this) ?: return).appLaunchRequested(
            LaunchAppCommand(appInfo),
            AnalyticsEvent.NORMAL_BUTTON,
            null
        )
        lifecycleScope.launch(Dispatchers.Main) {
            // show the launched app first in the recent apps row
            recentAppsAdapter.items.remove(appInfo)
            recentAppsAdapter.items.add(0, appInfo)
            recentAppsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Hide search - restore the app list and the recent apps row
     */
    fun hideSearch() {
        val b = binding ?: return
        
        // Prevent multiple animations
        if (isAnimating) return
        isAnimating = true
        
        // Remove focus from search input
        b.searchContainer.clearFocus()
        
        // Hide keyboard
        b.searchET.hideKeyboard()
        
        // Replaces the full list with fresh copies of the snapshot that showSearch took, undoing
        // any change made to items while search was open.
        refreshAppLists(addItems = false)
        
        // showSearch set the row to GONE; the callback makes it visible again.
        b.recentAppsContainer.fadeIn(0L) {
            b.recentAppsContainer.visibility = View.VISIBLE
        }

        searchOpen = false
        
        // Animate search icon back
        context?.let {
            // Shrinks the icon to nothing, swaps in the search drawable at the end, then grows it
            // back over 100 ms, and only then clears isAnimating.
            b.searchIcon.animate()
                .scaleX(0f)
                .scaleY(0f)
                .withEndAction {
                    b.searchIcon.setImageDrawable(
                        AppCompatResources.getDrawable(
                            it, R.drawable.ic_search
                        ))
                    b.searchIcon.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start()
                    isAnimating = false
                }
        }
    }

    /**
     * Show search - hide the recent apps row
     */
    fun showSearch() {
        val b = binding ?: return
        
        // Prevent multiple animations
        if (isAnimating) return
        // The flag is set before the snapshot below, which copies each item so later edits to
        // items do not reach it.
        isAnimating = true
        
        // Save items for search filtering
        allAppsAdapter.pendingItems = allAppsAdapter.items.map { it.copy() }
        
        b.recentAppsContainer.visibility = View.GONE

        searchOpen = true
        
        // Animate search icon to back icon
        context?.let {
            // Same shrink, swap and grow sequence as hideSearch, ending on the back arrow.
            b.searchIcon.animate()
                .scaleX(0f)
                .scaleY(0f)
                .withEndAction { b.searchIcon.setImageDrawable(
                    AppCompatResources.getDrawable(
                        it, R.drawable.ic_arrow_back)
                    )
                    b.searchIcon.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start()
                    isAnimating = false
                }
        }
    }

    /**
     * With addItems true the snapshot copies are appended to the current items; with false they
     * replace them. Either way the snapshot is copied again, so it stays unchanged and can be
     * restored more than once.
     */
    fun refreshAppLists(addItems: Boolean) {
        val translatedItems = allAppsAdapter.pendingItems.map { it.copy() }
        if (addItems) {
            allAppsAdapter.items.addAll(translatedItems)
            allAppsAdapter.notifyDataSetChanged()
        } else {
            allAppsAdapter.items = ArrayList(translatedItems)
            allAppsAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = InputBinding.inflate(inflater, container, false)
        // onDestroyView clears the adapters' host, so a view made again sets it back.
        allAppsAdapter.host = this
        recentAppsAdapter.host = this

        with(binding!!) {

            // Root stays hidden until the top bar has a measured height. If there is no parent
            // listener or no top bar, it stays GONE.
            root.visibility = View.GONE
            RemoteUiHelpers.getParentListener(this@AllAppsFragment)?.let { parentListener ->
                val topBar: View? = (parentListener as ContentModel).binding.topBar as TopBarView?
                if (topBar != null) {
                    context?.let {
                        // post runs after the top bar has been laid out, so its height is the real
                        // value used as the top padding.
                        topBar.post {
                            // place the content below the top bar once it is laid out, then show it
                            root.setPadding(root.paddingLeft, topBar.height, root.paddingRight, root.paddingBottom)
                            root.visibility = View.VISIBLE
                        }
                    }
                }
            }

            searchET.addTextChangedListener(FieldTextWatcher(this@AllAppsFragment, 0))
            // Tapping the container toggles search. The touch listener below only opens it, and
            // returns false so the field still gets the touch.
            searchContainer.setOnClickListener { if (searchOpen) hideSearch() else showSearch() }
            searchET.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP && !searchOpen) showSearch()
                false
            }

            // Without arguments, a list under all_apps_items or a RemoteViewModel session, setup
            // stops here: the listeners above are set, but neither recycler gets an adapter.
            val extras = arguments ?: return@with
            // The typed getSerializable overload exists from API 33; older versions use the
            // untyped call with a safe cast.
            val serializable: Serializable? = if (Build.VERSION.SDK_INT >= 33) {
                extras.getSerializable("all_apps_items", ArrayList::class.java)
            } else {
                extras.getSerializable("all_apps_items") as? ArrayList<*>
            }
            // The element type is not checked, so the list is taken to hold AgtvListItem entries.
            @Suppress("UNCHECKED_CAST")
            val appData = serializable as ArrayList<AgtvListItem>? ?: return@with

            val remoteViewModel = App.currentAdapter as? RemoteViewModel
            val remoteHandler = remoteViewModel?.session ?: return@with

            // all apps
            allRecyclerView.adapter = allAppsAdapter
            allRecyclerView.layoutManager = LinearLayoutManager(allRecyclerView.context)

            // recent apps
            recentAppsRecyclerView.adapter = recentAppsAdapter
            recentAppsRecyclerView.layoutManager = LinearLayoutManager(
                recentAppsRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            val connection = remoteHandler.controller.manager.connector
            // The preference key for the stored recent list depends on whether the manager has a
            // connector.
            val appListKey = if (connection != null) {
                "android_tv_agtv_apps"
            } else {
                "abcd"
            }
            val sharedPreferences = com.bumptech.glide.d.p().prefs
            val appListJson = sharedPreferences.getString(appListKey, "")
            // A missing key reads as the empty default and gives null, which leaves the row empty;
            // otherwise Gson parses the string as a list of AgtvListItem.
            val recentApps: ArrayList<AgtvListItem>? =
                if (appListJson == "") null else Gson().fromJson(
                    appListJson,
                    JsonListType().apply { elementClass = AgtvListItem::class.java }
                )

            if (!recentApps.isNullOrEmpty()) {
                // Entries with no name are left out.
                recentAppsAdapter.items.addAll(recentApps.filter { it.name != null })
                recentAppsAdapter.notifyDataSetChanged()
            }

            // all apps
            allAppsAdapter.items.addAll(appData.sortedWith(
                compareByDescending<AgtvListItem> { it.name == null }.thenBy { it.name }
            ))
            // The sort above puts apps with a null name first, then the rest in ascending name
            // order: names [b, null, a] end up as null, a, b.
            allAppsAdapter.notifyDataSetChanged()
        }
        return binding!!.root
    }

    /**
     * The adapters are fields and outlive the view. While host is null, clicks launch nothing and
     * binding loads no icons. Their items are dropped too, since onCreateView fills them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        allAppsAdapter.host = null
        recentAppsAdapter.host = null
        allAppsAdapter.items.clear()
        recentAppsAdapter.items.clear()
    }

}
