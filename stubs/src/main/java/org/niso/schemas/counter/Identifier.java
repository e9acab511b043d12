/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

import org.w3c.dom.Element;

/** An identifier of an item: its type and value. */
public class Identifier {
    private final Element element;

    Identifier(Element element) {
        this.element = element;
    }

    public IdentifierType.Enum getType() {
        return IdentifierType.Enum.forString(CounterXml.text(element, "Type"));
    }

    public String getValue() {
        return CounterXml.text(element, "Value");
    }
}
