/*
 * Base lifecycle observer that loads an interstitial result into loadedAd, shows it, and reports
 * progress through the state LiveData. On each resume, the pop count is compared with
 * targetPopCount to choose IDLE or MAX_POP_REACHED. If canPop allows it and loadOnResume is set, a
 * load starts, and the startTimer hook runs after that. A successful load can chain straight into
 * popAd, and a failed load retries until maxLoadTries is reached. popAd increments either the
 * subclass's shared count or relativePopCount, then shows the held result at once or after
 * popDelayMs. withUnitId must be assigned before loadAd runs.
 */
package com.bravovik.remoteforandroidtv.ads.interstitial.coordinator.shared

import adloading.InterAdLoadCallback
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import d1.e_2
import interads.CoordinatorHolder
import interads.InterAdCoordinatorCallback
import interads.InterAdListener
import interads.InterAdState
import n1.a_2

abstract class InterAdCoordinator(val interAdCoordinatorCallback: InterAdCoordinatorCallback, val targetPopCount: Int,
                                  val relativity: Int, val isNextPopLegal: () -> Boolean, val maxLoadTries: Int,
                                  val loadOnResume: Boolean, val popDelayMs: Long) :
	DefaultLifecycleObserver {

	/**
	 * Per-instance pop count, used instead of the subclass count whenever relativity is not 1.
	 */
	var relativePopCount = 0
	/**
	 * Accessing this before it is assigned throws UninitializedPropertyAccessException, so it must
	 * be set before the first loadAd.
	 */
	lateinit var withUnitId: String
	private var loadedAd: a_2? = null
	var popListener: InterAdListener? = null
	/**
	 * Counts consecutive failed loads and resets to 0 on success. With maxLoadTries 3, the third
	 * failure in a row stops retrying.
	 */
	private var loadAttempts = 0
	private var showAfterLoad: Boolean = false
	private var popRunner = CoordinatorHolder(this)

	var handler = Handler(Looper.getMainLooper())

	/**
	 * Lines written with value change at once; lines written with postValue land later on the main
	 * thread, so a read right after postValue still sees the old state.
	 */
	var state: MutableLiveData<InterAdState> = MutableLiveData(InterAdState.IDLE)

	abstract fun getPopCount(): Int
	abstract fun setPopCount(number: Int)

	abstract fun stopTimer()
	abstract fun cancelPending()
	open fun pauseTimer(){}
	open fun startTimer(canPop: Boolean){}
	open fun resetTimer() {}

	fun loadAd(showAfter: Boolean) {
		if (state.value == InterAdState.LOADING)
			return
		// When a result is already held, no request is made; with showAfter true it is shown
		// immediately.
		if (loadedAd == null) {
			popListener.let {
				a_2.b(interAdCoordinatorCallback.getHostActivity(), withUnitId, e_2(e_2.a_2()), InterAdLoadCallback(object : (a_2?) -> Unit {
					override fun invoke(ad: a_2?) {
						showAfterLoad = showAfter
						ad?.let {
							loadedAd = it
							loadAttempts = 0
							state.postValue(InterAdState.IDLE)
							popListener?.onAdLoaded()
							showAfterLoad.let { if (it) {
								showAfterLoad = false
								popAd()
							} }


						} ?: run {
							popListener?.onAdFailedToLoad() // notify failed loading
							onLoadFailed()
						}
					}
				}, it))
			}
		} else showAfter.let { if (it) popAd() }
	}

	/**
	 * True for IDLE, POPPING, LOADING and any other state not listed, so only these four block a
	 * pop.
	 */
	fun canPop(): Boolean {
		return !(state.value == InterAdState.CANCELED ||
				state.value == InterAdState.MAX_POP_REACHED ||
				state.value == InterAdState.MAX_FAILED_REACHED ||
				state.value == InterAdState.PENDING)
	}

	/**
	 * Each failure re-enters loadAd with the saved showAfterLoad flag, so retries keep the
	 * original intent to show once a load succeeds.
	 */
	private fun onLoadFailed() {
		loadAttempts++
		if (loadAttempts >= maxLoadTries) {
			state.postValue(InterAdState.MAX_FAILED_REACHED)
			showAfterLoad = false
			println("::INFO: max tries of load reached. Stopping ad requests to load" + javaClass.simpleName)
			return
		}
		loadAd(showAfterLoad)
	}

	fun popAd() {
		if (isNextPopLegal()) {
			// relativity 1 counts pops globally, otherwise per instance
			val count = if (relativity == 1) getPopCount() else relativePopCount
			val newCount = count + 1
			if (relativity == 1)
				setPopCount(newCount)
			else relativePopCount = newCount

			state.postValue(InterAdState.POPPING)
			popRunner.coordinator.popListener?.onAdPopping() // notify start pop
			// With popDelayMs 500, the show runs 500 ms later and reads loadedAd only then, so an
			// onDestroy in between leaves nothing to show.
			if (popDelayMs != 0L) {
				handler.postDelayed({
					val activity = interAdCoordinatorCallback.getHostActivity()
					if (loadedAd != null) {
						loadedAd?.e(activity)
					}
					// Clearing the held result makes the next loadAd request a fresh one instead
					// of reusing the one already shown.
					loadedAd = null
				}, popDelayMs)

			} else {
				val activity = interAdCoordinatorCallback.getHostActivity()
				if (loadedAd != null) {
					loadedAd?.e(activity)
				}
				loadedAd = null
			}
		} else {
			// PENDING makes canPop false until the next onResume resets the state.
			state.value = InterAdState.PENDING
		}
	}

	override fun onCreate(owner: LifecycleOwner) {
		super.onCreate(owner)
	}

	override fun onStart(owner: LifecycleOwner) {
		super.onStart(owner)
	}

	override fun onDestroy(owner: LifecycleOwner) {
		super.onDestroy(owner)
		loadedAd = null
	}

	override fun onPause(owner: LifecycleOwner) {
		super.onPause(owner)
		pauseTimer()
	}

	override fun onStop(owner: LifecycleOwner) {
		super.onStop(owner)
	}

	override fun onResume(owner: LifecycleOwner) {
		println("On Resume called!")
		super.onResume(owner)
		// mark max reached once the pop count hits the target
		if (state.value != InterAdState.MAX_POP_REACHED) {
			// This whole block is skipped once MAX_POP_REACHED is set, so that state is never left
			// on resume.
			val popCount = if (relativity == 1)
				getPopCount()
			else relativePopCount
			// With target 3, MAX_POP_REACHED is set once the count is 3 or more, as a shared count
			// may pass the target through other coordinators before this one resumes.
			if (popCount >= targetPopCount) {
				state.value = InterAdState.MAX_POP_REACHED
				cancelPending()
			} else {
				state.value = InterAdState.IDLE
			}
		}

		// The state was set synchronously just above, so canPop reflects this resume's decision.
		val pop = canPop()
		if (pop && loadOnResume)
			loadAd(false)

		startTimer(pop)
	}
}
