/*
 * Factory function that creates a new ContainerViewModel from the activity's application and the
 * activity on every invoke.
 */
package jalvovio.startup

import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity

internal class ViewModelInitializer(
    private val activity: SmartOnlineContainerActivity,
) : () -> ContainerViewModel {
    override fun invoke() = ContainerViewModel(activity.application, activity)
}
