/*
 * Turns W3C DOM node lists into Kotlin lists of elements, either from a whole document or from one
 * element's direct children.
 */
package app.xml

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

/** Element lookups in a parsed XML document. */
object XmlUtils {
    /** Every element of the document with this tag, in document order. */
    fun getElements(doc: Document, tag: String): List<Element> {
        val nodes = doc.getElementsByTagName(tag)
        // getElementsByTagName returns only element nodes, so every cast to Element holds.
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    /** The direct children of [parent] with this tag. */
    fun getChildElements(parent: Element, tag: String): List<Element> {
        val children = parent.childNodes
        // childNodes also holds text and comment nodes, so the filter keeps only elements before
        // the tag check and the cast.
        return (0 until children.length).map { children.item(it) }
            .filter { it.nodeType == Node.ELEMENT_NODE && (it as Element).tagName == tag }
            .map { it as Element }
    }

    /** The text inside [element]. */
    fun getText(element: Element): String = element.textContent
}
