/*
 * Describes a Java Target annotation read from Java code. Its arguments are built lazily by an
 * ArgumentsFactory bound to this descriptor.
 */
package annotations

import builtins.FqNames
import constants.ConstantValue
import delegates.getValue
import factories.ArgumentsFactory
import javastructure.AnnotationRef
import lazyjava.LazyContext
import names.Name
import storage.LazyValue
import storage.LockBasedStorageManager

class JavaTargetAnnotationDescriptor(annotation: AnnotationRef, context: LazyContext) : LazyAnnotationDescriptor(context, annotation, FqNames.target) {
    
    /**
     * The cast throws ClassCastException if the context's storage manager is not a
     * LockBasedStorageManager. The factory runs on first read, and its map is reused afterwards.
     */
    override val allValueArguments: Map<Name, ConstantValue<*>> by
        LazyValue(context.components.storageManager as LockBasedStorageManager, ArgumentsFactory(this, 7))
    
}
