/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A list answered by a List verb, walked with moreItems / getCurrentItem / moveNext. When the
 * items of one reply are used up, the next part is fetched with its resumption token.
 */
abstract class OAIList<T> {
    private final OAIRepository repository;
    private final String verbName;
    private final String itemName;
    private final List<T> items = new ArrayList<T>();
    private String resumptionToken;
    private int offset;
    private int index;

    OAIList(OAIRepository repository, Element verb, String verbName, String itemName) throws OAIException {
        this.repository = repository;
        this.verbName = verbName;
        this.itemName = itemName;
        load(verb);
    }

    abstract T makeItem(Element element);

    private void load(Element verb) {
        offset += items.size();
        items.clear();
        resumptionToken = null;
        if (verb == null)
            return;
        for (Node n = verb.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && itemName.equals(OAIRepository.localName(n)))
                items.add(makeItem((Element) n));
        }
        String token = OAIRepository.childText(verb, "resumptionToken");
        if (token != null && token.length() > 0)
            resumptionToken = token;
    }

    /** Whether an item is at the current position, fetching the next part of the list if needed. */
    public boolean moreItems() throws OAIException {
        while (index - offset >= items.size() && resumptionToken != null)
            load(repository.resume(verbName, resumptionToken));
        return index - offset < items.size();
    }

    /** The item at the current position, or null past the end. */
    public T getCurrentItem() throws OAIException {
        return moreItems() ? items.get(index - offset) : null;
    }

    public void moveNext() throws OAIException {
        if (moreItems())
            index++;
    }

    /** The position in the whole list, from 0. */
    public int getCurrentIndex() {
        return index;
    }
}
