/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

import org.w3c.dom.Element;

/** A metadata format the repository offers. */
public class OAIMetadataFormat {
    private final Element element;

    OAIMetadataFormat(Element element) {
        this.element = element;
    }

    public String getMetadataPrefix() {
        return OAIRepository.childText(element, "metadataPrefix");
    }
}
