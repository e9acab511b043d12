/*
 * Lets a user choose whether loading creates holdings and bib records when nothing matches, and
 * which record templates those records use, then stores the choices on the logged-in user's
 * eload2bib settings. doAction builds a modeless dialog once through getContainer, centers and
 * cascades it, and fills its widgets from the stored settings through fillWidgetsFromIIIUser and
 * comboboxSetup. actionPerformed handles checkbox and combo events, keeps the enabled states
 * consistent and turns Save on. Save writes the values through saveUserEload2bib and refreshes the
 * latest ElectronicHoldings. The CASE and KB template rows exist only when ELoadToBib reports
 * those features.
 */
package com.taltalix;

import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserEload2bib;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Configures automatic creation of holdings and bib records on load, and the record templates used.
 */
public class BatchHoldingsUpdatePanel
	extends	authorizedaction
	implements ActionListener, user.ChangeListener, LimitedAmountAction  {

	public static String VERSION = "$Id: BatchHoldingsUpdatePanel.java 221850 2013-11-14 00:08:56Z devuser $ $Rev$ $Date$";

	/**
	 * Padding appended to each template label text so the label does not sit flush against its
	 * combo box.
	 */
	private static final String template_widgit_space = "  ";
	// eload2bib Related
	private static final String template_holdings_key      = "@template_holdings=";
	/**
	 * These six keys are only compared inside comboboxSetup to choose which stored template value
	 * to read, and are echoed in its log message; fillWidgetsFromIIIUser pairs each combo box with
	 * one key.
	 */
	private static final String case_template_holdings_key = "@case_template_holdings=";
	private static final String kb_template_holdings_key   = "@kb_template_holdings=";

	private static final String template_bib_key      = "@template_bib=";
	private static final String case_template_bib_key = "@case_template_bib=";
	private static final String kb_template_bib_key   = "@kb_template_bib=";

	private static milstring m_String = milstring.getInstance();

	/** Authorization information */
	private Set m_authfuncs;

	/**
	 * Window that holds the constructor's parent; it anchors centering and error dialogs, and
	 * doAction creates a dialog only when it is a JFrame.
	 */
	private Window m_parentWindow;
	/**
	 * Created on the first doAction and reused while it stays enabled; it is also registered in
	 * dialogMap under getID().
	 */
	private JDialog m_dialog;
	/**
	 * Content built once by getContainer; later calls return this same container.
	 */
	private Container m_component;
	/**
	 * One action shared by the Cancel button and the Escape key binding, so both paths prompt
	 * about unsaved changes in the same way.
	 */
	private AbstractAction m_CancelActn;

	/** createHoldings Checkbox */
	private JPanel m_createHoldingsCheckBoxJPanel = null;
	private JCheckBox m_createHoldingsJCheckBox = null;

	/** Holdings Record Template */
	private combobox	m_holdingsRecordTemplate_combobox;
	private JPanel		m_holdingsRecordTemplateJPanel = null;
	private JLabel		m_holdingsRecordTemplateJLabel = null;
	/**
	 * Mirrors the holdings checkbox, but actionPerformed flips it on each click instead of reading
	 * the checkbox, so fillWidgetsFromIIIUser must set it to match the checkbox before the user
	 * clicks.
	 */
	private boolean 	create_holdings = false;


	/** Create Bibs Checkbox */
	private JPanel m_createBibCheckBoxJPanel = null;
	private JCheckBox m_createBibJCheckBox = null;

	/** Bib Record Template */
	private combobox		m_bibRecordTemplate_combobox;
	private JPanel			m_bibRecordTemplateJPanel = null;
	private JLabel			m_bibRecordTemplateJLabel = null;
	/**
	 * Mirrors the bib checkbox; it is flipped on each bib click and forced false when holdings
	 * creation is turned off.
	 */
	private boolean 		create_bibs = false;


	/** CASE Holdings Record Template */
	private JPanel	m_caseHoldingsRecordTemplateJPanel = null;
	private combobox		m_caseHoldingsRecordTemplate_combobox;
	private JLabel			m_caseHoldingsRecordTemplateJLabel = null;

	/** CASE Bib Record Template */
	private JPanel	m_caseBibRecordTemplateJPanel = null;
	private combobox		m_caseBibRecordTemplate_combobox;
	private JLabel			m_caseBibRecordTemplateJLabel = null;

	/** KB Holdings Record Template */
	private JPanel	m_kbHoldingsRecordTemplateJPanel = null;
	private combobox		m_kbHoldingsRecordTemplate_combobox;
	private JLabel			m_kbHoldingsRecordTemplateJLabel = null;

	/** KB Bib Record Template */
	private JPanel	m_kbBibRecordTemplateJPanel = null;
	private combobox		m_kbBibRecordTemplate_combobox;
	private JLabel			m_kbBibRecordTemplateJLabel = null;

	/**
	 * Titled group that stacks the two KB template rows; it is built only when KB is available.
	 */
	private JPanel 	m_kbPanel = null;

	/** Save Button */
	private JButton	m_saveBtn = null;

	/** Cancel Button */
	private JButton	m_cancelBtn = null;

	/** save button enabled? */
	boolean m_bSaveEnabled = false;

	/**
	 * Finds the enclosing window from parent and registers for user changes, so userChanged can
	 * later enable or disable this action.
	 */
	public BatchHoldingsUpdatePanel(Container parent) {
		super("AdministerElectronicHoldings", "Electronic Holdings &Administration");
		m_parentWindow = SwingUtilities.getWindowAncestor(parent);
		user.addChangeListener((user.ChangeListener) this);
	}

	/**
	 * Builds the single-entry authorization set on the first call and returns the cached set after
	 * that.
	 */
	protected Set getAuthorizedFunctions() {
		if (m_authfuncs == null)
			m_authfuncs = Collections.singleton(authfunc.getFunction(226));
		return m_authfuncs;
	}

	/**
	 * Centers the component over the parent window, clamps both coordinates to at least 30, then
	 * cascades by 30 pixels per open dialog. Example: a parent at (100,100) sized 800x600 with a
	 * 400x300 dialog gives (300,250); with one entry in dialogMap the result is (330,280). It does
	 * nothing without a component or a parent window.
	 */
	private void positionComponent(Component component) {
		if (component == null)
			return;

		if (m_parentWindow == null)
			return;

		Point screen = m_parentWindow.getLocationOnScreen();
		Dimension parent_size = m_parentWindow.getSize();
		Dimension component_size = component.getSize();
		double x = screen.getX() + (parent_size.getWidth() / 2.0 - component_size.getWidth() / 2.0);
		double y = screen.getY() + (parent_size.getHeight() / 2.0 - component_size.getHeight() / 2.0);
		if (y < 30)
			y = 30;
		if (x < 30)
			x = 30;
		int offsetWeight = 30;
		// doAction adds the current dialog to dialogMap before calling here, so the count already
		// includes this dialog.
		int offset = dialogMap.size() * offsetWeight;
		component.setLocation((int) x + offset, (int) y + offset);
	}

	/**
	 * Opens the settings dialog, building it on first use, then reloads the widgets from the
	 * stored user settings each time it is shown.
	 */
	public void doAction(ActionEvent e) {
		// No new dialog is shown once dialogMap holds ten or more entries.
		if (dialogMap.size() >= 10)
			return;

		if (m_dialog == null || !m_dialog.isEnabled()) {
			if (!(m_parentWindow instanceof JFrame))
				return;
			m_dialog = new JDialog((JFrame) m_parentWindow, milstring.getInstance().getString("Electronic Holdings Administration"), false);
			m_dialog.setContentPane(getContainer());
			computil.applyComponentOrientation(m_dialog);
			m_dialog.pack();
			// With Cancel as the default button, Enter runs the cancel path, which asks before
			// discarding an enabled Save.
			m_dialog.getRootPane().setDefaultButton(m_cancelBtn);
			m_dialog.addWindowListener(new MultiWindowAdapter(getID(), dialogMap));
		}

		// The dialog is registered only once under this action's ID; MultiWindowAdapter receives
		// the same map.
		if (!dialogMap.containsKey(getID()))
			dialogMap.put(getID(), m_dialog);
		positionComponent(m_dialog);

		fillWidgetsFromIIIUser();

		// Save starts disabled unless fillWidgetsFromIIIUser flagged a stored template that could
		// not be selected; otherwise a user edit enables it.
		if (!m_bSaveEnabled) {
			m_saveBtn.setEnabled(false);
		}
		m_dialog.show();
	}


	/**
	 *  Create the dialog's content container.
	 */
	private Container getContainer() {
		// Create holdings panel
		if (m_createHoldingsCheckBoxJPanel == null) {
			m_createHoldingsCheckBoxJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			m_createHoldingsJCheckBox = computil.getJCheckbox("Create &holdings record if no match upon load");
			m_createHoldingsJCheckBox.addActionListener(this);
			m_createHoldingsCheckBoxJPanel.add(m_createHoldingsJCheckBox);
		}


		// Create Bib panel
		if(m_createBibCheckBoxJPanel == null) {
			m_createBibCheckBoxJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			m_createBibJCheckBox = computil.getJCheckbox("Create &bib record if no match upon load");
			m_createBibJCheckBox.addActionListener(this);
			m_createBibCheckBoxJPanel.add(m_createBibJCheckBox);
		}
		// Reset to disabled on each build; fillWidgetsFromIIIUser enables it only when holdings
		// creation is selected.
		m_createBibJCheckBox.setEnabled(false);


		// The template lists are refreshed before the combo boxes are created from them; the CASE
		// and KB lists are refreshed only when those features exist.
		BatchHoldingsTemplateUtil.updateTemplate(RecordType.BIB, "Manual");
		BatchHoldingsTemplateUtil.updateTemplate(RecordType.CHECKIN, "Manual");


		if (ELoadToBib.hasAutoCASE()) {
			BatchHoldingsTemplateUtil.updateTemplate(RecordType.CHECKIN, "Case");
			BatchHoldingsTemplateUtil.updateTemplate(RecordType.BIB,"Case");
		}

		if(ELoadToBib.hasAutoKB()) {
			BatchHoldingsTemplateUtil.updateTemplate(RecordType.CHECKIN, "Kb");
			BatchHoldingsTemplateUtil.updateTemplate(RecordType.BIB,"Kb");
		}



		// building the UI
		if (m_holdingsRecordTemplateJPanel == null) {
			m_holdingsRecordTemplateJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			m_holdingsRecordTemplate_combobox = new combobox();
			// Each combo comes from BatchHoldingsTemplateUtil for one record type and one template
			// group, so the holdings rows use CHECKIN lists and the bib rows use BIB lists.
			m_holdingsRecordTemplate_combobox = BatchHoldingsTemplateUtil.getCombo(RecordType.CHECKIN, "Manual");
			m_holdingsRecordTemplate_combobox.addActionListener(this);
			m_holdingsRecordTemplateJLabel = new JLabel(
					m_String.getString("Holdings record template") + template_widgit_space);
			m_holdingsRecordTemplateJPanel.add(m_holdingsRecordTemplateJLabel);
			m_holdingsRecordTemplateJPanel.add(m_holdingsRecordTemplate_combobox);
		}
		// Disabled until fillWidgetsFromIIIUser or a holdings checkbox click enables it.
		m_holdingsRecordTemplate_combobox.setEnabled(false);

		if (m_bibRecordTemplateJPanel == null) {
			m_bibRecordTemplateJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			m_bibRecordTemplate_combobox = new combobox();
			m_bibRecordTemplate_combobox = BatchHoldingsTemplateUtil.getCombo(RecordType.BIB, "Manual");
			m_bibRecordTemplate_combobox.addActionListener(this);
			m_bibRecordTemplateJLabel = new JLabel(
					m_String.getString("Bib record template") + template_widgit_space);
			m_bibRecordTemplateJPanel.add(m_bibRecordTemplateJLabel);
			m_bibRecordTemplateJPanel.add(m_bibRecordTemplate_combobox);
		}
		m_bibRecordTemplate_combobox.setEnabled(false);


		// When CASE is absent these fields stay null, so every later use of them checks
		// hasAutoCASE again; the KB fields follow the same rule with hasAutoKB.
		if (ELoadToBib.hasAutoCASE()) {
			if (m_caseHoldingsRecordTemplateJPanel == null) {
				m_caseHoldingsRecordTemplateJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
				m_caseHoldingsRecordTemplate_combobox = new combobox();
				m_caseHoldingsRecordTemplate_combobox = BatchHoldingsTemplateUtil.getCombo(RecordType.CHECKIN, "Case");
				m_caseHoldingsRecordTemplate_combobox.addActionListener(this);
				m_caseHoldingsRecordTemplateJLabel = new JLabel(
						m_String.getString("CASE holdings record template") + template_widgit_space);
				m_caseHoldingsRecordTemplateJPanel.add(m_caseHoldingsRecordTemplateJLabel);
				m_caseHoldingsRecordTemplateJPanel.add(m_caseHoldingsRecordTemplate_combobox);
			}

			if (m_caseBibRecordTemplateJPanel == null) {
				m_caseBibRecordTemplateJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
				m_caseBibRecordTemplate_combobox = new combobox();
				m_caseBibRecordTemplate_combobox = BatchHoldingsTemplateUtil.getCombo(RecordType.BIB, "Case");
				m_caseBibRecordTemplate_combobox.addActionListener(this);
				m_caseBibRecordTemplateJLabel = new JLabel(
						m_String.getString("CASE bib record template") + template_widgit_space);
				m_caseBibRecordTemplateJPanel.add(m_caseBibRecordTemplateJLabel);
				m_caseBibRecordTemplateJPanel.add(m_caseBibRecordTemplate_combobox);
			}
		}

		if(ELoadToBib.hasAutoKB()) {
			if (m_kbHoldingsRecordTemplateJPanel == null) {
				m_kbHoldingsRecordTemplateJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
				m_kbHoldingsRecordTemplate_combobox = new combobox();
				m_kbHoldingsRecordTemplate_combobox = BatchHoldingsTemplateUtil.getCombo(RecordType.CHECKIN, "Kb");
				m_kbHoldingsRecordTemplate_combobox.addActionListener(this);
				m_kbHoldingsRecordTemplateJLabel = new JLabel(
						m_String.getString("Knowledge Base holdings record template") + template_widgit_space);
				m_kbHoldingsRecordTemplateJPanel.add(m_kbHoldingsRecordTemplateJLabel);
				m_kbHoldingsRecordTemplateJPanel.add(m_kbHoldingsRecordTemplate_combobox);
			}

			if (m_kbBibRecordTemplateJPanel == null) {
				m_kbBibRecordTemplateJPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
				m_kbBibRecordTemplate_combobox = new combobox();
				m_kbBibRecordTemplate_combobox = BatchHoldingsTemplateUtil.getCombo(RecordType.BIB, "Kb");
				m_kbBibRecordTemplate_combobox.addActionListener(this);
				m_kbBibRecordTemplateJLabel = new JLabel(
						m_String.getString("Knowledge Base bib record template") + template_widgit_space);
				m_kbBibRecordTemplateJPanel.add(m_kbBibRecordTemplateJLabel);
				m_kbBibRecordTemplateJPanel.add(m_kbBibRecordTemplate_combobox);
			}

			if (m_kbPanel == null) {
				m_kbPanel = new JPanel(new stacklayout(2));
				m_kbPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("")));
				m_kbPanel.add(m_kbHoldingsRecordTemplateJPanel);
				m_kbPanel.add(m_kbBibRecordTemplateJPanel);
			}
		}


		if (m_cancelBtn == null) {
			m_CancelActn = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// An enabled Save means there are unsaved changes, so the user is asked before
					// the dialog closes.
					if (m_saveBtn.isEnabled()) {
						milstring ms = milstring.getInstance();
						milmsgbox dlg = new milmsgbox("Warning", milmsgbox.YESNOCL_DIALOG);
						dlg.addMessage(ms.getString("WARNING: Template has changed. Save changes?"));
						int result = ((Integer) dlg.showDialog(m_dialog)).intValue();
						switch (result) {
							// Result 0 reroutes the event as a Save click, which saves, closes and
							// refreshes, and then falls through to the close below. Result -1
							// closes without saving, and any other result leaves the dialog open.
							case 0:
								e.setSource(m_saveBtn);
								BatchHoldingsUpdatePanel.this.actionPerformed(e);
							case -1:
								MultiWindowAdapter.closeDialog(m_dialog);
								break;
							default:
								break;
						}
						return;
					}
					MultiWindowAdapter.closeDialog(m_dialog);
				}
			};
			m_cancelBtn = computil.getJButton("&Cancel");
			m_cancelBtn.addActionListener(m_CancelActn);
		}

		if (m_saveBtn == null) {
			m_saveBtn = computil.getJButton("&Save");
			m_saveBtn.addActionListener(this);
		}


		// panel with settings on top and buttons below
		if (m_component == null) {
			// Outer layout: settings stacked in grid row 0, anchored north, and the buttons in row
			// 2, anchored south.
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			m_component = panel;

			JPanel m_top_component = new JPanel(new stacklayout(7));
			m_top_component.setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 5));
			JPanel m_bottom_component = new JPanel();
			m_bottom_component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));


			// The row order puts each template under its checkbox: holdings, then CASE holdings,
			// then bib, then CASE bib, then the KB group.
			m_top_component.add(m_createHoldingsCheckBoxJPanel);
			m_top_component.add(m_holdingsRecordTemplateJPanel);
			if (ELoadToBib.hasAutoCASE())
				m_top_component.add(m_caseHoldingsRecordTemplateJPanel);
			m_top_component.add(m_createBibCheckBoxJPanel);
			m_top_component.add(m_bibRecordTemplateJPanel);
			if (ELoadToBib.hasAutoCASE())
				m_top_component.add(m_caseBibRecordTemplateJPanel);
			if (ELoadToBib.hasAutoKB())
				m_top_component.add(m_kbPanel);


			JScrollPane sp = new JScrollPane();
			sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0),
					BorderFactory.createLineBorder(Color.lightGray)));

			m_bottom_component.add(m_saveBtn);
			m_bottom_component.add(m_cancelBtn);


			GridBagConstraints grid = new GridBagConstraints();
			grid.fill = GridBagConstraints.HORIZONTAL;
			grid.gridx = 0;
			grid.gridy = 0;
			grid.weightx = .333;
			grid.weighty = .05;
			grid.anchor = GridBagConstraints.NORTH;

			m_component.add(m_top_component, grid);

			grid = new GridBagConstraints();
			grid.fill = GridBagConstraints.HORIZONTAL;
			grid.gridx = 0;
			grid.gridy = 2;
			grid.weightx = .333;
			grid.weighty = .05;
			grid.anchor = GridBagConstraints.SOUTH;
			m_component.add(m_bottom_component, grid);

			// Escape triggers the shared cancel action whenever focus is anywhere inside the
			// panel.
			InputMap inputMap =
					panel.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			inputMap.put(KeyStroke.getKeyStroke("ESCAPE"),
					"Cancel");
			ActionMap actionMap = panel.getActionMap();
			actionMap.put("Cancel", m_CancelActn);
		}

		return m_component;
	}


	/**
	 * Loads the logged-in user's eload2bib settings into the checkboxes and combo boxes, then sets
	 * enabled states from the checkbox values. Any template that cannot be selected sets
	 * m_bSaveEnabled, which enables Save so the fallback selection can be stored.
	 */
	private void fillWidgetsFromIIIUser() {
		String username = AppContext.getAppContext().getLogin();

		IIIUser loginUser = user.getIIIUserManager().getIIIUserNoOption(username);

		IIIUserEload2bib eload2bib = loginUser.getEload2bib();
		// An early return leaves the widgets, the create flags and m_bSaveEnabled as they were
		// from the previous showing.
		if (eload2bib == null || eload2bib.getIsCreateHoldings() == null)
			return;

		m_createHoldingsJCheckBox.setSelected(eload2bib.getIsCreateHoldings());
			// A true result means the stored holdings template was missing or unknown and the
			// first entry was selected instead.
			if (comboboxSetup(eload2bib, m_holdingsRecordTemplate_combobox, template_holdings_key))
				m_bSaveEnabled = true;

		m_createBibJCheckBox.setSelected(eload2bib.getIsCreateBib());
		if(comboboxSetup(eload2bib, m_bibRecordTemplate_combobox, template_bib_key))
			m_bSaveEnabled = true;

		if (ELoadToBib.hasAutoCASE()) {
			if (comboboxSetup(eload2bib, m_caseHoldingsRecordTemplate_combobox, case_template_holdings_key))
				m_bSaveEnabled = true;
			if (comboboxSetup(eload2bib, m_caseBibRecordTemplate_combobox, case_template_bib_key))
				m_bSaveEnabled = true;
		}

		if(ELoadToBib.hasAutoKB()) {
			if (comboboxSetup(eload2bib, m_kbHoldingsRecordTemplate_combobox, kb_template_holdings_key))
				m_bSaveEnabled = true;
			if(comboboxSetup(eload2bib, m_kbBibRecordTemplate_combobox, kb_template_bib_key))
				m_bSaveEnabled = true;
		}

		// The holdings choice controls both its template combo and whether bib creation can be
		// chosen, because bib creation depends on holdings creation.
		if (m_createHoldingsJCheckBox.isSelected()) {
			create_holdings = true;
			m_holdingsRecordTemplate_combobox.setEnabled(true);
			m_createBibJCheckBox.setEnabled(true);
		} else {
			create_holdings = false;
			m_holdingsRecordTemplate_combobox.setEnabled(false);
			m_createBibJCheckBox.setEnabled(false);
		}

		if (m_createBibJCheckBox.isSelected()) {
			create_bibs = true;
			m_bibRecordTemplate_combobox.setEnabled(true);
		} else {
			create_bibs = false;
			m_bibRecordTemplate_combobox.setEnabled(false);
		}

		//always enable if autoCase or autoKb
		if (ELoadToBib.hasAutoCASE()) {
			m_caseHoldingsRecordTemplate_combobox.setEnabled(true);
			m_caseBibRecordTemplate_combobox.setEnabled(true);
		}
		if (ELoadToBib.hasAutoKB()) {
			m_kbHoldingsRecordTemplate_combobox.setEnabled(true);
			m_kbBibRecordTemplate_combobox.setEnabled(true);
		}

		// m_bSaveEnabled is cleared only by a save, so once a fallback has been flagged Save stays
		// on for later showings too.
		if (m_bSaveEnabled)
			enableOK();

	}

	/**
	 * Reads the stored value that matches key and selects it in combox. The value "prompt", in any
	 * case, selects index 0 and returns false. A null value, an unknown key or a code that
	 * findCode cannot find also selects index 0, logs the key, and returns true. Example: a stored
	 * code found at index 3 selects index 3 and returns false.
	 */
	private boolean comboboxSetup(IIIUserEload2bib eload2bib, combobox combox, String key) {
		String sel_value = null;

		// get template value based on key
		if (key.equals(template_holdings_key))
			sel_value = eload2bib.getTemplateHoldings();
		else if (key.equals(case_template_holdings_key))
			sel_value = eload2bib.getCaseTemplateHoldings();
		else if (key.equals(kb_template_holdings_key))
			sel_value = eload2bib.getKbTemplateHoldings();
		else if (key.equals(template_bib_key))
			sel_value = eload2bib.getTemplateBib();
		else if (key.equals(case_template_bib_key))
			sel_value = eload2bib.getCaseTemplateBib();
		else if (key.equals(kb_template_bib_key))
			sel_value = eload2bib.getKbTemplateBib();

		if (sel_value != null && sel_value.equalsIgnoreCase("prompt")) {
			combox.setSelectedIndex(0);
		} else {
			int index;
			// The assignment inside the condition runs only when sel_value is not null, so
			// findCode is never called with null.
			if (sel_value == null || (index = combox.findCode(sel_value)) < 0) {
				System.out.println("BatchHoldingsUpdatePanel: Record Template " +
						key + " value:" + sel_value + " not found: combobox not set");
				combox.setSelectedIndex(0);
				return true;
			} else {
				combox.setSelectedIndex(index);
			}
		}
		return false;
	}

	/**
	 * Builds exactly eight values in a fixed order: holdings flag, holdings template, bib flag,
	 * bib template, CASE holdings, CASE bib, KB holdings, KB bib. The flags are written as "true"
	 * or "false" and the templates as combo codes.
	 */
	private void saveUserEload2bib() {

		Collection<String> eload2BibValues = new ArrayList<String>();
		eload2BibValues.add(m_createHoldingsJCheckBox.isSelected() ? "true" : "false");
		eload2BibValues.add(m_holdingsRecordTemplate_combobox.getCode());
		eload2BibValues.add(m_createBibJCheckBox.isSelected() ? "true" : "false");
		eload2BibValues.add(m_bibRecordTemplate_combobox.getCode());
		// Empty strings fill the CASE and KB positions when a feature is off, so the later values
		// never change position.
		if (ELoadToBib.hasAutoCASE()) {
			eload2BibValues.add(m_caseHoldingsRecordTemplate_combobox.getCode());
			eload2BibValues.add(m_caseBibRecordTemplate_combobox.getCode());
		} else {
			eload2BibValues.add("");
			eload2BibValues.add("");
		}
		if (ELoadToBib.hasAutoKB()) {
			eload2BibValues.add(m_kbHoldingsRecordTemplate_combobox.getCode());
			eload2BibValues.add(m_kbBibRecordTemplate_combobox.getCode());
		} else {
			eload2BibValues.add("");
			eload2BibValues.add("");
		}
		// The values are stored under the current login, the same user that fillWidgetsFromIIIUser
		// read from.
		user.getIIIUserManager().updateUserEload2Bib(AppContext.getAppContext().getLogin(), eload2BibValues);
	}

	private void enableOK() {
		m_saveBtn.setEnabled(true);
	}

	private void error(String error_message) {
		System.out.println("BatchHoldingsUpdatePanel error: " + error_message);
		milmsgbox msgbox = new milmsgbox("Error");
		msgbox.addMessage(error_message);
		msgbox.showDialog(m_parentWindow);
	}

	/**
	 *  Handle action events.
	 */
	public void actionPerformed(ActionEvent e) {
		// Events are matched by their source: Save stores and closes, any template combo change
		// enables Save, and the two checkboxes update the enabled states. Anything else goes to
		// the superclass.
		Object src = e.getSource();
		if (src == m_saveBtn) {
			saveUserEload2bib();
			// Cleared before closing so the next doAction starts with Save disabled unless a
			// template lookup fails again.
			m_bSaveEnabled = false;
			MultiWindowAdapter.closeDialog(m_dialog);
			// Lets the most recent ElectronicHoldings view react to the new settings, if one
			// exists.
			ElectronicHoldings eho = ElectronicHoldings.getLatestElectronicHoldings();
			if (eho != null) {
				eho.updateAfterEloadBibChange();
			}
		}
		else if (src == m_bibRecordTemplate_combobox) {
			enableOK();
		}
		else if (src == m_holdingsRecordTemplate_combobox) {
			enableOK();
		}
		else if (src == m_caseBibRecordTemplate_combobox ||
				src == m_kbBibRecordTemplate_combobox) {
			enableOK();
		}
		else if (src == m_caseHoldingsRecordTemplate_combobox ||
				src == m_kbHoldingsRecordTemplate_combobox) {
			enableOK();
		} else if (src == m_createHoldingsJCheckBox) {
			// Turning holdings off also clears the bib choice, because bib creation is only
			// offered while holdings creation is on.
			create_holdings = !create_holdings;
			if (!create_holdings && create_bibs) {
				create_bibs = false;
				m_createBibJCheckBox.setSelected(false);
			}

			m_holdingsRecordTemplateJLabel.setEnabled(create_holdings);
			m_holdingsRecordTemplate_combobox.setEnabled(create_holdings);

			m_createBibJCheckBox.setEnabled(create_holdings);

			//validate create_bib checkbox
			if (create_holdings && m_createBibJCheckBox.isSelected()) {
				// The bib template is usable only when both checkboxes are on. Example:
				// re-enabling holdings while bib was cleared leaves the bib combo disabled.
				m_bibRecordTemplate_combobox.setEnabled(true);
				m_bibRecordTemplateJLabel.setEnabled(true);
			} else {
				m_bibRecordTemplate_combobox.setEnabled(false);
				m_bibRecordTemplateJLabel.setEnabled(false);
			}

			enableOK();
		} else if (src == m_createBibJCheckBox) {
			// The bib checkbox can only be clicked while holdings is on, since it is disabled
			// otherwise.
			create_bibs = !create_bibs;

			m_bibRecordTemplate_combobox.setEnabled(create_bibs);
			m_bibRecordTemplateJLabel.setEnabled(create_bibs);

			enableOK();
		}
		else {
			// Events from other sources, such as the action's own trigger, fall through to the
			// superclass.
			super.actionPerformed(e);
		}
	}

	/**
	 * Hide the panel.
	 */
	void hide() {
		m_dialog.hide();
	}

	/**
	 * Sets the enabled state of the instance according to the given user.
	 */
	public void userChanged (user theUser) {
		// When the user allows override, the enabled state is left unchanged; otherwise it follows
		// whether the user holds the function in getAuthorizedFunctions.
		if (user.allowsOverride())
			return;
		getAuthorizedFunctions();
		setEnabled(theUser.hasAuthorization(getAuthorizedFunctions()));
	}
}
