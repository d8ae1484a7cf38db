/*
 * Builds the Cast framework settings as a nested object. NotificationOptions go into MediaOptions,
 * and MediaOptions go into CastOptions together with a LaunchOptions and two empty namespace
 * lists. getCastOptions builds a new tree on each call and never reads its context, and
 * getAdditionalSessionProviders returns null.
 */
package com.bravovik.remoteforandroidtv.googlecast

import android.content.Context

import cast.CastOptions
import cast.SessionProvider

import castlaunch.LaunchOptions

import castmedia.MediaOptions
import castmedia.NotificationOptions

import com.bumptech.glide.f

class CastOptionsProvider {

    fun getCastOptions(context: Context): CastOptions {
        // Both lists stay empty and are passed to CastOptions as separate arguments.
        val namespaces = ArrayList<String>()
        val launchOptions = LaunchOptions()
        val otherNamespaces = ArrayList<String>()
        // notification built from the default actions and resource lookups
        val notificationOptions = NotificationOptions(
            NotificationOptions.defaultActions,
            NotificationOptions.defaultCompatIndices,
            10000L,
            null,
            f.y("smallIconDrawableResId"),
            f.y("stopLiveStreamDrawableResId"),
            f.y("pauseDrawableResId"),
            f.y("playDrawableResId"),
            f.y("skipNextDrawableResId"),
            f.y("skipPrevDrawableResId"),
            f.y("forwardDrawableResId"),
            f.y("forward10DrawableResId"),
            f.y("forward30DrawableResId"),
            f.y("rewindDrawableResId"),
            f.y("rewind10DrawableResId"),
            f.y("rewind30DrawableResId"),
            f.y("disconnectDrawableResId"),
            f.y("notificationImageSizeDimenResId"),
            f.y("castingToDeviceStringResId"),
            f.y("stopLiveStreamStringResId"),
            f.y("pauseStringResId"),
            f.y("playStringResId"),
            f.y("skipNextStringResId"),
            f.y("skipPrevStringResId"),
            f.y("forwardStringResId"),
            f.y("forward10StringResId"),
            f.y("forward30StringResId"),
            f.y("rewindStringResId"),
            f.y("rewind10StringResId"),
            f.y("rewind30StringResId"),
            f.y("disconnectStringResId"),
            null,
            false,
            false
        )
        // The media receiver is named by its fully qualified class string, and notificationOptions
        // must already be built because it is passed here.
        val mediaOptions = MediaOptions(
            "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
            null,
            null,
            notificationOptions,
            false,
            true
        )

        // Every argument is positional, so values must keep exactly this order to match the
        // CastOptions constructor. The literals are passed through as written.
        return CastOptions(
            "CC1AD845",
            namespaces,
            false,
            launchOptions,
            true,
            mediaOptions,
            true,
            0.05000000074505806,
            false,
            false,
            false,
            otherNamespaces,
            true,
            0,
            false
        )
    }

    /**
     * Returns null, not an empty list, so callers receive no extra SessionProvider objects and
     * must handle null.
     */
    fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
