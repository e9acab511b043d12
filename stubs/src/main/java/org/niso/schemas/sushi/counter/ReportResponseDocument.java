/* Replacement for org.niso.schemas.sushi.counter: the SUSHI report response class (as XMLBeans makes it from the schema) that the ERM statistics code reads, parsing the XML with the JDK DOM parser. */
package org.niso.schemas.sushi.counter;

import java.io.File;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.niso.schemas.counter.Reports;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** A document whose element is a SUSHI ReportResponse. */
public class ReportResponseDocument {
    private final ReportResponse reportResponse;

    ReportResponseDocument(ReportResponse reportResponse) {
        this.reportResponse = reportResponse;
    }

    public ReportResponse getReportResponse() {
        return reportResponse;
    }

    /** The ReportResponse: the COUNTER reports it carries in its Report element. */
    public static class ReportResponse {
        private final Element element;

        ReportResponse(Element element) {
            this.element = element;
        }

        public Reports getReport() {
            Element report = child(element, "Report");
            return report == null ? null : new Reports(report);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public static ReportResponseDocument parse(File file) throws IOException, SAXException {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root;
            try {
                root = factory.newDocumentBuilder().parse(file).getDocumentElement();
            } catch (ParserConfigurationException e) {
                throw new IOException(e);
            }
            if (!"ReportResponse".equals(localName(root)))
                throw new SAXException(file + ": the document element is " + root.getNodeName() + ", not ReportResponse");
            return new ReportResponseDocument(new ReportResponse(root));
        }
    }

    static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
                return (Element) n;
        }
        return null;
    }
}
