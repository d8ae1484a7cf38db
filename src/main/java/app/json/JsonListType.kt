/*
 * A hand-built ParameterizedType that lets Gson read arrays into an ArrayList of a class chosen at
 * runtime; set elementClass before use, because it starts as Any.
 */
package app.json

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** The type ArrayList<[elementClass]>, for Gson to read a JSON array into. */
class JsonListType : ParameterizedType {
    var elementClass: Class<*> = Any::class.java

    override fun getActualTypeArguments(): Array<Type> = arrayOf(elementClass)

    override fun getRawType(): Type = ArrayList::class.java

    override fun getOwnerType(): Type? = null
}
