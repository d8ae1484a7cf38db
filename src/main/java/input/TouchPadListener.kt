package input

/** What a touchpad surface reports its swipes and taps to (the touchpad tab). */
interface TouchPadListener
