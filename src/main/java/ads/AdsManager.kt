/*
 * Keeps one process-wide ads switch, derived from a stored purchase flag.
 */
package ads

import com.bumptech.glide.d

/** The ads gate: ads show until the remove-ads purchase is made. */
class AdsManager private constructor() {

    private var enabled = !purchased()

    /**
     * The stored flag is reread on every call, so a purchase recorded elsewhere turns ads off at
     * the next check.
     */
    fun isEnabled(): Boolean {
        refresh()
        return enabled
    }

    fun refresh() {
        enabled = !purchased()
    }

    private fun purchased(): Boolean = d.p().getBoolean("is_no_ads_purchased", false)

    companion object {
        // The instance is made on first use; by lazy is synchronized by default, so all threads
        // share one instance.
        private val manager by lazy { AdsManager() }

        @JvmStatic
        fun instance(): AdsManager = manager
    }
}
