package app.version

/**
 * Carries versioning information in a variable length sequence of integers, named `X.Y.Z.etc.`.
 *
 * Trailing integers are optional. If any are missing they are assumed to be -1.
 */
abstract class BinaryVersion(vararg val numbers : Int) {
    /**
     * This component will be -1 if it's missing.
     */
    val major : Int = numbers.getOrElse(0, { -1 })
    /**
     * This will be -1 if it's missing.
     */
    val minor : Int = numbers.getOrElse(1, { -1 })
    /**
     * This will be -1 if it's missing.
     */
    val patch : Int = numbers.getOrElse(2, { -1 })

    /**
     * The components that follow [major], [minor] and [patch].
     */
    val additionalVersions: List<Int> = if (numbers.size > 3) {
        // The 1024 limit is checked only when there are more than three components; shorter
        // versions never reach it.
        require(!(numbers.size > 1024)) { "BinaryVersion with length more than 1024 are not supported. Provided length ${numbers.size}." }
        numbers.drop(3)
    } else {
        emptyList()
    }

    /** Indicates whether this version is at least [major].[minor].[patch]. */
    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        // Components are compared in order, so 1.2.0 is at least 1.1.9 because the minor 2 decides
        // before patch is looked at.
        if (this.major > major) return true
        if (this.major < major) return false
        if (this.minor > minor) return true
        if (this.minor < minor) return false
        return this.patch >= patch
    }

    final override fun equals(other: Any?): Boolean {
        // The exact runtime class must match, so two different subclasses with the same numbers
        // are never equal.
        if (other == null || javaClass != other.javaClass) return false

        other as BinaryVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        if (additionalVersions != other.additionalVersions) return false

        return true
    }

    final override fun hashCode(): Int {
        var result = major
        result += 31 * result + minor
        result += 31 * result + patch
        result += 31 * result + additionalVersions.hashCode()
        return result
    }

    /**
     * Printing stops at the first -1, so 1.-1.3 prints "1"; an empty or leading -1 prints
     * "unknown".
     */
    final override fun toString(): String =
        numbers.takeWhile { it != -1 }.let {
            if (it.isEmpty()) "unknown" else it.joinToString(separator = ".")
        }

}
