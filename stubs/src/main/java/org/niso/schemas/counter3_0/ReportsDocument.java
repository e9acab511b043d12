/* Replacement for org.niso.schemas.counter3_0: the COUNTER 3 report classes (as XMLBeans makes them from the schema) that the ERM statistics code reads, parsing the report XML with the JDK DOM parser. */
package org.niso.schemas.counter3_0;

import java.io.File;
import java.io.IOException;
import org.xml.sax.SAXException;

/** A document whose element is Reports. */
public class ReportsDocument {
    private final Reports reports;

    ReportsDocument(Reports reports) {
        this.reports = reports;
    }

    public Reports getReports() {
        return reports;
    }

    public static final class Factory {
        private Factory() {
        }

        public static ReportsDocument parse(File file) throws IOException, SAXException {
            return new ReportsDocument(new Reports(CounterXml.parse(file, "Reports")));
        }
    }
}
