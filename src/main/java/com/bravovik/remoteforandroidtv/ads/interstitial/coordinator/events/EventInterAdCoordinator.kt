/*
 * Event-driven coordinator with no timer of its own: stopTimer does nothing, and its pop count
 * lives in a companion object, so every instance reads and writes the same count when relativity
 * is 1.
 */
package com.bravovik.remoteforandroidtv.ads.interstitial.coordinator.events

import com.bravovik.remoteforandroidtv.ads.interstitial.coordinator.shared.InterAdCoordinator
import interads.InterAdCoordinatorCallback
import interads.InterAdState

class EventInterAdCoordinator(private var delaySec: Int, cb: InterAdCoordinatorCallback, targetPopCount: Int,
                              relativity: Int, isPopInterLegal: () -> Boolean, maxLoadTries: Int, loadOnResume: Boolean,
                              popDelayMs: Long) :
	InterAdCoordinator(cb, targetPopCount, relativity, isPopInterLegal, maxLoadTries, loadOnResume, popDelayMs) {


	// static counters so they will be saved globally in-app.
	companion object {
		var popCount = 0
		private var pendingDelay = 0.0
	}

	override fun getPopCount() : Int{
		return popCount
	}
	override fun setPopCount(count: Int){
		popCount=count
	}

	override fun stopTimer() {
	}

	override fun cancelPending() {
		state.postValue(InterAdState.CANCELED)
		// Detaching from the host lifecycle stops later onResume calls, so the posted CANCELED is
		// not reset to IDLE and no further loads start on resume.
		interAdCoordinatorCallback.getHostLifecycle().removeObserver(this@EventInterAdCoordinator)
	}

	override fun resetTimer() {
		super.resetTimer()
		pendingDelay = 0.0
	}
}
