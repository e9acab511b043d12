package com.taltalix.metadata;

import org.w3c.dom.Element;

/**
 * An editor tied to one DOM element and the model holding it.
 */
public interface XMLEditor {

    /**
     *  Sets the DOM element that this editor is working with.
     */ 
    public void setElement (Element elem);

    /**
     *  Gets the element that this editor is working with.
     */
    public Element getElement();

    /**
     *  Sets the model that this editor is working with.
     */
    public void setModel (XMLEditorModel model);

    /**
     *  Call this to force changes from an ongoing edit into the model
     */
    public boolean stopEditing();

}
