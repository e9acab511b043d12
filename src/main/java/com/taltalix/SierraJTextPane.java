/*
 * Text pane that, after either constructor, passes itself to computil.applyComponentOrientation
 * instead of choosing an orientation inline as the other wrappers do.
 */
package com.taltalix;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class SierraJTextPane extends JTextPane {
    
    public SierraJTextPane()
    {
        super();
        
        setOrientation();
    }
    
    public SierraJTextPane(StyledDocument doc) {
        
        super(doc);
        
        setOrientation();
    }
    
    private void setOrientation() {
        
        computil.applyComponentOrientation(this);
    }
}
