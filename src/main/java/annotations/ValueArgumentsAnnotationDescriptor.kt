/*
 * Describes a Java Deprecated annotation, possibly with no reference. Its arguments always come
 * from DeprecatedAnnotationFactory, not from the annotation itself.
 */
package annotations

import builtins.FqNames
import constants.ConstantValue
import delegates.getValue
import javastructure.AnnotationRef
import lazyjava.LazyContext
import names.Name
import storage.LazyValue
import storage.LockBasedStorageManager

class ValueArgumentsAnnotationDescriptor(annotation: AnnotationRef?, context: LazyContext) : LazyAnnotationDescriptor(context, annotation, FqNames.deprecated) {
    
    /**
     * The fixed message map is built on first read and cached.
     */
    override val allValueArguments: Map<Name, ConstantValue<*>> by
        LazyValue(context.components.storageManager as LockBasedStorageManager, DeprecatedAnnotationFactory)
    
}
