/*
 * Pairs an underlying property name with its type and checks names against that property.
 */
package app.valmero

class InlineClassRepresentation(val underlyingPropertyName: ta.f, val underlyingType: Na.e) : U9.V_2() {
    /**
     * True only when the given name equals underlyingPropertyName under equals.
     */
    override fun a(name: ta.f): Boolean {
        return underlyingPropertyName == name
    }

    override fun toString(): String {
        return "InlineClassRepresentation(underlyingPropertyName=$underlyingPropertyName, underlyingType=$underlyingType)"
    }
}
