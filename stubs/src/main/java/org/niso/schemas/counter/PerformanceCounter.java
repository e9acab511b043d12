/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

import java.math.BigInteger;
import org.w3c.dom.Element;

/** The count of one metric type. */
public class PerformanceCounter {
    private final Element element;

    PerformanceCounter(Element element) {
        this.element = element;
    }

    public MetricType.Enum getMetricType() {
        return MetricType.Enum.forString(CounterXml.text(element, "MetricType"));
    }

    public BigInteger getCount() {
        return CounterXml.integer(element, "Count");
    }
}
