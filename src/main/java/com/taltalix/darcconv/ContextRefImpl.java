/*
 * Wraps a context reference element whose id comes from its refid attribute and which holds
 * ContextParam children.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.ContextParam;
import com.taltalix.darcconfig.ContextRef;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

class ContextRefImpl 
    extends BaseImpl 
    implements ContextRef 
{
    ContextRefImpl(Element elem)
    { 
        super(elem); 
    }

    public String getId() 
    { 
        return getAttributeValue("refid"); 
    }

    /**
     * Builds a new list of fresh wrappers on each call; adding to or removing from it does not
     * change the document.
     */
    public List<ContextParam> getAllContextParams() 
    {
        List<ContextParam> contextParams = new ArrayList<ContextParam>();
        Elements elems = getElement().getChildElements("ContextParam");
        int cnt = elems.size();
        for (int i = 0; i < cnt; i++) 
        {
            contextParams.add(new ContextParamImpl(elems.get(i)));
        }
        return contextParams;
    }

    /**
     * The ContextParamImpl is built only to write name and value onto the new element; the element
     * is appended at the end, and duplicate names are allowed.
     */
    public void addContextParam(String name, String value) 
    {
        Element elem = new Element("ContextParam");
        new ContextParamImpl(elem, name, value);
        Element me = getElement();
        me.appendChild(elem);
    }

    public void addContextParams(List<ContextParam> params) 
    {
        for (ContextParam p : params)
        {
            addContextParam(p.getName(), p.getValue());
        }
    }
}
