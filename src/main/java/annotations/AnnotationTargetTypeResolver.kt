/*
 * Looks up the type of the Target annotation's value parameter in the module's built-ins. If the
 * parameter or its type is missing, it returns an error type of kind
 * UNMAPPED_ANNOTATION_TARGET_TYPE instead of null.
 */
package annotations

import builtins.FqNames
import descriptorlookup.findAnnotationParameter
import descriptors.ModuleDescriptor
import errortypes.ErrorTypeKind
import errortypes.ErrorTypes
import types.KotlinType

internal object AnnotationTargetTypeResolver : (ModuleDescriptor) -> KotlinType {

    override fun invoke(module: ModuleDescriptor): KotlinType {
        val parameter = findAnnotationParameter(
            JavaAnnotationNames.targetValue,
            module.builtIns.getBuiltInClassByFqName(FqNames.target)
        )
        val type = parameter?.type
        return type ?: ErrorTypes.createErrorType(ErrorTypeKind.UNMAPPED_ANNOTATION_TARGET_TYPE)
    }
}
