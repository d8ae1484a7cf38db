/*
 * Supplies the fixed arguments for the Java Deprecated annotation: a single message entry whose
 * value is the text "Deprecated in Java".
 */
package annotations

import constants.ConstantValue
import constants.StringValue
import names.Name

internal object DeprecatedAnnotationFactory : Function0<Map<Name, ConstantValue<*>>> {

    override fun invoke(): Map<Name, ConstantValue<*>> {
        val name = JavaAnnotationNames.deprecatedMessage
        val value = StringValue("Deprecated in Java")
        return mapOf(name to value)
    }
}
