/*
 * Builds a tabbed editor for manager options, fills it from an option file and writes the edits
 * back to that file. pack builds the tabs once; setupPanel then copies stored values into the
 * controls, starts the printing, holds, modes and image sub-panels, and clears the changed flag.
 * Item and action listeners mark the panel changed. getOptionsFile calls save when anything
 * changed, including the initials or password text, and then returns the file. Initials and
 * password are checked by constructing a user; if that fails, the panel switches to prompting for
 * initials at startup and clears both.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MilNRManagerPanel extends miloptpanel implements ActionListener,ItemListener
{
   /**
    * Shared instance whose getString supplies the tab titles, border title and message text.
    */
   public static milstring  m_String = milstring.getInstance();

   /**
    * Guards pack so the tabs and controls are built only once, however often pack is called.
    */
   private boolean 		m_bPacked = false;
   private JTabbedPane 		m_TabPanel = null;
   private JRadioButton 	m_InitialsUpFront = null;
   private JRadioButton 	m_SaveInitPass = null;
   private JRadioButton         m_FixFldDisplayCode     = null;
   private JRadioButton         m_FixFldDisplayDesc     = null;
   private JRadioButton         m_FixFldDisplayAll      = null;
   /**
    * Created in setupPanel, not with its buttons, and read by save to choose the stored display
    * mode.
    */
   private ButtonGroup          m_FixFldDisplayBtnGroup = null;

   private JCheckBox 		m_ClearInitials = null;// Whether or not to clear the initials
   					     	      // if the keyboard times out
   private JCheckBox            m_ExitOnTimeout;
   private JCheckBox            m_CanEditPrefs = null;
   private JCheckBox		m_DemoMode = null;
   private JCheckBox            m_UseNewRecWizard = null;
   private JTextField 		m_Initials = null;
   private iiipasswordfield 	m_Password = null;
   /**
    * The initials and password as loaded by setupPanel; getOptionsFile compares the current field
    * text with these to detect edits.
    */
   private String 		m_sInitials = null;//These will
   private String 		m_sPassword = null;//hold the intial values


   private resourcepanel            m_ImagePanel = null;
   private milmgrprintingtabpanel       m_PrintingPanel;
   private mgroptholdspanel        m_HoldsPanel;
   private ModeOptionsPanel         m_modesPanel;

   private JLabel m_RecentSearchLabel = null;
   private JTextField m_RecentSearchText = null;
   private JLabel m_RecentRecordLabel = null;
   private JTextField m_RecentRecordText = null;

   public MilNRManagerPanel(iiioptfile OptFile)
   {
      super(OptFile);
      // Registers a listener that wraps this panel with the UIManager, so it receives
      // look-and-feel property changes for as long as that registration lasts.
      UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
   }

   /**
    * Layout and values are deferred until the first pack; a later call does nothing, so reloading
    * goes through reset instead.
    */
   public void pack()
   {
      if(!m_bPacked)
      {
         m_bPacked = true;
         setLayout(new BorderLayout());
         m_TabPanel = getOptionsTabPanel();
         add(m_TabPanel,BorderLayout.CENTER);
         setupPanel();
      }
   }

   /**
    * Creates every control and sub-panel and registers this panel as their listener, so this must
    * run before setupPanel, reset or save touch any field.
    */
   private JTabbedPane getOptionsTabPanel()
   {
      JPanel appSetupPanel = new JPanel();
      appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      appSetupPanel.setLayout(new stacklayout(5));
      m_CanEditPrefs = computil.getJCheckbox("&Login can edit preferences");
      m_CanEditPrefs.addItemListener(this);
      m_DemoMode = computil.getJCheckbox("&Show record number in brief record display");
      m_DemoMode.addItemListener(this);
      appSetupPanel.add(m_CanEditPrefs);
      appSetupPanel.add(m_DemoMode);



	  // Each history row gets its own GridBagLayout panel: the label sits in column 0 and the
	  // five-column field in column 1, both anchored west without fill and with 5-pixel insets.
	  GridBagLayout gridBag = new GridBagLayout();
      iiipanel recentSearchPanel = new iiipanel(gridBag);

	  m_RecentSearchText = new JTextField( 5 );
	  m_RecentSearchLabel = computil.getJLabelFor(
         "Recent S&earch history:", m_RecentSearchText );
      m_RecentSearchText.addActionListener(this);

	  m_RecentRecordText = new JTextField( 5 );
	  m_RecentRecordLabel = computil.getJLabelFor(
         "Recent &Record history:", m_RecentRecordText );

      GridBagConstraints g =
         new GridBagConstraints(0, 0, 1, 1, 10, 30,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0);
      gridBag.setConstraints(m_RecentSearchLabel, g);
      recentSearchPanel.add(m_RecentSearchLabel);

      g = new GridBagConstraints(1, 0, 1, 1, 10, 30,
               GridBagConstraints.WEST, GridBagConstraints.NONE,
               new Insets(5, 5, 5, 5), 0, 0);
      gridBag.setConstraints(m_RecentSearchText, g);
      recentSearchPanel.add(m_RecentSearchText);

	  appSetupPanel.add(recentSearchPanel);


	  GridBagLayout gridBag2 = new GridBagLayout();
      iiipanel recentRecordPanel = new iiipanel(gridBag2);

      GridBagConstraints g2 =
         new GridBagConstraints(0, 0, 1, 1, 10, 30,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0);
      gridBag2.setConstraints(m_RecentRecordLabel, g2);
      recentRecordPanel.add(m_RecentRecordLabel);

      g2 = new GridBagConstraints(1, 0, 1, 1, 10, 30,
               GridBagConstraints.WEST, GridBagConstraints.NONE,
               new Insets(5, 5, 5, 5), 0, 0);
      gridBag2.setConstraints(m_RecentRecordText, g2);
      recentRecordPanel.add(m_RecentRecordText);

	  appSetupPanel.add(recentRecordPanel);



      JPanel loginPanel = new JPanel();
      loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      loginPanel.setLayout(new stacklayout(6));
      m_InitialsUpFront = computil.getJRadioButton("&Prompt for initials on startup");
      m_SaveInitPass 	= computil.getJRadioButton("&Associate initials and password with login");

      // The group makes the two login modes exclusive, so selecting one fires an item event on
      // both buttons.
      ButtonGroup InitialGroup = new ButtonGroup();
      InitialGroup.add(m_InitialsUpFront);
      InitialGroup.add(m_SaveInitPass);

      m_SaveInitPass.addItemListener(this);
      m_InitialsUpFront.addItemListener(this);

      m_ClearInitials 	= computil.getJCheckbox("Clear initials on keyboard &timeout");
      m_ClearInitials.addItemListener(this);

      m_ExitOnTimeout  = computil.getJCheckbox("E&xit application on keyboard timeout");
      m_ExitOnTimeout.addItemListener(this);

      m_Initials 	= new JTextField(5);
      m_Initials.addActionListener(this);
      // Enter in the initials field moves focus to this field, and Enter here runs the initials
      // check in actionPerformed.
      m_Password 	= new iiipasswordfield(5);
      m_Password.addActionListener(this);

      JPanel assocPanel = new JPanel(new FlowLayout());
      ((FlowLayout)assocPanel.getLayout()).setAlignment(java.awt.FlowLayout.LEFT);
      JPanel assocPanel1 = new JPanel(new FlowLayout());
      ((FlowLayout)assocPanel1.getLayout()).setAlignment(java.awt.FlowLayout.LEFT);
      JLabel initialsLabel = computil.getJLabelFor("Initials to associate with login",m_Initials);
      JLabel passwordLabel = computil.getJLabelFor("Password to associate with login",m_Password);

      assocPanel.add(initialsLabel);
      assocPanel.add(m_Initials);

      assocPanel1.add(passwordLabel);
      assocPanel1.add(m_Password);

      loginPanel.add(m_ClearInitials);
      loginPanel.add(m_ExitOnTimeout);
      loginPanel.add(m_InitialsUpFront);
      loginPanel.add(m_SaveInitPass);
      loginPanel.add(assocPanel);
      loginPanel.add(assocPanel1);

      m_PrintingPanel = new milmgrprintingtabpanel(m_OptFile);

      m_HoldsPanel = new mgroptholdspanel(m_OptFile);

      m_modesPanel = new ModeOptionsPanel(m_OptFile);

      m_ImagePanel = new resourcepanel(3, m_OptFile);
      // Limits the image resource picker to GIF and JPEG files.
      String[] asImageExts =
               { "gif", "jpg", "jpeg" };
      m_ImagePanel.setFileFilter(asImageExts);
      m_ImagePanel.startPanel();

      m_UseNewRecWizard = computil.getJCheckbox("Use wizard to create new records");
      m_UseNewRecWizard.addItemListener(this);

      JPanel editPanel = new JPanel();
      editPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      editPanel.setLayout(new stacklayout(5));

      JPanel ffDisplayPanel = new JPanel(new stacklayout(5));
      ffDisplayPanel.setBorder(
         BorderFactory.createTitledBorder(m_String.getString("Fixed-Length Field Display Mode")));
      m_FixFldDisplayCode = computil.getJRadioButton("Show codes only");
      m_FixFldDisplayDesc = computil.getJRadioButton("Show descriptions only");
      m_FixFldDisplayAll  = computil.getJRadioButton("Show both codes and descriptions");

      // These buttons report clicks through actionPerformed, which only marks the panel changed.
      // Selecting them from code in setupPanel fires no action event.
      m_FixFldDisplayCode.addActionListener(this);
      m_FixFldDisplayDesc.addActionListener(this);
      m_FixFldDisplayAll.addActionListener(this);

      ffDisplayPanel.add(m_FixFldDisplayCode);
      ffDisplayPanel.add(m_FixFldDisplayDesc);
      ffDisplayPanel.add(m_FixFldDisplayAll);

      editPanel.add(m_UseNewRecWizard);
      editPanel.add(ffDisplayPanel);

      //create the tabbed pane
      JTabbedPane tabbedPane =
         new JTabbedPane(JTabbedPane.TOP);
      // Tab order matters: reset selects index 0, which is this Setup tab.
      tabbedPane.addTab(m_String.getString("Setup"), appSetupPanel);
      tabbedPane.addTab(m_String.getString("Login"), loginPanel);
      tabbedPane.addTab(m_String.getString("Printing"), m_PrintingPanel);
      tabbedPane.addTab(m_String.getString("Edit"), editPanel);
      tabbedPane.addTab(m_String.getString("Holds"), m_HoldsPanel);
      tabbedPane.addTab(m_String.getString("Modes"), m_modesPanel);
      tabbedPane.addTab(m_String.getString("Images"), m_ImagePanel);

      return tabbedPane;
   }

   /**
    * Runs after the tabs exist. Setting the checkboxes and radio buttons fires itemStateChanged
    * and marks the panel changed, so the flag is cleared again at the end. Defaults used when a
    * key is absent: edit prefs off, record number shown, both history counts "5", wizard on,
    * initials associated with the login.
    */
   private final void setupPanel()
   {
      m_CanEditPrefs.setSelected(
         m_OptFile.getBooleanValue(OptionKey.CAN_EDIT_PREFS, false));

      m_DemoMode.setSelected(
         m_OptFile.getBooleanValue(OptionKey.DEMO_MODE, true));

      m_RecentSearchText.setText(
         m_OptFile.getValue(OptionKey.RECENT_SEARCH_COUNT,"5") );

      m_RecentRecordText.setText(
         m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT,"5") );

      m_UseNewRecWizard.setSelected(
         m_OptFile.getBooleanValue(OptionKey.USE_NEWREC_WIZARD,true));

      // A missing INITIALS_UP_FRONT key reads as false, which makes bSaveInitPass true: the
      // association fields are enabled and the initials field gets focus.
      boolean bSaveInitPass = !m_OptFile.getBooleanValue(OptionKey.INITIALS_UP_FRONT, false);

      m_InitialsUpFront.setSelected(!bSaveInitPass);

      m_ClearInitials.setSelected(
         m_OptFile.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));

      m_ExitOnTimeout.setSelected(
         m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));

      m_sInitials = m_OptFile.getValue(OptionKey.INITIALS, "");
      m_sPassword = m_OptFile.getValue(OptionKey.PASSWORD, "");

      m_Initials.setText(m_sInitials);
      m_Password.setText(m_sPassword);
      // Set explicitly as well as by the radio listener, because selecting a button that is
      // already selected fires no item event.
      m_Initials.setEnabled(bSaveInitPass);
      m_Password.setEnabled(bSaveInitPass);
      m_SaveInitPass.setSelected(bSaveInitPass);

      if(bSaveInitPass)
         m_Initials.requestFocus();

      m_PrintingPanel.startPanel();
      m_HoldsPanel.startPanel();
      m_modesPanel.startPanel();

      // A fresh group is built here on every call, so the three buttons are exclusive once
      // setupPanel has run.
      m_FixFldDisplayBtnGroup = new ButtonGroup();

      m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
      m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
      m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);

      String sDisplayMode = m_OptFile.getValue(
                                  OptionKey.FIXFLD_DISPLAY_MODE,
                                  "code_desc");

      // Any stored value other than "code" or "desc" falls back to showing both; for example "" or
      // "abc" selects m_FixFldDisplayAll, just as "code_desc" does.
      if (sDisplayMode.equals("code"))
         m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(), true);
      else if (sDisplayMode.equals("desc"))
         m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(), true);
      else if (sDisplayMode.equals("code_desc"))
         m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);
      else
         m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(), true);

      m_ImagePanel.reset(m_OptFile);

      // Discards the changed flag raised by the programmatic selections above, so a freshly loaded
      // panel reports no edits.
      setDataChanged(false);
   }

   /**
    * Valid only after pack, because the sub-panels and the tab pane are created there. Sub-panels
    * are reset before setupPanel, which then starts them again.
    */
   public void reset(iiioptfile OptFile)
   {
      super.reset(OptFile);
      m_PrintingPanel.reset(OptFile);
      m_HoldsPanel.reset(OptFile);
      m_modesPanel.reset(OptFile);
      m_TabPanel.setSelectedIndex(0);//set the active tab to the first one
      setupPanel();
   }

   public iiioptfile getOptionsFile()
   {
      // The initials and password fields are not covered by the item listeners. Typing in them
      // without pressing Enter leaves the flag unset, so their text is compared with the loaded
      // values.
      if(
         isDataChanged() ||
         !m_sInitials.equals( m_Initials.getText() ) ||
         !m_sPassword.equals( new String(m_Password.getPassword()) )
        )
      {
         save();
      }
      return m_OptFile;
   }

   /**
    * Returns true when a user can be built from the pair. Otherwise it shows a dialog saying the
    * values will not be saved and returns false, leaving the caller to clear the fields.
    */
   private boolean checkInitOK(String sInit, String sPassword)
   {
      try
      {
         // the constructor rejects invalid initials or passwords
         new user(sInit, sPassword);
         return true;
      }
      catch (IllegalArgumentException IAE)
      {
         milmsgbox mbox =
            new milmsgbox(m_String.getString("Invalid Initials or Password."));
         mbox.addMessage(
            m_String.getString("Your intials and password will not be saved."));
         mbox.showDialog(this);
         return false;
      }
   }

   public void save()
   {
      System.out.println("save,managerpanel,beingcalled");
      m_OptFile.putValue(OptionKey.CAN_EDIT_PREFS, ((m_CanEditPrefs.isSelected()) ? "true" : "false"));
      m_OptFile.putValue(OptionKey.DEMO_MODE, ((m_DemoMode.isSelected()) ? "true" : "false"));

      m_OptFile.putValue(OptionKey.RECENT_SEARCH_COUNT, m_RecentSearchText.getText() );
      m_OptFile.putValue(OptionKey.RECENT_RECORD_COUNT, m_RecentRecordText.getText() );

      // With the initials ";12" this first write is skipped. The INITIALS_UP_FRONT branch below
      // still sets the final initials and password values in the file.
      if(!m_Initials.getText().equals(";12"))
      {// the initials ";12" are not stored here
         m_OptFile.putValue(OptionKey.INITIALS, m_Initials.getText() );
         m_OptFile.putValue(OptionKey.PASSWORD, new String(m_Password.getPassword()) );
      }

      m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT, ((m_InitialsUpFront.isSelected()) ? "true" : "false"));

      // Prompting at startup wins: any typed initials and password are blanked in the file, though
      // the fields keep their text.
      if(m_InitialsUpFront.isSelected())
      {
         m_OptFile.putValue(OptionKey.INITIALS, "");
         m_OptFile.putValue(OptionKey.PASSWORD, "");
      }
      else//make sure password and intitials are good, if not, inform user
      {
         String sInit = m_Initials.getText();
         String sPass = new String(m_Password.getPassword());

         // A failed check rolls the login mode back to prompting at startup, both in the controls
         // and in the file, and empties the fields and stored values.
         if(checkInitOK(sInit, sPass))
         {
            m_OptFile.putValue(OptionKey.INITIALS, sInit);
            m_OptFile.putValue(OptionKey.PASSWORD, sPass);
         }
         else//reset the behavior
         {
            m_SaveInitPass.setSelected(false);
            m_InitialsUpFront.setSelected(true);
            m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT, "true");
            m_Initials.setText("");
            m_Password.setText("");
            m_OptFile.putValue(OptionKey.INITIALS, "");
            m_OptFile.putValue(OptionKey.PASSWORD, "");
         }
      }

      m_OptFile.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT,
         ((m_ClearInitials.isSelected()) ? "true" : "false"));

      m_OptFile.putValue(OptionKey.EXIT_ON_TIMEOUT,
         ((m_ExitOnTimeout.isSelected()) ? "true" : "false"));

      // Sub-panels write their own keys into the same option file after this panel's login
      // settings.
      m_PrintingPanel.save();
      m_HoldsPanel.save();
      m_modesPanel.save();

      m_OptFile.putValue(OptionKey.USE_NEWREC_WIZARD,
                         ((m_UseNewRecWizard.isSelected()) ? "true" : "false"));

      // If no button is selected the model is null, nothing matches, and FIXFLD_DISPLAY_MODE keeps
      // its previous value. The strings written match those setupPanel recognises.
      ButtonModel b = m_FixFldDisplayBtnGroup.getSelection();

      if (b == m_FixFldDisplayCode.getModel())
      {
         m_OptFile.putValue(  OptionKey.FIXFLD_DISPLAY_MODE,
                              "code");
      }
      else if (b == m_FixFldDisplayDesc.getModel())
      {
         m_OptFile.putValue(  OptionKey.FIXFLD_DISPLAY_MODE,
                              "desc");
      }
      else if (b == m_FixFldDisplayAll.getModel())
      {
         m_OptFile.putValue(  OptionKey.FIXFLD_DISPLAY_MODE,
                              "code_desc");
      }
   }

   /**
    * The panel counts as changed when its own flag or that of any of the three sub-panels is set,
    * so getOptionsFile saves on edits made in any tab.
    */
   public boolean isDataChanged()
   {
      return (super.isDataChanged() ||
         m_PrintingPanel.isDataChanged() ||
         m_HoldsPanel.isDataChanged() ||
         m_modesPanel.isDataChanged());
   }


   /**
    * Enter in a text field and clicks on the fixed-field buttons arrive here; every source,
    * matched or not, marks the panel changed at the end.
    */
   public void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();

      if(source == m_Initials)
      {
         m_Password.requestFocus();
      }
      else if(source == m_Password)
      {
         // Enter in the password field validates the pair at once. On failure, selecting
         // m_InitialsUpFront also disables both fields through itemStateChanged.
         if(!checkInitOK(m_Initials.getText(), new String(m_Password.getPassword())))
         {
            m_SaveInitPass.setSelected(false);
            m_InitialsUpFront.setSelected(true);
            m_Initials.setText("");
            m_Password.setText("");
         }
         m_ClearInitials.requestFocus();
      }
      else if(source == m_RecentSearchText)
      {
         // Moves to the record-history field with its text selected, so typing replaces it.
         m_RecentRecordText.requestFocus() ;
         m_RecentRecordText.selectAll() ;
      }
      setDataChanged(true);
   }

   /**
    * Both radios in the group report events, including deselection, so a mode switch runs each
    * branch once and leaves the fields enabled only for associated login. Every checkbox change
    * also lands here and marks the panel changed.
    */
   public void itemStateChanged(ItemEvent e)
   {
      Object source = e.getSource();

      if(source == m_SaveInitPass)
      {
         m_Initials.setEnabled(true);
         m_Password.setEnabled(true);
         m_Initials.requestFocus();
      }
      else if(source == m_InitialsUpFront)
      {
         m_Initials.setEnabled(false);
         m_Password.setEnabled(false);
      }
      setDataChanged(true);
   }

   /**
    * Stops when the superclass refuses to exit. Empty initials switch the mode to prompting at
    * startup, which also disables the fields and marks the panel changed through the item
    * listener, but nothing is saved here.
    */
   public boolean exit()
   {
      if(super.exit() == false)
         return false;

      String text = m_Initials.getText();

      if(text.length() == 0)
         m_InitialsUpFront.setSelected(true);

      return true;
   }
}
