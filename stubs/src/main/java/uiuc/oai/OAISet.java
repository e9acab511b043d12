/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

import org.w3c.dom.Element;

/** A set of the repository. */
public class OAISet {
    private final Element element;

    OAISet(Element element) {
        this.element = element;
    }

    public String getSetSpec() {
        return OAIRepository.childText(element, "setSpec");
    }

    public String getSetName() {
        return OAIRepository.childText(element, "setName");
    }
}
