/*
 * Takes the root ConstraintLayout from the activity's binding and passes it to
 * ViewUtils.applyToView with false and an IndexedAction built from 13, the activity and the
 * config.
 */
package jalvovio.startup

import actions.IndexedAction
import androidx.constraintlayout.widget.ConstraintLayout
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import state.RootLayoutConfig
import viewutils.ViewUtils

suspend fun RootLayoutCoroutine(
    activity: SmartOnlineContainerActivity,
    config: RootLayoutConfig,
) {
    val root: ConstraintLayout = activity.binding().root
    ViewUtils.applyToView(root, false, IndexedAction(13, activity, config))
}
