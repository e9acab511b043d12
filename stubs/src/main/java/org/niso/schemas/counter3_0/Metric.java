/* Replacement for org.niso.schemas.counter3_0: the COUNTER 3 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter3_0;

import java.util.List;
import org.w3c.dom.Element;

/** An item's performance in one period: the counts of each metric type. */
public class Metric {
    private final Element element;

    Metric(Element element) {
        this.element = element;
    }

    public DateRange getPeriod() {
        Element period = CounterXml.child(element, "Period");
        return period == null ? null : new DateRange(period);
    }

    public PerformanceCounter[] getInstanceArray() {
        List<Element> list = CounterXml.children(element, "Instance");
        PerformanceCounter[] array = new PerformanceCounter[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = new PerformanceCounter(list.get(i));
        return array;
    }
}
