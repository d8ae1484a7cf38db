/*
 * Groups a Java class id with read-only and mutable Kotlin class ids.
 */
package app.mapping

import app.name.ClassId

data class PlatformMutabilityMapping(
    val javaClass: ClassId,
    val kotlinReadOnly: ClassId,
    val kotlinMutable: ClassId,
)
