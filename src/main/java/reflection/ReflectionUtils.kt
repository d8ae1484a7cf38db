package reflection

import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.full.callSuspend
import kotlin.reflect.jvm.javaMethod

object ReflectionUtils {
    val classLookup: ClassLookup = ClassLookup()

    fun findFunction(kClass: KClass<*>, methodName: String): KFunction<*> {
        // Try to find in companion object
        kClass.nestedClasses.firstOrNull { it.isCompanion }?.let {
            // The first name match wins among overloads; no match goes on to the class itself.
            it.members.filterIsInstance<KFunction<*>>().firstOrNull { function -> function.name == methodName }?.let { function -> return function }
        }

        // Try to find directly in class
        return kClass.members.filterIsInstance<KFunction<*>>().filter { it.name == methodName }[0]
    }

    suspend fun callSuspendWithArgs(function: KFunction<*>, args: Array<Any>): Any? {
        if (!function.isSuspend) {
            throw NoSuchMethodException("Method isn't suspended! Call invokeSuspend instead of invoke()")
        }

        val jClass = function.javaMethod?.declaringClass
        // Non-null only for objects and companions; otherwise null is passed as the receiver.
        val parentInstance: Any? = jClass?.kotlin?.objectInstance
        // you can now call the suspension function.
        // The receiver goes first, so args [x, y] become callSuspend(receiver, x, y).
        return function.callSuspend(*arrayOf(parentInstance) + args)
    }

    suspend fun callSuspend(function: KFunction<*>): Any? {
        return callSuspendWithArgs(function, arrayOf())
    }
}
