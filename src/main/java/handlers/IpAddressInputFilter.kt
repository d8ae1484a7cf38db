/*
 * Checks each edit by building the text it would produce and testing it with isPrefix. isComplete
 * is a separate check for a finished address.
 */
package handlers

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only the start of an IPv4 address be typed: up to four groups of digits, each at most 255,
 * parted by single dots. An edit that would break this is refused.
 */
class IpAddressInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Joins the text before the edit, the inserted part and the text after it. For example,
        // typing "5" after "192.16" gives "192.165".
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        // Returning null keeps the edit as typed, while an empty string drops the inserted text.
        return if (isPrefix(result)) null else ""
    }

    companion object {
        private fun validGroup(group: String) = group.length in 1..3 && group.all { it in '0'..'9' } && group.toInt() <= 255

        /** Whether [text] can still become an address: "", "192.", "192.168.1" are, "1..2" and "300" are not. */
        @JvmStatic
        fun isPrefix(text: String): Boolean {
            if (text.isEmpty()) return true
            val groups = text.split('.')
            if (groups.size > 4) return false
            // Only the last group may be empty, so "192." passes while "1..2" fails on its empty
            // middle group. A leading zero, as in "01", still passes.
            return groups.dropLast(1).all(::validGroup) && (groups.last().isEmpty() || validGroup(groups.last()))
        }

        /** Whether [text] is a whole IPv4 address, four groups of 0 to 255. */
        @JvmStatic
        fun isComplete(text: String): Boolean {
            val groups = text.split('.')
            return groups.size == 4 && groups.all(::validGroup)
        }
    }
}
