/*
 * Runs the remove-ads screen: it builds a view binding from the required views, then shows a
 * loading page and later a result page in a ViewFlipper. In onResume it registers with the
 * BillingSession singleton and activates it, and it removes itself in onStop. The session's
 * callbacks lead to refreshPurchaseState or showState. refreshPurchaseState trusts the stored
 * is_no_ads_purchased flag first; otherwise it queries all purchases in a coroutine, saves the
 * result, and loads the product price for the buy button when no_ads is not owned.
 * onPurchaseResult sets the same flag on success, so later refreshes stop early.
 */
package com.bravovik.remoteforandroidtv.removeads

import actions.ViewAction
import com.bravovik.remoteforandroidtv.removeads.PurchaseState as SessionStateType
import android.os.Bundle
import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.github.ybq.android.spinkit.SpinKitView
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.ads.inapp.InAppPurchaseCallback
import com.bravovik.remoteforandroidtv.viewsused.AppButtonView
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import config.AdConfig
import com.bravovik.remoteforandroidtv.ads.inapp.SessionEvent
import com.bravovik.remoteforandroidtv.ads.inapp.SessionListener
import com.bravovik.remoteforandroidtv.ads.inapp.BillingSession as Preconditions
import text.TextHelper
import views.runDelayed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import touch.TouchHandler
import databinding.RemoveAdsBinding

/**
 * Implements SessionListener and InAppPurchaseCallback, so the billing session and purchase flow
 * call back into this activity while it is registered.
 */
class RemoveAdsActivity : AppCompatActivity(), SessionListener, InAppPurchaseCallback {

    var items: List<*>? = null

    private lateinit var binding: RemoveAdsBinding
    private var retryCount = 1

    /**
     * Holds the last state given to showState and starts as DID_NOT_PURCHASE. refreshPurchaseState
     * reads it to pick the button text before showState overwrites it. For example, on a first
     * refresh that finds no_ads active, the old DID_NOT_PURCHASE value selects the restore text.
     */
    var purchaseState: SessionStateType = SessionStateType.DID_NOT_PURCHASE

    /**
     * The three touch handlers each wrap a ViewAction on this activity with their own code: 0 for
     * the icon, 1 for the action row and 2 for the buy button.
     */
    private val dragHandler = TouchHandler(ViewAction(this, 0), 0.5f)

    /**
     * Each required view is looked up in turn, and missingId moves ahead just before each check,
     * so the exception names the first absent view. For example, a layout without contentFlipper
     * throws with R.id.contentFlipper. actionContainer, actionTV, submitButton and the toolbar
     * views are not checked, which is why later code uses ?. on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_remove_ads, null, false)
        val actionContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.actionContainer)
        val actionTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.actionTV)
        // Id reported when a required view is missing
        var missingId = R.id.bodyContainer
        val bodyContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.bodyContainer)
        if (bodyContainer != null) {
            missingId = R.id.contentContainer
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.contentContainer) != null) {
                missingId = R.id.contentFlipper
                val contentFlipper = ViewBindings.findChildViewById<ViewFlipper>(view, R.id.contentFlipper)
                if (contentFlipper != null) {
                    missingId = R.id.descriptionTV
                    val descriptionTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.descriptionTV)
                    if (descriptionTV != null) {
                        missingId = R.id.iconIV
                        val iconIV = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iconIV)
                        if (iconIV != null) {
                            ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.imageIV)
                            missingId = R.id.loadingContainer
                            val loadingContainer =
                                ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.loadingContainer)
                            if (loadingContainer != null) {
                                ViewBindings.findChildViewById<SpinKitView>(view, R.id.loadingSpinner)
                                missingId = R.id.statusTV
                                val statusTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.statusTV)
                                if (statusTV != null) {
                                    val submitButton =
                                        ViewBindings.findChildViewById<AppButtonView>(view, R.id.submitButton)
                                    val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, R.id.toolbar)
                                    val toolbarTitle =
                                        ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.toolbarTitle)
                                    // The layout root must be a ConstraintLayout; any other root
                                    // type fails this cast.
                                    val root = view as ConstraintLayout
                                    binding = RemoveAdsBinding(
                                        root, actionContainer, actionTV, bodyContainer, contentFlipper,
                                        descriptionTV, iconIV, loadingContainer, statusTV, submitButton,
                                        toolbar, toolbarTitle
                                    )
                                    setContentView(root)
                                    setSupportActionBar(binding.toolbar)
                                    // Clears the action bar title and shows the up arrow, whose
                                    // tap reaches onSupportNavigateUp and finishes the activity.
                                    supportActionBar?.title = ""
                                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                                    supportActionBar?.setDisplayShowHomeEnabled(true)
                                    // These animations play whenever displayedChild switches
                                    // between the loading page (0) and the content page (1).
                                    binding.contentFlipper.setInAnimation(this, android.R.anim.slide_in_left)
                                    binding.contentFlipper.setOutAnimation(this, android.R.anim.slide_out_right)
                                    // tapHandler and buyHandler are property initializers, so they
                                    // already exist here even though they are declared below
                                    // onCreate.
                                    binding.actionContainer?.setOnTouchListener(tapHandler)
                                    binding.iconIV.setOnTouchListener(dragHandler)
                                    binding.submitButton?.setOnTouchListener(buyHandler)
                                    window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
                                    window.navigationBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
                                    // Only the path where every view was found returns; every
                                    // other path falls through to the throw.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Both session readiness and a retry re-run the whole purchase check.
     */
    override fun onBillingReady() {
        refreshPurchaseState()
    }

    override fun onBillingRetry() {
        refreshPurchaseState()
    }

    /**
     * Shows the connection message with a cancel action in place of the purchase result.
     */
    override fun onNoInternet() {
        showState(SessionStateType.NO_INTERNET, getString(R.string.connection_issue_trying_to_reconnect), getString(R.string.cancel))
    }

    /**
     * 0 is the Play Billing OK response code. Other codes are ignored, so a cancelled or failed
     * purchase leaves the screen unchanged. The flag is stored before the UI update so the next
     * refreshPurchaseState stops early.
     */
    override fun onPurchaseResult(responseCode: Int, purchase: Purchase?) {
        if (responseCode == 0) {
            com.bumptech.glide.d.p().putBoolean("is_no_ads_purchased", true)
            showPurchasedState()
            lifecycleScope.launch(Dispatchers.Main) {
                handlePurchase()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume goes back to the loading page, so an old result is not shown while the
        // session checks again.
        binding.contentFlipper.displayedChild = 0
        binding.statusTV.text = getString(R.string.checking_purchases)
        // Registered here and removed in onStop, so session callbacks reach the activity only
        // between resume and stop. The listener is added before activate is called.
        Preconditions.getInstance().addListener(this)
        Preconditions.getInstance().activate(this)
    }

    override fun onStop() {
        super.onStop()
        Preconditions.getInstance().removeListener(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Any session event detaches this activity. It removes itself from the listeners list directly
     * when present, and also through removeListener.
     */
    override fun onEvent(sessionEvent: SessionEvent) {
        val sessionManager = Preconditions.getInstance()
        if (sessionManager.listeners?.contains(this) == true)
            sessionManager.listeners!!.remove(this)
        Preconditions.getInstance().removeListener(this)
    }

    /**
     * Records the state, draws the description in white with highlights in the accent colour, and
     * shows the action row only when buttonText is non-null. showPurchasedState passes null, so a
     * purchased screen has no action row.
     */
    private fun showState(state: SessionStateType, description: String, buttonText: String?) {
        purchaseState = state
        TextHelper.applyText(
            appTextView = binding.descriptionTV,
            text = description,
            textColor = ContextCompat.getColor(this, R.color.white),
            highlightedTextColor = ContextCompat.getColor(this, R.color.accent_color),
        )

        // Buttons appearance
        if (buttonText != null) {
            binding.actionTV?.text = buttonText
            binding.actionContainer?.visibility = View.VISIBLE
        } else
            binding.actionContainer?.visibility = View.GONE

        // The flip to the content page goes through runDelayed on the loading container rather
        // than happening at once.
        binding.loadingContainer.runDelayed(action = {
            binding.contentFlipper.displayedChild = 1
        })
    }

    private fun showPurchasedState() {
        // Title and message are joined with no separator between them.
        showState(
            state = SessionStateType.PURCHASED,
            description = getString(R.string.no_ads_dialog_title) + getString(R.string.no_ads_dialog_message),
            buttonText = null
        )
    }

    private fun refreshPurchaseState() {
        // A stored true flag skips the store query entirely. Only a false or missing flag leads to
        // a fresh check.
        if (AdConfig.getBoolean(com.bumptech.glide.d.p(), "is_no_ads_purchased")) {
            showPurchasedState()
            return
        }
        binding.statusTV.text = getString(R.string.refreshing_all_your_purchases)
        lifecycleScope.launch {
            val codes = InAppPurchaseHandler.get().checkAllPurchased()
            // A product absent from the result map counts as not purchased, because the lookup is
            // compared with == true.
            val noAdsAdsActive = codes[AdsProvider.no_ads] == true
            // The result is stored either way, so a no_ads purchase that is no longer returned
            // clears a flag set earlier.
            com.bumptech.glide.d.p().putBoolean("is_no_ads_purchased", noAdsAdsActive)
            showState(
                state = SessionStateType.fromValue(noAdsAdsActive),
                description = if (noAdsAdsActive)
                    getString(R.string.no_ads_dialog_title)
                else getString(R.string.no_purchases_found),
                buttonText = if (purchaseState == SessionStateType.PURCHASED) getString(R.string.cancel) else getString(
                    R.string.restore
                )
            )
            // The product and its price are loaded only when no_ads is not owned, so an owner
            // never sees the buy button filled in.
            if (!noAdsAdsActive) showProduct()
        }
    }

    private suspend fun handlePurchase() {
        // Switches to BASIC screen mode only when screen modes are supported and the app is not in
        // trial mode.
        if (App.instance.isScreenModeSupported && !App.instance.isTrialMode)
            App.instance.changeScreenMode(ScreenMode.BASIC)
    }

    private val tapHandler = TouchHandler(ViewAction(this, 1))

    /** The store's product that the buy button buys, once loaded. */
    var product: ProductDetails? = null

    private val buyHandler = TouchHandler(ViewAction(this, 2))

    /** Shows the store's product and its price on the buy button. */
    private suspend fun showProduct() {
        // When the store returns no details, the method returns before setting product, and the
        // button keeps its earlier text and visibility.
        val details = InAppPurchaseHandler.get().productDetails(AdsProvider.no_ads) ?: return
        product = details
        // The price argument is null when the product has no one-time offer details.
        binding.submitButton?.text = getString(R.string.buy_product, details.name, details.oneTimePurchaseOfferDetails?.formattedPrice)
        binding.submitButton?.visibility = View.VISIBLE
    }

}
