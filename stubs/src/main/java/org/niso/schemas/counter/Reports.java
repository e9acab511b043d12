/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

import java.util.List;
import org.w3c.dom.Element;

/** The Reports element: one or more reports. */
public class Reports {
    private final Element element;

    public Reports(Element element) {
        this.element = element;
    }

    public Report[] getReportArray() {
        List<Element> list = CounterXml.children(element, "Report");
        Report[] array = new Report[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = new Report(list.get(i));
        return array;
    }
}
