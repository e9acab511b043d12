package com.taltalix.print_templates.gui;

/**
* A listener that gets called when hyperlinks in an output template viewer
* are clicked.
*
*/
public interface OutputTemplateHyperlinkListener {

    /**
    * Informs the listener that a hypertext link has been clicked.
    *
    * @param hyperlinkInfo information about the hypertext link that was
    * clicked
    */
    
    public void onHyperlinkClick(OutputTemplateHyperlinkInfo hyperlinkInfo);
}
