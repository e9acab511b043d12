/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

import java.util.List;
import org.w3c.dom.Element;

/** A counted item (journal, book, database...): its name, identifiers and monthly performance. */
public class ReportItem {
    private final Element element;

    ReportItem(Element element) {
        this.element = element;
    }

    public String getItemName() {
        return CounterXml.text(element, "ItemName");
    }

    public Identifier[] getItemIdentifierArray() {
        List<Element> list = CounterXml.children(element, "ItemIdentifier");
        Identifier[] array = new Identifier[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = new Identifier(list.get(i));
        return array;
    }

    public Metric[] getItemPerformanceArray() {
        List<Element> list = CounterXml.children(element, "ItemPerformance");
        Metric[] array = new Metric[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = new Metric(list.get(i));
        return array;
    }
}
