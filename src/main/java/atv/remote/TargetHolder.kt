/*
 * Exposes one mutable, untyped object that implementers cast to whatever type each callback needs.
 */
package atv.remote

/** Holds the object its callbacks act on. */
interface TargetHolder {
    var target: Any?
}
