/*
 * Subtracts one with no range check, so 3 gives 2 and 0 gives -1.
 */
package app.enums

/** Enum values written as numbers from 1: the value's ordinal. */
object EnumOrdinals {
    @JvmStatic
    fun ordinalOf(value: Int): Int = value - 1
}
