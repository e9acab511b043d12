/*
 * Shared base for the configuration wrappers: each instance holds one XOM element and every read
 * or write goes to that element in place. Attribute helpers add an attribute on first write, and
 * appendChild keeps child kinds grouped in the order a subclass gives through getChildNames.
 */
package com.taltalix.darcconv;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;

class BaseImpl 
{
    private static final String[] EMPTY_LIST = new String[0];
    
    private Element m_elem;
    
    BaseImpl(Element elem)
    {
        m_elem = elem;
    }
    
    protected Element getElement() {return m_elem;}
    
    protected String getAttributeValue(String name) 
    {
        return getElement().getAttributeValue(name);
    }

    protected void setAttributeValue(String name, String value) 
    {
        setAttributeValue(getElement(), name, value);
    }
    
    /**
     * Updates an existing attribute in place rather than adding a second one of the same name; it
     * takes any element, so subclasses use it for child elements too.
     */
    protected void setAttributeValue(Element e, String name, String value)
    {
       Attribute attr = e.getAttribute(name);
       if (attr != null)
       {
           attr.setValue(value);
       }
       else
       {
           e.addAttribute(new Attribute(name, value));
       }
    }
    
    protected void removeAttribute(String name)
    {
        Element e = getElement();
        Attribute attr = e.getAttribute(name);
        if (attr != null)
        {
            e.removeAttribute(attr);
        }
    }
    
    protected String[] getChildNames()
    {
        //Derived classes need to override to enable inserting elements in right place.
        return EMPTY_LIST;
    }
    
    /**
     * Inserts after the last child with the same name; failing that, walks getChildNames backward
     * from this name to find the nearest earlier-listed kind present and inserts after its last
     * element; with none found, or a name not in the list, index stays -1 and the element goes
     * first. Example with ContextImpl: adding CircaRef when only MilshRef and KeystoreRef exist
     * skips the absent WebRptRef through SMTPRef and lands right after KeystoreRef.
     */
    protected void appendChild(Element e) 
    {
        String name = e.getLocalName();
        Element parent = getElement();
        int index = -1;
        Elements children = parent.getChildElements(name);
        if (children.size() > 0) 
        {
             Element lastChild = children.get(children.size()-1); 
             index = parent.indexOf(lastChild);
        }
        if (index < 0) 
        {
            //No elements of same type
            boolean isBefore = false;
            String[] childNames = getChildNames();
            for (int i = childNames.length - 1; i >= 0; i--)
            {
                if (childNames[i].equals(name))
                {
                    isBefore = true;
                }
                else if (isBefore) 
                {
                    Elements elems = parent.getChildElements(childNames[i]);
                    if (elems.size() > 0) 
                    {
                        Element lastElem = elems.get(elems.size()-1); 
                        index = parent.indexOf(lastElem);
                        if (index > -1) 
                        {
                            break;
                        }
                    }
                }
            }
        }
        parent.insertChild(e, index+1);
    }
    
    protected boolean removeChild(BaseImpl impl) 
    {
        boolean removed = false;
        Node n = getElement().removeChild(impl.getElement());
        if (n != null)
        {
            removed = true;
        }
        return removed;
    }

    /**
     * Removes every child with the given name and id; the result reflects only the last match, and
     * is false when none matched.
     */
    public boolean removeChild(String name, String id) 
    {
        boolean removed = false;
        Elements elements = getElement().getChildElements(name);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            String idAtt = e.getAttributeValue("id");
            if (idAtt != null && idAtt.equals(id)) {
                removed = getElement().removeChild(e) != null;
            }
        }
        return removed;
    }

    
    /**
     * Returns one past the last element of the last listed name that has any elements, or 0 when
     * none do.
     */
    protected int findInsertAfter(Element parent, String[] preElems)
    {
        int index = -1;
        for (int i = 0; i < preElems.length; i++)
        {
            Elements elems = parent.getChildElements(preElems[i]);
            if (elems.size() > 0)
            {
                Element lastElem = elems.get(elems.size()-1);
                index = parent.indexOf(lastElem);
            }
        }
        return index+1;
    }
}
