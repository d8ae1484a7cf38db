/*
 * Shows a chosen set of photos and videos for casting, with a preview area on top, a scrolling
 * strip of the assets below, and buttons that send key commands through the host activity.
 * onCreateView builds the binding by hand and wires the touch, drag and layout listeners. onReady
 * loads the assets from the arguments into MediaAdapter and calls showMedia for the selected one.
 * showMedia replaces activeSession with a photo or video session and loads a Glide preview, and
 * showPreview sizes the preview and asks the session to cast the image. After onCreateView, the
 * fragment reaches its views through the nullable binding field, so once onDestroyView clears it
 * those paths return early.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ui.dialog.ProgressDialog
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import actions.CancelClickHandler
import app.analytics.AnalyticsEvent
import animations.animatePress
import animations.animateRelease
import app.remote.command.Direction
import app.remote.command.KeyCommand
import app.intent.BackPressHandler
import app.intent.SwipeListener as SwipeTouchListener
import callbacks.getMediaAssets
import app.transport.ChannelHandler
import app.remote.clicks.ClickDispatcher
import com.bumptech.glide.Glide
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.DragHandleView
import com.bravovik.remoteforandroidtv.addtomodulesssss.views.RoundView
import com.bravovik.remoteforandroidtv.cast.castmedia.CastMediaLayoutManager
import com.bravovik.remoteforandroidtv.viewsused.AppToolbarView
import app.contract.CastContract
import databinding.CastMediaBinding
import app.ui.dialogs.DialogFactory
import anim.fadeIn
import config.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import photo.PreviewTarget
import app.dispatch3.TypedDispatcher
import media.picker.Asset
import media.picker.CastConnectionFragment
import media.picker.PhotoAsset
import media.picker.VideoAsset
import handlers.ActivityResultHandler
import app.tasks.DispatchRunnable2
import touch.TouchHandler
import app.cast.CastPresenter
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class CastMediaFragment : CastConnectionFragment(), CastContract.View {
    /**
     * Set at the end of onCreateView and cleared in onDestroyView; holds the hand-built binding
     * for this fragment's layout.
     */
    var binding: CastMediaBinding? = null
    /**
     * Asset last passed to showMedia; showPreview casts it once a preview image arrives, and it is
     * cleared together with the views.
     */
    var currentMedia: Asset? = null

    override val rootLayout: ConstraintLayout?
        get() = binding?.root

    /**
     * Belongs to the fragment instance rather than its views, so onReady fills it only while it is
     * still empty.
     */
    val adapter = MediaAdapter(this)
    private val backPressedCallback = BackPressHandler(this, 4)
    var isPending = false
    /**
     * The current casting session, a TypedDispatcher for photos or a CastPresenter for videos,
     * replaced on each showMedia call.
     */
    var activeSession: CastContract.Presenter? = null
    /**
     * Read by showPreview as the height to give the preview container.
     */
    var previewHeight = 0
    /**
     * Each control view gets its own TouchHandler wrapping a ControlClickHandler; only the second
     * argument differs between them.
     */
    private val leftTouchListener =
        TouchHandler(ControlClickHandler(this, 3))
    private val rightTouchListener =
        TouchHandler(ControlClickHandler(this, 1))
    private val centerTouchListener =
        TouchHandler(ControlClickHandler(this, 2))
    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 5)
    )
    private val textTouchListener =
        TouchHandler(ControlClickHandler(this, 0))
    private val roundViewTouchListener = SwipeTouchListener(this, 2)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates through the fragment's own layoutInflater with no parent, so the inflater and
        // container parameters go unused.
        val view = layoutInflater.inflate(2131558505, null, false)

        // looks up a required child view, failing on the first one that is missing
        fun <T : View> findRequired(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val toastTxt = findRequired<AppCompatTextView>(2131361908)
        val anchorLayout = findRequired<ConstraintLayout>(2131361930)
        val dateTxt = findRequired<AppCompatTextView>(2131362101)
        val dragHandle = findRequired<DragHandleView>(2131362149)
        // A lookup whose result is not kept only checks that the view exists, so a layout lacking
        // it fails here with a NullPointerException.
        findRequired<RoundView>(2131362150)
        val controlsContainer = findRequired<ConstraintLayout>(2131362286)
        findRequired<ConstraintLayout>(2131362319)
        findRequired<AppCompatTextView>(2131362420)
        val root = view as ConstraintLayout
        val controlsLayout = findRequired<ConstraintLayout>(2131362600)
        val btnBack = findRequired<ConstraintLayout>(2131362601)
        val btnPlayPause = findRequired<ConstraintLayout>(2131362602)
        val btnFwd = findRequired<ConstraintLayout>(2131362603)
        val previewIv = findRequired<AppCompatImageView>(2131362613)
        val mediaList = findRequired<RecyclerView>(2131362658)
        val toolbarView = findRequired<AppToolbarView>(2131362830)
        findRequired<AppCompatTextView>(2131362831)
        val leftIconIv = findRequired<AppCompatImageView>(2131362877)
        val middleIconIv = findRequired<AppCompatImageView>(2131362897)
        val rightIconIv = findRequired<AppCompatImageView>(2131362901)
        val roundView = findRequired<RoundView>(2131362904)
        findRequired<AppCompatTextView>(2131362903)

        // The arguments are positional, so their order must match CastMediaBinding's constructor
        // parameters.
        val binding = CastMediaBinding(
            root, toastTxt, anchorLayout, dateTxt, dragHandle, controlsContainer, controlsLayout,
            btnBack, btnPlayPause, btnFwd, previewIv, mediaList, toolbarView, leftIconIv,
            middleIconIv, rightIconIv, roundView
        )

        // setup toolbar
        toolbarView.setNavigationOnClickListener(ClickDispatcher(this, 9))

        // drag handler
        val startToPeekRange = (0..30) to -1
        // Drag-end percentages map to target heights: 0–30 to -1, 30–50 to half and 50–100 to
        // three quarters of ScreenMetrics.screenHeight(). If it returned 2000, a drag ending at 40% would target 1000.
        val peekToExpandRange =
            (30..50) to (com.bumptech.glide.ScreenMetrics.screenHeight() * 0.5).toInt()
        val expansionRange =
            (50..100) to (com.bumptech.glide.ScreenMetrics.screenHeight() * 0.75).toInt()
        // Keys are the drag-end percentage ranges built above, each paired with its target height.
        dragHandle.dragEndPercentageBank =
            mapOf(startToPeekRange, peekToExpandRange, expansionRange)

        // touch handlers
        roundView.setOnTouchListener(roundViewTouchListener)
        btnBack.setOnTouchListener(leftTouchListener)
        btnFwd.setOnTouchListener(rightTouchListener)
        btnPlayPause.setOnTouchListener(centerTouchListener)
        toastTxt.setOnTouchListener(textTouchListener)

        // Posted so the runnable runs once anchorLayout is attached and laid out; it receives the
        // local binding, not the field set below.
        anchorLayout.post(DispatchRunnable2(14, this, binding))

        // Listener for when layout size or visibility changes
        controlsContainer.addOnLayoutChangeListener(LayoutChangeListener(this, 0))

        this.binding = binding

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With both cleared, the binding checks in showMedia, showPreview and adjustPreviewSize
        // stop touching views that are gone, while the adapter keeps its items.
        currentMedia = null
        binding = null
    }

    override fun onResume() {
        super.onResume()
        isPending = false
    }

    /**
     * Any error reported to this view leaves the screen.
     */
    override fun onError(e: Exception) {
        goBack()
    }

    override fun onReady() {
        // Because this fragment is passed as the lifecycle owner, the callback is removed
        // automatically when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, backPressedCallback)

        // Selection starts at the first asset only when none is set, so a selection the adapter
        // already holds is kept.
        if (adapter.selectedPosition == null) {
            adapter.selectedPosition = 0
            adapter.lastPosition = 0
        }

        if (adapter.items.size == 0) { // if cast media activity was opened for the first time (ie not being restored from config change we set our items in the adapter
            context?.let { context ->
                binding?.let { binding ->
                    @Suppress("UNCHECKED_CAST") val assets: ArrayList<Asset>? = if (Build.VERSION.SDK_INT >= 33) {
                        arguments?.getMediaAssets()
                    } else {
                        arguments?.getSerializable("media_assets") as? ArrayList<Asset>
                    }

                    // setup rv
                    if (assets != null) {
                        adapter.updateItems(assets)

                        binding.recyclerView.apply {
                            // The layout manager also gets the binding, and the adapter is
                            // attached only when assets were found.
                            layoutManager = CastMediaLayoutManager(context, binding)
                            adapter = this@CastMediaFragment.adapter
                        }
                    }
                }
            }

            // show 1 media on binding.previewIv; with no media to show, the screen goes back
            val asset = adapter.items.getOrNull(adapter.selectedPosition!!) ?: return goBack()
            val context = context ?: return
            showMedia(context, asset)
        }
    }

    /**
     * A loaded object that is neither a Drawable nor a Bitmap leaves the current image in place,
     * but the sizing and casting below still run.
     */
    fun showPreview(view: ImageView, loadedImage: Any?) {
        if (loadedImage is Drawable) {
            view.setImageDrawable(loadedImage)
        } else if (loadedImage is Bitmap) {
            view.setImageBitmap(loadedImage)
        }
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        val previewContainer = binding?.previewContainer ?: return
        // resize the previewIv container to make the cast media button below it
        previewContainer.layoutParams =
            previewContainer.layoutParams.apply { height = previewHeight }
        adjustPreviewSize()

        // generate new thumbnail
        currentMedia?.let { asset ->
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on the IO dispatcher; when there is no session, nothing is cast.
                activeSession?.castImage(view, asset)
            }
        }
    }

    fun showMedia(context: Context, asset: Asset) {
        currentMedia = asset

        // cast the item
        if (asset is PhotoAsset) { // photo
            // The previous session gets onCancel only when it is of another class; one of the same
            // class is replaced without it.
            val session = TypedDispatcher(0, false)
            session.target = this
            if (activeSession?.javaClass != TypedDispatcher::class.java) activeSession?.onCancel()
            activeSession = session

            binding?.controlsLayout?.fadeIn()
            binding?.roundView?.fadeIn()

            // show media and re-size the preview section
            binding?.let { binding ->
                val previewIv = binding.previewIv
                val callback = PreviewImageSetter(this, binding, 0)
                // read only the image bounds to keep its aspect ratio
                val options = BitmapFactory.Options()
                // With inJustDecodeBounds, decodeStream fills outWidth and outHeight without
                // allocating pixels; a URI that cannot be opened gives 0 by 0.
                options.inJustDecodeBounds = true
                val (width, height) = previewIv.context.contentResolver
                    .openInputStream(Uri.parse(asset.uriString))
                    ?.use { stream ->
                        BitmapFactory.decodeStream(stream, null, options)
                        options.outWidth to options.outHeight
                    } ?: (0 to 0)
                if (width != 0 && height != 0) {
                    // The bitmap is requested 1000 px high with its width following the aspect
                    // ratio, so a 3000 by 2000 image is requested at 1500 by 1000.
                    Glide.with(previewIv).asBitmap().load(asset.uriString)
                        .override((1000 * (width.toFloat() / height)).toInt(), 1000)
                        .into(PreviewTarget(callback, 0))
                } else {
                    // Without readable bounds, the callback is invoked with null instead of a
                    // bitmap.
                    callback.invoke(null)
                }
            }

        } else if (asset is VideoAsset) { // video
            // The presenter is wired to this view and to a ChannelHandler before it replaces
            // activeSession, using the same class check as the photo path.
            val presenter = CastPresenter()
            presenter.view = this
            presenter.binding = ChannelHandler(presenter)
            if (activeSession?.javaClass != CastPresenter::class.java) activeSession?.onCancel()
            activeSession = presenter

            presenter.cancelBusyWaitAndEndMediaQueue(false)

            // The controls fade in after 500 ms for videos (the call has fadeIn's form: flags,
            // delay, view, end action); its play, pause and seek keys act on a video's session.
            binding?.controlsLayout?.let { AppConfig.fadeIn(14, 500L, it, null) }
            binding?.roundView?.let { AppConfig.fadeIn(14, 500L, it, null) }

            // An open progress dialog is reused and its status is set with progress 0; otherwise
            // one is created on the root layout, or none if the views are gone. Its cancel button
            // is then routed to the presenter.
            var dialog = progressDialog
            if (dialog != null) {
                ProgressDialog.updateStatus(dialog, 2131886221, 0f)
            } else {
                val layout = rootLayout
                if (layout != null) {
                    dialog = DialogFactory.createStatusDialog(layout.context, 2131886221)
                    dialog.show(layout)
                }
            }
            dialog?.userOnCancelBtnClick = CancelClickHandler(presenter, 14)

            // The video is sent off the main thread while the preview below loads at the same
            // time.
            lifecycleScope.launch(Dispatchers.IO) {
                presenter.sendVideoToCast(context, asset)
            }

            binding?.let { binding ->
                val previewIv = binding.previewIv
                val callback = PreviewImageSetter(this, binding, 1)
                // Unlike the photo path, the video preview is loaded as a drawable without a size
                // override.
                Glide.with(previewIv.context).asDrawable().load(asset.uriString)
                    .into(PreviewTarget(callback, 1))
            }
        } else {
            // Assets other than PhotoAsset and VideoAsset are not handled and end in this
            // exception.
            throw RuntimeException("What is this state here?!")
        }

        // show the media date
        asset.date?.let { date ->
            val formattedDate = SimpleDateFormat("EEE, MMM d, HH:mm", Locale.getDefault())
                .format(date)
            binding?.dateText?.text = formattedDate
        }
    }

    fun adjustPreviewSize() {
        val binding = binding ?: return
        val previewIv: AppCompatImageView = binding.previewIv
        // With a parent 1800 px tall, a 200 px toolbar and a previewIv 1080 px wide, the container
        // gets 1600; with a 1000 px parent it would get 1080.
        val minSize: Int = previewIv.width
        val previewParent: View = binding.previewContainer
        val viewPortWithoutToolbarHeight: Int =
            (previewParent.parent as View).height - binding.toolbar.height
        // make sure the drawable is at least the size of a square (of the width of the drawable container)
        previewParent.layoutParams.height = max(viewPortWithoutToolbarHeight, minSize)

        // adjust the scale of previewIv so it won't be "in your face"
        val imageDrawable = previewIv.drawable ?: return
        val imageWidth = imageDrawable.intrinsicWidth
        val imageHeight = imageDrawable.intrinsicHeight

        // A drawable narrower than the view is scaled up. For a 1000 by 1000 view and a 500 by
        // 1000 drawable, newDrawableWidth is 500 and the scale is 1 + 1.2 × 0.5 = 1.6, capped at
        // 1.2. A wider drawable fills the width and keeps a scale of 1.
        val drawableAspectRatio = imageWidth.toFloat() / imageHeight
        val viewAspectRatio = previewIv.width.toFloat() / previewIv.height
        val newDrawableWidth =
            if (drawableAspectRatio > viewAspectRatio) previewIv.width.toFloat() else previewIv.height * drawableAspectRatio
        val scaleFactor =
            1 + 1.2 * (1 - (newDrawableWidth / previewIv.width)) // adjust the scale ratio (1.2) as needed
        val finalScale = min(scaleFactor, 1.2) // max scale 1.2
        previewIv.scaleX = finalScale.toFloat()
        previewIv.scaleY = finalScale.toFloat()
    }

    /**
     * Only down and up are handled: down plays the press animation, and up plays the release and
     * sends the direction's key through the host activity, sending nothing when there is no host.
     */
    fun onControlTouch(event: MotionEvent, view: View, button: Direction) {
        if (event.action == MotionEvent.ACTION_DOWN) { // on CLICK
            animatePress(view)

        } else if (event.action == MotionEvent.ACTION_UP) { // on RELEASE
            animateRelease(view)

            val host = baseActivity ?: return
            // actually perform the click command
            host.sendCommand(KeyCommand(button.keyName), AnalyticsEvent.NORMAL_BUTTON, null)
        }
    }
}
