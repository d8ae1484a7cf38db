/*
 * Supplies the activity's ViewModelStore for kinds 0 and 2 and its default creation extras for any
 * other kind.
 */
package jalvovio.startup

import androidx.activity.ComponentActivity

class ViewModelProviderLambda(
    private val activity: ComponentActivity,
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> activity.viewModelStore
        1 -> activity.defaultViewModelCreationExtras
        2 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
