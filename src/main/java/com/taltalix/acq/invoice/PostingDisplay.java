/*
 * Abstract panel that shows the posting session in progress above the subclass's main panel. When
 * built to wait for the user, startSession disables the Continue and Quit buttons and endSession
 * enables them again. A click then becomes a milpayevent, NEXTPAYFILE or DONEPOSTING, sent to the
 * registered milpaylisteners. When not waiting, endSession sends NEXTPAYFILE itself. Subclasses
 * supply getMainPanel, the per-step update methods and cleanUp.
 */
package com.taltalix.acq.invoice;

import com.taltalix.acq.MilFisCloseMode;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milpayevent;
import com.taltalix.milpaylistener;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing the progress of a posting session, optionally with
 * Continue/Quit buttons that notify registered milpaylisteners.
 */
public abstract class PostingDisplay extends iiipanel 
implements ActionListener, MilFisCloseMode.TabPanel
{
        /**
         * These labels are looked up through milstring once, when the class is initialized.
         */
        public static String PRINT_ENCUMBER = milstring.getInstance().getString(
            "Print Encumbrance" );
        public static String PRINT_INVOICE = milstring.getInstance().getString(
            "Print Invoice" );
        public static String POST_FUND = milstring.getInstance().getString(
            "Post Fund" );
        public static String POST_ORDER = milstring.getInstance().getString(
            "Post Order" );
        public static String POST_PAYMENT = milstring.getInstance().getString(
            "Post Payment History" );
        public static String CURRENT_SESSION = milstring.getInstance().getString(
            "Currently Posting ");
        /**
         * Both buttons stay null when the panel does not wait for the user, so every use of them
         * is guarded by m_bWaitUserResponse.
         */
        private JButton m_ContinueButton = null;
        private JButton m_QuitButton = null;
        private JLabel m_PostingLabel;
        private boolean m_bWaitUserResponse = true;
        private static milstring m_String = milstring.getInstance();
    
    /** Creates a new instance of PostingDisplay */
    public PostingDisplay( boolean bWaitUserResponse ) {
        m_PostingLabel = new JLabel();
        if (bWaitUserResponse)
        {
                m_ContinueButton = computil.getJButton("&Continue");
                m_QuitButton = computil.getJButton("&Quit");
                m_ContinueButton.addActionListener(this);
                m_QuitButton.addActionListener(this);
        }
        m_bWaitUserResponse = bWaitUserResponse;
    }
    
    public void pack()
    {
        // Clears the panel first so that calling pack again rebuilds it instead of adding
        // components twice; getMainPanel is called again on each pack.
        removeAll();
        setLayout(new BorderLayout());
        add( m_PostingLabel, BorderLayout.NORTH );
        add( getMainPanel(), BorderLayout.CENTER );
    	if (m_bWaitUserResponse)
        {
            JPanel buttonpanel = new JPanel();
            buttonpanel.add(m_ContinueButton);
            buttonpanel.add(m_QuitButton);
            add(buttonpanel, BorderLayout.SOUTH);
        }
    }

        //ActionListener Methods =============================================
    public void actionPerformed( ActionEvent e )
    {
        System.out.println("get action " + e + e.getSource());
        if( e.getSource() == m_ContinueButton )
        {
            fireMilPayEvent( new milpayevent( this, milpayevent.NEXTPAYFILE ));
        }
        else if( e.getSource() == m_QuitButton )
        {
            fireMilPayEvent( new milpayevent( this, milpayevent.DONEPOSTING ));
        }
        return;
    }

    public void startSession( milpaypost.SessionDesc sessionDesc, boolean bShowContinueButton )    {
        // A null session blanks the label.
        if ( sessionDesc != null )    {
            m_PostingLabel.setText( CURRENT_SESSION + " " + sessionDesc.getLongName());
        }
        else    {
            m_PostingLabel.setText( "" );
        }
    	if (m_bWaitUserResponse)
        {
            // Quit is always shown but Continue only on request, and both stay disabled until
            // endSession so that the user cannot act during a posting step.
            m_QuitButton.setVisible(true); 
            m_ContinueButton.setVisible(bShowContinueButton); 
            m_QuitButton.setEnabled(false);
            m_ContinueButton.setEnabled(false);   
        }
    }
    
    public void endSession()    {
    	if (m_bWaitUserResponse)
        {
            m_QuitButton.setEnabled(true);
            m_ContinueButton.setEnabled(true);
        }
        else
        {
            fireMilPayEvent( new milpayevent( this, milpayevent.NEXTPAYFILE ));
        }
    }
    
    //Multicaster event management classes ======================================
    public void addMilPayListener( milpaylistener l )    {
        // Listeners are kept in the inherited listenerList under milpaylistener.class, which is
        // the key fireMilPayEvent looks for.
        listenerList.add( milpaylistener.class, l );
    }
    
    public void removeMilPayListener( milpaylistener l )    {
        listenerList.remove( milpaylistener.class, l );
    }
    
    protected void fireMilPayEvent( milpayevent e )    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        
        // The array holds class and listener pairs, so the loop steps by two from the end and
        // calls the most recently added listener first.
        for (int i = listeners.length-2; i >= 0; i -= 2)    {
            if (listeners[i]==milpaylistener.class)    {
                ((milpaylistener)listeners[i+1]).milpayAction(e);
            }         //end if
        }         //end for
    }

    /**
     * One hook for each posting step; what, if anything, to show from info is left to the
     * subclass.
     */
    public abstract void updateEncumDisp( Hashtable info );    
    public abstract void updateInvoiceDisp( Hashtable info );    
    public abstract void updateFundDisp( Hashtable info );    
    public abstract void updateOrderDisp( Hashtable info );    
    public abstract void updateHistDisp( Hashtable info );    

   
    public abstract void cleanUp();    
    /**
     * Entering or leaving the tab has no effect here.
     */
    public void enterTab() {}
    
    public void exitTab() {}
    
    
    
}
