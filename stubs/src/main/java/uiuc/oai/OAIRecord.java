/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A record of the repository: its header and its metadata. */
public class OAIRecord {
    private final Element element;

    OAIRecord(Element element) {
        this.element = element;
    }

    /** The record's OAI identifier. */
    public String getIdentifier() {
        Element header = OAIRepository.child(element, "header");
        return header == null ? null : OAIRepository.childText(header, "identifier");
    }

    /** The record's metadata (the element inside <metadata>), or null for a deleted record. */
    public Node getMetadata() {
        Element metadata = OAIRepository.child(element, "metadata");
        if (metadata == null)
            return null;
        for (Node n = metadata.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return n;
        }
        return null;
    }
}
