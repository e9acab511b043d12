package com.taltalix.darcconv;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * Live view over a XOM element that is identified by its "id" attribute.
 */
class BaseIdImpl extends BaseImpl
{
    BaseIdImpl(Element elem)
    {
        super(elem);
    }

    public String getId()
    {
        return getAttributeValue("id");
    }

    /**
     * Removes the children with this name whose attribute attrName equals attrValue; with a
     * null attrName every child with this name is removed.
     */
    protected boolean removeChild(String name, String attrName, String attrValue)
    {
        boolean removed = false;
        Elements elements = getElement().getChildElements(name);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            if (attrName != null) {
                String att = e.getAttributeValue(attrName);
                if (att == null || !att.equals(attrValue)) {
                    continue;
                }
            }
            removed = (getElement().removeChild(e) != null) || removed;
        }
        return removed;
    }
}
