package app.reddot

import app.device.DeviceType

abstract class RedDotRegistry {

    companion object {

        // region Features
        @JvmField
        val firstFeatureList = ArrayList<String>()

        /**
         * Returns the shared list instance, so changes made by a caller are seen by every other
         * caller.
         */
        @JvmStatic
        fun getListForFeature(feature: DeviceType): ArrayList<String> {
            // Picks by ordinal: 1 gives redDotButtonIds, and 2 and 3 give the third and second
            // lists. Reordering DeviceType changes which list comes back.
            return when (feature.ordinal) {
                0 -> firstFeatureList
                1 -> redDotButtonIds
                2 -> thirdFeatureList
                3 -> secondFeatureList
                4 -> fourthFeatureList
                5 -> fifthFeatureList
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmField
        val secondFeatureList = ArrayList<String>()

        @JvmField
        val thirdFeatureList = ArrayList<String>()

        @JvmField
        val fourthFeatureList = ArrayList<String>()

        @JvmField
        val fifthFeatureList = ArrayList<String>()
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
