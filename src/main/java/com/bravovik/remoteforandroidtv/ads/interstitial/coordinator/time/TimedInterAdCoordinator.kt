/*
 * Timed coordinator that always loads on resume and schedules timerTask on its own main-looper
 * handler. The delay comes from a saved remaining time in App preferences, or else from
 * c_2.x.d(minDelaySec, maxDelaySec) times 1000. Pausing removes the pending task and saves the
 * time left, so the countdown continues across pause and resume.
 */
package com.bravovik.remoteforandroidtv.ads.interstitial.coordinator.time

import adtimer.PopTimerRunnable
import android.os.Handler
import android.os.Looper
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.ads.interstitial.coordinator.shared.InterAdCoordinator
import interads.InterAdCoordinatorCallback
import interads.InterAdState
import java.util.concurrent.atomic.AtomicBoolean
import rf.c_2

class TimedInterAdCoordinator(private var minDelaySec: Int, private var maxDelaySec: Int,
                              cb: InterAdCoordinatorCallback, var timeToPopReached: () -> Unit,
                              targetPopCount: Int, relativity: Int, isPopInterLegal: () -> Boolean, maxLoadTries: Int,
                              popDelayMs: Long) :
	InterAdCoordinator(cb, targetPopCount, relativity, isPopInterLegal, maxLoadTries, true, popDelayMs) {

	/**
	 * Separate from the event coordinator's count; it is shared only among timed instances.
	 */
	companion object {
		// static pop count so it will be counted globally in-app.
		var popCount = 0
	}

	/**
	 * Absolute wall-clock millisecond time when timerTask is due, used to compute the time left on
	 * pause.
	 */
	private var popDueTime = 0L
	private var handler2 = Handler(Looper.getMainLooper())
	private var timerTask = PopTimerRunnable(this)
	/**
	 * compareAndSet in pauseTimer makes only the first pause after a start save anything, so a
	 * repeated pause cannot overwrite the saved time.
	 */
	private var isTimerRunning = AtomicBoolean(false)


	override fun getPopCount(): Int {
		return popCount
	}

	override fun setPopCount(count: Int) {
		popCount = count
	}

	override fun stopTimer() {
		pauseTimer()
	}

	/**
	 * This removes every callback on handler2 but leaves state and isTimerRunning unchanged.
	 */
	override fun cancelPending() {
		handler2.removeCallbacksAndMessages(null)
	}

	override fun pauseTimer() {
		if (isTimerRunning.compareAndSet(true, false)) {
			handler2.removeCallbacksAndMessages(null)
			// While popping, a new full delay from c_2.x.d is saved instead of the time left.
			if (state.value == InterAdState.POPPING) {
				saveRemainingTime(c_2.x.d(minDelaySec, maxDelaySec).toLong() * 1000)
			} else saveRemainingTime()
		}
	}

	override fun startTimer(canPop: Boolean) {
		if (canPop) {
			isTimerRunning.set(true)
			var timeRemaining = App.getPreferences().loadInterTimeLeft()
			// -1 means nothing is saved; clearing it after reading means a saved time is used only
			// once.
			if (timeRemaining != -1L)
				App.getPreferences().saveInterTimeLeft(-1) // clear the saved time since it is used now

			if (timeRemaining == -1L)
				timeRemaining = c_2.x.d(minDelaySec, maxDelaySec).toLong() * 1000
			popDueTime = System.currentTimeMillis() + timeRemaining

			handler2.postDelayed(timerTask, timeRemaining)
		}
	}

	private fun saveRemainingTime(timeRemaining: Long? = null) {
		var actualRemainingTime = timeRemaining
		if (actualRemainingTime == null) {
			// With 30000 ms scheduled and a pause after 12000 ms, 18000 is saved. An overdue timer
			// saves 0, so the next start posts immediately.
			actualRemainingTime = popDueTime - System.currentTimeMillis()
			if (actualRemainingTime <= 0) {
				actualRemainingTime = 0
			}
		}
		App.getPreferences().saveInterTimeLeft(actualRemainingTime)
	}
}
