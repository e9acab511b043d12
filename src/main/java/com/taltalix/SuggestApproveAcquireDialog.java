/*
 * Modal dialog for approving a suggestion, with a recommendation tab and a selector tab. The
 * constructor stores the suggestion, builds the tabs through the overridden pack(), wires
 * listeners and then loads the suggestion's patron record, which decides whether the selector tab
 * is enabled. Switching tabs moves actions in the action manager from one panel to the other.
 * Saving a new record from the recommendation panel fires REMOVE_APPROVE_ACQUIRE to this dialog's
 * listeners and closes the dialog.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWJTabbedPane;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SuggestApproveAcquireDialog extends iiidialog implements ActionListener, ChangeListener
{
    public static String TITLE = "Approve And Acquire Recommendations";
    public static final String REMOVE_APPROVE_ACQUIRE = "RemoveApproveAcquire";
    static final String PATRON_NAME_TAG = "n";
    static final String TITLE_TAG                     = "t";
    static final String AUTHOR_TAG                    = "a";
    static final String PUBLISHER_TAG                 = "p";

    private JTabbedPane m_SuggestTabbedPanel;
    protected SuggestDetailPanel m_SuggestDetailPanel;
    private SelectorAccountPanel m_SelectorPanel;
    
    iiiactionmanager m_ActionMgr;

    
    iiiaction        m_DuplicatesActn = null;

    
    /**
     * These indices must match the order in which pack() adds the two panels.
     */
    private final int SUGGEST_TAB_INDEX  = 0;
    private final int SELECTOR_TAB_INDEX = 1;

    public static milstring m_String = milstring.getInstance();

    Suggestion m_Suggestion = null;
    
    Vector m_Listeners = new Vector();

    public SuggestApproveAcquireDialog(Frame parentFrame, Suggestion sug)
    {
       super(parentFrame, TITLE, true);
       // Set before pack(), which hands m_Suggestion to the new SuggestDetailPanel.
       m_Suggestion = sug;
       setUseLongerLabel(true);
       pack();

       getModeLabel().setText(computil.m_String.getString(TITLE));
       
       // Needs the panels that pack() created; initSuggestion below relies on them too.
       addListeners();
       
       // initiate the suggest eq fields //
       initSuggestion();
       
       // The window close button does nothing; the dialog closes only through its panels' actions
       // or a saved record.
       setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Sets up the tabbed recommendation and selector panels and the toolbar.
     */
    public void pack()
    {
       if (!AppContext.isWebSkin())
          m_SuggestTabbedPanel      = new JTabbedPane();
       else
          m_SuggestTabbedPanel      = new SWJTabbedPane();
        

       m_SuggestDetailPanel = new SuggestDetailPanel(m_Suggestion);
       
       m_SelectorPanel = new SelectorAccountPanel();

       m_SuggestTabbedPanel.add(m_SuggestDetailPanel, SUGGEST_TAB_INDEX);
       m_SuggestTabbedPanel.add(m_SelectorPanel, SELECTOR_TAB_INDEX);
       
       // The selector tab starts disabled; initSuggestion enables it only for a patron with an
       // existing account.
       m_SuggestTabbedPanel.setEnabledAt(SELECTOR_TAB_INDEX, false);

       m_SuggestTabbedPanel.setTitleAt(SUGGEST_TAB_INDEX, m_String.getString("Recommendation"));
       m_SuggestTabbedPanel.setTitleAt(SELECTOR_TAB_INDEX, m_String.getString("Selector"));
       iiipanel p = new iiipanel();
       p.setLayout(new BorderLayout());
       p.add(m_SuggestTabbedPanel, BorderLayout.CENTER);
       setWorkPanel(p);
       // The detail panel reports back through actionPerformed.
       m_SuggestDetailPanel.setListener(this);
       
       
       setToolbar(new iiitoolbar());

       
       
       setSize(800, 400);
    }
        

   /**
    * Any action from the detail panel ends the dialog: both panels' actions are removed, then a
    * visible dialog is hidden and one already hidden is disposed.
    */
   public void actionPerformed(ActionEvent e)
    {
       Object src = e.getSource();

       m_SelectorPanel.removeActions();
       m_SuggestDetailPanel.removeActions();

       if( this.isVisible() )
       {
           setVisible(false);
       }
       else
       {
           dispose();
       }

    }
    
    /** 
     * debug 
     */
    
    public static void main(String[] args)
    {
       // Debug launcher that opens the dialog over a new iiiframe.
       mildebug.iiistart(args);
       iiiframe frame = new iiiframe();
       SuggestApproveAcquireDialog d = new SuggestApproveAcquireDialog(frame, new Suggestion( "" ));
       d.setSize(600,600);
       d.show();
    }

    
    public void setupActions()
    {
       // The manager is looked up for this dialog and kept for stateChanged, which reuses it on
       // every tab switch.
       m_ActionMgr = iiiactionmanager.getManager(this);
       if( m_SuggestDetailPanel != null )
       {
          m_SuggestDetailPanel.setupActions(m_ActionMgr);
       }
    }

    //-------------------------------------------------------------
    //--------------------------- Events  -------------------------
    //-------------------------------------------------------------
    public void stateChanged(ChangeEvent e)
    {
       if( e.getSource() == m_SuggestTabbedPanel )
       {
          // only process actions when a panel switch is detected
          if( m_SuggestTabbedPanel.getSelectedIndex() == SUGGEST_TAB_INDEX )
          {
             m_SelectorPanel.removeActions();
             m_SuggestDetailPanel.setupActions(m_ActionMgr);
          }
          else // assume account tab
          {
             m_SuggestDetailPanel.removeActions();
             m_SelectorPanel.setupActions(m_ActionMgr);
          }

       }
    }
    
    public void addActionListener(ActionListener l)
    {
       m_Listeners.add(l);
    }
    
    public void removeActionListener(ActionListener l)
    {
       m_Listeners.remove(l);
    }
    
    public void setSuggestDetailPanel(String s_author, String s_title, String s_info1, String s_info2, String s_info3)
    {
       m_SuggestDetailPanel.setFields(s_author, s_title, s_info1, s_info2, s_info3);
       
    }
    
    private void initSuggestion()
    {
       int recnum = m_Suggestion.getRecnum();
       // A record number of 0 or less means no patron, and the selector tab stays disabled.
       if( recnum > 0 )
       {
          RecordID patronID = new RecordID(RecordType.PATRON, recnum);
          PatronRecord prec = (PatronRecord)WorkRec.getRecord(
                              this, patronID, WorkRec.Op.READ );
          // The record is loaded before the selector panel reads it and closed once the tab state
          // is decided.
          prec.load();
          
          m_SelectorPanel.setRecord(prec, 0);
           // isNewAccount is asked after setRecord, so it reflects this patron; only an existing
           // account enables the selector tab.
           if( !m_SelectorPanel.isNewAccount() )
           {
              m_SuggestTabbedPanel.setEnabledAt(SELECTOR_TAB_INDEX, true);
           }
           else if( prec.getNameField() == null )
           {
              System.out.println("++++++++ No Name varfield for patron " + prec.getRecordID());
           }
           prec.close();
       }
    }

    private void addListeners()
    {
       m_SuggestTabbedPanel.addChangeListener(this);
       m_SuggestDetailPanel.addRecordListener(new recordlistener()
       {
         public void recordAction(recordevent e)
         {
            // Other record events are ignored. Listeners hear REMOVE_APPROVE_ACQUIRE before the
            // dialog is hidden and disposed.
            if (e.getID() == recordevent.SAVE_NEW_RECORD)
            {
               fireActionEvent(REMOVE_APPROVE_ACQUIRE);
               setVisible(false);
               dispose();
            }
         }
       });
    }
    
    private String concatSubfields(VarField fld )
    {
       // Joins all subfield contents with single spaces: contents "Smith" and "John" build "Smith
       // John " and the final space is cut to give "Smith John".
       StringBuffer buf = new StringBuffer();
       SubfieldSelector sel = new SubfieldSelector();
       sel.setField(fld);
       while( sel.hasNext() )
       {
          buf.append(((Subfield)sel.next()).getContent());
          buf.append(' ');
       }
       sel.close();
       // A field with no subfields leaves the buffer empty, and the length check avoids cutting
       // from zero.
       int len = buf.length();
       if( len > 0 )
       {
          buf.setLength(len - 1);
       }
       return buf.toString();
    }

    private void removeOrderActions()
    {
       // Only an action that was set is removed from the manager.
       if( m_DuplicatesActn != null )
       {
          m_ActionMgr.remove(m_DuplicatesActn);
       }
       
    }

    private void fireActionEvent(String sAction)
    {
       ActionEvent newAction = new ActionEvent(this, 
                                               ActionEvent.ACTION_PERFORMED, 
                                               sAction);
       // Listeners are called in the order they were added, each with ACTION_PERFORMED and the
       // given command.
       for (int i=0; i < m_Listeners.size(); i++)
       {
           ((ActionListener)m_Listeners.get(i)).actionPerformed(newAction);
       }
    }
}
