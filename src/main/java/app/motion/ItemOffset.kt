package app.motion

/**
 * A pivot on one axis (0 for X, 1 for Y); a [point] of -1 stands for the view's centre.
 */
class ItemOffset(val axis: Int, val point: Int)
