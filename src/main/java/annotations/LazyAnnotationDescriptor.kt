/*
 * Base descriptor for annotations loaded from Java. It keeps the fully qualified name, takes its
 * source from the annotation reference when there is one, and resolves its type lazily from the
 * module's built-ins. It reports no value arguments unless a subclass overrides allValueArguments.
 */
package annotations

import annotationdescriptors.AnnotationDescriptor
import constants.ConstantValue
import delegates.getValue
import descriptors.SourceElement
import javaannotations.JavaLoadedAnnotation
import javastructure.AnnotationRef
import lazyjava.LazyContext
import names.FqName
import names.Name
import storage.LazyValue
import storage.LockBasedStorageManager
import types.SimpleType

open class LazyAnnotationDescriptor(
    context: LazyContext,
    annotation: AnnotationRef?,
    override val fqName: FqName
) : AnnotationDescriptor, JavaLoadedAnnotation {
    
    /**
     * A null reference, as ValueArgumentsAnnotationDescriptor allows, yields NO_SOURCE.
     */
    override val source: SourceElement = if (annotation != null) context.components.sourceElementFactory.source(annotation) else SourceElement.NO_SOURCE
    
    /**
     * The type is resolved on first access and cached, so the built-ins are not queried during
     * construction.
     */
    override val type: SimpleType by LazyValue(context.components.storageManager as LockBasedStorageManager) {
        val result = context.module.builtIns.getAnnotationType(fqName)
        result
    }
    
    /**
     * Null when there is no annotation or it has no arguments.
     */
    val firstArgument = annotation?.arguments?.firstOrNull()

    override val allValueArguments: Map<Name, ConstantValue<*>>
        get() = emptyMap()
}
