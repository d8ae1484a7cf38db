/*
 * Only one list exists; screens identify it by its integer code.
 */
package com.bravovik.remoteforandroidtv.settings

/** The settings lists; a screen that opens the settings names one by its [code] ("sender_tag"). */
enum class SettingsSection(val code: Int) {
    REMOTE(2),
}
