/* Replacement for org.niso.schemas.counter: the COUNTER 4 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter;

import java.util.List;
import org.w3c.dom.Element;

/** A report: its customers, each with the items counted for it. */
public class Report {
    private final Element element;

    Report(Element element) {
        this.element = element;
    }

    public Customer[] getCustomerArray() {
        List<Element> list = CounterXml.children(element, "Customer");
        Customer[] array = new Customer[list.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = new Customer(list.get(i));
        return array;
    }

    public static class Customer {
        private final Element element;

        Customer(Element element) {
            this.element = element;
        }

        public ReportItem[] getReportItemsArray() {
            List<Element> list = CounterXml.children(element, "ReportItems");
            ReportItem[] array = new ReportItem[list.size()];
            for (int i = 0; i < array.length; i++)
                array[i] = new ReportItem(list.get(i));
            return array;
        }
    }
}
