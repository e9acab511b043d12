/*
 * Builds a printing options tab over an options file. It holds one settings panel per logical
 * printer type, a label-printing switch, direct text printing options, and a radio pair that
 * chooses between the workstation's last-used print properties and login defaults. init creates
 * and wires the controls, pack lays them out and then calls setupPanel to load values, reset
 * reloads, and save writes the controls back. This object listens to its controls, so clicks and
 * edits mark the tab changed, and actions recompute which controls are enabled. Receipt and label
 * printers are left out on a DCB server, and label printing is also left out in milnr.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.sierraweb.ui.NumberField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
	* Figure out where printing will occur.
	*
	*/

public class milmgrprintingtabpanel extends miloptpanel
	implements ActionListener, DocumentListener, ItemListener {

	/**
	 * Both radios share a ButtonGroup; selecting the print-properties one disables every
	 * login-default control through updateEnabled.
	 */
	private JRadioButton m_usePrintProperties;
	private JRadioButton m_useLoginDefaults;

	private JCheckBox m_enablePrintLabels;
	private JButton m_loginDefaults;

	private JPanel m_defaultsPanel;

	/**
	 * Receipt and label settings stay null on a DCB server, so each use of them is guarded by
	 * m_bIsDCB.
	 */
	private LogicalPrinterSettings m_standardSettings;
	private LogicalPrinterSettings m_receiptSettings;
	private LogicalPrinterSettings m_labelSettings;
	private LogicalPrinterSettings m_formSettings;

	/**
	 * Local change flag, set by every listener callback and cleared after loading in setupPanel
	 * and after save.
	 */
	private boolean hasDataChanged = false;

	// Direct text printing options
	private JCheckBox m_textNarrow;
	/**
	 * Holds the lines-to-eject count as text; its class depends on the skin checked in init.
	 */
	private JTextField m_linesToEject;

	// These ensure we don't configure receipt or label printers on a
	// DCB server, nor label printing on a DCB server or in milnr.
	private boolean m_bIsDCB =
		ApplicationContext.Utils.systemIsDCB();
	/**
	 * Compares the program name exactly, so it is true only when the name is "milnr".
	 */
	private boolean m_bIsMilnr =
		AppContext.getAppContext().getProgramName().equals("milnr");

	public milmgrprintingtabpanel(iiioptfile opts) {
		super(opts);
		init();
	}

	public milmgrprintingtabpanel(loginOptions opts) {
		super(opts);
		init();
	}

	/**
	 * Only creates and wires controls; no option values are read here, and the layout and
	 * m_defaultsPanel are built later in pack.
	 */
	private void init() {


		setLayout(new BorderLayout());

		milstring ms = milstring.getInstance();

		m_standardSettings = new LogicalPrinterSettings(milprinter.Type.STANDARD,
			ms.getString("Standard Printer"));

		if (!m_bIsDCB) {

			m_receiptSettings = new LogicalPrinterSettings(milprinter.Type.RECEIPT,
				ms.getString("Receipt Printer"));

			m_labelSettings = new LogicalPrinterSettings(milprinter.Type.LABEL,
				ms.getString("Label Printer"));

		}

		m_formSettings = new LogicalPrinterSettings(milprinter.Type.FORM,
			ms.getString("Form Printer"));

		// No label printing on a DCB server or in milnr.
		if (!m_bIsDCB && !m_bIsMilnr) {
			// Registered for both item and action events, like the other checkboxes, so clicking
			// it marks the tab changed and recomputes enabling.
			m_enablePrintLabels =
				computil.getJCheckbox("&Allow label printing");

			m_enablePrintLabels.addItemListener(this);
			m_enablePrintLabels.addActionListener(this);
		}

		m_textNarrow = computil.getJCheckbox(
			"Printer for direct text printing is only 40 columns wide");

		m_textNarrow.addItemListener(this);
		m_textNarrow.addActionListener(this);

		if (AppContext.isWebSkin()) {
			m_linesToEject = new NumberField(2);
		} else {
			m_linesToEject =
				new iiinumberfield(true, 20L);
			m_linesToEject.setColumns(3);
		}

		// Typing into the field or deleting from it calls insertUpdate or removeUpdate, which mark
		// the tab changed.
		m_linesToEject.getDocument().addDocumentListener(this);
		
		m_usePrintProperties = computil.getJRadioButton("&Last used on workstation for login");
		m_usePrintProperties.addItemListener(this);
		m_usePrintProperties.addActionListener(this);

		m_useLoginDefaults = computil.getJRadioButton("&Use login defaults");
		m_useLoginDefaults.addItemListener(this);
		m_useLoginDefaults.addActionListener(this);

		ButtonGroup group = new ButtonGroup();
		group.add(m_usePrintProperties);
		group.add(m_useLoginDefaults);

		m_loginDefaults = computil.getJButton("Login &Defaults");
		m_loginDefaults.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showLoginDefaults();
				}
			});


	}

	/**
	 * Rebuilds the whole layout from the existing controls, so it can be called again;
	 * m_defaultsPanel is created here, so pack must run before the Login Defaults button is used.
	 */
	public void pack() {

		removeAll();

		milstring ms = milstring.getInstance();

		JPanel topPanel = new JPanel(new stacklayout(5));
		if (!m_bIsDCB && !m_bIsMilnr) {
			topPanel.add(m_enablePrintLabels);
		}

		add(topPanel, BorderLayout.NORTH);

		JPanel centerPanel = new JPanel(new stacklayout(5));
		centerPanel.add(m_usePrintProperties);
		centerPanel.add(m_useLoginDefaults);
		JPanel p = new JPanel(new BorderLayout());
		p.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(m_loginDefaults, BorderLayout.WEST);
		p.add(p2);
		centerPanel.add(p);

		centerPanel.setBorder(BorderFactory.createCompoundBorder
			(BorderFactory.createTitledBorder(ms.getString("Printing Defaults")),
				BorderFactory.createEmptyBorder(0, 0, 0, 10)));
		add(centerPanel, BorderLayout.CENTER);

		m_defaultsPanel = new JPanel(new BorderLayout());

		// The 2 by 2 grid holds all four printer panels; on a DCB server only the standard and
		// form panels fill it.
		JPanel settingsPanel = new JPanel (new GridLayout(2, 2));

		settingsPanel.add(m_standardSettings);
		if (!m_bIsDCB) {
			settingsPanel.add(m_receiptSettings);
			settingsPanel.add(m_labelSettings);
		}
		settingsPanel.add(m_formSettings);

		m_defaultsPanel.add(settingsPanel, BorderLayout.CENTER);

		// Direct text printing settings
		JPanel textSettingsPanel = new JPanel(new BorderLayout());

		// Replaces the panel created just above, so only the two-row grid is used.
		textSettingsPanel = new JPanel(new GridLayout(2, 1));
		 textSettingsPanel.setBorder(BorderFactory.createCompoundBorder
		 	(BorderFactory.createTitledBorder(ms.getString("Direct Text Printing Options")),
		 	BorderFactory.createEmptyBorder(0, 0, 0, 10)));

		textSettingsPanel.add(m_textNarrow);

		p = new JPanel();

		p.add(computil.getJLabel("Number of lines to eject after printing"));
		p.add(m_linesToEject);

		textSettingsPanel.add(p);
			
		m_defaultsPanel.add(textSettingsPanel, BorderLayout.SOUTH);

		setupPanel();
		
	}

	/**
	 * Copies stored options into the controls. Missing keys fall back to label printing on,
	 * 40-column printing off, "2" lines to eject, and print properties selected.
	 */
	private void setupPanel() {

		m_standardSettings.changeSettings(getOptionsFile());
		if (!m_bIsDCB) {
			m_receiptSettings.changeSettings(getOptionsFile());
			m_labelSettings.changeSettings(getOptionsFile());
		}
		m_formSettings.changeSettings(getOptionsFile());

		if (!m_bIsDCB && !m_bIsMilnr) {
			m_enablePrintLabels.setSelected(
				getOptionsFile().getBooleanValue(OptionKey.ENABLE_PRINT_LABELS, true));
		}

		m_textNarrow.setSelected(
			getOptionsFile().getBooleanValue(OptionKey.FORTY_COL_PRINTING, false));
		m_linesToEject.setText(
			getOptionsFile().getValue(OptionKey.FORTY_COL_LINES_TO_EJECT, "2"));
		
		boolean usePrintProperties =
			getOptionsFile().getBooleanValue(OptionKey.USE_PRINT_PROPERTIES, true);

		m_usePrintProperties.setSelected(usePrintProperties);
		m_useLoginDefaults.setSelected(!usePrintProperties);

		// updateEnabled may clear the 40-column box when no printer has direct text printing,
		// overriding the stored value loaded above.
		updateEnabled();

		// The setSelected calls above fire itemStateChanged, which sets the flag, so it is cleared
		// last to report the freshly loaded panel as unchanged.
		hasDataChanged = false;
	}

	public void reset(loginOptions opts) {
		super.reset(opts);
		setupPanel();
	}

	public void reset(iiioptfile opts) {
		super.reset(opts);
		setupPanel();
	}

	public boolean isDataChanged() {
		return hasDataChanged;
	}

	/**
	 * Save all the settings in this tab.
	 */
	public void save() {

		// Each printer panel writes only the keys its type defines; see
		// LogicalPrinterSettings.updateOptions.
		m_standardSettings.updateOptions(getOptionsFile());
		if (!m_bIsDCB) {
			m_receiptSettings.updateOptions(getOptionsFile());
			m_labelSettings.updateOptions(getOptionsFile());
		}
		m_formSettings.updateOptions(getOptionsFile());

		if (!m_bIsDCB && !m_bIsMilnr) {
			getOptionsFile().putBoolean(OptionKey.ENABLE_PRINT_LABELS, m_enablePrintLabels.isSelected());
		}

		getOptionsFile().putBoolean(OptionKey.FORTY_COL_PRINTING,
			m_textNarrow.isSelected());

		// The text is stored as typed, without parsing.
		getOptionsFile().putValue(OptionKey.FORTY_COL_LINES_TO_EJECT,
			m_linesToEject.getText());

		getOptionsFile().putBoolean(OptionKey.USE_PRINT_PROPERTIES,
			m_usePrintProperties.isSelected());

		hasDataChanged = false;

	}

	/**
	 * Enable and disable the controls on the panel
	 */
	private void updateEnabled() {

		// Controls are editable only while login defaults are selected; with "Last used on
		// workstation" chosen, everything below is greyed out.
		boolean allowChange = !m_usePrintProperties.isSelected();

		m_loginDefaults.setEnabled(allowChange);
		m_standardSettings.setEnabled(allowChange);
		if (!m_bIsDCB) {
			m_receiptSettings.setEnabled(allowChange);
			m_labelSettings.setEnabled(allowChange);
		}
		m_formSettings.setEnabled(allowChange);
		m_textNarrow.setEnabled(allowChange);
		m_linesToEject.setEnabled(allowChange);

		// Direct text options apply only if at least one printer panel has text printing ticked;
		// on a DCB server only standard and form are checked, because the other two are null.
		boolean textPrint = false;
		if (!m_bIsDCB) {
			textPrint = m_standardSettings.useTextPrint() ||
				m_receiptSettings.useTextPrint() ||
				m_labelSettings.useTextPrint() ||
				m_formSettings.useTextPrint();
		} else {
			textPrint = m_standardSettings.useTextPrint() ||
				m_formSettings.useTextPrint();
		}

		// Example: with login defaults selected, the form printer set to text printing, and the
		// 40-column box ticked, both the box and the lines field are enabled; unticking the box
		// disables the field.
		if (textPrint) {
			m_textNarrow.setEnabled(allowChange);
			boolean b = allowChange && m_textNarrow.isSelected();
			m_linesToEject.setEnabled(b);
			m_linesToEject.setEnabled(b);
		} else {
			// Unselecting the box here fires itemStateChanged, which marks the tab changed.
			m_textNarrow.setEnabled(false);
			m_textNarrow.setSelected(false);
			m_linesToEject.setEnabled(false);
			m_linesToEject.setEnabled(false);
		}

	}

	/**
	 * Fires for clicks on any checkbox or radio wired to this object, including those inside the
	 * printer panels, so ticking text printing there immediately enables the 40-column option.
	 */
	public void actionPerformed(ActionEvent e) {
		updateEnabled();
		hasDataChanged = true;
		setDataChanged( true );
	}

	public void changedUpdate(DocumentEvent e) {
	}

	public void insertUpdate(DocumentEvent e) {
		hasDataChanged = true;
		setDataChanged( true );
	}

	public void removeUpdate(DocumentEvent e) {
		hasDataChanged = true;
		setDataChanged( true );
	}

	/**
	 * Item events also come from programmatic setSelected calls, unlike action events; enabling is
	 * recomputed here only for the radio pair.
	 */
	public void itemStateChanged(ItemEvent e) {

		hasDataChanged = true;
		setDataChanged( true );

		if (e.getSource() == m_usePrintProperties ||
			e.getSource() == m_useLoginDefaults) {

			updateEnabled();
		}
	}

	/**
	 * Shows m_defaultsPanel, which is built in pack, inside a plain dialog with an OK button.
	 */
	private void showLoginDefaults() {
		milmsgbox dlg = new milmsgbox("Login Defaults", milmsgbox.PLAIN_DIALOG);
		dlg.addObjElement(m_defaultsPanel);
		JButton b = dlg.addOptButton("&OK");

		// On the web skin, pressing OK moves focus away from the lines-to-eject field.
		if ( AppContext.isWebSkin() ) {
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					milmgrprintingtabpanel.this.m_linesToEject.transferFocus();
				}
			});
		}

		dlg.showDialog( this );
	}

	/**
	 * Inner class, so its checkboxes can report to the enclosing tab's listeners; each instance
	 * covers one logical printer type.
	 */
	class LogicalPrinterSettings extends JPanel {

		private milprinter.Type m_logicalType;

		private JCheckBox m_useLocal;
		private JCheckBox m_textPrint;

		LogicalPrinterSettings(milprinter.Type logicalType, String title) {
			super(new stacklayout(5));

			m_logicalType = logicalType;

			m_useLocal = computil.getJCheckbox("Select local printer on startup");
			m_useLocal.addItemListener(milmgrprintingtabpanel.this);
			m_useLocal.addActionListener(milmgrprintingtabpanel.this);

			add(m_useLocal);

			m_textPrint = computil.getJCheckbox("Enable direct text printing");
			m_textPrint.addItemListener(milmgrprintingtabpanel.this);
			m_textPrint.addActionListener(milmgrprintingtabpanel.this);
			add(m_textPrint);


			setBorder(BorderFactory.createCompoundBorder
				(BorderFactory.createTitledBorder(title),
					BorderFactory.createEmptyBorder(0, 0, 0, 10)));
		}

		/**
		 * Passes the state on to both checkboxes, since disabling a JPanel does not disable its
		 * children.
		 */
		public void setEnabled (boolean b) {
			super.setEnabled(b);

			m_useLocal.setEnabled(b);
			m_textPrint.setEnabled(b);
		}

		public boolean useTextPrint() {
			return m_textPrint.isSelected();
		}

		/**
		 * A type whose key is null leaves that checkbox as it is; for a key that exists but has no
		 * stored value, the checkbox loads as ticked.
		 */
		public void changeSettings(Options opts) {

			OptionKey key;

			if ((key = m_logicalType.getUseLocalKey()) != null) {
				m_useLocal.setSelected(opts.getBooleanValue(key, true));
			}

			if ((key = m_logicalType.getTextPrintKey()) != null) {
				m_textPrint.setSelected(opts.getBooleanValue(key, true));
			}
		}

		/**
		 * Writes only the keys the type defines, mirroring changeSettings.
		 */
		public void updateOptions(Options opts) {

			OptionKey key;

			if ((key = m_logicalType.getUseLocalKey()) != null) {
				opts.putBoolean(key, m_useLocal.isSelected());
			}

			if ((key = m_logicalType.getTextPrintKey()) != null) {
				opts.putBoolean(key, m_textPrint.isSelected());
			}
		}
	}
}
