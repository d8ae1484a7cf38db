/*
 * The contract for detectors that test PhoneIrFeatures and name the TransmitterTypes kind they
 * match.
 */
package app.detection

import app.dispatch.PhoneIrFeatures

/** Recognises one kind of IR transmitter on a phone. */
interface TransmitterDetector {
    fun matches(features: PhoneIrFeatures): Boolean

    /** The TransmitterTypes value of the transmitter it recognises. */
    fun transmitterType(): Int
}
