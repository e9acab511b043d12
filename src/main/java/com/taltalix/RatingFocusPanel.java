/*
 * A panel that passes focus requests on to its rating number field and selects all of that field's
 * contents, so typing replaces the old value.
 */
package com.taltalix;

import javax.swing.JPanel;

class RatingFocusPanel extends JPanel 
{
    private final iiinumberfield rating;
    private final mccheckpanel owner;

    RatingFocusPanel(final mccheckpanel owner, final iiinumberfield rating)
    {
        this.owner = owner;
        this.rating = rating;
    }

    public void requestFocus() 
    {
        rating.requestFocus();
        rating.selectAll();
    }
}
