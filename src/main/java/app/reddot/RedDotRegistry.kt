/*
 * Holds shared lists of red-dot button ids, one per remote feature, plus two fixed key strings for
 * the help screen and the logger option. getListForFeature maps a feature to its list by ordinal.
 * Only the cast list starts with entries; every other list starts empty.
 */
package app.reddot

import app.device.RemoteFeature

abstract class RedDotRegistry {

    companion object {

        // region Features
        @JvmField
        val remoteButtonIds = ArrayList<String>()

        @JvmStatic
        fun getListForFeature(feature: RemoteFeature): ArrayList<String> {
            // Picks by ordinal: 1 (CAST) gives redDotButtonIds. Reordering RemoteFeature changes
            // which list comes back.
            return when (feature.ordinal) {
                // Ordinal 0 maps to the remote list, and any ordinal above 5 throws
                // NoWhenBranchMatchedException.
                0 -> remoteButtonIds
                1 -> redDotButtonIds
                2 -> touchPadButtonIds
                3 -> mediaButtonIds
                4 -> appsButtonIds
                5 -> externalTvButtonIds
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Each list is a single companion field, so every caller reads and changes the same
         * instance.
         */
        @JvmField
        val mediaButtonIds = ArrayList<String>()

        @JvmField
        val touchPadButtonIds = ArrayList<String>()

        @JvmField
        val appsButtonIds = ArrayList<String>()

        @JvmField
        val externalTvButtonIds = ArrayList<String>()
        // endregion

        // region Button IDs
        @JvmField
        val redDotButtonIds = arrayListOf(
            "red_dot_cast_gallery_button",
            "red_dot_cast_file_button",
        )

        @JvmField
        val helpScreenSeenKey = "red_dot_seen_help_screen"

        @JvmField
        val loggerOptionSeenKey = "red_dot_logger_option_seen"
        // endregion
    }
}
