/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

import org.w3c.dom.Element;

public class OAIRecordList extends OAIList<OAIRecord> {
    OAIRecordList(OAIRepository repository, Element verb) throws OAIException {
        super(repository, verb, "ListRecords", "record");
    }

    OAIRecord makeItem(Element element) {
        return new OAIRecord(element);
    }
}
