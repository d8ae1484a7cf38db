/*
 * Splits the code bytes into two sections: all but the last byte, then the last. An empty array
 * gives two empty sections; [7] gives an empty one and then one key.
 */
package app.report

import app.common.ReportSection
import app.input.InputKey

/**
 * An IR key of the headset-jack remote, from its code's bytes: the address bytes (all but the
 * last) and the command byte (the last).
 */
class InputReport(bytes: IntArray) {
    val sections: Array<ReportSection> = arrayOf(
        ReportSection(Array(Math.max(0, bytes.size - 1)) { InputKey(bytes[it]) }),
        ReportSection(if (bytes.isEmpty()) emptyArray() else arrayOf(InputKey(bytes.last()))),
    )
}
