package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class NoticesPanel extends iiipanel implements ActionListener
{
	/************************************************************************
	Variable to hold a reference to the NoticesSendPanel (notices, send and
	pend tables) of this form.
	************************************************************************/
	NoticesSendTablePanel m_NoticesSendTablePanel;

	/************************************************************************
	Reference to the Dialog that is currently on display.  It will be null
	if no dialog is currently showing.
	************************************************************************/
	private milmsgbox	m_Dialog;

	//
	//	milstring object for resource strings & multi-language support
	//
	public static milstring m_String = milstring.getInstance();

	// for list elements
	private class GenericElement
	{
		public String fullname;
		public String protostring;

		public GenericElement (String fullname, String protostring)
		{
			this.fullname = m_String.getString (fullname);
			this.protostring = protostring;
		}
		public String getProtoString()
		{
			return protostring;
		}

		public String toString()
		{
			return fullname;
		}
	}

	private static class FTPCustomCommand extends JTextArea
	{
		/************************************************************************
		Reference to the NoticesPanel.
		************************************************************************/
		private final NoticesPanel	owner;

		public FTPCustomCommand (NoticesPanel owner)
		{
			this.owner = owner;
		}

		/************************************************************************
		Parse a \u0001 delimited string (see protocol) line by line and set the
		multiline text box.
		@param text
		************************************************************************/
		public void setText (String text)
		{
			String sDisplayText = "";

			iiitok tok = new iiitok (text, "\001");
			while (tok.hasMoreTokens())
			{
				sDisplayText += tok.nextToken() + "\n";
			}

			super.setText (sDisplayText);
		}

		/************************************************************************
		Parse multiline text box text and produce a \u0001 delimited (see protocol)
		string.
		@return
		************************************************************************/
		public String getText()
		{
			String sProtoString = "";

			iiitok tok = new iiitok (super.getText(), "\n");
			while (tok.hasMoreTokens())
			{
				sProtoString += tok.nextToken() + "\001";
			}

			return sProtoString;
		}
	}

	private static class JobFTPPanel extends iiipanel
	{
		/************************************************************************
		JobName TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_JobName;

		/************************************************************************
		FTPSite TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_FTPSite;

		/************************************************************************
		FTPPassword PasswordField. 250 length maximum.
		************************************************************************/
		private iiipasswordfield im_FTPPassword;

		/************************************************************************
		FTPLogin TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_FTPLogin;

		/************************************************************************
		FTPPath TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_FTPPath;

		/************************************************************************
		FTPCustomCommand multiline TextField.
		************************************************************************/
		private FTPCustomCommand im_FTPCustomCommand;

		/************************************************************************
		im_ASCIICheckBox CheckBox.
		************************************************************************/
		private JCheckBox im_ASCIICheckBox;

		/************************************************************************
		CustomCommandPanel, used to hold the Custom Command MultiLineTextField.
		************************************************************************/
		private JPanel CustomCommandPanel;

		/************************************************************************
		Label for JobName field.
		************************************************************************/
		private JLabel im_JobNameLabel;

		/************************************************************************
		Label for FTP Site field.
		************************************************************************/
		private JLabel im_FTPSiteLabel;

		/************************************************************************
		Label for FTP Login field.
		************************************************************************/
		private JLabel im_FTPLoginLabel;

		/************************************************************************
		Label for FTP Password field.
		************************************************************************/
		private JLabel im_FTPPasswordLabel;

		/************************************************************************
		Label for FTP Path field.
		************************************************************************/
		private JLabel im_FTPPathLabel;

		/************************************************************************
		Label for ASCII checkbox.
		************************************************************************/
		private JLabel im_ASCIILabel;

		/************************************************************************
		Has the panel been built?
		************************************************************************/
		private boolean im_Packed;

		/************************************************************************
		Reference to the NoticesPanel.
		************************************************************************/
		private final NoticesPanel	owner;

		public JobFTPPanel (NoticesPanel owner)
		{
			this.owner = owner;

			// name of the notice job
			im_JobName = new iiitextfield (30);
			im_JobName.setMaxLength (250);
			im_JobNameLabel = computil.getJLabel (m_String.getString ("Job Name:"));

			// FTP fields exist from protocol version 2 on
			if (milnoticesprotocol.getVersion() >= 2)
			{
				im_FTPSite = new iiitextfield (30);
				im_FTPSite.setMaxLength (250);
				im_FTPSiteLabel = computil.getJLabel (m_String.getString ("FTP Site:"));

				im_FTPLogin = new iiitextfield (30);
				im_FTPLogin.setMaxLength (250);
				im_FTPLoginLabel = computil.getJLabel (m_String.getString ("FTP Login:"));

				im_FTPPassword = new iiipasswordfield
					(new iiidefaultstyleddocument(), "", 30);
				((iiidefaultstyleddocument) im_FTPPassword.getDocument()).setMaxLength (250);
				im_FTPPasswordLabel = computil.getJLabel (m_String.getString ("FTP Password:"));

				im_FTPPath = new iiitextfield (30);
				im_FTPPath.setMaxLength (250);
				im_FTPPathLabel = computil.getJLabel (m_String.getString ("FTP Directory:"));

				im_FTPCustomCommand = new FTPCustomCommand (owner);
				im_FTPCustomCommand.setRows (3);
				im_FTPCustomCommand.setColumns (30);
				im_FTPCustomCommand.setEditable (true);

				CustomCommandPanel = new JPanel (new BorderLayout());

				im_ASCIILabel = computil.getJLabel (m_String.getString ("ASCII"));
				im_ASCIICheckBox = new JCheckBox();
			}
		}

		/************************************************************************
		Clear out all data fields.
		************************************************************************/
		public void clearData()
		{
			im_JobName.setText ("");

			if (milnoticesprotocol.getVersion() >= 2)
			{
				im_FTPSite.setText ("");

				im_FTPLogin.setText ("");

				im_FTPPassword.setText ("");

				// FTPPath
				im_FTPPath.setText ("");

				// FTP Custom Command
				im_FTPCustomCommand.setText ("");

				// IsASCII
				im_ASCIICheckBox.setSelected (false);
			}
		}

		/************************************************************************
		Assign newly read field data.
		@param sJobName
		************************************************************************/
		public void setData (String sJobName, FTPDetails details)
		{
			clearData();

			if (sJobName != null)
			{
				// name of the notice job
				im_JobName.setText (sJobName);
			}

			if (milnoticesprotocol.getVersion() >= 2)
			{
				boolean active = (details != null);
				if (active)
				{
					im_FTPSite.setText (details.getSite());

					im_FTPLogin.setText (details.getLogin());

					im_FTPPassword.setText (details.getPassword());

					// FTPPath
					im_FTPPath.setText (details.getPath());

					// FTP Custom Command
					im_FTPCustomCommand.setText (details.getCustomCommand());

					// IsASCII
					im_ASCIICheckBox.setSelected (details.getASCII());
				}

				// hide the FTP options when there are no FTP details
				im_FTPSite.setVisible (active);
				im_FTPSiteLabel.setVisible (active);

				im_FTPLogin.setVisible (active);
				im_FTPLoginLabel.setVisible (active);

				im_FTPPassword.setVisible (active);
				im_FTPPasswordLabel.setVisible (active);

				im_FTPPath.setVisible (active);
				im_FTPPathLabel.setVisible (active);

				CustomCommandPanel.setVisible (active);
			im_FTPCustomCommand.setVisible (active);

				im_ASCIILabel.setVisible (active);
				im_ASCIICheckBox.setVisible (active);
			}
		}

		/************************************************************************
		Return the job name field, or an empty string if sJobName is null.
		If the FTPDetails object is non-null and the protocol version is 2,
		it is filled with the FTP fields.
		@param sJobName
		************************************************************************/
		public String getData (String sJobName, FTPDetails details)
		{
			if	((milnoticesprotocol.getVersion() == 2) 
			&&	(details != null))
			{
				details.setSite (im_FTPSite.getText());

				details.setLogin (im_FTPLogin.getText());

				String s;

				s = new String (im_FTPPassword.getPassword());
				details.setPassword (s);

				details.setPath (im_FTPPath.getText());

				details.setCustomCommand (im_FTPCustomCommand.getText());

				details.setASCII (im_ASCIICheckBox.isSelected());
			}

			if (sJobName != null)
			{
				sJobName = im_JobName.getText();
			}
			else
			{
				sJobName = "";
			}

			return sJobName;
		}

		/************************************************************************
		Build the gui once.
		************************************************************************/
		public void pack()
		{
			if (im_Packed)
			{
				return;
			}
			im_Packed = true;

			setLayout (new GridBagLayout());

			//
			// panel for input fields
			//
			JPanel p = new JPanel();
			p.setLayout (new GridBagLayout());

			boolean bHasFTP = (milnoticesprotocol.getVersion() == 2);

			// check if the FTPCustomCommand is enabled
			Hashtable ht = milnoticesprotocol.getFTPEOs();
			String sFTPCustomCommand = (String)ht.get ("auton_custom");
			boolean bFTPCustomCommand = false;
			if (sFTPCustomCommand != null)
			{
				int iFTPCustomCommand = Integer.parseInt (sFTPCustomCommand);
				if (iFTPCustomCommand == 1)
				{
					bFTPCustomCommand = true;
				}
			}

			// check if automation is configured as ASCII
			String sASCII = (String)ht.get ("auton_ascii");
			boolean bASCII = false;
			if (sASCII != null)
			{
				int iASCII = Integer.parseInt (sASCII);
				if (iASCII == 1)
				{
					bASCII = true;
				}
			}

			// add the job name to the panel
			addToPanel (p, im_JobNameLabel, 0, 0);
			addToPanel (p, im_JobName, 1, 0);

			if	(bHasFTP)
			{
				addToPanel (p, im_FTPSiteLabel, 0, 1);
				addToPanel (p, im_FTPSite, 1, 1);

				addToPanel (p, im_FTPLoginLabel, 0, 2);
				addToPanel (p, im_FTPLogin, 1, 2);

				addToPanel (p, im_FTPPasswordLabel, 0, 3);
				addToPanel (p, im_FTPPassword, 1, 3);

				addToPanel (p, im_FTPPathLabel, 0, 4);
				addToPanel (p, im_FTPPath, 1, 4);
			}

			add (p, new iiigbc (0,0));

			if	(bHasFTP)
			{
				if	(bFTPCustomCommand)
				{
					JScrollPane jscrollpane = new JScrollPane (im_FTPCustomCommand);
					jscrollpane.setBorder (BorderFactory.createTitledBorder (m_String.getString ("Custom Command")));
					CustomCommandPanel.add (jscrollpane, BorderLayout.CENTER);
					add (CustomCommandPanel, new iiigbc (0,1));
				}

				if	(bASCII)
				{
					JPanel p3 = new JPanel (new BorderLayout());
					p3.add (im_ASCIICheckBox, BorderLayout.WEST);
					p3.add (im_ASCIILabel, BorderLayout.CENTER);
					add (p3, new iiigbc (0,2));
				}
			}
		}

		/************************************************************************
		Add a component to the panel constructed with a grid bag layout.
		@param p
		@param c
		@param x
		@param y
		************************************************************************/
		private void
		addToPanel (JPanel p, Component c, int x, int y)
		{
			int anchor = GridBagConstraints.WEST;
			int fill   = GridBagConstraints.NONE;

			iiigbc gbc =
			new iiigbc (x, y, 1, 1, 0.0, 0.0, anchor, fill);
			p.add (c, gbc);
		}
	}

	private class FTPDetails
	{
		private String im_sSite;
		private String im_sLogin;
		private String im_sPassword;
		private String im_sPath;
		private String im_sCustomCommand;
		private boolean im_bASCII;

		/************************************************************************
		Default string used when initializing the FTPDetails object. It is
		4 delimiter characters.
		************************************************************************/
		public static final String DEFAULT_STR = "::::";

		/************************************************************************
		Parse a ':' delimited string: site, login, password, path, ascii.
		************************************************************************/
		public FTPDetails (String sParseableData, String sCustomCommand)
		{
			im_sSite = "";
			im_sLogin = "";
			im_sPassword = "";
			im_sPath = "";
			im_bASCII = false;
			im_sCustomCommand = "";

			iiitok tok = new iiitok (sParseableData, ":");

			String s = "";
			int    i = 0;
			while (tok.hasMoreTokens())
			{
				s = tok.nextToken();
				switch (i)
				{
					case 1:
					{
						setLogin (s);
						break;
					}

					case 2:
					{
						setPassword (s);
						break;
					}

					case 3:
					{
						setPath (s);
						break;
					}

					case 4:
					{
						setASCII (s);
						break;
					}

					default:
					{
						setSite (s);
						break;
					}
				}
				i++;
			}

			setCustomCommand (sCustomCommand);
		}

		public FTPDetails()
		{
			this (DEFAULT_STR, "");
		}

		/************************************************************************
		The protocol string that represents the FTP details for a job.
		@return
		************************************************************************/
		public String getProtoString()
		{
			StringBuffer sb = new StringBuffer();

			sb.append (im_sSite);  sb.append (":");
			sb.append (im_sLogin); sb.append (":");
			sb.append (im_sPassword); sb.append (":");
			sb.append (im_sPath); sb.append (":");
			sb.append (im_bASCII ? "1" : "0");

			return sb.toString();
		}

		/************************************************************************
		@param sSite
		************************************************************************/
		public void setSite (String sSite)
		{
			if (sSite != null) im_sSite = sSite;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getSite()
		{
			return im_sSite;
		}

		/************************************************************************
		@param sLogin
		************************************************************************/
		public void setLogin (String sLogin)
		{
			if (sLogin != null) im_sLogin = sLogin;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getLogin()
		{
			return im_sLogin;
		}

		/************************************************************************
		@param sPassword
		************************************************************************/
		public void setPassword (String sPassword)
		{
			if (sPassword != null) im_sPassword = sPassword;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getPassword()
		{
			return im_sPassword;
		}

		/************************************************************************
		@param sPath
		************************************************************************/
		public void setPath (String sPath)
		{
			if (sPath != null) im_sPath = sPath;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getPath()
		{
			return im_sPath;
		}

		/************************************************************************
		Sets the isASCII boolean using the given protocol string.
		@param sASCII
		************************************************************************/
		public void setASCII (String sASCII)
		{
			// only "1" means ASCII
			if (sASCII.compareTo ("1") == 0)
			{
				im_bASCII = true;
			}
			else
			{
				im_bASCII = false;
			}
		}

		/************************************************************************
		Sets the isASCII boolean.
		@param bASCII
		************************************************************************/
		public void setASCII (boolean bASCII)
		{
			im_bASCII = bASCII;
		}

		/************************************************************************
		@return
		************************************************************************/
		public boolean getASCII()
		{
			return im_bASCII;
		}

		public void setCustomCommand (String sCustomCommand)
		{
			if (sCustomCommand != null) im_sCustomCommand = sCustomCommand;
		}

		public String getCustomCommand()
		{
			return im_sCustomCommand;
		}
	}

	private static class AutoNoticesPanel extends JPanel implements ActionListener
	{
		/************************************************************************
		Is the AutoNotices feature enabled?.
		************************************************************************/
		private JCheckBox im_EnabledCheckBox;

		/************************************************************************
		Should we move all auto notices to Print?
		************************************************************************/
		private JCheckBox im_All2PrintCheckBox;

		/************************************************************************
		Should we send auto notices via FTP?
		************************************************************************/
		private JCheckBox im_SendViaFTPCheckBox;

		/************************************************************************
		Button to get to Schedule.
		************************************************************************/
		private JButton im_ScheduleButton;

		private AutoNoticesSchedulePanel im_AutoNoticesSchedulePanel;

		/************************************************************************
		Has the panel been created?
		************************************************************************/
		private boolean	im_bPacked;

		/************************************************************************
		Reference to the NoticesPanel.
		************************************************************************/
		private final NoticesPanel	owner;

		/************************************************************************
		Constructor in charge of initializing all components.
		************************************************************************/
		public AutoNoticesPanel (NoticesPanel owner)
		{
			this.owner = owner;

			im_bPacked = false;

			im_EnabledCheckBox = computil.getJCheckbox ("Enable&d");
			im_All2PrintCheckBox = computil.getJCheckbox ("Mo&ve all notices to Print.");
			im_SendViaFTPCheckBox = computil.getJCheckbox ("Send via F&TP");

			im_All2PrintCheckBox.setSelected (true);

			im_SendViaFTPCheckBox.setSelected (true);

			im_EnabledCheckBox.addActionListener (this);

			im_ScheduleButton  = new JButton (m_String.getString ("Schedule"));
			im_ScheduleButton.addActionListener (this);

			im_AutoNoticesSchedulePanel = new AutoNoticesSchedulePanel (owner);
		}

		/************************************************************************
		Before the panel is displayed on the screen, the pack method should be
		called to construct the gui.
		************************************************************************/
		public void pack()
		{
			if (im_bPacked) return;
			im_bPacked  = true;

			setBorder (BorderFactory.createTitledBorder (m_String.getString ("Auto Notices Settings")));
			setLayout (new GridBagLayout());

			add (im_EnabledCheckBox,	new iiigbc (0,0));
			add (im_All2PrintCheckBox,	new iiigbc (0,1));
			add (im_SendViaFTPCheckBox,	new iiigbc (0,2));

			add (im_ScheduleButton,	new iiigbc (1,1));

			im_AutoNoticesSchedulePanel.pack();
		}

		/************************************************************************
		Enables / disables all components depending on the param.
		************************************************************************/
		public void setEnabled (boolean bEnabled)
		{
			im_EnabledCheckBox.setEnabled (bEnabled);
			im_All2PrintCheckBox.setEnabled (bEnabled);
			im_SendViaFTPCheckBox.setEnabled (bEnabled);
			im_ScheduleButton.setEnabled (bEnabled);

			if (owner.m_NoticesSendTablePanel.isLoaded() == false)
			{
				adjustSettings();
			}
		}

		/************************************************************************
		Set the state of the components.
		@param bFeatureOn
		@param bAll2Print
		@param bSendViaFTP
		@param sSchedule
		@return Always true.
		************************************************************************/
		public boolean setState (boolean bFeatureOn, boolean bAll2Print, boolean bSendViaFTP, String sSchedule)
		{
			im_EnabledCheckBox.setSelected (bFeatureOn);
			im_All2PrintCheckBox.setSelected (bAll2Print);
			im_SendViaFTPCheckBox.setSelected (bSendViaFTP);
			im_AutoNoticesSchedulePanel.setSchedule (sSchedule);

			adjustSettings();
			return true;
		}

		/************************************************************************
		Returns true if the automatic notices feature is turned on.
		@return
		************************************************************************/
		public boolean isAutomatic()
		{
			return (im_EnabledCheckBox.isSelected());
		}

		/************************************************************************
		Should we move all automatic notices straight to the print queue?
		@return
		************************************************************************/
		public boolean isMoveAll2Print()
		{
			return (im_All2PrintCheckBox.isSelected());
		}

		/************************************************************************
		Should we send automatic notices via FTP?
		@return
		************************************************************************/
		public boolean isSendViaFTP()
		{
			return (im_SendViaFTPCheckBox.isSelected());
		}

		/************************************************************************
		Adjust the dependent checkboxes based upon the status of the check
		box.  If AutoNoticeEnable is not selected then its children should
		be disabled.
		************************************************************************/
		private void adjustSettings()
		{
			boolean bEnabled = im_EnabledCheckBox.isSelected();

			im_All2PrintCheckBox.setEnabled (bEnabled);

			im_SendViaFTPCheckBox.setEnabled (bEnabled);

			im_AutoNoticesSchedulePanel.setEditable (bEnabled);
		}

		/************************************************************************
		Allows for the modification of the schedule.
		************************************************************************/
		private void changeSchedule()
		{
			im_AutoNoticesSchedulePanel.backup();

			owner.m_Dialog = new milmsgbox (m_String.getString ("Schedule"), 5);
			owner.m_Dialog.addObjElement (im_AutoNoticesSchedulePanel);

			// save only when the schedule may be edited
			if (im_AutoNoticesSchedulePanel.isEditable())
			{
				owner.m_Dialog.addOptButton ("&Save");
			}
			// cancel
			owner.m_Dialog.addOptButton ("&Cancel");

			// modal show dialog and catch result
			Object output = owner.m_Dialog.showDialog (getRootPane());

			switch ( (Integer)output )
			{
				case 0 :
				{
					// save
					break;
				}
				default   :
				{
					// anything but save restores the previous selection
					im_AutoNoticesSchedulePanel.restore();
					break;
				}
			}

			owner.m_Dialog = null;
		}

		/************************************************************************
		Get the proper protocol string for the schedule.
		@return
		************************************************************************/
		public String getSchedule()
		{
			return im_AutoNoticesSchedulePanel.getProtoString();
		}

		/************************************************************************
		Set comp context dependent state information.
		@param e
		************************************************************************/
		public void actionPerformed (ActionEvent e)
		{
			if (e.getSource().equals (im_EnabledCheckBox))
			{
				if (im_EnabledCheckBox.isSelected())
				{
					// check that user is allowed to activate this checkbox
					// NOTE: user can always deselect this checkbox (even if they are no authorized)
					//
					user theUser = user.getCurrentUser();
					Component c;
					if	(milnoticesprotocol.getVersion() == 0)
					{
						c = owner.getTopLevelFrame();
					}
					else
					{
						c = owner.getTopLevelJDialog();
					}
					if (theUser.getAuthorization (366, c) != null)
					{
						// initialize dependent check boxes
						adjustSettings();
					}
					else
					{
						// user not allowed to enable NoticesAutomatic
						im_EnabledCheckBox.setSelected (false);
					}
				}
				else
				{
					// initialize dependent check boxes
					// even if it is de-selection - this is ok.
					adjustSettings();
				}
			}
			else
			if (e.getSource().equals (im_ScheduleButton))
			{
				changeSchedule();
			}
		}
	}

	/**************************************************************************
	Panel to select the days of the week for automatic notices.
	**************************************************************************/
	private static class AutoNoticesSchedulePanel extends JPanel
	{
		private JList			im_List;
		private DefaultListModel	im_ListModel;
		private int[]			backupSelectArray;
		private JScrollPane		im_ScrollPane;

		/************************************************************************
		Has the panel been created?
		************************************************************************/
		private boolean	im_bPacked;

		/************************************************************************
		Reference to the NoticesPanel.
		************************************************************************/
		private final NoticesPanel	owner;

		public AutoNoticesSchedulePanel (NoticesPanel owner)
		{
			this.owner = owner;

			// days of the week: Monday to Saturday = 1 to 6, Sunday = 0
			im_ListModel = new DefaultListModel();
			im_ListModel.addElement (owner.new GenericElement ("Monday",    "1"));
			im_ListModel.addElement (owner.new GenericElement ("Tuesday",   "2"));
			im_ListModel.addElement (owner.new GenericElement ("Wednesday", "3"));
			im_ListModel.addElement (owner.new GenericElement ("Thursday",  "4"));
			im_ListModel.addElement (owner.new GenericElement ("Friday",    "5"));
			im_ListModel.addElement (owner.new GenericElement ("Saturday",  "6"));
			im_ListModel.addElement (owner.new GenericElement ("Sunday",    "0"));
			im_List = new JList (im_ListModel);

			im_ScrollPane = new JScrollPane (im_List);

			// initialize as needed
			reset();
		}

		public void pack()
		{
			// nothing todo, already built
			if (im_bPacked) return;

			JPanel panel1 = new JPanel (new BorderLayout());
			panel1.setBorder (BorderFactory.createTitledBorder (m_String.getString ("Select Day(s)")));
			panel1.add (im_ScrollPane, BorderLayout.CENTER);
	
			setLayout (new BorderLayout());
			add (panel1, BorderLayout.CENTER);
	
			im_bPacked = true;
		}

		public void reset()
		{
			// select every day
			int[] defaultSchedule = {0,1,2,3,4,5,6};
			im_List.setSelectedIndices (defaultSchedule);
		}

		public void backup()
		{
			backupSelectArray = im_List.getSelectedIndices();
		}

		public void restore()
		{
			im_List.setSelectedIndices (backupSelectArray);
		}

		public void setEditable (boolean bEditable)
		{
			im_List.setEnabled (bEditable);
		}

		public boolean isEditable()
		{
			return (im_List.isEnabled());
		}

		/************************************************************************
		Select the days named in a comma delimited protocol string.
		@param sSchedule Day values, e.g. "0,4,3,1" (Sunday is 0).
		************************************************************************/
		public void setSchedule (String sSchedule)
		{
			int[] indicesToSelect = {-1, -1, -1, -1, -1, -1, -1};
			int   nArrayIndex = 0;
			String sToken = null;

			iiitok tok = new iiitok (sSchedule, ",");
			while (tok.hasMoreTokens())
			{
				sToken = tok.nextToken();

				for (int i = 0; i < im_ListModel.size(); i ++)
				{
					GenericElement element = (GenericElement)im_ListModel.getElementAt (i);
					if (sToken.compareTo (element.getProtoString()) == 0)
					{
						indicesToSelect[nArrayIndex++] = i;
						break;
					}
				}
			}

			im_List.setSelectedIndices (indicesToSelect);
		}

		/************************************************************************
		Obtain a string with all the marked days of the week in proto format,
		each value followed by a comma.
		@return
		************************************************************************/
		public String getProtoString()
		{
			StringBuffer sb = new StringBuffer();
			int[] selectedIndices = im_List.getSelectedIndices();

			for (int i = 0; i < selectedIndices.length; i++)
			{
				GenericElement element = (GenericElement)im_ListModel.getElementAt (selectedIndices[i]);
				sb.append (element.getProtoString());
				sb.append (",");
			}
			return sb.toString();
		}
	}
}
