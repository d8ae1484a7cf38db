/*
 * Drives one interstitial ad through loading, showing and capping, tied to a lifecycle owner.
 * loadAd starts a load through InterstitialAd.load, and the result returns via AdLoadCallback,
 * which stores the ad or calls onLoadFailed to retry up to maxTries times. tryShowAd counts each
 * show against getSessionCount or popCount, depending on frequency, then shows the ad at once or
 * after delayMillis. onResume compares that count with maxPopCount, sets stateLiveData and
 * preloads the next ad.
 */
package app.interstitial

import adloading.LoadResultCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.tasks.DispatchRunnable
import app.main.ContentModel

abstract class InterstitialAdController(
    val callback: InterAdCoordinatorCallback,
    val maxPopCount: Int,
    val condition: () -> Boolean,
    val delayMillis: Long
) : DefaultLifecycleObserver {

    var loadedAd: InterstitialAd? = null
    var pendingShow = false
    var failCount = 0

    lateinit var withUnitId: String
    var popCount = 0
    var listener: AdListener? = null
    val frequency = AdFrequency.SESSION_LIFE
    val maxTries = 3

    val reloadOnResume = true

    val handler = Handler(Looper.getMainLooper())
    val stateLiveData = MutableLiveData<AdState>(AdState.IDLE)
    val popHelper = PopHelper(this)

    abstract fun onMaxPopReached()
    abstract fun getSessionCount(): Int
    abstract fun setSessionCount(value: Int)
    abstract fun onAdCleared()

    open fun onAdPaused() {}

    open fun onAdStateChanged(canShow: Boolean) {}
    open fun onAdExpired() {}

    // ******************* public *****************
    fun loadAd(showOnLoad: Boolean) {

        // Returns early while the state reads LOADING, so no second request is started.
        if (stateLiveData.value == AdState.LOADING) return

        if (loadedAd == null) {
            // The callback object is passed as the activity to the ad SDK; the cast throws
            // ClassCastException if it is not a ContentModel.
            val activity = callback as ContentModel
            InterstitialAd.load(
                activity,
                withUnitId,
                AdRequest.Builder().build(),
                LoadResultCallback(AdLoadCallback(this, showOnLoad), listener)
            )
        } else {
            // An ad already held is not fetched again; it is shown only when showOnLoad asks for
            // it.
            if (showOnLoad) {
                tryShowAd()
            }
        }
    }

    /**
     * CANCELED, MAX_POP_REACHED, MAX_FAILED_REACHED and PENDING block showing; every other state
     * allows it.
     */
    fun canShowAd(): Boolean {
        return stateLiveData.value != AdState.CANCELED
                && stateLiveData.value != AdState.MAX_POP_REACHED
                && stateLiveData.value != AdState.MAX_FAILED_REACHED
                && stateLiveData.value != AdState.PENDING
    }

    /**
     * With maxTries 3, the first two failures retry through loadAd(pendingShow) and the third
     * posts MAX_FAILED_REACHED. Only a successful load resets failCount.
     */
    fun onLoadFailed() {
        failCount++
        if (failCount >= maxTries) {
            stateLiveData.postValue(AdState.MAX_FAILED_REACHED)
            // Drops any show request made before the retries gave up.
            pendingShow = false
            println("${javaClass.simpleName}::INFO: max tries of load reached. Stopping ad requests to load")
        } else {
            loadAd(pendingShow)
        }
    }

    fun tryShowAd() {
        // When condition() is false nothing is counted and the state becomes PENDING, which
        // canShowAd then treats as blocking.
        if (condition()) {
            // The count is raised before the ad appears: a stored count of 2 becomes 3.
            var currentPopCount =
                if (frequency == AdFrequency.SESSION_LIFE) getSessionCount() else popCount
            currentPopCount++

            if (frequency == AdFrequency.SESSION_LIFE)
                setSessionCount(currentPopCount) else popCount = currentPopCount
            stateLiveData.postValue(AdState.POPPING)
            popHelper.controller.listener?.onAdPopping()

            if (delayMillis != 0L) {
                // With a non-zero delay the show is handed to a DispatchRunnable posted on the
                // main-looper handler after delayMillis milliseconds.
                handler.postDelayed(DispatchRunnable(this, 4), delayMillis)
            } else {
                val activity = callback as ContentModel
                loadedAd?.show(activity)
                // The reference is dropped after show, so the same ad is not shown twice and the
                // next loadAd fetches a new one.
                loadedAd = null
            }
        } else stateLiveData.value = AdState.PENDING
    }

    // ******************* lifecycle *********************
    override fun onResume(owner: LifecycleOwner) {
        println("On Resume called!")
        super.onResume(owner)
        // Once capped, later resumes skip this check and the state stays MAX_POP_REACHED.
        if (stateLiveData.value != AdState.MAX_POP_REACHED) {
            val sessionCount = if (frequency == AdFrequency.SESSION_LIFE) getSessionCount() else popCount
            // The cap applies once the count reaches maxPopCount; the shared count may have
            // passed it while the screen showed more than one ad or another screen showed ads.
            if (sessionCount >= maxPopCount) {
                stateLiveData.value = AdState.MAX_POP_REACHED
                onMaxPopReached()
            } else
                stateLiveData.value = AdState.IDLE
        }

        val canShow = canShowAd()
        // loadAd(false) only preloads; showing still needs a later tryShowAd or loadAd(true).
        if (canShow && reloadOnResume) loadAd(false)

        onAdStateChanged(canShow)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        onAdPaused()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // With the held ad dropped, a later loadAd must fetch again.
        loadedAd = null
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
