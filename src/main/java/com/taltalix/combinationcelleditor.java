/*
 * An abstract table cell editor that builds a pop field, a plain text field, a date field, an
 * amount field and a record-id field. It picks web-skin or desktop variants according to
 * AppContext.isWebSkin. The editor listens for key events from the desktop fields and for
 * iiievents from the pop field, and it turns the pop field's events into editing-stopped or
 * editing-cancelled notifications.
 */
package com.taltalix;

import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.sierraweb.ui.SierraPopField;

import javax.swing.JTextField;

public abstract class combinationcelleditor
    extends abstractcelleditor
    implements iiieventlistener
{
    protected SierraPopField m_Popfield;
    private PopModel m_Popmodel;
    protected myTextField m_TextField;
    protected AnyDatefield m_DateField;
    protected SierraAmountField m_AmountField;
    protected recidfield m_RecidField;
    protected boolean m_isWebSkin;

    public combinationcelleditor()
    {
    	// Read once at construction and used by every later choice between web-skin and desktop
    	// behaviour.
    	m_isWebSkin = AppContext.isWebSkin();
    	if (m_isWebSkin)
    	{
    		m_Popfield = new SWPopField(false);
    	}
    	else
    	{
    		// The desktop pop field manages focus and consumes Tab itself.
    		m_Popfield = new PopField();
    		((PopField)m_Popfield).setManagingFocus(true);
    		((PopField)m_Popfield).setConsumeTab(true);
    	}
        
        m_TextField = new myTextField();
        m_TextField.addKeyListener(this);
        
        m_DateField = datefield.getInstance();
        // Only the desktop date field gets this editor's key listener and the focus-managing flag.
        // The web-skin variant is used as returned.
        if (!m_isWebSkin) 
        {
            ((datefield)m_DateField).addKeyListener(this);
        	((datefield)m_DateField).setManagingFocus(true);
            
        }
        m_DateField.setColumns(10);
        
        if (m_isWebSkin) 
        {
        	m_AmountField = new SWTextAmountField3();
        }
        else {
            m_AmountField = new amountfield();
            ((amountfield)m_AmountField).addKeyListener(this);
            ((amountfield)m_AmountField).setManagingFocus(true);        	
        }

        m_RecidField = new recidfield();
        m_RecidField.addKeyListener(this);
        m_RecidField.setManagingFocus(true);

        // Every pop field variant reports to processiiievent.
        m_Popfield.addiiieventlistener(this);
    }

    public void setModel(PopModel model) {
        m_Popmodel = model;
        m_Popfield.setModel(m_Popmodel);
    }

    /**
     * Event id 1 stops editing and keeps the edit, passing a traverse-cell change event. Id 6
     * cancels the edit. All other ids are ignored.
     */
    public void processiiievent(iiievent e) {
        if (e.getId() == 1) {
	    // Stop editing, but don't cancel edit.
	    fireEditingStopped(new specialchangeevent(this, "traverse cell"));
        }
        else if (e.getId() == 6) {
	    // Stop editing, cancel edit.
	    fireEditingCanceled();
        }
    }
    


    /**
     * Always reports that it manages focus, so Swing passes Tab to it instead of using Tab for
     * focus traversal, and the editor's key listener can see it.
     */
    public class myTextField extends JTextField {
        protected myTextField() {
            super();
        }

        public boolean isManagingFocus() {
            return true;
        }
    }


}
