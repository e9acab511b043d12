/*
 * Runs a fiscal close as a row of wizard tabs, each a FiscloseTab that wraps one step panel and a
 * Next button. doFiscalClose asks the payment protocol to start the close and shows an error panel
 * instead of tabs when the response or the user's authorizations fail. Otherwise it chooses a tab
 * list from the autopost option and the years of funds kept, then lays it out through pack. Tabs
 * are built lazily: layoutTabs realizes tabs up to the current one and disables the rest, and
 * doNext enables and selects the next one. stateChanged swaps menu actions and enter hooks as the
 * selection moves, and quit releases the close and its actions.
 */
package com.taltalix.acq;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.FiscalCloseMode;
import com.taltalix.FundActivityPanel;
import com.taltalix.FundAdjustPanel;
import com.taltalix.TimedOut;
import com.taltalix.acq.invoice.milpaypost;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabpane;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milpayevent;
import com.taltalix.milpaylistener;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MilFisCloseMode extends iiipanel implements ActionListener, ChangeListener
{
   /**
    * Steps in display order; a tab's index here is also its index in the tab pane and the number
    * put before its title.
    */
   private FiscloseTab[]   m_TabList;
   /**
    * Tab whose actions are installed; layoutTabs realizes every tab up to and including it and
    * disables the ones after.
    */
   private FiscloseTab      m_CurrentTab = null;
   private iiitabpane      m_TabPane;
   /**
    * Becomes 2 only when the close response reports "yrs_fund_kept" as "2"; any other value keeps
    * 1.
    */
   private int             m_nYrsOnRecord = 1;
   /**
    * Set when the adjust tab is realized, and cleared once the completion dialog has been shown.
    */
   private boolean         m_bShowFireworks;
   private iiiactionmanager m_ActionMgr;
   private milmsgbox       msgbox;
   private JButton         okButton;
   private FiscloseTab     adjustTab;

   /**
    * Read once when the class loads, defaulting to false; when true the fund activity report tab
    * is left out and the payment history lock is not checked.
    */
   private static boolean  m_bAutopost = EOFactory.getEOBoolean("autopost", false);

   public static final String POSTALL_TAB = "POSTALL", FAR_TAB="FUND_ACTIVITY",
                              REPORTS_TAB="REPORTS", COPYANDZERO_FUND_TAB="COPY_ZERO_FUND", 
                              ADJUST_TAB="ADJUST", COPY_OLDFBAL_TAB="COPY_TO_OLDFBAL",
                              REALLOC_TAB="REALLOC", ZERO_FUND_TAB="ZERO_FUND";

   private static final int POST_PARTIAL_INSTANCE = 2;
   private static final int  FAR_PARTIAL_INSTANCE = 2;
   private static String m_AuthFailure = "Cannot continue; unable to authorize current user for Fiscal Close.";

   /**
    * Maps each tab ID to the title string that FiscloseTab passes through milstring; realize later
    * sets the title again with its own string.
    */
   private static Map m_TabToName=new HashMap();
   static
   {
      m_TabToName.put(POSTALL_TAB,     "Posting");
      m_TabToName.put(FAR_TAB,         "Fund Activity Report");
      m_TabToName.put(REPORTS_TAB,     "Statistics and Reports");
      m_TabToName.put(COPYANDZERO_FUND_TAB,  "Copy and Clear Funds");
      m_TabToName.put(ADJUST_TAB,      "Adjust Funds");
      m_TabToName.put(COPY_OLDFBAL_TAB,"Copy Funds");
      m_TabToName.put(REALLOC_TAB,     "Change Funds in Orders");
      m_TabToName.put(ZERO_FUND_TAB,   "Clear Funds");
   }

   /**
    * Shared by realize and stateChanged to load the fund tree, hash and model for the adjust tab.
    */
   private FundLoader m_FundLoader = new FundLoader();

   private statusbar  m_statusbar;
   private iiiaction  m_CloseAction;
   /**
    * Error panel shown in place of the tabs, or null when none is shown.
    */
   private iiipanel   m_Error;

   public MilFisCloseMode()
   {
      m_TabPane = new iiitabpane();
      m_TabPane.addChangeListener( this );
   }

   /**
    * Builds m_TabList from autopost and the years kept, always ending with the shared adjust tab.
    * Example: no autopost and two years gives posting, activity report, reports, change funds,
    * clear funds, adjust, six tabs in all.
    */
   private void makeTabs()
   {
      int i = 0;

      // Kept in a field so actionPerformed can tell its events apart and pass them to this panel's
      // listeners.
      adjustTab = new FiscloseTab( ADJUST_TAB );
      adjustTab.addActionListener( this );

      if ( m_bAutopost )
      {
         if( m_nYrsOnRecord==1 )
         {
            m_TabList = new FiscloseTab[4];
            m_TabList[i++]= new FiscloseTab( POSTALL_TAB );
            m_TabList[i++]= new FiscloseTab( REPORTS_TAB );
            m_TabList[i++]= new FiscloseTab( COPYANDZERO_FUND_TAB );
            m_TabList[i++]= adjustTab;
         }
         else
         {
            m_TabList = new FiscloseTab[5];
            m_TabList[i++]= new FiscloseTab( POSTALL_TAB );
            m_TabList[i++]= new FiscloseTab( REPORTS_TAB );
            m_TabList[i++]= new FiscloseTab( REALLOC_TAB );
            m_TabList[i++]= new FiscloseTab( ZERO_FUND_TAB );
            m_TabList[i++]= adjustTab;
         }
      }
      else
      {
         if (m_nYrsOnRecord==1)
         {
            m_TabList = new FiscloseTab[5];
            m_TabList[i++] = new FiscloseTab( POSTALL_TAB  );
            m_TabList[i++] = new FiscloseTab( FAR_TAB      );
            m_TabList[i++] = new FiscloseTab( REPORTS_TAB  );
            m_TabList[i++] = new FiscloseTab( COPYANDZERO_FUND_TAB  );
            m_TabList[i++]= adjustTab;
         }
         else if( m_nYrsOnRecord==2 )
         {
            m_TabList = new FiscloseTab[6];
            m_TabList[i++] = new FiscloseTab( POSTALL_TAB  );
            m_TabList[i++] = new FiscloseTab( FAR_TAB      );
            m_TabList[i++] = new FiscloseTab( REPORTS_TAB  );
            m_TabList[i++] = new FiscloseTab( REALLOC_TAB  );
            m_TabList[i++]= new FiscloseTab( ZERO_FUND_TAB );
            m_TabList[i++]= adjustTab;
         }
      }
      // Starting at the first tab means layoutTabs realizes only that tab and disables the others.
      m_CurrentTab = m_TabList[0];
   }

   public void setupManualReallocTabs()
   {
      //...insert a second posting and fund activity tab after the change funds tab
      FiscloseTab[] ary = m_TabList;
      // nAt is the index of clear funds. Example: six tabs give nAt 4 and a new length of 8; tabs
      // 0 to 3 are copied, posting 2 goes to 4, activity report 2 to 5, and clear funds and adjust
      // to 6 and 7. Instance 2 gives each added tab a new tab ID, such as POSTALL2, so layoutTabs
      // inserts it rather than retitling the first one.
      int nAt = ary.length - 2;
      m_TabList = new FiscloseTab[ary.length + (m_bAutopost ? 1 : 2)];
      // Both two-year layouts end with change funds, clear funds, adjust, so the new tabs go before
      // the last two. Without autopost the result is posting, activity report, reports, change
      // funds, posting 2, activity report 2, clear funds, adjust; autopost, which leaves out the
      // activity report, adds posting 2 alone.
      System.arraycopy( ary, 0, m_TabList, 0, nAt );
      m_TabList[nAt] = new FiscloseTab(POSTALL_TAB,2);
      if( !m_bAutopost )
         m_TabList[nAt+1] = new FiscloseTab(FAR_TAB,    2);
      System.arraycopy( ary, nAt, m_TabList, m_TabList.length - 2, 2);
   }

   /**
    * Checks one authorization number; for 405 the user must also hold 178, 86 and 85, so holding
    * 405 alone returns false.
    */
   private boolean isAuthorized( int auth )
   {
      user currentUser = user.getCurrentUser();
      boolean bAuthorized = currentUser.hasAuthorization(auth);
      if (bAuthorized && auth == 405)
      {
         // Fiscal close also requires these authorizations
         if (  !currentUser.hasAuthorization(178) ||
               !currentUser.hasAuthorization(86)  ||
               !currentUser.hasAuthorization(85))
         {
            return false;
         }
      }
      return bAuthorized;
   }

   private void removeErrorPanel()
   {
      if( m_Error != null )
         remove( m_Error );
      m_Error = null;
   }

   /**
    * Switches this panel to GridBagLayout so the label is centered with 60-pixel insets and 120
    * pixels of internal padding; pack sets BorderLayout back when the tabs are built.
    */
   private void showErrorPanel( JLabel label )
   {
      removeErrorPanel();
      m_Error = new iiipanel( new FlowLayout( FlowLayout.CENTER ) );
      GridBagConstraints gbc = new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, 
                                                      GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                                                      new Insets( 60, 60, 60, 60 ), 120, 120 );
      setLayout( new GridBagLayout() );
      m_Error.add( label );
      add( m_Error, gbc );
   }

   /**
    * Returns a label for the first failed check, or null when all pass. Checks run in a fixed
    * order: authorization, fund lock, payment history lock (skipped under autopost), unfinished
    * invoices. A key fails only when its value is exactly "false"; a missing key passes.
    */
   private JLabel checkAccess( Map resp )
   {
      JLabel label;
      if( !isAuthorized( 405 ) )
         label = computil.getJLabel( m_AuthFailure );
      else if( resp.get( "fbal" ) != null && resp.get( "fbal" ).equals( "false" ) )
         label = computil.getJLabel( "Cannot continue; unable to lock funds" );
      else if( !m_bAutopost && (resp.get( "histfile" ) != null) && resp.get( "histfile" ).equals( "false" ) )
         label = computil.getJLabel( "Cannot continue; unable to lock payment history" );
      else if( (resp.get( "payfile" ) != null) && resp.get( "payfile" ).equals( "false" ) )
         label = computil.getJLabel( "Cannot continue; all invoices must be finished" );
      else
         return null;
      return label;
   }

   private FiscloseTab getCurrentTab()
   {
      if( m_CurrentTab != null )
         return m_CurrentTab;
      return null;
   }

   /**
    * The change listener comes off first so clearing the tab pane does not run stateChanged. The
    * close is released only when this panel holds components, which the error panel also counts
    * as.
    */
   public void quit()
   {
      if( m_TabPane != null )
         m_TabPane.removeChangeListener(this);
      if( getComponentCount() > 0 )
      {
         milpayprotocol.getInstance().closeFiscalClose();
         // Must come before removeAll, because removeActions does nothing once the panel has no
         // components.
         removeActions( m_ActionMgr );
         removeAll();
         m_CurrentTab = null;
         m_TabPane = null;
      }
   }

   public void setShowFireworks( boolean value )
   {
      m_bShowFireworks = value;
   }

   public boolean isShowFireworks()
   {
      return m_bShowFireworks;
   }

   /**
    * The OK button's click comes back to actionPerformed, which hides the dialog.
    */
   public void showFireworks()
   {
      msgbox = new milmsgbox(milstring.getInstance().getString("Fiscal Close Done"), 5);
      msgbox.addMessage(milstring.getInstance().getString("Fiscal Close complete!"));
      okButton = msgbox.addOptButton("&OK");
      okButton.addActionListener(this);
      msgbox.showDialog(this);
   }

   /**
    * Events from the adjust tab are passed on to this panel's listeners, with the event's string
    * form as the command.
    */
   public void actionPerformed( ActionEvent e )
   {
      if( e.getSource() == adjustTab )
         fireActionEvent( e.toString() );
      if( e.getSource() == okButton)
         msgbox.setVisible(false);
   }

   public void addActionListener( ActionListener l )
   {
      listenerList.add(ActionListener.class, l);
   }

   /**
    * listenerList holds class and listener pairs, so the loop starts at length - 2 and steps by
    * two, calling only ActionListeners.
    */
   protected void fireActionEvent( String sAction )
   {
      ActionEvent actionEvent = new ActionEvent( this,
                                    ActionEvent.ACTION_PERFORMED,
                                    sAction);

      // Process the listeners last to first, notifying
      // those that are interested in this event
      Object[] listeners = listenerList.getListenerList();
      for ( int i = listeners.length - 2; i >= 0; i -= 2 )
      {
         if ( listeners[ i ] == ActionListener.class )
            ((ActionListener) listeners[ i + 1 ]).actionPerformed( actionEvent );
      }
   }

   /**
    * Order matters: the server close is started first, its response is checked for history files
    * and access, and only then are the tabs built.
    */
   public void doFiscalClose()
   {
      JLabel        errorLabel;
      optionscache.getInstance();
      Map           resp = milpayprotocol.getInstance().initFiscalClose();

      //Refuse to continue if the history files are not updated.
      if( computil.isHistFilesAreNotUpdated( resp, this ) )
         return;

      errorLabel = checkAccess( resp );
      if( errorLabel != null )
      {
         showErrorPanel( errorLabel );
         return;
      }
      removeErrorPanel();

      // Must be set before makeTabs, which picks the two-year layout from it.
      if( (resp.get( "yrs_fund_kept" ) != null) && resp.get( "yrs_fund_kept" ).equals( "2" ) )
         m_nYrsOnRecord = 2;
      makeTabs();
      pack();
      repaint();

      // When the first tab is posting and the user confirms the session list, posting starts at
      // once instead of waiting for a click.
      if( m_CurrentTab.getID().equals( POSTALL_TAB ) && haveSessionsToPost() )
         m_CurrentTab.m_PostAll.doPosting( this );
   }

   /**
    * Asks the server which sessions post under the current user's initials and lists them for
    * confirmation; returns true only when OK, button index 0, is chosen. With no sessions and no
    * liens it shows a notice, enables Next on a current posting tab unless the session timed out,
    * and returns false.
    */
   private boolean haveSessionsToPost()
   {
      Hashtable ht = milpayprotocol.getInstance().whichSessionsToPost( user.getCurrentUser().getInitials() );

      Vector vSessions = (Vector) ht.get("sessions");
      String lienCnt = (String) ht.get("liens");
      // A null or "0" lien count counts as no liens.
      boolean nolien = lienCnt==null || lienCnt.equals("0");

      milmsgbox msgbox = new milmsgbox("Posting", milmsgbox.PLAIN_DIALOG);
      if (vSessions.size()==0 && nolien)
      {
         msgbox.addMessage(milstring.getInstance().getString("All sessions empty, no data to post"));
         msgbox.addOptButton("&OK");
         msgbox.showDialog(this);

         if (m_CurrentTab!=null && !TimedOut.sessionHasTimedOut() && m_CurrentTab.getID().equals(POSTALL_TAB))
            m_CurrentTab.m_NextBtn.setEnabled(true);
         return false;
      }
      
      int nMaxWidth = 40;
      int nSessionCount = vSessions.size();
      StringBuffer oStringBuffer = new StringBuffer();
      msgbox.addMessage(milstring.getInstance().getString("The following sessions will be posted:"));
      if (!nolien)
      {
         oStringBuffer.append(milstring.getInstance().getString("liens"));
         if(nSessionCount > 0)
            oStringBuffer.append(',');
      }
      // Builds a list sentence. Example: sessions A, B, C and no liens give "A, B and C. "; a
      // single session A gives "A only. "; liens with session A give "liens,A. ".
      for (int i = 0; i < nSessionCount; i++)
      {
         oStringBuffer.append(vSessions.elementAt(i));
         
         if (nSessionCount == 1 && nolien)
         {
             oStringBuffer.append(' ');
             oStringBuffer.append(milstring.getInstance().getString("only"));
         }
         if (i < nSessionCount - 2)
         {
             oStringBuffer.append(", ");
         }
         if (i == nSessionCount - 2)
                {
             oStringBuffer.append(' ');
             oStringBuffer.append(milstring.getInstance().getString("and"));
             oStringBuffer.append(' ');
         }
         if (i == nSessionCount - 1)
         {
             oStringBuffer.append(". ");
         }
         // Once the text passes 40 characters it becomes its own message line and a new buffer
         // starts, so long lists break after whole items.
         if (oStringBuffer.length() > nMaxWidth)
         {
            msgbox.addMessage(oStringBuffer.toString());
            oStringBuffer=null;
            oStringBuffer = new StringBuffer();
         }
      }
      // Adds the rest of the text that never passed the width limit.
      if ((oStringBuffer.length() > 0))
      {
         msgbox.addMessage(oStringBuffer.toString());
      }
      msgbox.addOptButton("&OK");
      msgbox.addOptButton("&Cancel");

      return ( ((Integer) msgbox.showDialog(this)).intValue() == 0 ) ;
   }

   /**
    * Walks the tabs in order, inserting any tab missing from the pane at its own index and
    * renumbering every title. Tabs up to and including the current one are realized; tabs after it
    * are disabled. Example: current at index 2 of 6 realizes tabs 0 to 2 and disables tabs 3 to 5.
    */
   private void layoutTabs()
   {
      if (m_CurrentTab==null) 
         m_CurrentTab = m_TabList[0];

      boolean bCreate = true;

      for (int i = 0; i < m_TabList.length; i++)
      {
         if( !m_TabPane.tabExists( m_TabList[i].getTabID() ) )
         {
            // A new tab goes before the pane's tab at the same index, which keeps the pane in step
            // with m_TabList after setupManualReallocTabs adds tabs in the middle.
            if( m_TabPane.getTabCount() > i )
            {
               String sAtId = m_TabPane.getIDAt( i );
               m_TabPane.insertTab( m_TabList[i].getTabID(), (i+1)+"."+m_TabList[i].getTitle(), null, m_TabList[i], null, sAtId );
            }
            else
               m_TabPane.addTab( m_TabList[i].getTabID(), (i+1)+"."+m_TabList[i].getTitle(), null, m_TabList[i], null );
         }
         else
            m_TabPane.setTitleAt( m_TabList[i].getTabID(), (i+1)+"."+m_TabList[i].getTitle() );

         if (bCreate)
            m_TabList[i].realize();
         else
            m_TabPane.setEnabledAt(i, false);

         if (m_TabList[i]==m_CurrentTab)
            bCreate = false;
      }
  }

  /**
   * Rebuilds the panel from m_TabList. The listener comes off while the pane is emptied so no
   * selection change reaches stateChanged, then goes back on. With no tab list the panel is left
   * empty.
   */
  public void pack()
  {
      if( m_TabPane == null )
         m_TabPane = new iiitabpane();
      else
      {
         m_TabPane.removeChangeListener(this);
         removeAll();
         m_TabPane.removeAll();
      }

      m_TabPane.addChangeListener( this );

      if( m_TabList == null || m_TabList.length == 0 )
         return;

      setLayout(new BorderLayout());

      layoutTabs();

      add(m_TabPane, BorderLayout.CENTER );
      m_statusbar = statusbar.getStatusBar(this);

   }

    /**
     * Starts the close only when the current mode is a FiscalCloseMode and the user passes
     * isAuthorized(405); every other case, the nobody user included, does nothing.
     */
    public void setAuthorization()
    {
        AppContext.getAppContext().getProgramMode();

        boolean bAuth = isAuthorized( 405 );
        boolean bNobody = user.getCurrentUser().isNobody();
        boolean bMode = milcircmainpanel.getCurrentMode() instanceof FiscalCloseMode;

        if (bMode && !bAuth && bNobody) 
        {
           return;
        }
        if (bMode && bAuth)
        {
           setupActions(m_ActionMgr);
           doFiscalClose();
           return;
        }
    }

   /**
    * Moves one tab forward; on the last tab, adjust, nothing happens. The new tab is realized
    * before the old one exits, and its slot is enabled before it is selected.
    */
   public void doNext()
   {
      m_statusbar.clearAll();
      int currentInd = Arrays.asList( m_TabList ).indexOf( m_CurrentTab );

      if( currentInd < m_TabList.length - 1 ) //next tab
      {
         FiscloseTab newTab = m_TabList[currentInd+1];
         newTab.realize();
         m_CurrentTab.exit();
         m_TabPane.setEnabledAt( currentInd+1, true );
         m_TabPane.setSelectedIndex( newTab.getTabID() );
         newTab.enter();
         // m_CurrentTab now refers to the new tab, which stateChanged sets when the selection
         // changes, so this checks whether the fund activity report was just entered.
         if( m_CurrentTab.getID().equals(FAR_TAB) )
         {
            ((FundActivityPanel)newTab.m_MainPanel).startActivity( -1, null );
            if( milpayprotocol.getInstance().isHistfileClear() )
               m_statusbar.setMessageTray( milstring.getInstance().getString( "No new payment history to report" ) );
         }
         // The second posting tab asks for confirmation and posts on arrival, as doFiscalClose
         // does for the first.
         if (m_CurrentTab.getTabID().equals(POSTALL_TAB+"2") && haveSessionsToPost() )
               m_CurrentTab.m_PostAll.doPosting( this );
      }
   }

   private void doAdjustTabMessage()
   {
      milmsgbox m = new milmsgbox( "Adjust Funds", milmsgbox.WARNING_DIALOG );
      m.addMessage( milstring.getInstance().getString( "Adjust Funds is optional in Fiscal Close. Fund adjustments can be completed now or at a later time under Funds management. " ) );
      m.showDialog( this );
   }


   /**
    * Handles every tab switch: it removes the old tab's actions, installs the new tab's, and
    * enters the new tab.
    */
   public void stateChanged( ChangeEvent e )
   {
      if( m_TabPane==null )
         return;
      // A negative index appears while pack empties the pane.
      if( m_TabPane.getSelectedIndex()<0 )//oddness when we pack the tab
         return;

      FiscloseTab newTab = (FiscloseTab)m_TabPane.getComponentAt( m_TabPane.getSelectedIndex() );
      if (newTab==m_CurrentTab)
         return;
      if( m_CurrentTab != null )
         m_CurrentTab.removeActions( iiiactionmanager.getManager( this ) );
      m_CurrentTab = newTab;
      m_CurrentTab.setupActions( iiiactionmanager.getManager( this ) );
      // The notice shows before the adjust tab is entered.
      if( m_CurrentTab.getID().equals( ADJUST_TAB) )
         doAdjustTabMessage();
      m_CurrentTab.enter();
      if( m_CurrentTab.getID().equals(ADJUST_TAB) )
      {
         FundAdjustPanel fap = (FundAdjustPanel)m_CurrentTab.m_MainPanel;
         // Funds are loaded again on each entry, so the adjust panel is set up from a fresh load.
         m_FundLoader.loadFunds();
         fap.initAdjustment( m_FundLoader.getFundRoot(),
                             m_FundLoader.getFundHash(),
                             m_FundLoader.getFundModel() );
      }
      m_statusbar.clearAll();
   }

  /**
   * Only acts while the panel has components; it removes the current tab's actions and the
   * CloseWindow action that addCloseAction added.
   */
  public void removeActions(  iiiactionmanager actionMgr )
  {
      if( actionMgr != null && getComponentCount() > 0 )
      {
         if( m_CurrentTab != null )
            m_CurrentTab.removeActions( actionMgr );

         actionMgr.remove( "CloseWindow" );
      }
   }

   /**
    * Registers a Close item in the file menu, disabled and with an empty handler; m_ActionMgr must
    * already be set, which setupActions does first.
    */
   private void addCloseAction()
   {
      m_CloseAction = new iiiaction( "CloseWindow", "&Close", "Close", "Close", "close_file.png" ) {
         public void actionPerformed( ActionEvent e )
         {
         }
      };
      m_CloseAction.setEnabled( false );
      m_ActionMgr.add( iiiactionmanager.FILE_MENU, m_CloseAction, true );
   }

  /**
   * The manager is kept so quit can later remove the same actions.
   */
  public void setupActions( iiiactionmanager actionMgr )
  {
      m_ActionMgr = actionMgr;
      if( m_CurrentTab != null )
         m_CurrentTab.setupActions( actionMgr );
      addCloseAction();
   }

   public void histfileNotCleared()
   {
      milmsgbox m = new milmsgbox( "Payment History not Cleared", milmsgbox.WARNING_DIALOG );
      m.addMessage( milstring.getInstance().getString( "Payment history must be printed and cleared before proceeding" ) );
      m.showDialog( this );
   }

   /**
    * Enter and exit hooks that every step panel implements; realize casts each step panel to this
    * type.
    */
   public interface TabPanel
   {
      void enterTab();
      void exitTab();
   }

    /**
     * One wizard step. The constructor sets only the ID, title and Next button; realize builds the
     * step panel later.
     */
    private class FiscloseTab extends iiipanel implements ActionListener
    {
       private JButton         m_NextBtn;
       private TabPanel        m_MainPanel;
       private String          m_sTabID;
       private String          m_sTitle;
       private milpaypost       m_PostAll;
       /**
        * 2 marks the second posting or activity tab that setupManualReallocTabs adds; getTabID
        * appends it to the ID.
        */
       private int             m_nInstance = 1;

       private FiscloseTab( String ID )
       {
          m_sTabID = ID;
          m_sTitle = milstring.getInstance().getString( (String) m_TabToName.get( ID ) );
          m_NextBtn = computil.getJButton( "Next" );
          m_NextBtn.addActionListener( this );
       }

       private FiscloseTab( String ID, int nIns )
       {
          this( ID );
          m_nInstance = nIns;
       }

       /**
        * Needs realize to have run first, since m_MainPanel is null until then.
        */
       public void enter()
       {
          m_MainPanel.enterTab();
       }

       public boolean exit()
       {
          m_MainPanel.exitTab();
          return true;
       }

      public void setAuthorization()
      {
      }

      public void addActionListener( ActionListener l )
      {
         listenerList.add(ActionListener.class, l);
      }

      /**
       * A QUIT or DONE POSTING command from the adjust panel shows the completion dialog once and
       * then fires "CLOSE MODE". A Next click runs checks that depend on the tab before calling
       * doNext.
       */
      public void actionPerformed( ActionEvent e )
      {
         if( e.getSource() instanceof FundAdjustPanel )
         {
            FundAdjustPanel fap = (FundAdjustPanel)m_CurrentTab.m_MainPanel;
            String command = e.getActionCommand();
            if ( command.equals( "QUIT" ) || command.equals( "DONE POSTING" ) )
            {
               if( isShowFireworks() )
               {
                  showFireworks();
                  setShowFireworks(false);
               }
               fireActionEvent( "CLOSE MODE" );
            }
         }
         if( e.getSource() == m_NextBtn )
         {
            busyCursor();

            if (m_sTabID.equals(COPY_OLDFBAL_TAB))
            {
               if (!((FundHistoryPanel)m_MainPanel).process())
                  return;
            }
            if (m_sTabID.equals(FAR_TAB))
            {
               // Proceeds if either the panel or the server reports payment history cleared;
               // otherwise it warns and stays on this tab.
               if( !((FundActivityPanel)m_MainPanel).getHistfileCleared() && !milpayprotocol.getInstance().isHistfileClear())
               {
                  unbusyCursor();
                  histfileNotCleared();
                  return;
               }
            }
            if( m_sTabID.equals(REALLOC_TAB) )
            {
                FundReallocPanel frp = (FundReallocPanel)m_MainPanel;
                if( (frp.getSelectedReallocTab() == 0 || frp.getSelectedReallocTab() == 1)  &&
                     frp.havePartialsTab() )
                {
                   //Move on to the partials pane of the reallocation panel instead of the next tab.
                   frp.showPartialsTab();
                   return;
                }
                else if( frp.getSelectedReallocTab() == 2 && frp.changedPartialFund() )
                {
                   //A changed partial fund adds a second posting and fund activity tab.
                   setupManualReallocTabs();
                   // layoutTabs inserts the added tabs disabled after change funds, so the doNext
                   // below moves to the second posting tab.
                   layoutTabs();
                }
            }

            doNext();
            unbusyCursor();
         }
      }

       private String getTitle()
       {
          return m_sTitle;
       }

       private String getID()
       {
          return m_sTabID;
       }

       private String getTabID()
       {
          return getID()+m_nInstance;
       }

       /**
        * Builds the step panel once; later calls return at once. On the posting tab, Next stays
        * disabled until a DONEPOSTING event that is not marked "cancelled". On copy and clear, it
        * waits for an event with ID 100. The adjust tab gets no Next button, turns on the
        * completion dialog, and listens to its panel so QUIT reaches actionPerformed.
        */
       private void realize()
       {
          if( m_MainPanel != null )
             return;
          if( m_sTabID.equals( POSTALL_TAB ) )
          {
             m_NextBtn.setEnabled( false );
             m_PostAll = new milpaypost(true);
             m_PostAll.addMilPayListener(new milpaylistener()
             {
                public void milpayAction(milpayevent e)
                {
                   if( e.getID()==milpayevent.DONEPOSTING )
                   {
                      if( e.getFromSource()!=null && e.getFromSource().equals( "cancelled" ) )
                         System.out.println( "DONEPOSTING cancelled" );
                      else
                         m_NextBtn.setEnabled( true );
                   }
                }
             });
             m_sTitle = milstring.getInstance().getString( "Posting" );
             m_MainPanel = (TabPanel)m_PostAll.getDisplayPanel();
          }
          else if( m_sTabID.equals( FAR_TAB ) )
          {
             m_MainPanel = new FundActivityPanel();
             ((FundActivityPanel)m_MainPanel).startPanel();
             m_sTitle = milstring.getInstance().getString( "Fund Activity Report" );
          }
          else if( m_sTabID.equals(REPORTS_TAB) )
          {
             m_sTitle = milstring.getInstance().getString( "Statistics and Reports" );
             m_MainPanel = new FisCloseReportsTab();
             ((FisCloseReportsTab)m_MainPanel).pack();
          }
          else if( m_sTabID.equals(COPYANDZERO_FUND_TAB) )
          {
             m_sTitle = milstring.getInstance().getString("Copy and Clear Funds");
             m_MainPanel = new FundHistoryPanel(FundHistoryPanel.Method.ONE);
             ((FundHistoryPanel)m_MainPanel).addActionListener(new ActionListener()
             {
                  public void actionPerformed(ActionEvent e)
                  {
                     if (e.getID()==100)
                        m_NextBtn.setEnabled(true);
                  }
             });
             ((FundHistoryPanel)m_MainPanel).pack();
             m_NextBtn.setEnabled(false);
          }
          else if( m_sTabID.equals( ADJUST_TAB ) )
          {
             m_sTitle = milstring.getInstance().getString( "Adjust Funds" );
             m_MainPanel = new FundAdjustPanel();
             m_FundLoader.loadFunds();
             ((FundAdjustPanel)m_MainPanel).startPanel();
             ((FundAdjustPanel)m_MainPanel).addActionListener( this );
          }
          else if (m_sTabID.equals( REALLOC_TAB ))
          {
             m_sTitle = milstring.getInstance().getString( "Change Funds in Orders" );
             m_MainPanel = new FundReallocPanel();
             ((FundReallocPanel)m_MainPanel).pack();
             ((FundReallocPanel)m_MainPanel).setShowNext( false );
          }
          else if( m_sTabID.equals( ZERO_FUND_TAB ) )
          {
             m_sTitle = milstring.getInstance().getString( "Clear Funds" );
             m_MainPanel = new FundHistoryPanel(FundHistoryPanel.Method.TWO);
             ((FundHistoryPanel)m_MainPanel).pack();
          }
          setLayout(new BorderLayout());
          add( (Component)m_MainPanel, BorderLayout.CENTER );
          if( !m_sTabID.equals( ADJUST_TAB ) ) //ADJUST is the end of the line, no NEXT here
          {
             JPanel p = new JPanel();
             p.add(m_NextBtn);
             add(p, BorderLayout.SOUTH );
          }
          else
             setShowFireworks( true );
       }

       /**
        * Dispatches on the panel type; a null panel, from a tab not yet realized, matches no
        * branch. The reports tab is shut down through quit rather than losing its actions.
        */
       public void removeActions( iiiactionmanager actionMgr )
       {
          if( m_MainPanel instanceof FundActivityPanel )
             ((FundActivityPanel)m_MainPanel).removeActions();
          else if( m_MainPanel instanceof FundAdjustPanel )
             ((FundAdjustPanel)m_MainPanel).removeActions();
          else if( m_MainPanel instanceof FundReallocPanel )
             ((FundReallocPanel)m_MainPanel).removeActions( actionMgr );
          else if( m_MainPanel instanceof FisCloseReportsTab )
             ((FisCloseReportsTab)m_MainPanel).quit();
          else if (m_MainPanel instanceof FundHistoryPanel)
             ((FundHistoryPanel)m_MainPanel).removeActions();
       }

       /**
        * Counterpart of removeActions with the same type dispatch; the manager is passed only to
        * the panels that take one.
        */
       public void setupActions( iiiactionmanager actionMgr )
       {
          if( m_MainPanel instanceof FundActivityPanel )
             ((FundActivityPanel)m_MainPanel).setupActions();
          else if( m_MainPanel instanceof FundAdjustPanel )
             ((FundAdjustPanel)m_MainPanel).setupActions();
          else if( m_MainPanel instanceof FundReallocPanel )
             ((FundReallocPanel)m_MainPanel).setupActions( actionMgr );
          else if( m_MainPanel instanceof FisCloseReportsTab )
             ((FisCloseReportsTab)m_MainPanel).setupActions( actionMgr );
          else if (m_MainPanel instanceof FundHistoryPanel)
             ((FundHistoryPanel)m_MainPanel).setupActions( actionMgr );
          }
      }
}
