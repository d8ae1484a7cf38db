/*
 * Shows the list of saved remotes in a discrete scroll view and hands the loading, setup and click
 * logic to RemoteUiHelpers through the RemotesScreen getters it implements. Choosing a remote
 * stores its category as the session state. The stored state's name then picks the smart, IR or
 * input screen to start. The layout is bound by hand, and the screen refuses to start if any
 * required view is absent. Ads are refreshed and the list adapter is flagged for refresh on every
 * resume.
 */
package com.bravovik.remoteforandroidtv.remoteselect

import app.dispatch.RemoteUiHelpers
import app.util.Helpers
import app.remote.select.RemotesScreen
import app.remote.ui.ListPresenter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.form.FormActivity
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.builtin.OnlineContainerIRActivity
import com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.input.OnlineContainerIRInputActivity
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import com.yarolegovich.discretescrollview.DiscreteScrollView
import app.session.SessionState
import app.session.SessionStateType
import config.AdConfig
import measurement.DebugLog
import ui.adapter.ScreenKindProvider
import ui.adapter.ScreenKind
import app.remote.model.RemoteItem
import me.relex.circleindicator.CircleIndicator2
import touch.TouchHandler
import databinding.RemoteSelectBinding
import base.BaseActivity
import ads.BannerAd

class RemoteSelectActivity : BaseActivity(), ScreenKindProvider, RemotesScreen {

    /**
     * Set by helper code through setRemoteSelectAdapter; stays null until then.
     */
    private var remoteSelectAdapter: ListPresenter? = null
    private lateinit var binding: RemoteSelectBinding
    private var bannerAd: BannerAd? = null
    /**
     * Stored and returned only; starts at 0 on each creation.
     */
    private var rvPosition = 0

    override fun provideScreenKind(): ScreenKind = ScreenKind.REMOTE_SELECT

    override fun getActivity(): AppCompatActivity = this

    /**
     * Each required view is checked in turn, and missingId always names the one under check. If
     * bgImage is absent, for example, the exception names bgImage and the later views are never
     * looked up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_remote_select, null, false)
        var missingId = R.id.adsContainer
        val adContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.adsContainer)
        if (adContainer != null) {
            missingId = R.id.bgImage
            if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.bgImage) != null) {
                missingId = R.id.remoteSelectInclude
                val contentView = ViewBindings.findChildViewById<View>(view, R.id.remoteSelectInclude)
                if (contentView != null) {
                    val content = RemoteSelectBinding.bind(contentView)
                    missingId = R.id.settingsButton
                    val backImage = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.settingsButton)
                    if (backImage != null) {
                        val root = view as ConstraintLayout
                        // Reached only after all four views were found.
                        binding = RemoteSelectBinding(root, adContainer, content, backImage, 0)
                        setContentView(root)

                        DebugLog.log("rsa", "onCreate")
                        DebugLog.log("RSA", "startup count: " +
                                AdConfig.getInt(com.bumptech.glide.d.p(), "startup_count"))

                        RemoteUiHelpers.setupRemotesView(this)

                        // Each time the handler fires, the list moves back one item, for example
                        // from item 3 to item 2.
                        val touchHandler = TouchHandler {
                            val rv = getRemotesRV()
                            rv.scrollToPosition((rv.currentItem - 1))
                        }
                        binding.iconView.setOnTouchListener(touchHandler)

                        // The banner is made only when ads are enabled and none exists yet, and it
                        // is created on a post to the root layout. The !! throws if the ad id
                        // setting is absent.
                        if (Helpers.adsManager().isEnabled() && bannerAd == null) {
                            val adId = AdConfig.getString(com.bumptech.glide.d.p(),
                                "ADS_" + "banner_remote_select")!!
                            binding.rootLayout.post {
                                bannerAd = BannerAd(adId)
                            }
                        }

                        RemoteUiHelpers.loadRemotes(this)
                        return
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * If the remote has no category, nothing is saved, and the previously stored state name
     * decides the screen.
     */
    override fun onRemoteSelected(remote: RemoteItem) {
        // The picked remote's type is saved first, so the name read below is the picked one.
        remote.category?.let { SessionState.saveState(it) }
        val name = com.bumptech.glide.d.p().getString("curr_session_state_name", null)
        // valueOf requires the stored name to exactly match an enum constant, and the !! requires
        // the name to exist at all.
        val sessionType = SessionStateType.valueOf(name!!)

        // Any other session type starts nothing.
        when (sessionType) {
            SessionStateType.SMART -> {
                val intent = Intent(this, SearchActivityNew::class.java)
                startActivity(intent)
            }

            SessionStateType.IR -> {
                val intent = Intent(this, OnlineContainerIRActivity::class.java)
                startActivity(intent)
            }

            SessionStateType.INPUT -> {
                val intent = Intent(this, OnlineContainerIRInputActivity::class.java)
                startActivity(intent)
            }

            else -> {}
        }
    }

    /**
     * A null byte array is replaced with an empty one, so the helper always receives a non-null
     * array.
     */
    override fun onRemoteLongClick(remote: RemoteItem, bytes: ByteArray?) {
        RemoteUiHelpers.onRemoteClicked(this, remote, bytes ?: ByteArray(0))
    }


    override fun openForm() {
        val intent = Intent(this, FormActivity::class.java)
        startActivity(intent)
    }

    override fun getHelpDialogParentView(): ConstraintLayout {
        return binding.rootLayout as ConstraintLayout
    }

    override fun getScope(): LifecycleCoroutineScope {
        return this.lifecycleScope
    }

    override fun getCurrRVPosition(): Int {
        return rvPosition
    }

    override fun setCurrRVPosition(value: Int) {
        rvPosition = value
    }

    /**
     * The content view is the included binding, and this getter and the two below cast through it
     * to reach the indicator, list and icon views.
     */
    override fun getScrollIndicator(): CircleIndicator2 {
        return (binding.extraView as RemoteSelectBinding).extraView as CircleIndicator2
    }

    override fun getRemotesRV(): DiscreteScrollView {
        return (binding.extraView as RemoteSelectBinding).listView as DiscreteScrollView
    }

    override fun getTVQuestionMark(): View {
        return (binding.extraView as RemoteSelectBinding).iconView as AppCompatTextView
    }

    override fun getRemoteSelectAdapter(): ListPresenter? {
        return remoteSelectAdapter
    }

    override fun setRemoteSelectAdapter(adapter: ListPresenter) {
        remoteSelectAdapter = adapter
    }

    /**
     * The refresh flag and the ad refresh are set before the superclass resume runs.
     */
    override fun onResume() {
        FirebaseCrashlytics.getInstance().log("RSA" + ": " + "Remotes on resume")

        getRemoteSelectAdapter()?.shouldRefresh = true
        AdConfig.refreshAds(this)
        super.onResume()
    }
}
