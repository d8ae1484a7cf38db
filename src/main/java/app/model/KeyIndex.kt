/*
 * Four ordinal positions a handler uses to choose a key.
 */
package app.model

/**
 * Which key of a pair or group a remote handler presses, by ordinal: for the volume the first
 * lowers and the second raises; for the d-pad they are up, down, left and right.
 */
enum class KeyIndex {
    FIRST,
    SECOND,
    THIRD,
    FOURTH,
}
