/*
 * Maps a class id to the result of its f() call, which may be null.
 */
package app.valmero

object OuterClassIdFunction : Function1<ta.b, ta.b?> {
    override fun invoke(classId: ta.b): ta.b? = classId.f()
}
