/*
 * Resolves a binary class name to its KClass via Class.forName.
 */
package reflection

import kotlin.reflect.KClass

class ClassLookup {
    fun forName(name: String): KClass<*> = Class.forName(name).kotlin
}
