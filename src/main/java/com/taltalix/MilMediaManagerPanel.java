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
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * MilMediaManagerPanel Class provides support for setting options in Media Manager.
 * @see         iiipasswordfield
 * @see         milmgrprintingtabpanel
 * @see         mgroptholdspanel
 * @see         resourcepanel
 */
public class MilMediaManagerPanel extends miloptpanel implements ActionListener, ItemListener {

  public static milstring m_String=milstring.getInstance();

	private boolean m_bPacked=false;
	private JTabbedPane m_TabPanel=null;

	private JRadioButton m_InitialsUpFront=null;//Get Initials up front radio
	private JRadioButton m_SaveInitPass=null;   //Save Initials and Password

	private JRadioButton m_FixFldDisplayCode=null; 	// Data Display options
	private JRadioButton m_FixFldDisplayDesc=null;
	private JRadioButton m_FixFldDisplayAll=null;
	private ButtonGroup m_FixFldDisplayBtnGroup=null;

	private JCheckBox m_ClearInitials=null;	    //Clear Initials on timeout
	private JCheckBox m_ExitOnTimeout;
	private JCheckBox m_CanEditPrefs=null;     //User login can edit prefs
	private JCheckBox m_DemoMode=null;         //Use Demo mode setting
	private JCheckBox m_UseNewRecWizard=null; // new record wizard	
	private JTextField m_Initials=null; //Initials as entered
	private iiipasswordfield m_Password=null; //Password as typed

	private String m_sInitials=null; //Initials as stored in options file
	private String m_sPassword=null; //Password as stored in options file

	private resourcepanel m_ImagePanel=null;
	private milmgrprintingtabpanel m_PrintingPanel;
	private mgroptholdspanel m_HoldsPanel;

	private JLabel m_RecentSearchLabel=null;          // Number of recent search field
	private JTextField m_RecentSearchText=null;  
	private JLabel m_RecentRecordLabel=null;          // Number of recent records accessed
	private JTextField m_RecentRecordText=null;  

	public MilMediaManagerPanel(iiioptfile optFile) {
		super(optFile);

		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));

	}

	/**
	 * pack intialized the objects within the option file panel
	 */
	public void pack() {

          if (!m_bPacked)
          {
            //Indicate that the userinfo is packed.
            m_bPacked=true;
            
            //set the layout manager to border layout
            setLayout(new BorderLayout());

            // Create tab panel
            m_TabPanel = getOptionsTabPanel();

            // add the tab panel
            add(m_TabPanel,BorderLayout.CENTER);

            // Set default values for all fields from the opt file
            setupPanel();
          }
	}

	private JTabbedPane getOptionsTabPanel() {

		JPanel appSetupPanel= new JPanel();

		appSetupPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		appSetupPanel.setLayout(new stacklayout(5));

		//Create the CanEditPrefs checkbox
		m_CanEditPrefs=computil.getJCheckbox("&Login can edit preferences");
		m_CanEditPrefs.addItemListener(this); //Mark changed when toggled

		//Create the Demo mode checkbox
		m_DemoMode=computil.getJCheckbox("&Show record number in brief record display");
		m_DemoMode.addItemListener(this); //Mark changed when toggled

		appSetupPanel.add(m_CanEditPrefs);
		appSetupPanel.add(m_DemoMode);

		/* Recent search and record history */

		GridBagLayout gridBag=new GridBagLayout();
		iiipanel recentSearchPanel=new iiipanel(gridBag);
                
		m_RecentSearchText=new JTextField(5);
		m_RecentSearchLabel=computil.getJLabelFor("Recent S&earch history:",m_RecentSearchText); 
		m_RecentSearchText.addActionListener(this);

		m_RecentRecordText=new JTextField(5);
		m_RecentRecordLabel=computil.getJLabelFor("Recent &Record history:",m_RecentRecordText); 


                GridBagConstraints g=
		new GridBagConstraints(0,0,1,1,10,30,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(5,5,5,5),0,0);
              
                gridBag.setConstraints(m_RecentSearchLabel,g);
		recentSearchPanel.add(m_RecentSearchLabel);

                g=new GridBagConstraints(1,0,1,1,10,30,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(5,5,5,5),0,0);
                gridBag.setConstraints(m_RecentSearchText,g);
                recentSearchPanel.add(m_RecentSearchText);

		appSetupPanel.add(recentSearchPanel);

		GridBagLayout gridBag2=new GridBagLayout();
		iiipanel recentRecordPanel=new iiipanel(gridBag2);

                
                GridBagConstraints g2=
                	new GridBagConstraints(0,0,1,1,10,30,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(5,5,5,5),0,0);
                gridBag2.setConstraints(m_RecentRecordLabel,g2);
                recentRecordPanel.add(m_RecentRecordLabel);

                g2=new GridBagConstraints(1,0,1,1,10,30,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(5,5,5,5),0,0);
                gridBag2.setConstraints(m_RecentRecordText,g2);
                recentRecordPanel.add(m_RecentRecordText);

		appSetupPanel.add(recentRecordPanel);


		//Create The Stored Initials Tab Panel
		JPanel loginPanel= new JPanel();
		loginPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		loginPanel.setLayout(new stacklayout(6));


		//Create the InitialsUpFront radio
		m_InitialsUpFront=computil.getJRadioButton("&Prompt for initials on startup");

		//Create the SaveInitPass radio
		m_SaveInitPass=computil.getJRadioButton("&Associate initials and password with login");

		//Create the initial radio group and add the radios
		ButtonGroup InitialGroup=new ButtonGroup();
		InitialGroup.add(m_InitialsUpFront);
		InitialGroup.add(m_SaveInitPass);

		m_SaveInitPass.addItemListener(this);
		m_InitialsUpFront.addItemListener(this);

    //Create the Clear Initials on timeout checkbox
		m_ClearInitials=computil.getJCheckbox("Clear initials on keyboard &timeout");
		m_ClearInitials.addItemListener(this);

    //Create the Exit application on timeout checkbox
    m_ExitOnTimeout=computil.getJCheckbox("E&xit application on keyboard timeout");
    m_ExitOnTimeout.addItemListener(this);

		//Create the text fieldsfor entering an Initial and password 
		m_Initials=new JTextField(5);
		m_Initials.addActionListener(this);
		m_Password=new iiipasswordfield(5);
		m_Password.addActionListener(this);

		//Line them up and add to loginPanel
		JPanel assocPanel=new JPanel(new FlowLayout());
		 ((FlowLayout)assocPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		 JPanel assocPanel1=new JPanel(new FlowLayout());
		 ((FlowLayout)assocPanel1.getLayout()).setAlignment(FlowLayout.LEFT);
		JLabel initialsLabel=
			computil.getJLabelFor("Initials to associate with login",m_Initials);
		JLabel passwordLabel=
			computil.getJLabelFor("Password to associate with login",m_Password);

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

		//Create the Printing Settings panel
		m_PrintingPanel=new milmgrprintingtabpanel(m_OptFile);

		// Create the holds panel
		m_HoldsPanel=new mgroptholdspanel(m_OptFile);

		//Create the image resource panel
		m_ImagePanel=new resourcepanel(6,m_OptFile);
		String[] extensions={"gif","jpg","jpeg"};
		m_ImagePanel.setFileFilter(extensions);
		m_ImagePanel.startPanel();


    m_UseNewRecWizard=computil.getJCheckbox("Use wizard to create new records");					
    m_UseNewRecWizard.addItemListener(this); //Mark changed when toggled

		JPanel editPanel=new JPanel();
		iiigbc gbc=new iiigbc(0,
					GridBagConstraints.RELATIVE,
					1,1,
					0, 0,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 5, 0),
					0,0);
	
		editPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		editPanel.setLayout(new stacklayout(5));

		// Display settings panel on Edit page
		JPanel ffDisplayPanel=new JPanel(new stacklayout(5));
		ffDisplayPanel.setBorder(BorderFactory.createTitledBorder(
                                                                        m_String.getString("Fixed-Length Field Display Mode")));
		m_FixFldDisplayCode=computil.getJRadioButton("Show codes only");
		m_FixFldDisplayDesc=computil.getJRadioButton("Show descriptions only");
		m_FixFldDisplayAll=computil.getJRadioButton("Show both codes and descriptions");

		m_FixFldDisplayCode.addActionListener(this);
		m_FixFldDisplayDesc.addActionListener(this);
		m_FixFldDisplayAll.addActionListener(this);

	

		ffDisplayPanel.add(m_FixFldDisplayCode);
		ffDisplayPanel.add(m_FixFldDisplayDesc);
		ffDisplayPanel.add(m_FixFldDisplayAll);

		editPanel.add(m_UseNewRecWizard);
		editPanel.add(ffDisplayPanel);


		JTabbedPane tabbedPane=new JTabbedPane(SwingConstants.TOP);
	
		tabbedPane.addTab(m_String.getString("Setup"),appSetupPanel);
		tabbedPane.addTab(m_String.getString("Login"),loginPanel);
		tabbedPane.addTab(m_String.getString("Printing"),m_PrintingPanel);
		tabbedPane.addTab(m_String.getString("Edit"),editPanel);
		tabbedPane.addTab(m_String.getString("Holds"),m_HoldsPanel);
		tabbedPane.addTab(m_String.getString("Images"),m_ImagePanel);

		return tabbedPane;

	}

	/**
   	* Initializes the components from the option file and persists to the 
    * object.
    */ 
	private final void setupPanel()  {

		m_CanEditPrefs.setSelected(m_OptFile.getBooleanValue(OptionKey.CAN_EDIT_PREFS,false));
		m_DemoMode.setSelected(m_OptFile.getBooleanValue(OptionKey.DEMO_MODE,true));
		m_RecentSearchText.setText(m_OptFile.getValue(OptionKey.RECENT_SEARCH_COUNT,"5"));
		m_RecentRecordText.setText(m_OptFile.getValue(OptionKey.RECENT_RECORD_COUNT,"5"));
    m_UseNewRecWizard.setSelected(m_OptFile.getBooleanValue(OptionKey.USE_NEWREC_WIZARD,true));



		// * Initials and Password */
		// get the default initials so that we can display the correct radio

		boolean bSaveInitPass=!m_OptFile.getBooleanValue(OptionKey.INITIALS_UP_FRONT,true);
		m_InitialsUpFront.setSelected(!bSaveInitPass);


		//Set Clear Initials on timeout
		m_ClearInitials.setSelected(m_OptFile.getBooleanValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT, false));
    //Set Exit app on timeout
    m_ExitOnTimeout.setSelected(m_OptFile.getBooleanValue(OptionKey.EXIT_ON_TIMEOUT, false));

		//Set the initials and password values
		m_sInitials=m_OptFile.getValue(OptionKey.INITIALS,"");
		m_sPassword=m_OptFile.getValue(OptionKey.PASSWORD,"");

		m_Initials.setText(m_sInitials);
		m_Password.setText(m_sPassword);

		//Get the Save Initials and Password flag and enable/disable the
		// initials and password fields.

		m_Initials.setEnabled(bSaveInitPass);
		m_Password.setEnabled(bSaveInitPass);
		m_SaveInitPass.setSelected(bSaveInitPass);

		//Focus the cursor on the initial field
		if(bSaveInitPass)
		{
			m_Initials.requestFocus();	//Disabled field wont get the focus
		}

		m_PrintingPanel.startPanel();  	// start the printing panel

		m_HoldsPanel.startPanel();	// start the holds panel

		m_FixFldDisplayBtnGroup=new ButtonGroup();
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayCode);
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayDesc);
		m_FixFldDisplayBtnGroup.add(m_FixFldDisplayAll);
		String sDisplayMode=m_OptFile.getValue(OptionKey.FIXFLD_DISPLAY_MODE,"code_desc");
                
		if (sDisplayMode.equals("code"))
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayCode.getModel(),true);
		else if (sDisplayMode.equals("desc"))
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayDesc.getModel(),true);
		else if (sDisplayMode.equals("code_desc"))
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(),true);
		else			// default
			m_FixFldDisplayBtnGroup.setSelected(m_FixFldDisplayAll.getModel(),true);


		m_ImagePanel.reset(m_OptFile);  	// start the image panel
	
		// No data has changed at this point
		setDataChanged(false);
	}

	/** notifies all components of the option file changed and forces
	  * a persistance of the data
	  */
	public void reset(iiioptfile optFile) {
		super.reset(optFile);
		m_PrintingPanel.reset(optFile);
		m_HoldsPanel.reset(optFile);	

		m_TabPanel.setSelectedIndex(0);	 // show the first tab
		setupPanel();
	}


	/**
	 * persits the optionsfile and returns the file to the calling app
         * @return m_OptFile 
	 */
	public iiioptfile getOptionsFile() 
	{
			// If the user never tabbed out of the Password field or
			// clicked on another control, then
			// neither actionPerformed or itemStateChanged
			// were executed to persist the data so check again.
			if (isDataChanged() || !m_sInitials.equals(m_Initials.getText())
					|| !m_sPassword.equals(new String(m_Password.getPassword())))
			{
				save();
			}
		return m_OptFile;
	}

	/**
 	* checks that the Initials and Password are valid entries and give an error message if not.
	*/
	private boolean checkInitOK(String sInit,String sPassword)
	{
		try
		{
			user u=new user(sInit,sPassword);
		}
		catch (IllegalArgumentException e) 
		{
			milmsgbox mbox=new milmsgbox(m_String.getString("Invalid Initials or Password."));
			mbox.addMessage(m_String.getString("Your intials and password will not be saved."));
			mbox.showDialog(this);
			return false;
		}
		return true;
	}

	/**
	 * stores values entered in the panel into the iiioptfile object
	 */
	public void save() {
		System.out.println("save,managerpanel,beingcalled");
		m_OptFile.putValue(OptionKey.CAN_EDIT_PREFS,m_CanEditPrefs.isSelected() ? "true" : "false");

		m_OptFile.putValue(OptionKey.DEMO_MODE,m_DemoMode.isSelected() ? "true" : "false");

		m_OptFile.putValue(OptionKey.RECENT_SEARCH_COUNT,m_RecentSearchText.getText());
		m_OptFile.putValue(OptionKey.RECENT_RECORD_COUNT,m_RecentRecordText.getText());

		// We don't want to store properly encoded null values.
		if (!m_Initials.getText().equals(";12"))	//This is an empty properly encoded user
		{
			m_OptFile.putValue(OptionKey.INITIALS,m_Initials.getText());
			m_OptFile.putValue(OptionKey.PASSWORD,new String(m_Password.getPassword()));
		}

		//Garner the Initials Up front or association flag
		m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT,m_InitialsUpFront.isSelected() ? "true" : "false");

		// If we are getting the initials up front make sure to clear the fields particularly
		// the password

		if(m_InitialsUpFront.isSelected())
		{
			m_OptFile.putValue(OptionKey.INITIALS,"");
			m_OptFile.putValue(OptionKey.PASSWORD,"");
		}
		else
		{
		// The initials and password may have been changed without the user
		// tabbing out of the password field, so check that they are valid now.
			String sInit=m_Initials.getText();
			String sPass=new String(m_Password.getPassword());
			if(checkInitOK(sInit,sPass))
			{
				//Initials are valid, save them
				m_OptFile.putValue(OptionKey.INITIALS,sInit);
				m_OptFile.putValue(OptionKey.PASSWORD,sPass);
			}
			else
			{
				//The initials and password didn't check, so fall back to
				// prompting for initials on startup and clear the stored values.
				m_SaveInitPass.setSelected(false);
				m_InitialsUpFront.setSelected(true);
				m_OptFile.putValue(OptionKey.INITIALS_UP_FRONT,"true");
				m_Initials.setText("");
				m_Password.setText("");
				m_OptFile.putValue(OptionKey.INITIALS,"");
				m_OptFile.putValue(OptionKey.PASSWORD,"");
			}
		}

		//Garner the Clear Initials on timeout flag
		m_OptFile.putValue(OptionKey.CLEAR_INITIALS_ON_TIMEOUT,m_ClearInitials.isSelected() ? "true" : "false");
    //Garner the Exit application on timeout flag
    m_OptFile.putValue(OptionKey.EXIT_ON_TIMEOUT,m_ExitOnTimeout.isSelected() ? "true" : "false");

		m_PrintingPanel.save();			// save the printing panel
		m_HoldsPanel.save();	// save the holds panel

		m_OptFile.putValue(OptionKey.USE_NEWREC_WIZARD,m_UseNewRecWizard.isSelected() ? "true" : "false");


		ButtonModel model;
		model=m_FixFldDisplayBtnGroup.getSelection();
		if (model==m_FixFldDisplayCode.getModel())
			m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"code");
		else if (model==m_FixFldDisplayDesc.getModel())
			m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"desc");
		else if (model==m_FixFldDisplayAll.getModel())
			m_OptFile.putValue(OptionKey.FIXFLD_DISPLAY_MODE,"code_desc");

		return;
	}
	
	/**
	 * Returns true if any data on the option panel has changed else return false
	 * @return true or false
	 */
	public boolean isDataChanged() {
		return super.isDataChanged() || 
				m_PrintingPanel.isDataChanged() || m_HoldsPanel.isDataChanged();
	}

	/**
	 * Event handler for ActionEvent on this panel
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object source=e.getSource();
		if(source==m_Initials)	//Return in Initials Text Field
		{
			m_Password.requestFocus();
		}
		else if (source==m_Password)		//Return in Password Field
		{
			if(!checkInitOK(m_Initials.getText(),new String(m_Password.getPassword())))
			{
				m_SaveInitPass.setSelected(false);
				m_InitialsUpFront.setSelected(true);
				m_Initials.setText("");
				m_Password.setText("");
			}
			m_ClearInitials.requestFocus();	//Tab to the Clear Initials checkbox
		}
		else if (source==m_RecentSearchText) {		//Recent search	
				m_RecentRecordText.requestFocus();
				m_RecentRecordText.selectAll();
		}

		setDataChanged(true);
	}


	/**
	 * event handler for ItemEvent on this panel
	 * @param e ItemEvent
	 */
	public void itemStateChanged(ItemEvent e) 
	{
		Object source=e.getSource();
		if (source==m_SaveInitPass)
		{
			m_Initials.setEnabled(true);
			m_Password.setEnabled(true);
			m_Initials.requestFocus();
		} 
		else if (source==m_InitialsUpFront)
		{
			m_Initials.setEnabled(false);
			m_Password.setEnabled(false);
		}

		setDataChanged(true);
	}

	/**
	* Exits the panel, falling back to prompting for initials when none are entered.
	* @return false if the superclass refuses to exit, else true
	*/
	public boolean exit() {

          if (super.exit() != true) return false;

          String text=m_Initials.getText();
          if(text.length() == 0)
                  m_InitialsUpFront.setSelected(true);	    //No initials entered: prompt on startup

          return true;
	}

}
