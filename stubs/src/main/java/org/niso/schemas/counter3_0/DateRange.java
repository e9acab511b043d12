/* Replacement for org.niso.schemas.counter3_0: the COUNTER 3 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter3_0;

import java.util.Calendar;
import org.w3c.dom.Element;

/** A period from Begin to End. */
public class DateRange {
    private final Element element;

    DateRange(Element element) {
        this.element = element;
    }

    public Calendar getBegin() {
        return CounterXml.date(element, "Begin");
    }

    public Calendar getEnd() {
        return CounterXml.date(element, "End");
    }
}
