package com.taltalix.print_templates.gui;

/**
* Information about a hyperlink which the user has clicked on in the
* output template viewer. The <code>OutputTemplateViewer</code> fires
* the hyperlink information to any of its listeners when the user clicks
* on a hyperlink in the viewer.
*
*/
public class OutputTemplateHyperlinkInfo {

    /**
    * The parameters associated with the clicked hyperlink are
    * stored in this object.
    */

    private Object wrappedParameters;

    /**
    * Constructs an <code>OutputTemplateHyperlinkInfo</code>
    * object.
    *
    * @param wrappedParameters an object containing the parameters
    * associated with the clicked hyperlink
    */

    public OutputTemplateHyperlinkInfo(Object wrappedParameters) {
        // The object is stored as given, and null is not rejected. Listeners must cast it to
        // whatever type the firing viewer passed.
        this.wrappedParameters = wrappedParameters;
    }

    /**
    * Gets the parameters associated with the clicked hyperlink.
    *
    * @return an object containing the parameters associated with
    * the clicked hyperlink
    */

    public Object getWrappedParameters() {
        return wrappedParameters;
    }
}
