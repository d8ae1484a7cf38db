package app.detection

import app.dispatch.ExperimentHolder

/** Recognises one kind of IR transmitter on a phone. */
interface TransmitterDetector {
    fun matches(features: ExperimentHolder): Boolean

    /** The TransmitterTypes value of the transmitter it recognises. */
    fun transmitterType(): Int
}
