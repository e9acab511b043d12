/*
 * Builds a form for creating or editing a login, filled from a UserLoginModel and written back to
 * it on save. The public static createDialog methods build the model and the panel, and
 * _createDialog then takes the model lock before wrapping the panel in a modal option-pane dialog.
 * If the lock is not free at once, recheckLock polls for it in a LockingThread behind a
 * cancellable progress dialog. Save runs checkPasswords, then commit, which copies the fields
 * through updateModel and calls the model's commit. Save on success, Cancel, Escape and window
 * closing each call unlock, and changing the group combo shows or hides the monthly-password
 * checkbox.
 */
package com.taltalix.userlogin;

import com.taltalix.ListChooserPanel;
import com.taltalix.LoginPwdExpire;
import com.taltalix.OptionKey;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.eo;
import com.taltalix.iiigbc;
import com.taltalix.iiioptfile;
import com.taltalix.iiiuser.stub.IIIUserStub;
import com.taltalix.iiipasswordfield;
import com.taltalix.iiitextfield;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.optionscache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class UserLoginPanel extends JPanel implements ActionListener {
	/**
	 * Shared lookup for localized text, used for labels such as the NONE entry, "English" and
	 * "<Password Set>".
	 */
	public static final milstring m_String = milstring.getInstance();
	
	/**
	 * Milliseconds that LockingThread sleeps between lock attempts, so 3000 means a retry every
	 * three seconds.
	 */
	private int POLL_PERIOD = 3000;
	private iiitextfield m_cUserField;
	private iiitextfield m_cFullName;
	
	/**
	 * True builds the inline password and retype fields and a two-button dialog; false shows a
	 * password-set label and adds a Change Password button.
	 */
	private boolean m_bCreate;
	
	/**
	 * Starts null. checkPasswords treats null as "no new password" and passes, so edit mode only
	 * validates a password after changePassword has created these fields.
	 */
	private iiipasswordfield m_cPasswordField = null;
	private iiipasswordfield m_cPasswordField2;
	private CardLayout m_cPasswordLayout;
	private CardLayout m_cPasswordLayout2;
	private JPanel m_cPasswordPanel;
	private JPanel m_cPasswordPanel2;
	
	private JComboBox m_cGroups;
	private JComboBox m_cScopes;
	private JComboBox m_cEOGroups;
	private JComboBox m_cPrograms;
  	private JComboBox m_cPortLocations;
  	private JComboBox m_cLanguages;
  	private ListChooserPanel m_cPrinters;
  	private iiitextfield m_cStatGroup;
  	private iiitextfield m_cKBDTO1;
	private iiitextfield m_cKBDTO2;
	
	/**
	 * Shows commit errors and password errors raised by Save in the main form.
	 */
	private JLabel m_cErrorLabel;
	/**
	 * Error label for the change-password dialog, created again on each changePassword call.
	 */
	private JLabel m_cPasswordErrorLabel;
	/**
	 * Created only in edit mode; updatePasswordSet writes to it.
	 */
	private JLabel m_cPasswordLabel;

  	private JCheckBox m_cMonthlyPasswd;
	
	UserLoginModel m_UserLoginModel;// factory creates and initializes this and
										// passes it as a parameter
	public UserLoginPanel(UserLoginModel userLoginModel, boolean create) {
		m_UserLoginModel = userLoginModel;
		m_bCreate = create;
		init();
	}
	
	/**
	 * Writes row y into both shared constraint objects, adds the value component and then its
	 * label, and returns the label so a caller can point it at a different component. Callers
	 * reuse the same constraint objects, so each call overwrites the previous gridy.
	 */
	private JLabel addGridComponent(JPanel gridPanel, JComponent c, int y, String lab,
			GridBagLayout gridbag, GridBagConstraints labConst,
			GridBagConstraints valConst) {
		labConst.gridy = y;
		valConst.gridy = y;
		gridbag.setConstraints(c, valConst);
		gridPanel.add(c);
		JLabel l = computil.getJLabelFor(lab, c);
		gridbag.setConstraints(l, labConst);
		gridPanel.add(l);
		return l;
	}
	
	/**
	 * Entry for combo boxes and printer lists: key is the stored code, and val is the text shown
	 * by toString and used for sorting. The one-argument constructor uses the code as its own
	 * description.
	 */
	private class KeyVal implements PopModel.Entry, Comparable, Cloneable {
		private String key; //code
		private String val; //description
		
		private KeyVal(String key) {this.key = key; val = key;}
		private KeyVal(String key, String val) {this.key = key; this.val = val;}
	
		public String toString() {return val;}
		/**
		 * Sorting is by displayed text, not by code: key "B" with val "Alpha" sorts before key "A"
		 * with val "Beta".
		 */
		public int compareTo(Object c) {return val.compareTo(((KeyVal)c).val);}
		public String getKey() {return key;}
		public String getVal() {return val;}	
		public String getCode() {return key;}
		public String getDescription() {return val;}
		public String getViewCode() {return key;}
		public String getSelectorCode() {return key;}
		public Object clone() { try { return super.clone(); } catch(CloneNotSupportedException e) { return null; } }
	}

	/**
	 * A null vector returns null, and callers then skip the whole row. The clone keeps the sort
	 * from reordering the model's own vector. Elements must be Strings. With addNone, slot 0 holds
	 * a NONE entry with a null key and every element shifts by j=1, so ["B","A"] becomes [NONE, A,
	 * B].
	 */
	private JComboBox getComboBox(Vector v, boolean addNone, String def) {
		if (v == null)
			return null;
		
		Vector sv = (Vector)v.clone();
		Collections.sort(sv);
		int j = 0;
		Object[] a;
		if (addNone) {
			a = new Object[sv.size() + 1];
			a[0] = new KeyVal(null, m_String.getString("NONE"));
			j = 1;
		} else
			a = new Object[sv.size()];
			
		Object defKV = null;
		for (int i = 0; i < sv.size(); i++) {
			String k = (String)sv.elementAt(i);
			a[i + j] = new KeyVal(k);
						
			// The default is matched by code; if nothing matches, the combo keeps its own first
			// item selected.
			if (def != null && k.equals(def))
				defKV = a[i + j];
		}
		JComboBox cb = new JComboBox(a);

		if (defKV != null)
			cb.setSelectedItem(defKV);
			
		return cb;	
	}
	
	/**
	 * Same as the four-argument form without moving English to the front.
	 */
	private JComboBox getComboBox(HashMap h, boolean addNone, String def) { return getComboBox(h, addNone, def, false); }
	/**
	 * Map keys become codes and map values become descriptions. The list is sorted by description,
	 * then English is moved first if asked, and NONE is inserted last at index 0, so NONE stays
	 * above English.
	 */
	private JComboBox getComboBox(HashMap h, boolean addNone, String def, boolean english1st) {
		if (h == null)
			return null;
		
		ArrayList a = new ArrayList();
		Iterator iter = h.keySet().iterator();
		KeyVal defKV = null;
		while (iter.hasNext()) {
			String k = (String)iter.next();

			KeyVal kv = new KeyVal(k, (String)h.get(k));
			if (def != null && k.equals(def))
				defKV = kv;

			a.add(kv);
		}
		
		Collections.sort(a);
		
		// put "English" first
		if(english1st)	a = englishFirst(a);
		
		if (addNone)
			a.add(0, new KeyVal(null, m_String.getString("NONE")));
		
		JComboBox cb = new JComboBox(a.toArray());

		if (defKV != null)
			cb.setSelectedItem(defKV);
			
		return cb;
	}
	
	private String getValue(JTextField textField) 
		{ return textField.getText(); }
		
	/**
	 * Returns the code of the selected entry; choosing NONE returns its null key, so the model
	 * setter receives null.
	 */
	private String getValue(JComboBox comboBox) {
		KeyVal keyVal = (KeyVal)comboBox.getSelectedItem();
		return keyVal.getKey();
	}

	/**
	 * Compares str with each element's toString, which for KeyVal is the description, and returns
	 * its position or -1. ArrayList.indexOf would compare the String with a KeyVal and never
	 * match. For example, ["Deutsch","English"] searched for "English" gives 1.
	 */
	int indexOfUsingEquals(ArrayList languages, String str)
	{
		int result = 0;
		Iterator it = languages.iterator();
		while (it.hasNext())
		{
			Object language = it.next();
			if (str.equals(language.toString()))
			{
				return result;
			}
			else
			{
				result ++;
			}
		}
		return -1;
	}

	/**
	 * Moves the localized "English" entry to index 0 of the same list and returns that list. If
	 * the entry is absent, it prints a notice and leaves the order unchanged.
	 */
	private ArrayList englishFirst(ArrayList languages)
	{
		String english = m_String.getString("English");
		int engdex = indexOfUsingEquals(languages, english);
		if(engdex >= 0)
		{
			Object removed = languages.remove(engdex);
			languages.add(0, removed);
		} else {
			System.out.println(english + " not found setting up Create Login panel.");
		}
		return languages;
	}

	private void updatePasswordSet()
	{
		String s;
		if (m_UserLoginModel.isPasswordSet())
			s = m_String.getString("<Password Set>");
		else
			s = "";
		m_cPasswordLabel.setText(s);
	}
	
	/**
	 * Each row takes ++i, so the rows stay consecutive. An optional row whose model list is null
	 * is left out entirely and leaves no gap.
	 */
	public void init() {
		setLayout(new BorderLayout());
		
		JPanel gridPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		gridPanel.setLayout(gridbag);
		GridBagConstraints labelConst = new GridBagConstraints();
		GridBagConstraints valConst = new GridBagConstraints();
		
		labelConst.anchor = GridBagConstraints.WEST;
		labelConst.gridx = 0;
		labelConst.ipadx = 5;
		labelConst.ipady = 5;

		valConst.anchor = GridBagConstraints.WEST;
		valConst.gridx = 1;
		valConst.ipadx = 5;
		valConst.ipady = 5;
		
		String u;
		
		int i = 0;

		m_cErrorLabel = new JLabel("        ");
		iiioptfile options = optionscache.getInstance(1);
		m_cErrorLabel.setForeground (options.getColor (OptionKey.EDITOR_INVALID_COLOR));
		// The error label spans both columns with weightx 1; the next two lines restore
		// single-column settings for the rows that follow.
		labelConst.gridy = ++i;
		labelConst.gridwidth = 2;
		labelConst.weightx = 1;
		gridbag.setConstraints(m_cErrorLabel, labelConst);
		gridPanel.add(m_cErrorLabel);
 
		labelConst.gridwidth = 1;
		labelConst.weightx = 0;

		// The login is at most 8 characters and the listed punctuation keys are refused.
		m_cUserField = new iiitextfield(8);
		m_cUserField.setExcludeKeys ("~`!@#$%^&*()+=\\|][{}'\";:/?><,-");
		m_cUserField.setMaxLength(8);
		u = m_UserLoginModel.getUser();
		if (u != null)
			m_cUserField.setText(u);
			
		// When editing an existing login, the name is shown as a plain label. m_cUserField is
		// still filled, so updateModel writes the unchanged name back.
		if (!m_UserLoginModel.isCreateLogin())
			addGridComponent(gridPanel, computil.getJLabel(u),
				++i, "Login", gridbag, labelConst, valConst);
		else
			addGridComponent(gridPanel, m_cUserField,
				++i, "&Login", gridbag, labelConst, valConst);
				
		m_cFullName = new iiitextfield(24);
		m_cFullName.setMaxLength(24);
		m_cFullName.setExcludeKeys("~`!@#$%^&*()+=\\|][{}'\";:/?><,"); 
		// Widens the full-name field to at least 300 pixels while keeping its natural height.
		m_cFullName.setMinimumSize(new Dimension(300, m_cFullName.getMinimumSize().height));
		u = m_UserLoginModel.getFullName();
		if (u != null)
			m_cFullName.setText(u);
		addGridComponent(gridPanel, m_cFullName,
			++i, "User's &Full Name", gridbag, labelConst, valConst);

		JComponent password_stuff;
		// Create mode puts both password fields on one row, with spacer labels at gridx 1 and 3
		// and the retype label between them.
		if (m_bCreate) {
			JPanel passwords = new JPanel (new GridBagLayout ());
			m_cPasswordField = new iiipasswordfield(LoginPwdExpire.MAX_PASSWORD);
			m_cPasswordField.setAcceptKeys(LoginPwdExpire.ACCEPT_KEYS);
			m_cPasswordField2 = new iiipasswordfield(LoginPwdExpire.MAX_PASSWORD);
			m_cPasswordField2.setAcceptKeys(LoginPwdExpire.ACCEPT_KEYS);

			
			Insets isets = new Insets (0, 0, 0, 0);
			passwords.add (m_cPasswordField, new iiigbc (0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, isets, 0, 0));
			passwords.add (new JLabel ("   "), new iiigbc (1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, isets, 0, 0));
			passwords.add (computil.getJLabelFor ("Ret&ype Password", m_cPasswordField2), new iiigbc (2, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, isets, 0, 0));
			passwords.add (new JLabel ("   "), new iiigbc (3, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, isets, 0, 0));
			passwords.add (m_cPasswordField2, new iiigbc (4, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, isets, 0, 0));
			
			password_stuff = passwords;
		} else {
			// Edit mode shows only an italic marker that says whether the model already has a
			// password.
			m_cPasswordLabel = new JLabel();
			Font font = m_cPasswordLabel.getFont().deriveFont(Font.ITALIC);
			m_cPasswordLabel.setFont(font);
			
			password_stuff = m_cPasswordLabel;
			updatePasswordSet ();
		}

		// Separate constraints with ipadx 0, so the password row gets no extra horizontal padding.
		GridBagConstraints passConst = new GridBagConstraints();
		passConst.anchor = GridBagConstraints.WEST;
		passConst.gridx = 1;
		passConst.ipadx = 0;
		passConst.ipady = 5;

		// addGridComponent pointed the label at the whole password panel; in create mode it is
		// pointed back at the first password field.
		JLabel passwordLabel = addGridComponent(gridPanel, password_stuff,
			++i, "Pass&word", gridbag, labelConst, passConst);
		if (m_bCreate)
			passwordLabel.setLabelFor (m_cPasswordField);		
		m_UserLoginModel.getGroup();

		// default to the first group if none is set yet
		if (m_UserLoginModel.getGroup() == null)
		{
			// Defaults to the first group in the model's own order, not the sorted order. The
			// group combo built below selects that value by code.
			Vector v = m_UserLoginModel.getGroups();
			if (v != null && v.size() > 0)
			{
				m_UserLoginModel.setGroup((String)v.get(0));
			}
		}

		m_cMonthlyPasswd = computil.getJCheckbox("&Update password monthly");
		// The checkbox is used only when the feature is on and the group equals UNLIMITED ignoring
		// case. Create mode pre-checks it and edit mode shows the stored flag; otherwise it is
		// unchecked, hidden and disabled.
		if (m_UserLoginModel.isMonthlyPasswordEnabled() && LoginPwdExpire.UNLIMITED.compareToIgnoreCase(
							m_UserLoginModel.getGroup()) == 0) {
			if (m_bCreate) {
				m_cMonthlyPasswd.setSelected(true);
			} else {
				m_cMonthlyPasswd.setSelected(m_UserLoginModel.isMonthlyPassword());
			}
		} else {
			m_cMonthlyPasswd.setSelected(false);
			m_cMonthlyPasswd.setVisible(false);
			m_cMonthlyPasswd.setEnabled(false);
		}
		// Added with an empty label, so the row exists even while the checkbox is hidden;
		// actionPerformed can reveal it later.
		addGridComponent(gridPanel, m_cMonthlyPasswd, ++i, 
						"", gridbag, labelConst, valConst);	
		      	    
		// The panel listens to this combo so that changing the group re-runs the monthly-checkbox
		// rule in actionPerformed.
		m_cGroups = getComboBox(m_UserLoginModel.getGroups(),
						false, m_UserLoginModel.getGroup());
		if (m_cGroups != null) {
			m_cGroups.addActionListener(this);
			addGridComponent(gridPanel, m_cGroups,
				++i, "&Group", gridbag, labelConst, valConst);
		}
		
		m_cPrograms = 
			getComboBox(m_UserLoginModel.getPrograms(),
				false, m_UserLoginModel.getProgram());
		if (m_cPrograms != null)
			addGridComponent(gridPanel, m_cPrograms,
				++i, "Progra&m", gridbag, labelConst, valConst);

		// Five columns wide but limited to 3 characters, in numeric input mode.
		m_cStatGroup = new iiitextfield(5);
		m_cStatGroup.setMaxLength(3);
		m_cStatGroup.setNumericInputOnlyMode(true);
		m_cStatGroup.setMinimumSize(new Dimension(60, m_cStatGroup.getMinimumSize().height));
		String statGroup = m_UserLoginModel.getStatGroup();
		if (statGroup != null)
			m_cStatGroup.setText(statGroup);
		addGridComponent(gridPanel, m_cStatGroup,
			++i, "&Stat Group", gridbag, labelConst, valConst);
		
		// The only combo built with english1st, so English leads the sorted language list.
		m_cLanguages = 
			getComboBox(m_UserLoginModel.getLanguages(),
				false, m_UserLoginModel.getLanguage(), true);
		if (m_cLanguages != null)
			addGridComponent(gridPanel, m_cLanguages,
				++i, "L&anguage", gridbag, labelConst, valConst);		
		
		// This row and the two after it offer NONE, and choosing NONE stores null in the model.
		m_cEOGroups = getComboBox(m_UserLoginModel.getEOGroups(),
					true, m_UserLoginModel.getEOGroup());
		if (m_cEOGroups != null)
			addGridComponent(gridPanel, m_cEOGroups,
				++i, "&Options Group", gridbag, labelConst, valConst);
		
		m_cPortLocations =
			getComboBox(m_UserLoginModel.getPortLocations(), true, m_UserLoginModel.getPortLocation());
		if (m_cPortLocations != null)
			addGridComponent(gridPanel, m_cPortLocations, 
				++i, "Locat&ions Served", gridbag, labelConst, valConst);
		
		m_cScopes = getComboBox (m_UserLoginModel.getScopes(), true, m_UserLoginModel.getScope());
		if (m_cScopes != null)
			addGridComponent(gridPanel, m_cScopes, 
				++i, "Scop&e", gridbag, labelConst, valConst);
 
		// A model value of 0 leaves the field empty, and updateModel turns empty text back into 0,
		// so 0 and empty map onto each other.
		m_cKBDTO1 = new iiitextfield(5);
		m_cKBDTO1.setNumericInputOnlyMode(true);
		m_cKBDTO1.setMaxLength(5);
		m_cKBDTO1.setMinimumSize(new Dimension (60, m_cKBDTO1.getMinimumSize().height));
		int kb = m_UserLoginModel.getKBDTO1();
		if (kb != 0)
			m_cKBDTO1.setText (Integer.toString(kb));
		addGridComponent(gridPanel, m_cKBDTO1, 
			++i, "&Keyboard Timeout 1", gridbag, labelConst, valConst);
		
		m_cKBDTO2 = new iiitextfield(5);
		m_cKBDTO2.setNumericInputOnlyMode(true);
		m_cKBDTO2.setMaxLength(5);
		m_cKBDTO2.setMinimumSize(new Dimension(60, m_cKBDTO2.getMinimumSize().height));
		kb = m_UserLoginModel.getKBDTO2();
		if (kb != 0)
			m_cKBDTO2.setText(Integer.toString(kb));
		addGridComponent(gridPanel, m_cKBDTO2, 
			++i, "Keyboard &Timeout 2", gridbag, labelConst, valConst);

		add (gridPanel, BorderLayout.CENTER);
		
		// Side A holds the printers already chosen and side B the rest; getChosenPrinters later
		// reads side A.
		m_cPrinters = new ListChooserPanel(
							getChosenPrinterPopModel(), 
									getPrinterPopModel());
		m_cPrinters.setTitleA("Selecte&d Printers:");
		m_cPrinters.setTitleB("Available &Printers:");
		m_cPrinters.setMinimumSize(new Dimension(m_cPrinters.getMinimumSize().width, 150));

		// The printer chooser is the last row, spanning both columns and filling horizontally.
		labelConst.gridy = ++i;
		labelConst.gridwidth = 2;
		labelConst.weightx = 1;
		labelConst.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(m_cPrinters, labelConst);
		gridPanel.add(m_cPrinters);
	}

	/**
	 * Copies every field into the model, and always returns true. The monthly flag is written only
	 * when the feature is enabled. A list setting is written only if its row exists.
	 */
	private boolean updateModel() {
		// Also runs in edit mode, where the field still holds the unchanged login name.
		m_UserLoginModel.setUser(getValue(m_cUserField));
		m_UserLoginModel.setFullName(getValue(m_cFullName));
		if (m_UserLoginModel.isMonthlyPasswordEnabled())
			m_UserLoginModel.setMonthlyPassword(m_cMonthlyPasswd.isSelected());
		if (m_cGroups != null)
			m_UserLoginModel.setGroup(getValue(m_cGroups));
		
		if (m_cPrograms != null)
			m_UserLoginModel.setProgram(getValue(m_cPrograms));
		
		if (m_cScopes != null)
			m_UserLoginModel.setScope(getValue(m_cScopes));
		
		if (m_cEOGroups != null)
			m_UserLoginModel.setEOGroup(getValue(m_cEOGroups));
 
		if (m_cPortLocations != null)
			m_UserLoginModel.setPortLocation(getValue(m_cPortLocations));
		
		// Written as typed, which may be an empty string.
		m_UserLoginModel.setStatGroup(getValue(m_cStatGroup));
		
		if (m_cLanguages != null)
			m_UserLoginModel.setLanguage(getValue(m_cLanguages));
		
		m_UserLoginModel.setChosenPrinters(getChosenPrinters());
		
		String s;
		// Empty text is stored as 0, matching init, which shows 0 as an empty field.
		s = m_cKBDTO1.getText();
		if (s == null || s.length() == 0)
			s = "0";
		m_UserLoginModel.setKBDTO1(Integer.parseInt(s));

		s = m_cKBDTO2.getText();
		if (s == null || s.length() == 0)
			s = "0";
		m_UserLoginModel.setKBDTO2(Integer.parseInt(s));

		return true;
	}
	
	/**
	 * Invoked when an action occurs.
	 */	
   	public void actionPerformed (ActionEvent e) {
		
		// Only the group combo is handled. Its entries come from a Vector, where code and
		// description are the same, so the display text is the group code.
		Object oSource = e.getSource();
		String sItem = null;
		 		
	    if (oSource == m_cGroups) {
	    	sItem = m_cGroups.getSelectedItem().toString();
	    			    
		    // Unlike init, choosing UNLIMITED here always checks the box, even in edit mode,
		    // replacing the stored flag.
		    if (m_UserLoginModel.isMonthlyPasswordEnabled() &&
		    		LoginPwdExpire.UNLIMITED.compareToIgnoreCase(sItem) == 0) {
				m_cMonthlyPasswd.setEnabled(true);
				m_cMonthlyPasswd.setSelected(true);
				m_cMonthlyPasswd.setVisible(true);
			} else {
				m_cMonthlyPasswd.setEnabled(false);
				m_cMonthlyPasswd.setSelected(false);
				m_cMonthlyPasswd.setVisible(false);
			}
	    } 
	 }
	
	/**
	 * Returns false and shows the model's message in m_cErrorLabel when the model commit throws;
	 * Save closes the dialog only on true.
	 */
	public boolean commit() {
  		if (!updateModel())
			return false;
			
		try {
			m_UserLoginModel.commit();
		} catch (UserLoginModel.UserLoginException e) {
			m_cErrorLabel.setText(e.getMessage());
			return false;
		}
		return true;
	}
		
	// -------------------------------------------------------------------
	// Printer PopModel
	// -------------------------------------------------------------------	
	private class Entry implements PopModel.Entry, Cloneable {
		String m_sCode;
		String m_sDesc;
		Entry(String code, String desc) {m_sCode = code; m_sDesc = desc;}
		public String getCode()		{return m_sCode;}
		public String getDescription() {return m_sDesc;}
		public String getViewCode() {return m_sCode;}
		public String getSelectorCode() {return m_sCode;}
		public Object clone() { try { return super.clone(); } catch(CloneNotSupportedException e) { return null; } }
	}
	
	/**
	 * Available printers are those in the full map whose code is missing from the chosen list,
	 * sorted by description. For example, {P1:"Lab", P2:"Front"} with chosen [P1] gives [P2
	 * "Front"].
	 */
	private PopModel getPrinterPopModel() {
		// returns PopModel containing printers NOT selected
		HashMap h = m_UserLoginModel.getPrinters();
		Iterator iter = h.keySet().iterator(); 
		ArrayList a = new ArrayList();
		ArrayList chosenPrinters = m_UserLoginModel.getChosenPrinters();
		while (iter.hasNext()) {
			String k = (String)iter.next();
			String v = (String)h.get(k);
			if (chosenPrinters.indexOf(k) == -1)
				a.add(new KeyVal(k, v));
		}
		Collections.sort(a);
		DefaultPopModel pm = new DefaultPopModel();

		for (int i = 0; i < a.size(); i++) {
			pm.add((KeyVal)a.get(i));
		}	
			 
		return pm;
	}
	
	/**
	 * Chosen codes without an entry in the printer map are dropped here. Save writes back only
	 * side A's codes, so such a code leaves the model on the next save.
	 */
	private PopModel getChosenPrinterPopModel() {
		// returns PopModel containing the printers already chosen for the user
		ArrayList chosenPrinters = m_UserLoginModel.getChosenPrinters();
		HashMap h = m_UserLoginModel.getPrinters();
		ArrayList a = new ArrayList();
		for (int i = 0; i < chosenPrinters.size(); i++) {
			String k = (String)chosenPrinters.get(i);
			String v = (String)h.get( k.toString());
			if (v != null)	// make sure the printer is listed as available
				a.add(new KeyVal(k, v));
		}
		Collections.sort(a);			
		
		DefaultPopModel pm = new DefaultPopModel();

		for (int i = 0; i < a.size(); i++) {
			pm.add((KeyVal)a.get(i));
		}
		
		return pm;
	}
	
	/**
	 * Copies the codes from side A, the selected list, into a new list of Strings.
	 */
	private ArrayList getChosenPrinters() {
		// returns the codes of all printers in the selected list as a collection of strings
		PopModel pm = m_cPrinters.getModelA();
		Iterator iter = pm.codes().iterator(); 
		ArrayList a = new ArrayList();
		while (iter.hasNext())
			a.add((String)iter.next());
		
		return a;
	}

	// closes the dialog and releases the lock
	private class UserLoginDialogListener implements ActionListener {
		protected JDialog m_Dialog;
		protected UserLoginDialogListener(JDialog dialog) {m_Dialog = dialog;}
		
		protected void close() {
			m_UserLoginModel.unlock();
			m_Dialog.setVisible(false);
			m_Dialog.dispose();
		}
		
		public void actionPerformed(ActionEvent e) { close(); }
	}
	
	/**
	 * Static, so it receives the panel explicitly. It releases the lock and closes the dialog, and
	 * is bound both to a Cancel button and to the Escape key.
	 */
	static class EscapeAction extends AbstractAction {
		private JDialog m_Dialog;
		private final UserLoginPanel panel;
		
		public EscapeAction(UserLoginPanel panel, JDialog dialog) {
			super();
			this.panel = panel;
			m_Dialog = dialog;
		}
		
		public void actionPerformed(ActionEvent e) {
			panel.m_UserLoginModel.unlock();
			m_Dialog.setVisible(false);
			m_Dialog.dispose();
		}		
	}
	
	/**
	 * Background poller: it shows the model's lock message on the event thread, sleeps
	 * POLL_PERIOD, then tries lock(). It stops on success, on interrupt, or once completed() has
	 * been seen, and in every case it closes the dialog on the event thread.
	 */
	static class LockingThread extends Thread {
		JDialog m_Dialog;
		/**
		 * Volatile because completed() is called from the event thread while run() reads the flag
		 * on this thread.
		 */
		private volatile boolean m_bCompleted;
		JLabel m_LockMessage;
		final UserLoginPanel panel;
		
		public LockingThread(UserLoginPanel panel, JDialog dialog, JLabel lockMessage) {
			super();
			this.panel = panel;
			m_bCompleted = false;
			m_LockMessage = lockMessage;
			m_Dialog = dialog;
		}
		
		public void completed() {m_bCompleted = true;}
		 
		public void run() {
			// The flag is checked only at the top of each pass, so a pass already under way
			// finishes its sleep and its lock attempt.
			while (!m_bCompleted) {
				if (panel.m_UserLoginModel.getLockMessage() != null) 
					SwingUtilities.invokeLater(new Runnable() {
						public void run() { m_LockMessage.setText(panel.m_UserLoginModel.getLockMessage()); }
					});
					
				try {
					Thread.sleep(panel.POLL_PERIOD);
				} catch (InterruptedException e) {				
					System.out.println("UserLoginPanel:: recheck locking interrupted.");
					break;
				} 	
				
				if (panel.m_UserLoginModel.lock())
					break;
			}
			
			// close dialog on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					m_Dialog.setVisible(false);
					m_Dialog.dispose();		
				}
			});			
		}
	}
	
	// returns true if the lock was obtained, false otherwise
	private boolean recheckLock(Component parentComponent) {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel lockMessageT = computil.getJLabel("Attempting to lock the System File");
		panel.add(lockMessageT, BorderLayout.NORTH);
		JLabel lockMessage = new JLabel(m_UserLoginModel.getLockMessage());
		panel.add(lockMessage, BorderLayout.CENTER);	
		
		JProgressBar pb = new JProgressBar();
		pb.setIndeterminate(true);
		panel.add(pb, BorderLayout.SOUTH);		
				
		JButton[] opts = new JButton[1];
        opts[0] = computil.getJButton("&Cancel");
		JOptionPane pane = new JOptionPane(panel, 
				JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, opts, opts[0]);

	    JDialog dialog = pane.createDialog(parentComponent, "Locking System File");
	    dialog.setModal(true);
		
		// One action serves both the Cancel button and the Escape key.
		EscapeAction escapeAction = new EscapeAction(UserLoginPanel.this, dialog);
		
		// add button listener
		opts[0].addActionListener(escapeAction);
	    
		// add ESCAPE shortcut
  		InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  		ActionMap actionMap = pane.getActionMap();
  		// The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes Escape work whichever component in the
  		// pane has focus.
  		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeLoginAddEditDialog");
  		actionMap.put("EscapeLoginAddEditDialog", escapeAction);

  		// The thread must start before the blocking modal show; completed() and join() follow so
  		// that isLocked reflects the thread's last lock attempt.
  		LockingThread lockingThread = new LockingThread(this, dialog, lockMessage);
  		lockingThread.start();
  		dialog.show();
  		lockingThread.completed();
  		
  		try {
			lockingThread.join();
		} catch (InterruptedException e) {
			System.out.println("UserLoginPanel:: recheck locking interrupted.");
		}
		
		return m_UserLoginModel.isLocked();
	}
	
	/**
	 * Creates fresh password fields each time, replacing any earlier ones, in a nested modal
	 * dialog. OK validates through checkPasswords, which also stores the password in the model,
	 * and stays open on failure. Cancel clears both fields, so a later Save skips the password
	 * check. Neither button unlocks the model.
	 */
	public void changePassword(Component parentComponent) {
		m_cPasswordField = new iiipasswordfield(LoginPwdExpire.MAX_PASSWORD);

		m_cPasswordField2 = new iiipasswordfield (LoginPwdExpire.MAX_PASSWORD);

		m_cPasswordField.setAcceptKeys(LoginPwdExpire.ACCEPT_KEYS);
		m_cPasswordField2.setAcceptKeys(LoginPwdExpire.ACCEPT_KEYS);
		
		JPanel gridPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		gridPanel.setLayout(gridbag);
		GridBagConstraints labelConst = new GridBagConstraints();
		GridBagConstraints valConst = new GridBagConstraints();
		
		labelConst.anchor = GridBagConstraints.WEST;
		labelConst.gridx = 0;
		labelConst.ipadx = 5;
		labelConst.ipady = 5;

		valConst.anchor = GridBagConstraints.WEST;
		valConst.gridx = 1;
		valConst.ipadx = 5;
		valConst.ipady = 5;
		
		int i = 0;
		
		addGridComponent(gridPanel, m_cPasswordField, ++i, "&Password", gridbag, labelConst, valConst);
				
		addGridComponent(gridPanel, m_cPasswordField2, ++i, "Ret&ype Password", gridbag, labelConst, valConst);

		JPanel panel = new JPanel(new BorderLayout());
		m_cPasswordErrorLabel = new JLabel("        ");
		iiioptfile options = optionscache.getInstance(1);
		m_cPasswordErrorLabel.setForeground(options.getColor (OptionKey.EDITOR_INVALID_COLOR));
		add(m_cPasswordErrorLabel, BorderLayout.NORTH);
		panel.add(m_cPasswordErrorLabel, BorderLayout.NORTH);
		panel.add(gridPanel, BorderLayout.CENTER);
		
		JButton[] opts = new JButton[2];
        opts[0] = computil.getJButton("&OK");
        opts[1] = computil.getJButton("&Cancel");
        
		JOptionPane pane = new JOptionPane(panel, 
			JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, opts, opts[0]);

		// OK closes only when checkPasswords passes, after refreshing the "<Password Set>" marker
		// in the main form.
		JDialog dialog = pane.createDialog(parentComponent, m_String.getString("Change Password"));
		opts[0].addActionListener(new UserLoginDialogListener(dialog) {
			public void actionPerformed(ActionEvent e) {
				if (checkPasswords(m_cPasswordErrorLabel)) {
					updatePasswordSet();
					m_Dialog.setVisible(false);
					m_Dialog.dispose();
				}
			}
		});
		// Clearing both fields makes a later checkPasswords return true without touching the
		// model's password.
		opts[1].addActionListener(new UserLoginDialogListener(dialog) {
			public void actionPerformed(ActionEvent e) {
				m_cPasswordField = null;
				m_cPasswordField2 = null;
				m_Dialog.setVisible(false);
				m_Dialog.dispose();
			}
		});
		dialog.setModal(true);
		dialog.show();
	}

	/**
	 * Verifies that the passwords match, are not blank, enforces new password rules and sets
	 * the model.
	 */
	private boolean checkPasswords(JLabel errorLabel)
	{
		boolean bPass = true;

		// No password fields means no password change was requested, so there is nothing to check.
		if (m_cPasswordField == null)
			return true;
			
		// Mismatch is tested before emptiness, so "" against "x" reports the mismatch message.
		if (!getValue(m_cPasswordField).equals(getValue(m_cPasswordField2))) {
			errorLabel.setText(LoginPwdExpire.NONMATCHING_PASSWD);
			bPass = false;
		} else if (getValue(m_cPasswordField).length() == 0) {
			errorLabel.setText(LoginPwdExpire.EMPTY_PASSWD);
			bPass = false;
		} else {
			// Uses the combo's display text when there is a group row, else the model's group;
			// String.valueOf turns a null group into the text "null".
			String sGroup = (m_cGroups != null) ? m_cGroups.getSelectedItem().toString() : String.valueOf(m_UserLoginModel.getGroup());
			// Further rules apply only when the deploy_milpwexpire call returns true and the group
			// is not UNLIMITED, compared ignoring case.
			if( !(eo.getEOBoolean("deploy_milpwexpire", false))
		        || LoginPwdExpire.UNLIMITED.compareToIgnoreCase( sGroup ) == 0 ) {
		        /**
		         * No further password rules without expiry or for the unlimited group.
		         */
			} else {
		        /**
		         * Only limited groups get the password expiry rules.
		         */

				/**
				 * Evaluate login edits
				 */	
				if ( ! m_UserLoginModel.isCreateLogin()
				    && eo.getEOBoolean( "login_pw_chg_diff", false )
					&& m_UserLoginModel.isOldPasswordMatch( getValue(m_cPasswordField) ) )  {
		
					// Reached when editing an existing login with login_pw_chg_diff on and the new
					// password matching the old one.
					errorLabel.setText( LoginPwdExpire.PASSWD_NOTDIFF_FROM_OLD );
					bPass = false;
				} else {
					// Returns an error message to show, or null when the password meets the rules.
					String sError = LoginPwdExpire.checkPassword( 
										new IIIUserStub( m_UserLoginModel.getUser() ), 
										m_cPasswordField, 
										m_cPasswordField2 );

					if (sError != null) {
						errorLabel.setText(sError);
						bPass = false;
					} else {
    				    /**
	    			     * Valid password set other globals for milpwexpire
		    		     */
				        if ( m_UserLoginModel.isCreateLogin() ) {
							/**
							 * Set account flag TRUE
						     */	
					        m_UserLoginModel.setNewAccount( true );
					    } else {
							/**
							 * Set account flag FALSE and timestamp.
							 */
							if ( m_UserLoginModel.isNewAccount() ) {
								// A successful change on an existing login clears the new-account
								// flag and records the change time. These model changes happen
								// before commit and stay even if commit later fails.
								m_UserLoginModel.setNewAccount( false );
							}
							
		                    int nTstamp = milstdprotocol.getUnixTimestamp();	
		                    m_UserLoginModel.setLastPwChgTimestamp( nTstamp );
	                    }
					}
				}
			}

			// The model receives the password only after every check above has passed.
			if (bPass) {
				m_UserLoginModel.setPassword(getValue(m_cPasswordField));
			}
		}
		
		return bPass;
	}

	/**
	 * Takes the model lock first and retries through recheckLock; null means the user cancelled
	 * while waiting, and callers must handle it. Create mode gets [Save, Cancel] and edit mode
	 * gets [Save, Change Password, Cancel], so Cancel is always at index length-1. The dialog is
	 * returned unshown.
	 */
	public JDialog _createDialog(Component parentComponent, String title) {
		if (!m_UserLoginModel.lock()) {
			// keep trying to lock -- user may cancel at any time
			if (!recheckLock(parentComponent))
				return null;
		}

		JButton[] opts;
		if (m_bCreate)
			opts = new JButton[2];
		else
			opts = new JButton[3];
		
		opts[0] = computil.getJButton("Sa&ve");
		if (!m_bCreate)
	        opts[1] = computil.getJButton("Change &Password");
        opts[opts.length - 1] = computil.getJButton("&Cancel");
		JOptionPane pane = new JOptionPane(this, 
					JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, 
							null, opts, opts[0]);

		JDialog dialog = pane.createDialog(parentComponent, title);
		// Save runs the password check, then commit, and closes and unlocks only if both succeed;
		// otherwise the error label explains the failure and the dialog stays open.
		opts[0].addActionListener(new UserLoginDialogListener(dialog) {
			public void actionPerformed(ActionEvent e) {
				if (!checkPasswords (m_cErrorLabel))
					return;
				if (commit())
					close();
			}
		});

		if (!m_bCreate)
		    opts[1].addActionListener(new UserLoginDialogListener(dialog) {
			    public void actionPerformed(ActionEvent e) {
				    changePassword(m_Dialog);
			    }
		    });

		opts[opts.length - 1].addActionListener(new UserLoginDialogListener(dialog));
		dialog.setModal(true);
		// Closing the window releases the lock, as Cancel and Escape do.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { m_UserLoginModel.unlock(); }
		});
		
		EscapeAction escapeAction = new EscapeAction(this, dialog);
		InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  		ActionMap actionMap = pane.getActionMap();
  		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeLoginAddEditDialog");
  		actionMap.put("EscapeLoginAddEditDialog", escapeAction);
  		return dialog;
	}

	/**
	 * Building the panel runs init, which reads the model before _createDialog tries to lock it.
	 */
	private static JDialog createDialog(Component parentComponent, UserLoginModel model, String title, boolean create) {
		UserLoginPanel panel = new UserLoginPanel(model, create);
		return panel._createDialog(parentComponent, title);
	}
	
	/**
	 * Edit path: loads the named user's model and opens it with the "Edit Login" title and create
	 * false.
	 */
	public static JDialog createDialog(Component parentComponent, String userName, boolean currentUserUnlimited) {
		UserLoginModel model = new UserLoginModel(userName, currentUserUnlimited);
		return createDialog(parentComponent, model, m_String.getString("Edit Login"), false);
	}
	
	/**
	 * Create path: starts from a model without a user name and opens it with the "Create Login"
	 * title and create true.
	 */
	public static JDialog createDialog(Component parentComponent, boolean currentUserUnlimited) {
		UserLoginModel model = new UserLoginModel(currentUserUnlimited);
		return createDialog(parentComponent, model, m_String.getString("Create Login"), true);
	}	
}
