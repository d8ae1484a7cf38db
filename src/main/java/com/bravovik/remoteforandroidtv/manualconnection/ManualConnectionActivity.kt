/*
 * Shows the screen for connecting to a TV by typing its IP address. onCreate binds the views and
 * reads a ManualConnectionBundle from the intent, finishing at once if there is none. It then
 * fills the instruction list and sets up the IP field, pre-filled with the Wi-Fi subnet prefix and
 * wired so Done opens the connection screen. It also loads a banner and registers the back
 * callback. onResume builds an ExoPlayer for the bundle's optional video, and onStop releases it
 * and sets it to null, so each return to the foreground starts a fresh player. Fullscreen changes
 * from OrientationActivity move the single PlayerView between an inline container and a fullscreen
 * container.
 */
package com.bravovik.remoteforandroidtv.manualconnection

import ads.BannerAds
import app.connection.ManualConnectionBundle
import app.intent.BackPressHandler
import app.intent.IntentExtras
import config.AdConfig
import popup.BaseView
import handlers.ActivityResultHandler
import handlers.IpAddressInputFilter
import help.ConnectionMode
import app.reader.ActionLambda
import layouts.ManualConnectionBinding
import app.util.Helpers
import orientation.OrientationActivity
import touch.TouchHandler
import com.bumptech.glide.d
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import connection.ConnectionReferer
import android.content.Intent
import com.bravovik.remoteforandroidtv.viewsused.IfYouNeedHelpView
import com.bravovik.remoteforandroidtv.viewsused.settings.SettingsHeader
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.viewbinding.ViewBindings

class ManualConnectionActivity : OrientationActivity() {

    lateinit var binding: ManualConnectionBinding

    var exoPlayer: ExoPlayer? = null
    /**
     * True while the player sits in flPlayerContainer. enterFullscreen and exitFullscreen set it.
     */
    var isFullscreen = false

    /**
     * Added to the back dispatcher at the end of onCreate. onSupportNavigateUp also goes through
     * the dispatcher, so Up and Back both reach this callback.
     */
    val backPressedCallback = BackPressHandler(this, 1)

    val fullscreenTouchListener = TouchHandler(ActionLambda(this, 5), 0.0f, 6)

    /**
     * The four orientation callbacks map to two actions: a fullscreen or landscape request enters
     * fullscreen, and a normal or exit request leaves it.
     */
    override fun onFullscreenExitRequested() { exitFullscreen() }
    override fun onFullscreenEnterRequested() { enterFullscreen() }
    override fun onLandscapeRequested() { enterFullscreen() }
    override fun onNormalScreenRequested() { exitFullscreen() }

    /**
     * Moves the player into the fullscreen container and makes it fill that container. It then
     * shows the container and hides the action bar. FIT keeps the video's aspect ratio inside the
     * larger area.
     */
    fun enterFullscreen() {
        moveExoPlayerTo(binding.flPlayerContainer)
        // The params are read after the move because the new parent may have replaced them. They
        // are then set to fill that parent.
        val playerParams = binding.exoPlayer.layoutParams
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        binding.exoPlayer.layoutParams = playerParams

        binding.flPlayerContainer.visibility = View.VISIBLE
        supportActionBar?.hide()
        binding.exoPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        isFullscreen = true
    }

    /**
     * Mirrors enterFullscreen. It puts the player back in the inline container, hides the
     * fullscreen container and shows the action bar again. FILL stretches the video to the
     * container and ignores its aspect ratio.
     */
    fun exitFullscreen() {
        moveExoPlayerTo(binding.playerContainer)
        val playerParams = binding.exoPlayer.layoutParams
        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        binding.exoPlayer.layoutParams = playerParams

        binding.flPlayerContainer.visibility = View.GONE
        supportActionBar?.show()
        binding.exoPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL

        isFullscreen = false
    }

    fun moveExoPlayerTo(container: ViewGroup) {
        (binding.exoPlayer.parent as? ViewGroup)?.removeView(binding.exoPlayer)
        container.addView(binding.exoPlayer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_manual_connection, null, false)
        // bind the inflated layout's views, failing on the first missing one
        var missingId = 0
        // Same lookup pattern as the binding in LearnMoreActivityNew. Several lookups only check
        // that the view exists. missingId names the first absent view in the exception.
        binding = run bind@{
            missingId = 2131361912
            val flAdvertContainer = ViewBindings.findChildViewById<FrameLayout>(view, 2131361912) ?: return@bind null
            missingId = 2131361946
            ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131361946) ?: return@bind null
            missingId = 2131362062
            val mainLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362062) ?: return@bind null
            missingId = 2131362078
            ViewBindings.findChildViewById<LinearLayoutCompat>(view, 2131362078) ?: return@bind null
            missingId = 2131362215
            val playerView = ViewBindings.findChildViewById<PlayerView>(view, 2131362215) ?: return@bind null
            missingId = 2131362216
            val flPlayerContainer = ViewBindings.findChildViewById<FrameLayout>(view, 2131362216) ?: return@bind null
            missingId = 2131362217
            val playerContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362217) ?: return@bind null
            missingId = 2131362310
            val helpView = ViewBindings.findChildViewById<IfYouNeedHelpView>(view, 2131362310) ?: return@bind null
            missingId = 2131362332
            val ulInstructions = ViewBindings.findChildViewById<InstructionalLinearLayout>(view, 2131362332) ?: return@bind null
            missingId = 2131362333
            ViewBindings.findChildViewById<ConstraintLayout>(view, 2131362333) ?: return@bind null
            missingId = 2131362334
            ViewBindings.findChildViewById<SettingsHeader>(view, 2131362334) ?: return@bind null
            missingId = 2131362337
            ViewBindings.findChildViewById<SettingsHeader>(view, 2131362337) ?: return@bind null
            missingId = 2131362338
            val etIpAddress = ViewBindings.findChildViewById<AppCompatEditText>(view, 2131362338) ?: return@bind null
            // The root cast happens after the lookups, so a root that is not a ConstraintLayout
            // throws ClassCastException instead of the missing-view exception.
            val rootLayout = view as ConstraintLayout
            missingId = 2131362830
            val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, 2131362830) ?: return@bind null
            missingId = 2131362831
            ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362831) ?: return@bind null
            missingId = 2131362841
            ViewBindings.findChildViewById<AppCompatTextView>(view, 2131362841) ?: return@bind null
            ManualConnectionBinding(rootLayout, flAdvertContainer, mainLayout, playerView, flPlayerContainer, playerContainer,
                helpView, ulInstructions, etIpAddress, toolbar)
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        setContentView(view)

        // Without a bundle the activity finishes and returns before any of the setup below runs.
        // On API 33 and later the IntentExtras helper reads it; older versions read the
        // serializable extra "manual_connection_bundle".
        val extraBundle =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                IntentExtras.getManualConnectionBundle(intent)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("manual_connection_bundle") as? ManualConnectionBundle
            }) ?: run {
                finish()
                return
            }

        val howToTextsRes = extraBundle.instructionTexts
        val specialInstructions = extraBundle.instructionResIds

        // Plain texts are added first, then resource IDs are resolved to strings and added after
        // them. A null list is skipped.
        if (howToTextsRes != null) for (h in howToTextsRes) InstructionalLinearLayout.addInstruction(binding.ulInstructions, h)
        if (specialInstructions != null) for (s in specialInstructions) InstructionalLinearLayout.addInstruction(binding.ulInstructions, binding.ulInstructions.context.getString(s))

        binding.etIpAddress.apply {
            // IpAddressInputFilter filters what can be typed. The editor listener returns the
            // result of openConnection, so Done is consumed only when a connection screen actually
            // opened.
            filters = arrayOf<InputFilter>(IpAddressInputFilter())
            imeOptions = EditorInfo.IME_ACTION_DONE
            setLines(1)
            // Done on the keyboard connects to the typed address.
            setOnEditorActionListener { _, actionId, _ -> actionId == EditorInfo.IME_ACTION_DONE && openConnection() }
        }

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // The subnet prefix is pre-filled only on Wi-Fi; with no active network the capabilities
        // are null and the check fails. Example: if d.ipv4Address() gives a.b.c.d, the field shows
        // "a.b.c." and the user types the last part.
        if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            d.ipv4Address()?.let { ip ->
                val subnet = ip.substringBeforeLast(".")
                binding.etIpAddress.setText("$subnet.")
            }
        }

        val connectionMode = ConnectionMode.MANUAL_IP
        binding.lvSettings.updateTvBrandIndicator("AndroidTVAdapter", connectionMode)

        // Touches on the main layout go to fullscreenTouchListener.
        binding.mainLayout.setOnTouchListener(fullscreenTouchListener)

        if (Helpers.adsManager().isEnabled()) {
            // Uses the same "ADS_banner_learn_more" key as the learn-more screen.
            val adUnitId = AdConfig.getString(d.p(), "ADS_" + "banner_learn_more")
            BannerAds.loadBanner(this, binding.flAdvertContainer, adUnitId, heightRes = R.dimen.banner_height)
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle("")
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    /**
     * Opens the connection screen for the typed address, handed over like a found device. Returns
     * false, and opens nothing, while the address is not complete.
     */
    fun openConnection(): Boolean {
        // A null text becomes an empty string before the completeness check. The device is handed
        // over through the shared Helpers.contactableDevice, so it must be set before
        // startActivity. The extras mark the connection as manual and the device as not
        // discovered.
        val ip = binding.etIpAddress.text?.toString().orEmpty()
        if (!IpAddressInputFilter.isComplete(ip)) return false
        Helpers.contactableDevice = ContactableDevice(ip)
        val intent = Intent(this, ConnectionActivity::class.java)
        intent.putExtra("connection_referer", ConnectionReferer.MANUAL_CONNECTION)
        intent.putExtra("is_device_discovered", false)
        startActivity(intent)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Usually the player is already null here, because onStop releases it. This covers a
        // player still held at destruction.
        exoPlayer?.release()
    }

    override fun onResume() {
        super.onResume()

        val extraBundle =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                IntentExtras.getManualConnectionBundle(intent)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("manual_connection_bundle") as? ManualConnectionBundle
            }) ?: return
        // Prevents a second player while one exists. Since onStop sets it to null, each resume
        // after a stop builds a new player and the video starts again.
        if (exoPlayer != null) return
        // A bundle without a video hides the inline player area and skips player setup.
        val videoResId = extraBundle.videoResId ?: run {
            binding.playerContainer.visibility = View.GONE
            return
        }
        binding.playerContainer.visibility = View.VISIBLE

        binding.exoPlayer.setFullscreenButtonClickListener(ActivityResultHandler(this, 0))
        // The player is attached to the view before the media is set, then prepared and set to
        // start playing once ready.
        val player = ExoPlayer.Builder(this).build().also(binding.exoPlayer::setPlayer)
        val rawUri = RawResourceDataSource.buildRawResourceUri(videoResId)
        player.setMediaItem(MediaItem.fromUri(rawUri))
        player.prepare()
        player.playWhenReady = true
        this.exoPlayer = player
    }

    /**
     * The player is stopped and released, then set to null so the onResume guard lets a new one be
     * built.
     */
    override fun onStop() {
        super.onStop()
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes through the back dispatcher, so backPressedCallback handles it like Back.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onInstructionStateChanged(state: Int) {
        // Finds the dialog view tagged 3035 inside clIpDialog. State 1 applies the portrait layout
        // and 2 the landscape layout; other states, or a missing view, change nothing.
        val ipDialog = binding.clIpDialog.findViewWithTag<BaseView>(3035)
        if (ipDialog != null) {
            when (state) {
                1 -> ipDialog.applyPortrait()
                2 -> ipDialog.applyLandscape()
                else -> {}
            }
        }
    }
}
