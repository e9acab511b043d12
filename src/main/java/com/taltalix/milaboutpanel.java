package com.taltalix;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.acq.FiscalCloseOptions;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;
import com.taltalix.md.DiagnosticViewer;
import com.taltalix.versioncheck.Approval;
import com.taltalix.versioncheck.VersionCheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class milaboutpanel extends iiipanel implements ActionListener
{
	// Application parts.
	public milproto m_Milproto = milproto.getPermanentConnection();
	/**
	 * Shared string table for every label; format() replaces the %0 placeholder with its argument,
	 * and getString() looks up the text as given.
	 */
	public static milstring m_String = milstring.getInstance();
	private JLabel m_sAppName;
	private JLabel m_Copyright;
	private JLabel m_CopyrightinfoLine1;
	private JLabel m_CopyrightinfoLine2;
	private JLabel m_CopyrightinfoLine3;
	private JLabel m_CopyrightinfoLine4;
	private JLabel m_Login;
	private JLabel m_FiscalCloseMethod;
	private JLabel m_Initials;
	private JLabel m_Scope;
	private JLabel m_LocServed;	
	private JLabel m_PID;
	/**
	 * Kept as plain text as well as in a label because the Diagnostic Info button passes it, with
	 * the release date, to the diagnostic viewer.
	 */
	private String m_releaseName;
	private JLabel m_ReleaseNameLbl;
	private String m_releaseDate;
	private JLabel m_ReleaseDateLbl;
	private JLabel m_JREVersion;
	/**
	 * Stays null when the session has no accounting unit; pack() and refresh() test the unit again
	 * before using it.
	 */
	private JLabel m_AcctUnit;
	/**
	 * Also stays null when the unit-name lookup does not answer "ok", so pack() adds it only when
	 * it exists.
	 */
	private JLabel m_AcctUnitName;
	private JLabel m_Agency;
	private JLabel m_IAgency;
	private JLabel m_PAgency;
	/**
	 * Set only in milnr mode, and only when the central environment value contains a colon.
	 */
	private JLabel m_Central;
	private JButton m_OK;
	private JButton m_Diag;
	private JLabel m_Logo;
	private Icon m_Image;
	/**
	 * Set by show() and cleared by the OK button; the hidden tool dialogs use it as their owner.
	 */
	private iiidialog m_Dialog;

	// Variables to control which version of about box is shown.
	private boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
	/**
	 * milnr mode is chosen by a substring of the program name; it hides the scope line and
	 * switches to the supplying/borrowing agency lines.
	 */
	private boolean m_bIsMilnr = AppContext.getAppContext().getProgramName().indexOf("milnr") >= 0;

	//========================================
	// Constructor and methods.

	/**
	Build the about box controls.
	**/
	public milaboutpanel(String sAppName, String sVersion)
	{
		// Create controls.
		m_Logo = new JLabel();
		m_sAppName = new JLabel(m_String.getString(sAppName));

		int nYear = datefield.getDateFromServer().get(Calendar.YEAR);
		m_Copyright = new JLabel(m_String.format("Copyright \u00A9 1999-%0 Innovative Interfaces, Inc.", new Integer(nYear)));
		m_CopyrightinfoLine1 = new JLabel(m_String.getString("This computer program is protected by"));
		m_CopyrightinfoLine2 = new JLabel(m_String.getString("copyright law and international treaties."));
		m_CopyrightinfoLine3 = new JLabel(m_String.getString("Unauthorized reproduction or distribution"));
		m_CopyrightinfoLine4 = new JLabel(m_String.getString("of this program is prohibited."));
		m_Login = new JLabel(m_String.format("Current Login: %0", login.instance().getUsername()));
		m_FiscalCloseMethod = new JLabel(m_String.format("Fiscal Close: %0", FiscalCloseOptions.getAboutFiscalClose()));
		// A unit of zero or less means no accounting unit; both unit labels are then left null and
		// skipped by pack().
		int acctunit = AppContext.getAppContext().getAcctunit();
		if (acctunit > 0)
		{
			m_AcctUnit = new JLabel(m_String.getString("Current Accounting/Serials Unit:") + " " + acctunit);
			// Asks the server for the unit's name, sending rectype "o" and the current unit; the
			// name label is created only when the reply status is "ok".
			milproto.Request req = new milproto.Request("getacctunitname");
				req.put("rectype", "o");
				req.putAcctunit();
			Map response = m_Milproto.sendPost(req);
			if (((String)response.get("status")).equals("ok"))
				m_AcctUnitName = new JLabel(m_String.getString("Current Accounting/Serials Name: ") + response.get("acctname"));
		}
		else
		{
			m_AcctUnit = null;
			m_AcctUnitName = null;
		}
		String initials = user.getCurrentUser().getInitials();
		// A missing or empty initials string is shown as "(none)" in the current language rather
		// than as a blank value.
		if (initials == null || initials.length() == 0)
			initials = "(" + m_String.getString("none") + ")";
		m_Initials = new JLabel(m_String.format("Current Permissions: %0", initials));
		String scope = login.instance().getScopemaskName();
		// The scope label is created only outside milnr mode, so m_Scope is null in milnr mode and
		// every later use tests the same flag.
		if (m_bIsMilnr == false)
			m_Scope = new JLabel(m_String.getString("Current Scope: ") + scope);
		m_LocServed = new JLabel(m_String.getString("Current Locations Served: ") + login.instance().getLocationsServed());
		// With no options cache, none of the agency or central labels are created.
		loginOptions milmanageropt = optionscache.getInstance();			
		if (m_bIsMilnr && milmanageropt != null)
		{			
			// Instance type "both" shows supplying and borrowing agency lines, "one" shows a
			// single current agency, and any other value shows neither.
			if (MilNRProtocol.milnrGetInstType().equals("both"))
			{
				m_Agency = new JLabel(m_String.format("Supplying Agency: %0", milmanageropt.getValue(OptionKey.NR_ITEM_INST, "")));
				m_PAgency = new JLabel(m_String.format("Borrowing Agency: %0", milmanageropt.getValue(OptionKey.NR_PATRON_INST, "")));
			}
			else if (MilNRProtocol.milnrGetInstType().equals("one"))
			{				
				m_Agency = new JLabel(m_String.format("Current Agency: %0", milmanageropt.getValue(OptionKey.NR_ITEM_INST, "")));
			}	
			// The central environment comes from the data connection; only a value containing ':'
			// adds the central server line, whose text is read from the options cache.
			Map response = milproto.getDataConnection().sendGet(new milproto.Request("getillcentral"));
			String sCentralEnv = (String)response.get("value");			
			if ( sCentralEnv.indexOf(':') != -1)
			{
				m_Central = new JLabel(m_String.format("Central Server: %0", milmanageropt.getValue(OptionKey.NR_CENTRAL, "")));				
			}			
		}
		else if(m_bDCBMode && milmanageropt != null)
		{
			m_Agency = new JLabel(m_String.format("Current Agency: %0", milmanageropt.getValue(OptionKey.AGENCY, "")));
		}
		m_PID = new JLabel(m_String.format("Server PID: [ %0 ]", AppContext.getAppContext().getServerID()));
		m_String.getString("disabled");
		m_String.getString("enabled");

		// Release name and date.
		Map hSysInfo = mildataprotocol.getSysInfo();
		// Joins three system-info values with single spaces; for example "3", "SP" and "2" give "3
		// SP 2", and a missing value appears as "null".
		m_releaseName = "" + hSysInfo.get("rlsversion") + ' ' + hSysInfo.get("updatename") + ' ' + hSysInfo.get("updateversion");
		m_releaseDate = (String)hSysInfo.get("updatedate");
		m_ReleaseNameLbl = new JLabel(m_String.format("Software Release: %0", m_releaseName));
		m_ReleaseDateLbl = new JLabel(m_String.format("Release Date: %0", m_releaseDate));

		// Add java version
		m_JREVersion = new JLabel(m_String.format("JRE Version: %0", System.getProperty("java.version")));
		
		// Buttons.
		m_OK = computil.getJButton("&OK");
		// One listener serves both buttons; actionPerformed tells them apart by the event source.
		m_OK.addActionListener(this);
		m_Diag = computil.getJButton("Diagnostic Info");
		m_Diag.addActionListener(this);

		// Logo icon
		m_Image = new ImageIcon(SierraImage.getInstance().getImage(0,"sierra_small.png"));
	}

	/**
	Refresh the panel in case options changed.
	**/
	public void refresh()
	{
		// Only the year, login, fiscal close, accounting unit, scope, locations and initials are
		// re-read; release, JRE, PID and agency lines keep their constructor values.
		int nYear = datefield.getDateFromServer().get(Calendar.YEAR);
		m_Copyright.setText(m_String.format("Copyright \u00A9 1999-%0 Innovative Interfaces, Inc.", new Integer(nYear)));
		m_Login.setText(m_String.format("Current Login: %0", login.instance().getUsername()));
		m_FiscalCloseMethod.setText(m_String.format("Fiscal Close: %0", FiscalCloseOptions.getAboutFiscalClose()));
		int acctunit = AppContext.getAppContext().getAcctunit();
		if (acctunit > 0)
		{
			// Creates the unit label when the constructor left it null because no unit was set
			// then; a unit that drops to zero leaves the old labels in place.
			if (m_AcctUnit == null)
				m_AcctUnit = new JLabel();
			m_AcctUnit.setText(m_String.getString("Current Accounting/Serials Unit:") + " " + acctunit);
			milproto.Request req = new milproto.Request("getacctunitname");
				req.put("rectype", "o");
				req.putAcctunit();
			Map response = m_Milproto.sendPost(req);
			// When the name lookup fails, the previous name label, if any, keeps its old text.
			if (((String)response.get("status")).equals("ok"))
			{
				if (m_AcctUnitName == null)
					m_AcctUnitName = new JLabel();
				m_AcctUnitName.setText(m_String.getString("Current Accounting/Serials Name: ") + response.get("acctname"));
			}
		}
		// Guarded because m_Scope was never created in milnr mode.
		if (m_bIsMilnr == false)
			m_Scope.setText(m_String.getString("Current Scope: ") + login.instance().getScopemaskName());
		m_LocServed.setText(m_String.getString("Current Locations Served: ") +
			login.instance().getLocationsServed());
		String initials = user.getCurrentUser().getInitials();
		if (initials == null || initials.length() == 0)
			initials = "(" + m_String.getString("none") + ")";
		m_Initials.setText(m_String.format("Current Permissions: %0", initials));
	}

	//========================================
	// Static methods to construct and retrieve default about panel.

	/**
	Create the default about panel.
	**/
	public static void setDefault(String sAppname, String sVersion)
	{
		// Replaces any earlier default instance; getDefault depends on this having run first.
		ms_Default = new milaboutpanel(sAppname, sVersion);
	}

	/**
	Retrieve the default about panel.
	**/
	public static milaboutpanel getDefault()
	{
		// ms_Default must already have been set by setDefault; each call refreshes the labels
		// before handing the panel out.
		ms_Default.refresh();
		return ms_Default;
	}

	/**
	 * Read a class-path resource as text; empty if the resource is not found.
	 */
	private String getResourceContent(String fileName)
	{
		// Appends every line with a trailing newline, so a one-line resource "abc" comes back as
		// "abc\n".
		StringBuilder result = new StringBuilder(""); 
		//Get file from resources folder 
		ClassLoader classLoader = getClass().getClassLoader(); 
		// The resource name is resolved through this class's class loader, relative to the
		// class-path root.
		URL resourceURL= classLoader.getResource(fileName);
		if (resourceURL != null)
		{
			// Only openStream can throw IOException here; the trace is printed and the empty
			// builder yields an empty string.
			try { 
				Scanner scanner = new Scanner(resourceURL.openStream()); 
 
				while (scanner.hasNextLine()) { 
					String line = scanner.nextLine(); 
					result.append(line).append("\n"); 
				} 
				scanner.close(); 
 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 			
			return result.toString();
		}
		return "";
	}
	
	
	/**
	Pack the about panel for display.
	**/
	public void pack()
	{
		// Lays children out in one column: every component uses column 0 with a relative row, so
		// each lands below the one added before it.
		setLayout(new GridBagLayout());

		// Add logo.
		m_Logo.setIcon(m_Image);
		m_Logo.setHorizontalAlignment(SwingConstants.CENTER);
		m_Logo.setVerticalAlignment(SwingConstants.CENTER);
		add(m_Logo, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 0,0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,0,0,10), 0,0));

		// Add copyright info.
		add(m_sAppName, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
		add(m_Copyright, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 0,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10,0,5,0), 0,0));
		add(m_CopyrightinfoLine1, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10,0,2,0), 0,0));
		add(m_CopyrightinfoLine2, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		add(m_CopyrightinfoLine3, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		add(m_CopyrightinfoLine4, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));

		// Add release information.
		JPanel infoPanel = new JPanel(new GridBagLayout());
		// Release and session lines go in their own grid, left-anchored, so they share a left edge
		// while the whole block is centered.
		infoPanel.add(m_ReleaseNameLbl, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20,0,2,0), 0,0));
		infoPanel.add(m_ReleaseDateLbl, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		infoPanel.add(m_JREVersion, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		infoPanel.add(m_Login, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		infoPanel.add(m_Initials, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		// Reads the unit again rather than trusting the labels; construction and refresh create
		// m_AcctUnit whenever the unit is positive.
		if (AppContext.getAppContext().getAcctunit() > 0)
		{
			infoPanel.add(m_AcctUnit, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
			if (m_AcctUnitName != null)
				infoPanel.add(m_AcctUnitName, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		}
		if (!m_bIsMilnr)
			infoPanel.add(m_Scope, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		infoPanel.add(m_LocServed, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		// Optional lines are added only when the constructor created them, so their order here
		// fixes their order on screen.
		if (m_Central != null)
			infoPanel.add(m_Central, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		if (m_Agency != null)
			infoPanel.add(m_Agency, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		if(m_IAgency != null)
			infoPanel.add(m_PAgency, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		if(m_PAgency != null)
			infoPanel.add(m_PAgency, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		infoPanel.add(m_PID, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		infoPanel.add(m_FiscalCloseMethod, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,2,0), 0,0));
		add(infoPanel, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 0,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,0,10,0), 0,0));

		// Add buttons.
		JPanel buttonPanel = new JPanel(new BorderLayout());
		// OK sits on the leading side and Diagnostic Info on the trailing side, with a 5-pixel
		// strut between them.
		buttonPanel.add(m_OK, BorderLayout.BEFORE_LINE_BEGINS);
		buttonPanel.add(Box.createHorizontalStrut(5), BorderLayout.CENTER);
		buttonPanel.add(m_Diag, BorderLayout.AFTER_LINE_ENDS);
		add(buttonPanel, new iiigbc(0,GridBagConstraints.RELATIVE, 1,1, 0,1, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0,0,10,0), 0,0));

		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	}

	/**
	Called when the OK or Diagnostic Info button is clicked.
	**/
	public void actionPerformed(ActionEvent e)
	{
		// OK hides and disposes the dialog and clears m_Dialog so the next show() builds a new
		// one; with no dialog open it does nothing.
		if (e.getSource() == m_OK)
		{
			if (m_Dialog != null)
			{
				m_Dialog.setVisible(false);
				m_Dialog.dispose();
				m_Dialog = null;
			}
		}
		else if (e.getSource() == m_Diag)
			DiagnosticViewer.displayFor(m_releaseName, m_releaseDate, m_Diag);
	}

	/**
	Show the about dialog.
	**/
	public void show(Frame parent, String sTitle)
	{
		// Add "Check Version" and other hidden actions to key strokes.
		this.registerKeyboardAction(new JarVersionChecker(),
			KeyStroke.getKeyStroke("ctrl shift V"), JComponent.WHEN_IN_FOCUSED_WINDOW);
			// Each hidden tool gets a fresh listener bound to a ctrl+shift key stroke while the
			// dialog window has focus; binding the same stroke again on a later show() replaces
			// the earlier entry in the input map.
			this.registerKeyboardAction(new ClassInputTranslations(),
				KeyStroke.getKeyStroke("ctrl shift T"), JComponent.WHEN_IN_FOCUSED_WINDOW);
			this.registerKeyboardAction(new ClassSaveMilstrings(),
					KeyStroke.getKeyStroke("ctrl shift S"), JComponent.WHEN_IN_FOCUSED_WINDOW);
			this.registerKeyboardAction(new MultiConnectionTest(),
				KeyStroke.getKeyStroke("ctrl shift E"), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// With no title given, the dialog is titled "About" followed by the application name.
		if (sTitle == null)
			sTitle = m_String.getString("About") + ' ' + m_sAppName.getText();
		// The dialog is modal, so show() blocks until OK or the window closes it.
		m_Dialog = new iiidialog(parent, sTitle, true);
		this.startPanel();
		m_Dialog.setIiipanel(this);
		m_Dialog.pack();
		// Enter in the dialog triggers OK, which disposes the dialog.
		m_Dialog.getRootPane().setDefaultButton(m_OK);
		m_Dialog.show();
	}

	//========================================
	public static milaboutpanel ms_Default = null;


	//============================================================================
	// MultiConnectionTest

	/**
	 * Used for testing multi-connections.
	 */
	private class MultiConnectionTest implements ActionListener
	{
		/**
		 * Kept as a field so the field's own Enter listener can read its text.
		 */
		private JTextField im_environFld;
		private JTextField im_versionFld;

		public void actionPerformed(ActionEvent e)
		{
			// Pressing Enter runs the test for the typed environment; the dialog stays open, so
			// several environments can be tried in turn.
			im_environFld = new SierraJTextField(20);
				im_environFld.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							getRectypes(im_environFld.getText());
						}
					});
			JPanel p = new JPanel(new BorderLayout());
				JPanel p2 = new JPanel();
					p2.add(new JLabel("Environment:"));
					p2.add(im_environFld);
			p.add(p2, BorderLayout.CENTER);
			// Modal and owned by the about dialog, so the about box is blocked until this dialog
			// closes.
			JDialog dlg = new JDialog(m_Dialog, "Check Environment", true);
				dlg.setContentPane(p);
				dlg.pack();
				dlg.show();
		}

		private void getRectypes(String environ)
		{
		//--------------------
		// Start up the new multi-connection to Sierra.
		
			System.out.println(">>> Getting rectypes for '" + environ + "' environment...");
			// Both objects start empty and are filled in by the loader with the connection details
			// of the running session.
			ServerInfo serverInfo = new ServerInfo();
			UserInfo userInfo = new UserInfo();

			// Get the current connection info from iiiloader.
			try {
				// A loader built without getConnectionInfo throws NoSuchMethodError; the test then
				// prints a note and stops before any connection is made.
				iiiloader.getIIILoader().getConnectionInfo(serverInfo, userInfo);
			} catch (NoSuchMethodError err) {
				System.err.println("iiiloader does not yet support getConnectionInfo!");
				return;
			}
			// Marks the copied connection details as persistent before the new connection is
			// created from them.
			serverInfo.setPersistent(true);
	
			// Creates a separate connection from the copied details with only the environment
			// changed.
			MilAppConnection conn = MilAppConnection.create(serverInfo, userInfo);
				conn.setEnvironment(environ);
			System.out.println("Opening connection to " +
				serverInfo.getHost() + ':' + serverInfo.getPort() + " as " + userInfo.getUsername() +
				"...");
			// Results are printed to the console rather than shown in the dialog.
			MilAppConnection.Status status = conn.openConnection();

			// Print the status of the connection.
			if (status == MilAppConnection.Status.CONNECTED)
				System.out.println("    ... connected!");
			else if (status.getType() == MilAppConnection.Status.INVALID_ACCTUNIT)
			{
				// maxunit comes from the server reply and is 0 when there is no reply or no value,
				// giving a message such as "need 1-0".
				int maxunit = 0;
				if (status.getResponse() != null)
					maxunit = status.getResponse().getInt("maxunit", 0);
				System.err.println("    ... invalid acctunit (need 1-" + maxunit + ")");
				// Clearing conn on any failure skips the rectypes request below.
				conn = null;
			}
			else
			{
				System.err.println("    ... failed to connect.");
				System.err.println("    response = " + status.getResponse());
				conn = null;
			}
		//--------------------
		// Close the new multi-connection.
			if (conn != null)
			{
				// Runs only after a successful connection: sends one rectypes request, prints the
				// reply, then closes the connection.
				System.out.println("rectypes response = " + conn.sendDataRequest(new Request("rectypes")));
				conn.close();
			}
		}

	}

	//============================================================================
	// JarVersionChecker

	/**
	 * Shows build version information and looks up revision approvals.
	 */
	private class JarVersionChecker implements ActionListener
	{
		private JTextField im_revisionFld;
		private JEditorPane im_results;
		/**
		 * Created on the first key press and reused for later lookups by the same checker.
		 */
		private VersionCheck im_vcheck;

		/**
		 * Builds the revision field and result pane once per checker; show() makes a new checker
		 * each time it runs.
		 */
		private JarVersionChecker()
			{
				im_revisionFld = new SierraJTextField(20);
					im_revisionFld.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Enter in the revision field rebuilds the results table from the
								// field's text.
								showRevisions(im_revisionFld.getText());
							}
						});

				// Create editor pane for results, which will be HTML table with links.
				im_results = new JEditorPane();
					im_results.setEditable(false);
					im_results.setContentType("text/html");
					im_results.addHyperlinkListener(new HyperlinkListener() {
							public void hyperlinkUpdate(HyperlinkEvent e) {
								HyperlinkEvent.EventType type = e.getEventType();
								// Only clicks (ACTIVATED) open a link; enter and exit events are
								// ignored, and any failure to open the browser is printed, not
								// thrown.
								if (type == HyperlinkEvent.EventType.ACTIVATED)
								{
									try {
										URL url = e.getURL();
										if (url != null)
											BrowserLauncher.openURL(url.toString());
									} catch (Throwable t) {
										t.printStackTrace();
									}
								}
						}
					});
					// Fixes the result pane's preferred size, which sets the height of the scroll
					// area below the form.
					im_results.setPreferredSize(new Dimension(200, 100));
			}

		/**
		 * Show the revisions in the results pane with links.
		 * @param sRevisions contains revisions
		 */
		private void showRevisions(String sRevisions)
		{
			// sRevisions can contain no revisions, and various revisions.
			// - var, var var, var,var, var;var, var:var
			// - var:var:var:var:var
			StringBuffer buf = new StringBuffer();
			// Rebuilds the whole HTML table on each search, so older results are replaced rather
			// than appended.
			buf.append("<HTML>");
				buf.append("<BODY>");
					buf.append("<TABLE>");
					buf.append("<TR>");
						buf.append("<TH>Revision</TH>");
						buf.append("<TH>Approved in</TH>");
						buf.append("<TH>Call</TH>");
					buf.append("</TR>");
						// Any run of digits counts as a revision, whatever the separators; "12,
						// 34;x56" yields rows for 12, 34 and 56.
						Pattern p = Pattern.compile("\\d+");
						Matcher m = p.matcher(sRevisions);
						while (m.find())
						{
							String sRevision = m.group();

							// Add row for this revision.
							int revision = 0;
							// A digit run too long for an int fails to parse and keeps 0, so it is
							// skipped along with literal zeros.
							try { revision = Integer.parseInt(sRevision); } catch (NumberFormatException e) {}
							if (revision <= 0)
								continue;
							buf.append("<TR>");
								buf.append("<TD>"); buf.append(revision); buf.append("</TD>");
							// Find revision from list.
							Approval approval = im_vcheck.findApproval(revision);
							// A found revision shows its approved revision and a link named by its
							// call; otherwise one cell spanning both columns says it was not
							// found.
							if (approval != null)
							{
								buf.append("<TD>"); buf.append(approval.getApprovedRevision()); buf.append("</TD>"); buf.append("<TD>");
									// The call identifier forms both the end of the link target
									// and the link text.
									buf.append("<A HREF=\"http://calltracker.example:4807/calldisp/");
									buf.append(approval.getCall());
									buf.append("\">");
									buf.append(approval.getCall());
									buf.append("</A>");
								buf.append("</TD>");
							}
							else
								buf.append("<TD COLSPAN=2>Revision not found</TD>");
							buf.append("</TR>");
						}
					buf.append("</TABLE>");
				buf.append("</BODY>");
			buf.append("</HTML>");

			// Moving the caret to the start scrolls the pane back to the top of the new table.
			im_results.setText(buf.toString());
			im_results.setCaretPosition(0);
		}

		/**
		 * im_vcheck is created before the dialog opens, and the revision field is reachable only
		 * through that dialog, so showRevisions always finds it set.
		 */
		public void actionPerformed(ActionEvent e)
			{
				// Create the JAR version checker.
				if (im_vcheck == null)
					im_vcheck = VersionCheck.create(milaboutpanel.class);

				// Show build version information.
				JPanel p = new JPanel(new FormLayout());
					p.add(new JLabel("Build:"));
					p.add(new JLabel(im_vcheck.getBuildVersion()));
					p.add(new JLabel("Created:"));
					p.add(new JLabel(im_vcheck.getCreationTime()));
					p.add(new JLabel("Branch:"));
					p.add(new JLabel(im_vcheck.getBranch()));
					p.add(new JLabel("Revision:"));
					p.add(new JLabel(im_vcheck.getRevision()));
					
					// The web skin adds the build timestamp from the class-path resource
					// "timestamp", blank if absent, and the JVM process id in a read-only text
					// field.
					if(AppContext.isWebSkin() == true)
					{
						 String webBuilt = getResourceContent("timestamp");
						 p.add(new JLabel("Sierra Web Built:"));
						 p.add(new JLabel(webBuilt));
						 p.add(new JLabel("JVM Id:"));
						 JTextField processId = new JTextField(ClientAgent.getCurrentInstance().getProcessId());
						 AppContext.makeTextReadOnly(processId);
						 p.add(processId);
					}
					
					// Revision search.
					p.add(new JLabel("Search for revision(s):"));
					// The revision field is the same component each time, so its last text stays
					// there between openings.
					p.add(im_revisionFld);
				JPanel p2 = new JPanel(new BorderLayout());
					p2.add(p, BorderLayout.NORTH);
					p2.add(new JScrollPane(im_results), BorderLayout.CENTER);

				// Clears results left over from the previous opening, because the pane is reused.
				im_results.setText("");
				// Modal and owned by the about dialog.
				JDialog dlg = new JDialog(m_Dialog, "Check Version", true);
					dlg.setContentPane(p2);
					dlg.pack();
					dlg.show();
			}
	}
	
	//============================================================================
	// ClassInputTranslations
	private class ClassInputTranslations implements ActionListener
	{
		/**
		 * Returns the bare file name only for paths ending in ".translation" that contain a slash
		 * after the first character; "/x/milstrings.en.translation" gives "milstrings", and
		 * "foo.translation" gives null.
		 */
		private String getLangfileType(String sFilename)
		{
			String sExtension = null;
			int nLastPeriod = sFilename.lastIndexOf('.');
			// A period at position 0 is not treated as an extension separator.
			if (nLastPeriod > 0)
				sExtension = sFilename.substring(nLastPeriod + 1);
			if (sExtension != null && sExtension.equals("translation"))
			{
				// Get filename.
				int nLastSlash = sFilename.lastIndexOf('/');
				String sType = null;
				if (nLastSlash > 0)
					sType = sFilename.substring(nLastSlash+1);

				// Return filename without extension.
				if (sType != null)
				{
					// Cuts at the first period, so every extension after the base name is dropped.
					if (sType.indexOf('.') > 0)
						sType = sType.substring(0, sType.indexOf('.'));
					return sType;
				}
			}
			return null;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Get filename.
			milmsgbox msgbox = new milmsgbox("Input Translation File", milmsgbox.PLAIN_DIALOG);
			iiitextfield tf = new iiitextfield();
				msgbox.addObjElement(tf);
				JButton btnOK = msgbox.addOptButton("&OK");
				JButton btnCancel = msgbox.addOptButton("&Cancel");
				msgbox.assocOKButtonToTextField(btnOK, tf);
				msgbox.assocCancelButtonToTextField(btnCancel, tf);
				// Prompts for a file path in a text field with OK and Cancel buttons.
				Integer nReturn = (Integer)msgbox.showDialog(m_Dialog);
			msgbox = null;
			// Continues only when the prompt returns 0; any other result leaves the about box
			// unchanged.
			if (nReturn.intValue() == 0)
			{
				// Display input dialog with file.
				genrecpanel p = new genrecpanel();
				String sFilename = tf.getText();
				String sType = getLangfileType(sFilename);
				if (sType != null)
				{
					// A "milstrings" file loads as type "milstrings" and an "extlang" file as
					// "translate"; other names do nothing, and a failed load shows nothing.
					if (sType.equals("milstrings"))
					{
						if (p.loadFile("milstrings", sFilename, true))
						{
							p.start();
							p.showDialog(JOptionPane.getFrameForComponent(m_Dialog));
						}
					}
					else if (sType.equals("extlang"))
					{
						if (p.loadFile("translate", sFilename, true))
						{
							p.start();
							p.showDialog(JOptionPane.getFrameForComponent(m_Dialog));
						}
					}
				}
			}
		}
	}
	
	private class ClassSaveMilstrings implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			 // The key stroke works only when the "eventlog" debug mode is on; otherwise it does
			 // nothing.
			 if ( mildebug.isDebugMode("eventlog"))
			 {
				  // Shadows the static field but fetches the same instance from
				  // milstring.getInstance().
				  milstring m_String = milstring.getInstance();
				  m_String.saveMissingStringsToServer();
			 }
		}
	}

	//============================================================================
}
