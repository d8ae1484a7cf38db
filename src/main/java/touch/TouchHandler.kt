/*
 * A TouchListener that takes only a click action and a press scale. The one-argument constructor
 * uses scale 0.9 and mode 0.
 */
package touch

import android.view.View

/**
 * A pressed view shrinks to [pressedScale] (0 leaves it as it is); releasing the finger inside
 * the view runs [action] with the view.
 */
class TouchHandler(
    action: ((View) -> Any?)?,
    pressedScale: Float = 0.9f,
    mode: Int = 0,
) : TouchListener(action, null, mode, null, pressedScale) {

    constructor(action: (View) -> Any?) : this(action, 0.9f, 0)
}
