/*
 * Handles clicks on the slideshow screen by dispatching on kind to one of three actions, all
 * reading shared state from SlideshowFragment. Casting packs images, quality, slide duration and
 * music track into a serializable package and swaps in SlideshowProgressFragment. The two choosers
 * each build a CustomChoiceListView on the fragment's root layout, wired to a listener that also
 * supplies the list adapter. Each action returns quietly when fragment data it depends on is null.
 */
package slideshow

import android.media.AudioAttributes
import android.os.Bundle
import android.util.Size
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import callbacks.ChooserShownCallback
import ui.dialog.choice.CustomChoiceListView
import com.bravovik.remoteforandroidtv.R
import databinding.CustomChoiceBinding
import app.media.LayoutChangeListener
import app.player.DialogListener
import app.player.SeekListener
import player.MediaPlayerHolder
import quality.SlideshowVideoQuality
import slideshowcast.DelayedCastPackage
import slideshowcast.SlideshowProgressFragment
import textviews.setTextRes

/**
 * kind picks the action: 0 opens casting, 1 the music chooser, and any other value the quality
 * chooser.
 */
class SlideshowClickHandler(private val fragment: SlideshowFragment, val kind: Int) : (View) -> Unit {
    
    /**
     * Each click redoes the chosen action, so the choosers build a new list view every time.
     */
    override fun invoke(view: View) {
        when (kind) {
            0 -> openCastFragment()
            1 -> showMusicChooser()
            else -> showQualityChooser()
        }
    }
    
    private fun openCastFragment() {
        val castImages = fragment.images ?: return
        val castQuality = fragment.quality ?: return
        // The duration is the seek bar progress plus 2, so a progress of 3 gives 5. A missing
        // binding or seek bar aborts the cast.
        val slideDuration = fragment.binding?.seekBar?.progress?.plus(2) ?: return
        fragment.music.stopPlayback()
        val castTrack = fragment.musicTrack
        val castPackage = DelayedCastPackage()
        castPackage.images = castImages
        castPackage.quality = castQuality
        castPackage.slideDuration = slideDuration
        castPackage.musicTrack = castTrack
        val act = fragment.activity ?: return
        val bundle = Bundle().apply {
            // The receiving fragment gets this bundle as its arguments, under this key.
            putSerializable("slideshow_cast_package", castPackage)
        }
        
        // In right-to-left layouts every slide direction is mirrored. For example, entry comes
        // from the left instead of the right, and the pop animations reverse to match.
        val isRtl = act.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val enterAnim = if (isRtl) R.anim.slide_in_left else R.anim.slide_in_right
        val exitAnim = if (isRtl) R.anim.slide_out_right else R.anim.slide_out_left
        val popEnterAnim = if (isRtl) R.anim.slide_in_right else R.anim.slide_in_left
        val popExitAnim = if (isRtl) R.anim.slide_out_left else R.anim.slide_out_right

        act.supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            // Adding to the back stack lets Back pop the cast screen and replay the pop
            // animations.
            replace(R.id.flFragmentContainer, SlideshowProgressFragment::class.java, bundle, "curr_frag")
            addToBackStack("slideshow_cast_fragment")
            commit()
        }
    }
    
    /**
     * Gives the shared music object a new player before building the list, replacing any earlier
     * one.
     */
    private fun showMusicChooser() {
        val rootView: ConstraintLayout = fragment.binding?.rootLayout ?: return
        val muxer = fragment.music
        
        val mediaPlayerHolder = MediaPlayerHolder().apply {
            this.setAudioAttributes(AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build())
            // The seek listener holds both the music object and this player.
            this.setOnSeekCompleteListener(SeekListener(muxer, this))
        }
        
        muxer.player = mediaPlayerHolder
        // The callback is run with the list once it is on screen.
        val shownCallback = ChooserShownCallback(muxer, 2)
        
        // listenerHolder must be a DialogListener, or this cast throws. The same listener serves
        // as list callback, adapter source, handle callback and layout listener.
        val listener = muxer.listenerHolder as DialogListener
        // The drag handle maps drag-end percentages to heights: 0–20 gives 0, 20–55 half the
        // screen height and 55–100 seventy percent. On a 2000-pixel screen, a drag ending at 40
        // gives 1000.
        val musicList = CustomChoiceListView(rootView.context).apply { 
            (binding as CustomChoiceBinding).titleTv.setTextRes(2131886846)
            setCallback(listener)
            setDismissOnTap(true)
            setInitialHeight(R.dimen.default_custom_choice_list_view_height)
            setupList(listener.adapter)
            (binding as CustomChoiceBinding).clParentContainer.setBackgroundColor(ContextCompat.getColor(context, 2131099818))
            (binding as CustomChoiceBinding).dHandle.setDragEndPercentageBank(
                mapOf(
                    0..20 to 0,
                    20..55 to (com.bumptech.glide.ScreenMetrics.screenHeight() * 0.5).toInt(),
                    55..100 to (com.bumptech.glide.ScreenMetrics.screenHeight() * 0.7).toInt()
                )
            )
            // Layout changes of the handle's parent are reported to the listener.
            val viewsLayoutListener = LayoutChangeListener(listener, 2)
            val handleParent = (binding as CustomChoiceBinding).dHandle.parent as ConstraintLayout
            handleParent.addOnLayoutChangeListener(viewsLayoutListener)
            (binding as CustomChoiceBinding).dHandle.setCallback(listener)
        }
        
        musicList.show(rootView, true)
        // The save action button is added only after the list is shown.
        musicList.setActionButton(true, musicList.context.getString(R.string.save), 2131165427, R.color.text_accent2_dark)
        
        shownCallback.invoke(musicList)
    }
    
    /**
     * Shows the quality list first, then fills the chooser's adapter with two fixed options.
     */
    private fun showQualityChooser() {
        val rootView = fragment.binding?.rootLayout ?: return
        // The list order here becomes the adapter's item order: the 640x480 option first, then
        // 1280x720.
        val qualities = listOf(
            SlideshowVideoQuality(
                2131886613, 2131886612, 2131231701, 4f,
                2000000, Size(640, 480)
            ),
            SlideshowVideoQuality(
                2131886464, 2131886463, 2131231700, 30f,
                5000000, Size(1280, 720)
            )
        )
        
        // The fragment's quality chooser is both the list callback and the owner of the adapter
        // that receives the options.
        val qualityListener = fragment.qualityChooser
        val adapter = qualityListener.adapter
        val videoQualityList = CustomChoiceListView(rootView.context).apply {
            (binding as CustomChoiceBinding).titleTv.setTextRes(2131886847)
            setCallback(qualityListener)
            setDismissOnTap(true)
            setInitialHeight(R.dimen.slideshow_video_quality_list_init_height)
            setupList(adapter)
            (binding as CustomChoiceBinding).clParentContainer.setBackgroundColor(ContextCompat.getColor(context, 2131099818))
            (binding as CustomChoiceBinding).statusContainer.visibility = View.GONE
            (binding as CustomChoiceBinding).dHandle.setDragEndPercentageBank(
                mapOf(
                    0..20 to 0,
                    20..55 to (com.bumptech.glide.ScreenMetrics.screenHeight() * 0.5).toInt(),
                    55..100 to (com.bumptech.glide.ScreenMetrics.screenHeight() * 0.7).toInt()
                )
            )
        }
        
        videoQualityList.show(rootView, true)
        rootView.background = null
        
        // Items are assigned after show(), and only positions 0 to size−1 (here 0 and 1) are
        // announced as changed.
        adapter.items = qualities
        adapter.notifyItemRangeChanged(0, qualities.size)
    }
}
