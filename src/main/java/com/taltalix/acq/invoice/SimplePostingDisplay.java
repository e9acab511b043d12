package com.taltalix.acq.invoice;

import com.taltalix.iiipanel;

import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.JLabel;

/**
 * Posting display without user buttons that shows the current posting step
 * as a single status label.
 */
public class SimplePostingDisplay extends PostingDisplay 
{

    JLabel m_Status;
    /** Creates a new instance of SimplePostingDisplay */
    public SimplePostingDisplay()    {
        
        // No buttons, so each endSession fires Continue without waiting.
        super( false );
    }
    
    /**
     * m_Status exists only after pack has called this. The update methods throw before then, and
     * each pack replaces the label.
     */
    public iiipanel getMainPanel()    {
        iiipanel panel = new iiipanel();
        m_Status = new JLabel();
        m_Status.setText("");
        panel.add(m_Status);
        return panel;
    }
    
    public void pack()    {
        super.pack();
        // Set after super.pack rebuilds the layout.
        setPreferredSize(new Dimension(200, 150));
    }
    

    //Implementation of abstract methods =========================
    public void updateEncumDisp( Hashtable info )    {
        // The info table is ignored. Only the step name is shown.
        m_Status.setText( PRINT_ENCUMBER );
    }
    
    public void updateInvoiceDisp( Hashtable info )    {
        m_Status.setText( PRINT_INVOICE );
    }
    
    public void updateFundDisp( Hashtable info )    {
        m_Status.setText( POST_FUND );
    }
    
    public void updateOrderDisp( Hashtable info )    {
        m_Status.setText( POST_ORDER );
    }
    
    public void updateHistDisp( Hashtable info )    {
        m_Status.setText( POST_PAYMENT );
    }
    
    public void cleanUp(){}
}
