/*
 * Turns each configuration change into calls on the subclass. Landscape asks for the landscape
 * layout, and every other orientation asks for the normal one. Each of these is followed by the
 * instruction-state number.
 */
package orientation

import android.content.res.Configuration
import base.BaseActivity

/**
 * A screen with a video that goes full screen: turning the phone to landscape asks for the full
 * screen, turning it back asks for the normal one, and [onInstructionStateChanged] hears 1 for
 * portrait and 2 for landscape.
 */
abstract class OrientationActivity : BaseActivity() {

    abstract fun onFullscreenExitRequested()

    abstract fun onFullscreenEnterRequested()

    abstract fun onLandscapeRequested()

    abstract fun onNormalScreenRequested()

    abstract fun onInstructionStateChanged(state: Int)

    /**
     * Android calls this only for the changes that the activity declares it handles; for other
     * changes the activity is rebuilt instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscapeRequested()
            onInstructionStateChanged(2)
        } else {
            onNormalScreenRequested()
            onInstructionStateChanged(1)
        }
    }
}
