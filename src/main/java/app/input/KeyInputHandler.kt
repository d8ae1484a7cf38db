package app.input

/** The key handler of an adapter (KeyInput.keyInputHandler). */
interface KeyInputHandler
