// Stand-in for Play services' cast framework (not served by the registries here): one cast context
// per process, whose session manager starts a session when a media route is selected (see
// androidx.mediarouter's stand-in). Only the members that the app calls.
package com.google.android.gms.cast.framework

import android.content.Context

class CastContext private constructor() {
    val sessionManager = SessionManager()

    companion object {
        private val instance = CastContext()

        // The context is ignored here; the Cast framework reads its options provider through it.
        @JvmStatic
        fun getSharedInstance(context: Context): CastContext = instance

        /** The shared instance, for the stand-in media router, which selects routes without a Context. */
        @JvmStatic
        fun sharedInstance(): CastContext = instance
    }
}
