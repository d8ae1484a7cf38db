/*
 * Handles the remove-ads screen's buttons by kind: the action button retries billing or closes the
 * screen, and the buy button starts a purchase. Both kinds cast the owner to RemoveAdsActivity, so
 * any other owner throws when the view is touched.
 */
package actions

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bravovik.remoteforandroidtv.removeads.InAppPurchaseHandler
import com.bravovik.remoteforandroidtv.removeads.PurchaseState
import com.bravovik.remoteforandroidtv.removeads.RemoveAdsActivity
import kotlinx.coroutines.launch

/**
 * The action of a touched view of the remove-ads screen ([owner]), chosen by [kind]. Kind 1: the
 * action button checks the purchases again while none is found, otherwise closes the screen.
 * Kind 2: the buy button starts the store's purchase flow of the product shown.
 */
class ViewAction(private val owner: Any, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            1 -> {
                val activity = owner as RemoveAdsActivity
                // Any state other than DID_NOT_PURCHASE closes the screen.
                if (activity.purchaseState == PurchaseState.DID_NOT_PURCHASE) activity.onBillingRetry() else activity.finish()
            }
            2 -> {
                val activity = owner as RemoveAdsActivity
                // With no product loaded yet, the tap does nothing.
                val product = activity.product ?: return
                // buy runs in a coroutine of the activity's lifecycle scope, which is cancelled
                // when the activity is destroyed.
                activity.lifecycleScope.launch {
                    InAppPurchaseHandler.get().buy(activity, product, activity)
                }
            }
        }
    }
}
