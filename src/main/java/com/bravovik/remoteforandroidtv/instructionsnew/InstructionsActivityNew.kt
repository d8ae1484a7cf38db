/*
 * Shows a connection-instructions screen built from an InstructionalBundle and a PreviousActivity
 * passed as Serializable intent extras, and closes at once if either is missing. onCreate fills in
 * the screen from the bundle: the video area (a tappable link or an embedded YouTube player), the
 * top and bottom instruction lists, the help view, the toolbar title, a remote-control panel shown
 * only when a device is connected and the bundle allows it, and a banner ad when ads are enabled.
 * Clicks, touches, swipes, back presses and player events go to helper objects built with this
 * activity. Its public mutable fields are state those objects can reach, and fadeInView updates
 * currentView and shownViewTags.
 */
package com.bravovik.remoteforandroidtv.instructionsnew

import ads.AdsManager
import config.AppConfig
import ads.BannerAd
import base.BaseActivity
import config.AdConfig
import databinding.InstructionsBinding
import app.intent.MiniRemoteEvent
import help.ConnectionMode
import app.intent.BackPressHandler
import app.instructions.ClickCallback
import app.instructions.PreviousActivity
import app.intent.FullscreenHandler
import app.instructions.InstructionalBundle
import app.intent.SwipeListener
import app.intent.VideoLoadCallback
import app.intent.ViewActionHandler
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.InstructionalLinearLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import app.tasks.DispatchRunnable
import app.tasks.DispatchRunnable2
import touch.TouchHandler
import touch.TouchListener

class InstructionsActivityNew : BaseActivity() {

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }

    /**
     * Assigned in onCreate before the missing-extras check, so later callbacks can touch binding
     * even when onCreate finishes early.
     */
    lateinit var binding: InstructionsBinding
    /**
     * onCreate loads an ad only while this is null, and it is never assigned in this class.
     */
    var adHolder: BannerAd? = null
    val backPressedCallback = BackPressHandler(this, 0)
    val clickListener = ClickCallback()
    /**
     * The same ViewActionHandler class is built twice, with 1 here and 0 below; each instance
     * serves a different set of views.
     */
    val touchListener = TouchHandler(ViewActionHandler(this, 1))
    val remoteTouchListener = SwipeListener(this, 0)
    val containerTouchListener = TouchListener(ViewActionHandler(this, 0))

    var currentView: View? = null
    var isActive: Boolean = true
    var isDeviceConnected: Boolean = false
    var isFullscreen: Boolean = false
    var playerController: YouTubePlayer? = null
    val shownViewTags = ArrayList<String>()
    var scrollThresholdX: Float = 0f
    var scrollThresholdY: Float = 0f



    /**
     * Fade in the view for a smooth transition
     */
    fun fadeInView(nextView: View) {
        // Set before the animation starts, so currentView names the newest target even while an
        // earlier fade is still running.
        currentView = nextView
        // Set initial alpha to 0 (invisible)
        nextView.alpha = 0f
        // Make the view visible before starting the animation
        nextView.visibility = View.VISIBLE

        // Add the tag to the list of shown views
        shownViewTags.add(nextView.tag as String)

        AppConfig.fadeIn(
            12, 50, nextView, DispatchRunnable2(4, this, nextView)
        )
    }


    fun handleEvent(event: MiniRemoteEvent) {
        // Runs on the main thread in lifecycleScope, so the work is cancelled if the activity is
        // destroyed first. Only Close does anything.
        lifecycleScope.launch(Dispatchers.Main) {
            when (event) {
                MiniRemoteEvent.Close -> finish()
                else -> Unit
            }
        }
    }

    /**
     * An Int is read as a string resource id and a String is used as is. Other types are skipped,
     * so [R.string.a, "Plug in", 2.5] adds two rows. A non-empty list with no usable entries
     * leaves the layout visible but empty.
     */
    fun addInstructions(layout: InstructionalLinearLayout, instructions: ArrayList<Any>) {
        if (instructions.isEmpty()) {
            layout.visibility = View.GONE
        } else {
            for (instruction in instructions) {
                val txtInstruction = when (instruction) {
                    is Int -> getString(instruction)
                    is String -> instruction
                    else -> continue
                }
                InstructionalLinearLayout.addInstruction(layout, txtInstruction)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InstructionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(backPressedCallback)
        // Tiramisu and later use the typed lookup. Older versions use a safe cast, so an extra of
        // the wrong type becomes null, not a crash.
        val instructionBundle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
            "instructional_bundle", InstructionalBundle::class.java) else intent.getSerializableExtra(
            "instructional_bundle") as? InstructionalBundle
        val connectFrom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
            "previous_activity", PreviousActivity::class.java) else intent.getSerializableExtra(
            "previous_activity") as? PreviousActivity
        // Either extra missing ends the screen, because every later step needs both.
        if (instructionBundle == null || connectFrom == null) {
            finish()
            return
        }


        // Defaults to false when the extra is absent, which hides the remote panel and skips the
        // onResume post.
        isDeviceConnected = intent.getBooleanExtra("is_device_connected", false)

        // Without a video id the whole video area is hidden.
        if (instructionBundle.videoId == null) {
            binding.videoFlipper.visibility = View.GONE
        } else {
            if(instructionBundle.openVideoExternally){
                // show the video link view
                binding.videoFlipper.setDisplayedChild(0)

                // add the click listener
                binding.videoLinkText.tag = instructionBundle.videoId
                // The video id is stored on the link's tag, and the shared click callback receives
                // the tapped view.
                binding.videoLinkText.setOnClickListener(clickListener)

            }else{
                // set the ui as 'video'
                binding.videoFlipper.setDisplayedChild(1)

                // start the video player procedure
                lifecycle.addObserver(binding.ytPlayer)

                // set the visibility to visible before we connect the video to the player
                binding.ytPlayer.visibility = View.VISIBLE

                // set manual initialization (flag)
                binding.ytPlayer.enableAutomaticInitialization = false

                // set the fullscreen listener
                val mFullscreenListener: FullscreenHandler = FullscreenHandler(this, 0)
                // Automatic initialization is turned off above, so the initialize call below, with
                // these player options, is what starts the player.
                binding.ytPlayer.addFullscreenListener(mFullscreenListener)

                // set the player vars
                val playerVars = IFramePlayerOptions.Builder()
                    .controls(1)
                    .fullscreen(1)
                    .build()

                // set the player listener
                val videoLoadCallback = VideoLoadCallback(
                    this, instructionBundle.videoId as String
                )

                // connect the listener to the YouTubePlayerView
                binding.ytPlayer.initialize(videoLoadCallback, true, playerVars)

                // connect the lifecycle to the youtube player view
                lifecycle.addObserver(binding.ytPlayer)
            }
        }

        addInstructions(binding.topInstructionalLinearLayout, instructionBundle.topInstructions)
        addInstructions(binding.bottomInstructionalLinearLayout, instructionBundle.bottomInstructions)

        // set up the help view
        binding.ifYouNeedHelpView.setup(instructionBundle.helpContent, ConnectionMode.CONNECTION_INSTRUCTIONS)

        // tag the button with the previous activity
        binding.previousActivityButton.setOnTouchListener(touchListener)
        // The PreviousActivity is stored on the button's tag, next to the touch handler that gets
        // this view.
        binding.previousActivityButton.tag = connectFrom

        // show the remote ui only if the device is connected and the bundle allows it
        if (isDeviceConnected && instructionBundle.showRemote) {
            // These listeners are attached only in this branch, so a hidden remote panel has no
            // handlers.
            binding.remoteContainer.setOnTouchListener(remoteTouchListener)
            binding.thirdRemoteButton.setOnTouchListener(containerTouchListener)
            binding.firstRemoteButton.setOnTouchListener(containerTouchListener)
            binding.secondRemoteButton.setOnTouchListener(containerTouchListener)
            binding.remoteOuterContainer.visibility = View.VISIBLE
        } else {
            binding.remoteOuterContainer.visibility = View.GONE
        }

        // Handle the ad holder if there is any available ad
        if (AdsManager.instance().isEnabled() && adHolder == null) {
            // The !! throws if AdConfig returns null for this key. Posting to adsContainer runs
            // the load after onCreate returns, once the container is in place.
            val adUnitId = AdConfig.getString(com.bumptech.glide.d.p(), "ADS_" + "banner_learn_more")!!
            binding.adsContainer.post(DispatchRunnable2(5, this, adUnitId))
        }

        //toolbar
        setSupportActionBar(binding.toolbar)
        // The built-in title is blanked so only the custom toolbarTitle text shows.
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // An Int title is a string resource id, a String is shown as is, and any other value
        // clears the text.
        binding.toolbarTitle.text = when (val title = instructionBundle.title) {
            is Int -> getString(title)
            is String -> title
            else -> null
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow just closes this screen instead of navigating to a parent.
        finish()
        return true
    }


    override fun onResume() {
        super.onResume()
        // Posted to remoteContainer's queue on every resume while connected, so it runs after the
        // view is laid out.
        if (isDeviceConnected) binding.remoteContainer.post(DispatchRunnable(
            this@InstructionsActivityNew, 2))
    }

}
