/*
 * Builds the remote's top bar from the inflated layout: each child is looked up by id,
 * construction fails on the first one missing, and the found views are wrapped in a TopBarBinding.
 * Buttons and containers get touch or click handlers that each receive this view plus an integer
 * code, so the shared handler classes call back in through TopBarHost. The floating feature
 * handler is linked to this view during init and is reused by buildFloatingState. Later calls
 * switch edit mode, slide the bar in or out, and set the feature title.
 */
package com.bravovik.remoteforandroidtv.topbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBindings

import app.commands.CommandGroup
import app.remote.clicks.ClickDispatcher
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import com.bravovik.remoteforandroidtv.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.AppConfig
import databinding.TopBarBinding
import app.device.RemoteFeature
import app.main.ContentModel
import me.grantland.widget.AutofitTextView
import tasks.DispatchRunnable
import app.topbar.TopBarCallback
import app.topbar.TopBarClickHandler
import app.topbar.TopBarListener
import app.topbar.TopBarFeatures
import app.topbar.TopBarHost
import app.topbar.TopBarItemType
import touch.TouchHandler
import ui.ViewAnimations

/**
 * The handlers built in init receive this view as a TopBarHost and reach its binding and
 * topBarView through that interface.
 */
class TopBarView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), TopBarHost {
    var callback: TopBarCallback? = null
    var listener: TopBarListener? = null
    var features: ArrayList<RemoteFeature>? = null
    var capabilities: ArrayList<CommandGroup>? = null
    /**
     * Starts with clicks enabled and a pending selection; its host is set near the end of init.
     */
    var floatingRVHandler: TopBarFeatures = TopBarFeatures().apply {
        clickEnabled = true
        pendingSelection = true
    }
    override val binding: TopBarBinding
    var onSettingsContainerTouch: TouchHandler
    var onMicClick: TouchHandler
    var onInfoBtnClick: TouchHandler

    /**
     * One listener serves both the features and the actions containers, which carry different tags
     * (96 and 95) set in init.
     */
    val onActionsFeaturesClick: View.OnClickListener
    init {
        val view = View.inflate(context, R.layout.top_bar_view, this)

        // Reports the first view that the inflated layout lacks
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Lookups run in sequence, and the first id that is absent throws from missingView, so a
        // partly built bar never exists.
        val actionsContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131361895)
            ?: missingView(2131361895)
        val actionsIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131361896)
            ?: missingView(2131361896)
        val actionsIndicator = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131361897)
            ?: missingView(2131361897)
        // Looked up only so that a missing view fails construction; the result is not passed to
        // the binding.
        ViewBindings.findChildViewById<AppCompatTextView>(view, 2131361898) ?: missingView(2131361898)
        val backButton = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131361942)
            ?: missingView(2131361942)
        val contentContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362082)
            ?: missingView(2131362082)
        val doneBtn = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362133)
            ?: missingView(2131362133)
        val headerIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362244)
            ?: missingView(2131362244)
        val infoBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362324)
            ?: missingView(2131362324)
        val micBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362423)
            ?: missingView(2131362423)
        val settingsBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, 2131362702)
            ?: missingView(2131362702)
        val settingsBadge = ViewBindings.findChildViewById<RoundView>(view, 2131362704)
            ?: missingView(2131362704)
        val featuresContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362819)
            ?: missingView(2131362819)
        val featureTitle = ViewBindings.findChildViewById<AutofitTextView>(view, 2131362821)
            ?: missingView(2131362821)
        val featuresBadge = ViewBindings.findChildViewById<RoundView>(view, 2131362826)
            ?: missingView(2131362826)

        // View.inflate with this view as parent returns the parent, so the root cast succeeds and
        // binding.root is this TopBarView itself.
        binding = TopBarBinding(
            view as ConstraintLayout,
            actionsContainer,
            actionsIcon,
            actionsIndicator,
            backButton,
            contentContainer,
            doneBtn,
            headerIcon,
            infoBtn,
            micBtn,
            settingsBtn,
            settingsBadge,
            featuresContainer,
            featureTitle,
            featuresBadge
        )

        // Each of these handlers gets the same host and its own integer code; touch listeners are
        // used here, unlike the click listener on the containers.
        onSettingsContainerTouch = TouchHandler(TopBarClickHandler(this, 3))
        onMicClick = TouchHandler(TopBarClickHandler(this, 2))
        onInfoBtnClick = TouchHandler(TopBarClickHandler(this, 1))
        onActionsFeaturesClick = ClickDispatcher(this, 23)

        // Links the feature handler back to this view before any click can reach it.
        floatingRVHandler.host = this
        featuresContainer.tag = 96
        featuresContainer.setOnClickListener(onActionsFeaturesClick)
        actionsContainer.tag = 95
        actionsContainer.setOnClickListener(onActionsFeaturesClick)
        settingsBtn.setOnTouchListener(onSettingsContainerTouch)
        // Unlike the other three, the done button's handler is not kept in a field.
        doneBtn.setOnTouchListener(
            TouchHandler(
                TopBarClickHandler(
                    this,
                    0
                )
            )
        )
        micBtn.setOnTouchListener(onMicClick)
        infoBtn.setOnTouchListener(onInfoBtnClick)
        // Posting defers the task until the icon's message queue runs it, after construction has
        // returned.
        actionsIcon.post(DispatchRunnable(this, 8))
    }

    /**
     * The selection gets this view and its binding; clicks are re-enabled afterwards whether the
     * result is null or not.
     */
    fun buildFloatingState(): TopBarItemType? =
        floatingRVHandler.selectTopBarItem(this, binding).also { floatingRVHandler.clickEnabled = true }

    /**
     * Slides the bar against the parent's top edge with a fixed 80 value passed through. The
     * parent must be a ConstraintLayout or the cast throws. Both branches log to Crashlytics
     * before animating. Hiding slides binding.root, while showing slides this view.
     */
    fun animateHide(isHide: Boolean, animDuration: Long, listener: Runnable?) {
        if (isHide) {
            FirebaseCrashlytics.getInstance().log(
                "TBV: setHide true. Animating..."
            )
            ViewAnimations.slideView(
                binding.root,
                ConstraintSet.TOP,
                ConstraintSet.BOTTOM,
                parent as ConstraintLayout,
                ConstraintSet.TOP,
                0,
                animDuration,
                listener,
                80
            )
        } else {
            FirebaseCrashlytics.getInstance().log(
                "TBV: setHide false. Animating..."
            )
            ViewAnimations.slideView(
                this,
                ConstraintSet.BOTTOM,
                ConstraintSet.TOP,
                parent as ConstraintLayout,
                ConstraintSet.TOP,
                0,
                animDuration,
                listener,
                80
            )
        }
    }

    /**
     * The bar is made interactive first, and the new listener replaces any earlier one. Entering
     * edit mode fades the done button in and the content out with no delay; leaving does the
     * reverse.
     */
    fun setEditMode(isEdit: Boolean, listener: TopBarListener) {
        ViewAnimations.setInteractive(this, true)
        this.listener = listener
        if (isEdit) {
            AppConfig.fadeIn(15, 0L, binding.doneBtn, null)
            AppConfig.fadeOut(binding.contentContainer, 0L, null, 0, 7)
        } else {
            AppConfig.fadeOut(binding.doneBtn, 0L, null, 0, 7)
            AppConfig.fadeIn(15, 0L, binding.contentContainer, null)
        }
    }

    /**
     * Returns the back button held by the binding filled in during init.
     */
    fun getBackButton(): View? = binding.backButton

    /**
     * Returns 0 when there is no callback or no banner view. A callback that is not a ContentModel
     * makes the cast throw.
     */
    fun getBannerAdHeight(): Int = (callback as ContentModel?)?.bannerAdView?.measuredHeight ?: 0

    /**
     * getDimension yields pixels, and unit 0 in setTextSize is TypedValue.COMPLEX_UNIT_PX, so the
     * size is not scaled a second time; requestLayout lets the bar remeasure for the new text.
     */
    fun setFeature(@StringRes byTextRes: Int) {
        val featureTitle = binding.featureTitle
        val dimension = resources.getDimension(R.dimen.top_bar_feature_text_size)
        featureTitle.setText(byTextRes)
        featureTitle.setTextSize(0, dimension)
        requestLayout()
    }

    /**
     * TopBarHost callers get this view itself.
     */
    override val topBarView: TopBarView get() = this

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
