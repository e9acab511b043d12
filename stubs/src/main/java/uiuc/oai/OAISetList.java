/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

import org.w3c.dom.Element;

public class OAISetList extends OAIList<OAISet> {
    OAISetList(OAIRepository repository, Element verb) throws OAIException {
        super(repository, verb, "ListSets", "set");
    }

    OAISet makeItem(Element element) {
        return new OAISet(element);
    }
}
