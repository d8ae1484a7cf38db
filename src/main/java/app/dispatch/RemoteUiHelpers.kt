/*
 * Builds the remote-selection carousel and handles taps on it. loadRemotes reads a bundled XML map
 * of remotes, orders them and gives the list to the screen's adapter. That adapter is created by
 * setupRemotesView, so setup must run first, or the !! in loadRemotes throws. Setup turns clicks
 * on at its end, and each click turns them off before launching a main-thread coroutine. The host
 * helpers find the hosting activity, store the last opened feature name and swap the dialog in the
 * host's container.
 */
package app.dispatch

import app.dispatch2.StateLambda
import app.feature.FeatureHost
import app.feature.FeatureProvider
import app.main.ContentModel
import app.ui.dialogs.BaseDialog
import androidx.fragment.app.Fragment
import app.remote.adapter.AdapterDataObserver
import app.remote.adapter.AdapterWrapper
import app.remote.model.RemoteItem
import app.remote.select.RemoteClickCoroutine
import app.remote.select.RemotesScreen
import app.remote.select.ScrollListener
import app.motion.ItemOffset
import app.remote.ui.ListPresenter
import app.remote.ui.TransitionState
import touch.TouchHandler
import app.xml.XmlUtils
import app.session.SessionStateType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.xml.parsers.DocumentBuilderFactory

object RemoteUiHelpers {

    // ── Remotes carousel ────────────────────────────────────────────────────────

    fun loadRemotes(screen: RemotesScreen) {
        // With no list view there is nothing to fill, so the XML is never read.
        val remotesRV = screen.remotesRV ?: return
        val context = remotesRV.context

        // Crashlytics breadcrumb, so a crash report shows that loading got this far.
        FirebaseCrashlytics.getInstance().log("RNR: building remote objs")

        val doc = try {
            context.assets.open("remotes/remotes_map.xml").let { stream ->
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).also {
                    it.documentElement.normalize()
                }
            }
        } catch (e: java.io.IOException) {
            // A read failure becomes null here so that it surfaces as the generic exception below
            // instead of the IOException.
            null
        } ?: throw Exception("Couldn't read the remotes map xml file")

        // Remotes from every group are merged into one list in document order, and group
        // membership is not used after this.
        val remoteElements = XmlUtils.getElements(doc, "group").flatMap { group -> XmlUtils.getChildElements(group, "remote") }

        val default = ArrayList<RemoteItem>()
        val priority = ArrayList<Pair<Int, RemoteItem>>()

        remoteElements.forEach { rm ->
            val categoryStr = rm.getAttribute("category") ?: throw Exception(
                "${rm.getAttribute("name")!!} remote doesn't have a category!"
            )
            val remoteName = rm.getAttribute("name")!!
            val priLoc = rm.getAttribute("carousel_location")?.toIntOrNull()
            // A category that names no remote type throws a NullPointerException here.
            val category = SessionStateType.values().firstOrNull { it.name == categoryStr }!!
            val remoteItem = RemoteItem()
            remoteItem.name = remoteName
            remoteItem.category = category

            // carousel_location is 1-based
            if (priLoc != null) {
                // Placed items are inserted only after all unplaced ones are collected. Example:
                // locations 1 and 10 give indices 0 and 9. With A, B, C unplaced, the first lands
                // in front (P, A, B, C), and index 9, past size 4, is appended. Zero or negative
                // locations are appended too. sortedBy is stable, so remotes that share a location
                // are inserted in file order, and the later one ends up in front.
                priority.add(Pair(priLoc - 1, remoteItem))
            } else {
                default.add(remoteItem)
            }
        }

        // remotes with a fixed carousel location are inserted in ascending order of that location
        priority.sortedBy { it.first }.forEach { (index, item) ->
            if (index >= 0 && index <= default.size) default.add(index, item) else default.add(item)
        }

        screen.remoteSelectAdapter!!.items = default
        screen.scrollIndicator?.createIndicators(default.size, 0)
        // start in the middle so the carousel can be scrolled both ways
        screen.remotesRV?.scrollToPosition(Int.MAX_VALUE / 2)
    }

    fun setupRemotesView(screen: RemotesScreen) {
        val tvQuestionMark = screen.tvQuestionMark
        if (tvQuestionMark != null) {
            val helpDialogParentView = screen.helpDialogParentView
            if (helpDialogParentView != null) {
                tvQuestionMark.setOnTouchListener(TouchHandler(StateLambda(tvQuestionMark, helpDialogParentView, screen), 0f, 6))
            }
        }

        screen.remotesRV?.apply {
            screen.remoteSelectAdapter = ListPresenter(screen)
            screen.remoteSelectAdapter!!.setHasStableIds(true)

            // The view gets an AdapterWrapper around the presenter, not the presenter itself. The
            // presenter's change notifications go to an observer built around that wrapper.
            val wrapAdapter = screen.remoteSelectAdapter!!
            val wrapper = AdapterWrapper()
            wrapper.wrapped = wrapAdapter
            wrapAdapter.registerAdapterDataObserver(AdapterDataObserver(wrapper))
            setAdapter(wrapper)

            setOffscreenItems(2)
            setItemTransitionTimeMillis(50)

            // Evaluates to 0.4f.
            val frictionValue = 1 - 0.6f
            val transformer = TransitionState().apply {
                startPoint = ItemOffset(0, -1)
                endPoint = ItemOffset(1, -1)
                velocity = 0.6f
                friction = frictionValue
                progress = 0.65f
            }
            setItemTransformer(transformer)
            addScrollStateChangeListener(ScrollListener(this, screen))
        }

        val adapter = screen.remoteSelectAdapter
        if (adapter != null) {
            // Clicks are enabled only once the adapter, transformer and scroll listener are in
            // place.
            adapter.clicksEnabled = true
        }
    }

    // ── Host screen ─────────────────────────────────────────────────────────────

    fun getParentListener(provider: FeatureProvider): FeatureHost? =
        (provider as Fragment).activity as? FeatureHost

    fun saveLastOpenedFeature(provider: FeatureProvider) {
        val name = provider.deviceType.name
        com.bumptech.glide.d.p().putString("last_opened_feature", name)
    }

    fun showDialogInHost(host: FeatureHost, dialog: BaseDialog, replace: Boolean = true, addToBackStack: Boolean = false) {
        val topFragment = ContentModel.findShownDialog(host as ContentModel)
        // If the binding has no container, the open dialog is not dismissed and the new one is not
        // shown.
        host.binding.container?.let { container ->
            // An open dialog is dismissed first, and the new one is shown over it.
            topFragment?.dismiss()
            dialog.show(container)
        }
    }

    // ── RSI: on item click ──────────────────────────────────────────────────────

    fun onRemoteClicked(screen: RemotesScreen, item: RemoteItem, bytes: ByteArray) {
        val adapter = screen.remoteSelectAdapter
        // This is turned off before anything else, so repeated taps cannot start more coroutines.
        // In this object, only setupRemotesView turns it back on.
        if (adapter != null) adapter.clicksEnabled = false

        FirebaseCrashlytics.getInstance().log("RSI: on item click")

        val activity = screen.activity ?: return
        val lifecycleScope = activity.lifecycleScope

        // Runs in the activity's lifecycleScope, so the coroutine is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch(
            Dispatchers.Main,
            block = RemoteClickCoroutine(screen, item, bytes, activity)
        )
    }

}
