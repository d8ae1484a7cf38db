/*
 * One function object whose behavior is chosen by kind: a constant, a field read, a type test, its
 * negation, or a type-parameter call. The companion holds one instance per kind.
 */
package app.valmero

class ClassPredicate(private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? =
        when (kind) {
            0 -> 0
            1 -> (it as X9.E_2).f_2
            2 -> it is U9.b
            3 -> it !is U9.j_2
            else -> s9.m_2.Y((it as U9.b).getTypeParameters())
        }

    companion object {
        val IS_ZERO = ClassPredicate(0)
        val GET_FIELD = ClassPredicate(1)
        val IS_CLASS = ClassPredicate(2)
        val IS_NOT_CLASS = ClassPredicate(3)
        val TYPE_PARAMETERS = ClassPredicate(4)
    }
}
