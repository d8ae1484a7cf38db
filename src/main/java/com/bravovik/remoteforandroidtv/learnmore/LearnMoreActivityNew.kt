/*
 * Builds the learn-more screen. It inflates the layout, binds its views one by one, and turns the
 * toolbar into an action bar with an Up arrow. It then fills a ViewPager2 and a SegmentTabLayout
 * from the same list of supported states, so page i and tab i belong together. The starting tab
 * comes from the intent. Tab taps move the pager through tabSelectListener. When ads are enabled,
 * a banner task is posted onto the advert layout after the views are set up.
 */
package com.bravovik.remoteforandroidtv.learnmore

import adapters.LearnMoreTabAdapter
import ads.BannerAd
import base.BaseActivity
import databinding.LearnMoreBinding
import app.intent.IntentExtras
import config.AdConfig
import app.util.Helpers
import app.tasks.DispatchRunnable2
import app.session.SessionStateType as LearnMoreTab
import app.session.SessionState
import com.bumptech.glide.d
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import com.bravovik.remoteforandroidtv.R
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2

class LearnMoreActivityNew : BaseActivity() {

    companion object {
        /**
         * Fallback tab index, used when the requested state is not in the supported list.
         */
        const val INITIAL_TAB_INDEX = 0
    }

    lateinit var binding: LearnMoreBinding
    /**
     * onCreate only posts a banner-loading task while this is null.
     */
    var adLoader: BannerAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_learn_more, null, false)
        // bind the inflated layout's views, failing on the first missing one
        var missingId = 0
        // missingId holds the ID being looked up, so the exception can name the first absent view.
        // The toolbarTitle lookup only requires that the view exists; its result is not passed to
        // the binding.
        binding = run bind@{
            missingId = R.id.adsContainer
            val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.adsContainer) ?: return@bind null
            missingId = R.id.advertLayout
            val advertLayout = ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.advertLayout) ?: return@bind null
            missingId = R.id.vp
            val vp = ViewBindings.findChildViewById<ViewPager2>(view, R.id.vp) ?: return@bind null
            missingId = R.id.tlTabLayout
            val tlTabLayout = ViewBindings.findChildViewById<SegmentTabLayout>(view, R.id.tlTabLayout) ?: return@bind null
            missingId = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, R.id.toolbar) ?: return@bind null
            missingId = R.id.toolbarTitle
            ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.toolbarTitle) ?: return@bind null
            missingId = R.id.extraFrameLayout
            val extraFrameLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.extraFrameLayout) ?: return@bind null
            LearnMoreBinding(view as ConstraintLayout, frameLayout, advertLayout, vp, tlTabLayout, toolbar, extraFrameLayout)
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))

        setContentView(binding.root)
        // The toolbar becomes the action bar with an empty title. Its Up arrow is handled by
        // onSupportNavigateUp.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle("")
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // Runs after binding is assigned, because initViews reads the pager and tab bar from it.
        initViews()
        // load ads
        if (Helpers.adsManager().isEnabled() && adLoader == null) {
            val adUnitId = AdConfig.getString(d.p(), "ADS_" + "banner_learn_more")
            val advertIsLoadingRunnable = DispatchRunnable2(6, this, adUnitId)
            // View.post queues the task on the main thread, so it runs after onCreate returns
            // rather than inside it.
            binding.advertLayout.post(advertIsLoadingRunnable)
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        // Up just finishes this activity and returns to whatever activity sits below it.
        finish()
        return true
    }

    private fun initViews() {
        // ViewPager initial setup
        val tabs = SessionState.getSupportedStates()

        // Pages and titles come from the same ordered list, so the positions match. Reordering one
        // without the other would make tabs and pages disagree.
        val adapter = LearnMoreTabAdapter(tabs, this)
        binding.vp.adapter = adapter

        // Update TabLayout data
        val titles = tabs.map { getString(it.titleResId) }.toTypedArray()

        binding.tlTabLayout.setTabData(titles)

        binding.tlTabLayout.setOnTabSelectListener(tabSelectListener)

        // Determine initial selected tab
        val states = SessionState.getSupportedStates()
        // On API 33 and later the IntentExtras helper reads the state. Older versions use the
        // deprecated serializable extra "first_state", where a value of the wrong type becomes
        // null through as?.
        val firstState =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                IntentExtras.getFirstState(intent)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("first_state") as? LearnMoreTab
            })

        // find index of first state (SMART when none is given); if not found use the first tab
        val index = states.indexOf(firstState ?: LearnMoreTab.SMART).takeIf { it >= 0 } ?: INITIAL_TAB_INDEX

        // Set initial tab
        binding.vp.setCurrentItem(index, false)
        // The pager and the tab bar are given the same index. Example: with no extra, SMART is
        // looked up; if SMART is missing, indexOf gives -1 and both fall back to 0. The false
        // argument jumps to the page without a scroll animation.
        binding.tlTabLayout.currentTab = index
    }


    // TabLayout Tab Selection Listener
    val tabSelectListener = object : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
            // A tapped tab moves the pager to the same position. Reselecting a tab does nothing.
            binding.vp.currentItem = position
        }

        override fun onTabReselect(position: Int) {}
    }
}
