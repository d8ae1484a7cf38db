// The branches of DispatchRunnable2.run that no caller constructs (1-3, 10-13, 15-19, 21-28,
// else: library internals, banners of other screens, the last remote's size and the host layout
// kinds 12 and 13), kind 0 (built only by MultiPurposeWorker's excluded Firestore queue) and kind
// 7 (the voice command's audio chunks, built only by StateLambda kind 1, out of the build too).
// They need classes that no job uses. This file stays out of the build (README).
package app.tasks

import app.util.ButtonDialogBinding
import ads.BannerAds
import config.AppConfig
import appcheck.AppCheckLog
import appcheck.AppCheckManager
import appcheck.AppCheckTokenData
import base.FragmentListeners
import callbacks.ActionRunner
import app.media.CastMediaFragment
import components.DeferredProvider
import components.ProviderBackedSet
import concurrency.LimitedExecutor
import concurrency.PrioritizedThreadFactory
import concurrency.SettableTask
import fragments.ChildFragment
import functions.ClickCallback
import layout.clearConstraints
import layout.connectTo
import layout.pinTopToParent
import main.MainScreen
import player.PlayerCallbackBridge
import playerview.PlayerWebView
import providers.ValueProvider
import app.remote.RemoteControlFragment
import ui.remote.RemoteFragment
import stream.StreamReader
import app.service.TypedWrapper
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.StrictMode
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.DispatchQueue
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.NetworkTypeObserver
import com.google.android.gms.common.internal.K_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.bravovik.remoteforandroidtv.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforandroidtv.learnmore.LearnMoreActivityNew
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforandroidtv.removeads.RemoveAdsActivity
import com.bravovik.remoteforandroidtv.topbar.TopBarView
import helpers.Assert
import java.io.UnsupportedEncodingException
import java.util.Collections
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Semaphore
import databinding.RemoteControlBinding
import databinding.CastMediaBinding
import databinding.SharedBinding
import org.json.JSONObject

// when (kind) {
            7 -> {
                // Kind 7 loops until reader.running turns false; each pass either forwards one
                // full chunk or, with too few bytes queued, does nothing and checks running again.
                val reader = obj as StreamReader
                while (reader.running) {
                    // The queue is fetched from reader.buffer on every pass, so a queue swapped
                    // into the buffer is used from the next pass on.
                    val queue = reader.buffer.queue as ConcurrentLinkedQueue<Byte>
                    // Only hands on full chunks of 206 bytes
                    var chunk: ByteArray? = null
                    // A chunk is attempted only when at least 206 bytes are queued. If the queue
                    // drains partway through, the bytes already polled are not delivered.
                    if (queue.size >= 206) {
                        // For example, with 300 bytes queued one pass polls 206 into a new array
                        // and hands it on, leaving 94 that wait until at least 112 more arrive.
                        val bytes = ByteArray(206)
                        var index = 0
                        while (index < 206) {
                            // poll() returns null on an empty queue, which ends the copy early
                            // with index below 206 and leaves chunk null.
                            val next = queue.poll() ?: break
                            bytes[index] = next
                            index++
                        }
                        if (index >= 206) {
                            chunk = bytes
                        }
                    }
                    // obj2 is cast on each delivery, so the callback may be null for the whole
                    // loop; each chunk is a fresh array, never reused by the next pass.
                    if (chunk != null) {
                        // With no callback, a completed chunk is polled and dropped.
                        val clickCallback = obj2 as ClickCallback?
                        clickCallback?.invoke(chunk)
                    }
                }
            }

            0 -> {
                // Kind 0 runs the Callable in obj2 on the current thread and records its outcome
                // on the TaskCompletionSource in obj.
                val taskCompletionSource = obj as TaskCompletionSource<Any?>
                val callable = obj2 as Callable<*>
                // The outcome is always recorded on the task first. A failure is then also
                // rethrown, wrapped, so it leaves run() as well.
                try {
                    // Whatever call() returns, null included, becomes the task's result.
                    taskCompletionSource.setResult(callable.call())
                } catch (e: Exception) {
                    // Only Exception is caught, so an Error thrown by the callable leaves run()
                    // without completing the task.
                    taskCompletionSource.setException(e)
                    throw RuntimeException(e)
                }
            }

            1 -> {
                // Kinds 1 and 3 take the same steps: obj2 runs on the current thread, then one
                // permit goes back to the semaphore of the runner in obj.
                val runner = obj as GatedRunner
                (obj2 as Runnable).run()
                // The permit is released only after the runnable returns normally.
                runner.semaphore.release()
            }

            2 -> {
                // lastRunTime is written even when the runnable then throws, because it is set
                // before the call.
                val runner = obj as TimedRunner
                // The time is taken before the runnable runs, so it marks the start of the run in
                // epoch milliseconds.
                runner.lastRunTime = Date().time
                (obj2 as Runnable).run()
            }

            3 -> {
                // Same as kind 1, with obj cast to BlockingRunner instead of GatedRunner.
                val runner = obj as BlockingRunner
                (obj2 as Runnable).run()
                // The permit is released only after the runnable returns normally.
                runner.semaphore.release()
            }

            10 -> {
                // Kind 10 loads a token saved in shared preferences into appCheck.cachedToken and
                // then completes the TaskCompletionSource in obj; obj2 is the manager whose
                // storage holds the preferences.
                val appCheck = obj2 as AppCheckManager
                // The tag is used for the two error logs of this branch, while the payload parsing
                // logs under the fixed FirebaseAppCheck tag.
                val tag = AppCheckLog.DEFAULT.tag
                // prefs is a provider; get() is called anew for each read and for the removal,
                // each time cast to SharedPreferences.
                val prefs = appCheck.storage.preferences
                // Both keys are read with a null default, so a missing key yields null rather than
                // an empty string.
                val tokenTypeString =
                    (prefs.get() as SharedPreferences).getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
                val appCheckTokenString =
                    (prefs.get() as SharedPreferences).getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                var retrievedToken: AppCheckTokenData? = null
                // Without both stored strings, no token is read, but the task below still
                // completes with null.
                if (tokenTypeString != null && appCheckTokenString != null) {
                    // The catch is for IllegalArgumentException only; other exception types thrown
                    // inside this block are not caught by it.
                    try {
                        // Any stored type name other than these two throws. The catch below then
                        // deletes both stored keys.
                        val tokenType = when (tokenTypeString) {
                            "DEFAULT_APP_CHECK_TOKEN" -> 1
                            "UNKNOWN_APP_CHECK_TOKEN" -> 2
                            else -> throw IllegalArgumentException(
                                "No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType." +
                                    tokenTypeString
                            )
                        }
                        // The branch follows Assert.toIndex of the type number; a result other
                        // than 0 or 1 only logs the unreachable message and leaves retrievedToken
                        // null.
                        when (Assert.toIndex(tokenType)) {
                            0 -> {
                                // Branch 0 passes the whole stored string to
                                // AppCheckTokenData.fromSerialized and keeps its result as the
                                // token.
                                retrievedToken = AppCheckTokenData.fromSerialized(appCheckTokenString)
                            }

                            1 -> {
                                K_2.f(appCheckTokenString)
                                // The payload is taken from the second dot-separated section.
                                // Fewer than two sections gives an empty payload.
                                val sections = appCheckTokenString.split(".")
                                var payload: Map<String, Any?>? = null
                                // For example, "h.p.s" splits into three sections with sections[1]
                                // equal to "p", while a string with no dot is one section and
                                // takes this empty-payload path.
                                if (sections.size < 2) {
                                    Log.e(
                                        "FirebaseAppCheck",
                                        "Invalid token (too few subsections):\n$appCheckTokenString", null
                                    )
                                    payload = Collections.emptyMap()
                                } else {
                                    var payloadString: String? = null
                                    // Base64.decode throws IllegalArgumentException on malformed
                                    // input. That reaches the outer catch, which also clears the
                                    // stored token.
                                    try {
                                        // Only the second section is decoded; the other sections
                                        // are not read, and the decoded bytes are turned into text
                                        // as UTF-8.
                                        payloadString = String(
                                            Base64.decode(
                                                sections[1],
                                                11
                                            ), charset("UTF-8")
                                        )
                                    } catch (e: UnsupportedEncodingException) {
                                        Log.e(
                                            "FirebaseAppCheck",
                                            "Unable to decode token (charset unknown):\n$e", null
                                        )
                                        // After this failure payloadString is still null, so the
                                        // JSON step below is skipped and the empty map stays.
                                        payload = Collections.emptyMap()
                                    }
                                    // An empty decoded payload leaves payload null, and it becomes
                                    // an empty map below.
                                    if (payloadString != null && !TextUtils.isEmpty(payloadString)) {
                                        try {
                                            // The JSONObject constructor throws for text that does
                                            // not hold a JSON object, and that goes to the catch
                                            // below.
                                            val payloadJson =
                                                JSONObject(payloadString)
                                            if (payloadJson != JSONObject.NULL) {
                                                payload = com.bumptech.glide.c_2.K(payloadJson)
                                            }
                                        } catch (e: Exception) {
                                            // A payload that is not valid JSON is logged only at
                                            // debug level and treated as empty.
                                            val failureMessage =
                                                "Failed to parse JSONObject into Map:\n$e"
                                            if (Log.isLoggable("FirebaseAppCheck", Log.DEBUG)) {
                                                Log.d("FirebaseAppCheck", failureMessage, null)
                                            }
                                            payload = Collections.emptyMap()
                                        }
                                    }
                                }
                                if (payload == null) {
                                    payload = Collections.emptyMap()
                                }
                                K_2.j(payload)
                                K_2.f("iat")
                                // A missing iat or exp counts as 0, so an empty payload gives a
                                // token issued at 0 with zero validity.
                                val issuedAtInSeconds = (payload!!["iat"] as Int?)?.toLong() ?: 0L
                                K_2.f("exp")
                                val expirationTimeInSeconds = (payload["exp"] as Int?)?.toLong() ?: 0L
                                // Validity and issue time are stored in milliseconds. For example,
                                // iat 1000 and exp 4600 give 3,600,000 ms of validity and an issue
                                // time of 1,000,000 ms.
                                retrievedToken = AppCheckTokenData(
                                    appCheckTokenString,
                                    (expirationTimeInSeconds - issuedAtInSeconds) * 1000L,
                                    issuedAtInSeconds * 1000L
                                )
                            }

                            else -> Log.e(
                                tag,
                                "Reached unreachable section in #retrieveAppCheckToken()",
                                null
                            )
                        }
                    } catch (e: IllegalArgumentException) {
                        // The logged message holds the stored type string and the exception text,
                        // but not the token itself.
                        val failMessage = StringBuilder()
                        failMessage.append("Failed to parse TokenType of stored token ").append(" with type [")
                            .append(tokenTypeString)
                            .append("] with exception: ")
                            .append(e.message)
                        // The removal below uses apply(), so the in-memory preferences lose both
                        // keys at once and the disk write happens in the background.
                        Log.e(tag, failMessage.toString(), null)
                        (prefs.get() as SharedPreferences).edit()
                            .remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                            .remove("com.google.firebase.appcheck.TOKEN_TYPE").apply()
                    }
                }
                // An existing cached token is replaced only when retrieval succeeded. The task is
                // completed with null either way.
                if (retrievedToken != null)
                    appCheck.cachedToken = retrievedToken
                (obj as TaskCompletionSource<Any?>).setResult(null)
            }

            11 -> {
                // Kind 11 hands the video id in obj2 to the listeners of the web player that the
                // bridge in obj holds.
                val bridge = obj as PlayerCallbackBridge
                val videoId = obj2 as String
                val player = bridge.player as PlayerWebView
                // Every registered listener gets the same id together with player.instance.
                for (listener in player.listeners)
                    // Listeners are called in list order on the current thread, so one that throws
                    // stops the calls to those after it.
                    listener.onVideoId(player.instance, videoId)
            }

            /**
             * Kind 12 loads a banner into the screen's banner container, passing obj2 as the
             * String argument together with adListener, and keeps the result in bannerHolder in
             * place of any earlier one.
             */
            12 -> (obj as MainScreen).run {
                bannerHolder = BannerAds.loadBannerWithListener(
                    this,
                    binding.bannerContainer as FrameLayout,
                    obj2 as String,
                    adListener,
                    2131165265
                )
            }
            13 -> {
                (obj as MainScreen).apply {
                    // The container's parent must be a ConstraintLayout, otherwise this cast
                    // throws ClassCastException before any constraint is changed.
                    val hideBannerTaskFragmentContainer = binding.fragmentContainerView as FragmentContainerView
                    val constraintLayout = hideBannerTaskFragmentContainer.parent as ConstraintLayout

                    // The view's own constraints are cleared, and then the layout-level TOP
                    // constraint is cleared too. This leaves the top free to be re-attached below.
                    hideBannerTaskFragmentContainer.clearConstraints()

                    val constraintSet = ConstraintSet()
                    // clone copies the constraints of every child of the layout, so applyTo writes
                    // them all back unchanged except the container's cleared top.
                    constraintSet.clone(constraintLayout)
                    // clear the top constraint of the hideBannerTaskFragmentContainer
                    constraintSet.clear(hideBannerTaskFragmentContainer.id, ConstraintSet.TOP)
                    constraintSet.applyTo(constraintLayout)

                    // obj2 decides the new top anchor; in both outcomes the top bar is brought to
                    // the front of its parent last, so it is not hidden by a container pinned to
                    // the parent's top.
                    val p = obj2 as ChildFragment
                    // A full-screen child pins the container to the parent's top; otherwise the
                    // container sits below the top bar.
                    if (p.isFullScreen())
                        (binding.fragmentContainerView as FragmentContainerView).pinTopToParent(0)
                    else
                        (binding.fragmentContainerView as FragmentContainerView).connectTo(
                            ConstraintSet.TOP,
                            binding.topBarView as TopBarView, ConstraintSet.BOTTOM, 0
                        )
                    (binding.topBarView as TopBarView).bringToFront()
                }
            }

            15 -> {
                // Kind 15 completes the DeferredProvider in obj with the ValueProvider in obj2 and
                // then calls the handler that was waiting for it.
                val deferred = obj as DeferredProvider
                val provider = obj2 as ValueProvider
                // provide() may succeed once; any later call throws here because delegate is no
                // longer EMPTY.
                if (deferred.delegate !== DeferredProvider.EMPTY)
                    throw IllegalStateException("provide() can be called only once.")

                // The pending handler is taken and cleared under the lock, and its callback runs
                // outside the lock.
                val handler = synchronized(deferred) {
                    // After this block delegate is the provider and handler is null, so a second
                    // run of this kind fails the EMPTY check above.
                    val pending = deferred.handler
                    deferred.handler = null
                    deferred.delegate = provider
                    pending
                }
                // This throws NullPointerException if no handler was waiting.
                handler!!.onProviderAvailable(provider)
            }

            /**
             * Kind 16 is split out into addToSet, which reads the same obj and obj2 fields.
             */
            16 -> addToSet()

            17 -> {
                val factory = obj as PrioritizedThreadFactory
                // The priority and StrictMode policy are set on the calling thread before the
                // runnable runs, and they stay on that thread afterwards.
                android.os.Process.setThreadPriority(factory.priority)
                // A null threadPolicy leaves whatever StrictMode policy the thread already has.
                val policy = factory.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (obj2 as Runnable).run()

            }

            18 -> {
                val task = obj2 as Callable<*>
                // Kind 18 runs the Callable in obj2 and settles the SettableTask held as the
                // wrapper's target in obj.
                val wrapper = obj as TypedWrapper
                // Unlike case 0, a failure is only recorded on the task and never rethrown, so
                // run() returns normally.
                try {
                    // The result, null included, is passed to set; only Exception is caught, so an
                    // Error escapes run() with the task unsettled.
                    val r = task.call()
                    (wrapper.target as SettableTask<Any?>).set(r)
                } catch (ex: java.lang.Exception) {
                    (wrapper.target as SettableTask<Any?>).setException(ex)
                }
            }

            19 -> {
                val r = obj2 as Runnable
                // Kind 19 runs r for the LimitedExecutor in obj; the finally block frees one
                // permit and then calls scheduleNext whether r returns or throws, and r's
                // exception still propagates.
                val executor = obj as LimitedExecutor
                val s = executor.permits as Semaphore
                try {
                    r.run()
                } finally {
                    s.release()
                    executor.scheduleNext()
                }
            }

            /**
             * Kind 22 loads a banner for the select screen with a null listener and keeps the
             * result in adHolder, replacing any earlier holder.
             */
            22 -> (obj as RemoteSelectActivity).run {
                adHolder = BannerAds.loadBanner(this, binding.containerView as FrameLayout, obj2 as String, null, 24)
            }

            /**
             * Kind 23 fades in the actions container; a null obj2 passes null as the last
             * argument, otherwise the function is wrapped in an ActionRunner.
             */
            23 -> (obj as RemoveAdsActivity).run {
                AppConfig.fadeIn(
                    13,
                    0L,
                    binding.actionsContainer,
                    (obj2 as Function0<Unit>?)?.let { ActionRunner(it, 1) })
            }

            /**
             * Kinds 24 to 28 and the else branch only forward obj and obj2, cast to the listed
             * types, to static members of library classes; a job whose objects have other types
             * fails with ClassCastException here.
             */
            24 -> TrustedWebActivityServiceConnectionPool.a(
                obj as TrustedWebActivityServiceConnectionPool,
                obj2 as Uri
            )
            25 -> ViewTransition.a(obj as ViewTransition, obj2 as Array<View>)
            26 -> ResourcesCompat.FontCallback.a(obj as ResourcesCompat.FontCallback, obj2 as Typeface)
            27 -> DispatchQueue.a(obj as DispatchQueue, obj2 as Runnable)
            28 -> SimpleBasePlayer.p(obj as SimpleBasePlayer, obj2 as ButtonDialogBinding)
            else -> NetworkTypeObserver.a(obj as NetworkTypeObserver, obj2 as NetworkTypeObserver.Listener)
// }

    private fun addToSet() {
        // The providers must be a ProviderBackedSet in obj and a ValueProvider in obj2, as for
        // kind 15.
        val providerSet = obj as ProviderBackedSet
        val provider = obj2 as ValueProvider
        // The null check and the add happen under the set's lock. While values is null, the
        // provider is queued in pendingProviders without being resolved; once values exists, get()
        // is called right away.
        synchronized(providerSet) {
            val values = providerSet.values
            // For example, two runs while values is null leave two providers in pendingProviders
            // with no get() call; once values exists, each run adds one resolved value.
            if (values == null) {
                providerSet.pendingProviders.add(provider)
            } else {
                // provider.get() runs while the set's lock is held, so other code locking the set
                // waits until it returns.
                values.add(provider.get())
            }
        }
    }

