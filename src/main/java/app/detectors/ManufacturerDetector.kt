/*
 * Matches phones whose SDK level is below threshold and reports AUDIO. Left at its default of 0,
 * it never matches.
 */
package app.detectors

import app.detection.TransmitterDetector
import app.dispatch.PhoneIrFeatures
import app.dispatch.TransmitterTypes

/**
 * Recognises phones too old for a maker's IR blaster to be reached: below API level [threshold]
 * the headset jack is used.
 */
class ManufacturerDetector : TransmitterDetector {
    var threshold: Int = 0

    override fun matches(features: PhoneIrFeatures): Boolean = features.sdkInt < threshold

    override fun transmitterType(): Int = TransmitterTypes.AUDIO
}
