/*
 * Detects a transmitter from PhoneIrFeatures flags chosen by kind. Kind 1 maps to AUDIO; every
 * other kind, unknown values included, tests hasIrEmitter, or both IR flags for kind 2, and maps
 * to ACTUAL.
 */
package app.detectors

import app.detection.TransmitterDetector
import app.dispatch.PhoneIrFeatures
import app.dispatch.TransmitterTypes

/**
 * Recognises a transmitter by a feature of the phone: [kind] 1 a plugged headset (the IR dongle),
 * 2 a declared IR blaster that reports an emitter, 0 an emitter that the phone does not declare.
 */
class FeatureDetector(private val kind: Int) : TransmitterDetector {
    override fun matches(features: PhoneIrFeatures): Boolean = when (kind) {
        1 -> features.headsetPlugged
        2 -> features.hasIrFeature && features.hasIrEmitter
        else -> features.hasIrEmitter
    }

    override fun transmitterType(): Int = if (kind == 1) TransmitterTypes.AUDIO else TransmitterTypes.ACTUAL
}
