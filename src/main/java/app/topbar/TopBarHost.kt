/*
 * Gives a features menu the top bar's binding and its view.
 */
package app.topbar

import com.bravovik.remoteforandroidtv.topbar.TopBarView
import databinding.TopBarBinding

/** The top bar that a TopBarFeatures menu belongs to. */
interface TopBarHost {
    val binding: TopBarBinding
    val topBarView: TopBarView
}
