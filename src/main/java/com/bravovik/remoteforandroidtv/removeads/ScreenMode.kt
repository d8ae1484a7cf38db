/*
 * Each constant carries the integer written to and read from that setting.
 */
package com.bravovik.remoteforandroidtv.removeads

/** The screens' theme as stored in "current_ui_mode": [BASIC] follows the system's. */
enum class ScreenMode(val value: Int) {
    BASIC(-1),
    LIGHT(1),
    DARK(2),
}
