/*
 * Holds the media remote tab's views, all found beforehand and passed in, so callers reach each
 * one by field rather than by ID. backBtn and homeBtn are LinearLayoutCompat containers. The d-pad
 * arrows and the playback and volume controls are image views, and OK is a text view. getRoot
 * returns the ConstraintLayout around all of them.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The media remote tab (fragment_remote_control): back and home, the d-pad with its OK button and
 * the arrows it shows when pressed, the playback buttons and the volume area.
 */
class RemoteControlBinding(
    private val rootView: ConstraintLayout,
    val backBtn: LinearLayoutCompat,
    val downIV: AppCompatImageView,
    val homeBtn: LinearLayoutCompat,
    val leftIV: AppCompatImageView,
    val dpadLayout: ConstraintLayout,
    val rightIV: AppCompatImageView,
    val okTV: AppCompatTextView,
    val upIV: AppCompatImageView,
    val vcrBackwardIV: AppCompatImageView,
    val vcrForwardIV: AppCompatImageView,
    val vcrPlayContainer: AppCompatImageView,
    val vcrNextIV: AppCompatImageView,
    val vcrPreviousIV: AppCompatImageView,
    val volDownIV: AppCompatImageView,
    val volUpIV: AppCompatImageView,
    val volumeLayout: ConstraintLayout,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
