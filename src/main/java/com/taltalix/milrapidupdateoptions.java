/*
 * Builds the rapid-update settings page: two exclusive radio buttons choose single-record or
 * multiple-record update, and four checkboxes, enabled only in single-record mode, choose which
 * record conditions apply. changeSettings copies boolean options from the user's loginOptions into
 * the controls, and updateOptions writes them back as "true" or "false" strings. createPanels lays
 * the same controls out again on each call, and getInstance lazily creates one shared instance.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class milrapidupdateoptions extends iiiwizardpanel
	implements MilSettingsPanel.Settings
{

	private JCheckBox m_RecHasMulti;
	private JCheckBox m_RecHasRaction;
	private JCheckBox m_RecHasStatus;
	private JCheckBox m_RecHasRDate;
	private JRadioButton m_UseSingleOrderRadioButton;
	private JRadioButton m_UseReviewFileRadioButton;
	private ButtonGroup m_RadioButtonGroup;
	private static milstring m_String = milstring.getInstance();
	private ScrollableIIIPanel m_SettingsPanel;

	/**
	 * Shared instance created on the first getInstance call.
	 */
	private static milrapidupdateoptions m_RapidUpdateOpt;

	/**
	 * Key used to look up this user's options in optionscache.
	 */
	String m_sUserName;

	public milrapidupdateoptions(String sUserName)
	{
		m_sUserName = sUserName;
		init();
	}

	private void init()
	{
        m_UseSingleOrderRadioButton = computil.getJRadioButton(" Update Sin&gle Record");
		// Keeps the four checkboxes enabled only while single-record update is selected. The null
		// checks are needed because this listener is added before the checkboxes are created
		// below.
		m_UseSingleOrderRadioButton.addChangeListener(new ChangeListener() {
            public void stateChanged( final ChangeEvent e ) {
				final boolean singleOrderSelection = m_UseSingleOrderRadioButton.isSelected();

				if( m_RecHasMulti != null )
					m_RecHasMulti.setEnabled(singleOrderSelection);

				if( m_RecHasRaction != null )
					m_RecHasRaction.setEnabled(singleOrderSelection);

				if( m_RecHasRDate != null )
					m_RecHasRDate.setEnabled(singleOrderSelection);

				if( m_RecHasStatus != null )
					m_RecHasStatus.setEnabled(singleOrderSelection);
            }
        });

        m_UseReviewFileRadioButton = computil.getJRadioButton("&Update Multiple Records");

		// The group makes the two radio buttons mutually exclusive, so selecting one deselects the
		// other.
		m_RadioButtonGroup = new ButtonGroup();
		m_RadioButtonGroup.add(m_UseSingleOrderRadioButton);
		m_RadioButtonGroup.add(m_UseReviewFileRadioButton);

		m_RecHasMulti = computil.getJCheckbox("The record has &multiple branches and funds");
		m_RecHasRaction = computil.getJCheckbox("The record has a special &RACTION code");
		m_RecHasRDate = computil.getJCheckbox("The record already has an R&DATE");
		m_RecHasStatus = computil.getJCheckbox("The record &has STATUS other than 'o'");

		m_SettingsPanel = new ScrollableIIIPanel();
		m_SettingsPanel.disableVerticalScrollBar(false);

		// Both the settings panel and this panel are notified of UIManager property changes, such
		// as a look-and-feel switch.
		UIManager.addPropertyChangeListener(new uipropertychangelistener(m_SettingsPanel));
		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
	}

	public static milrapidupdateoptions getInstance()
	{
		// Created with a fixed user name, so the no-argument changeSettings and updateOptions read
		// and write that user's options.
		if (m_RapidUpdateOpt == null)
			m_RapidUpdateOpt = new milrapidupdateoptions("sampleuser");
		return m_RapidUpdateOpt;
	}

	public ScrollableIIIPanel getSettingsPanel()
	{
		// Rebuilds the panel on each call.
		return createPanels(true);
	}

	public void changeSettings()
	{
		loginOptions options = optionscache.getInstance(m_sUserName);
		changeSettings(options);
	}

	public void changeSettings(loginOptions options)
	{
		// setUpdateSingleOrder also sets the enabled state of the checkboxes, so the loaded mode
		// decides which ones can be edited.
		setSpecialRactionCode(options.getBooleanValue(OptionKey.SPECIAL_RACTION_CODE));
		setMultipleBranchesSelection(options.getBooleanValue(OptionKey.MULTIPLE_BRANCHES_AND_FUNDS));
		setRecordStatusCode(options.getBooleanValue(OptionKey.STATUS_OTHER_THAN_O));
		setUpdateSingleOrder(options.getBooleanValue(OptionKey.UPDATE_SINGLE_ORDER));
		setRecordReceivedDate(options.getBooleanValue(OptionKey.RECEIVING_ORDERED_ITEMS));
	}

	public void updateOptions()
	{
		loginOptions options = optionscache.getInstance(m_sUserName);
		updateOptions(options);
	}

	public void updateOptions(loginOptions options)
	{
		// Each value is stored as the string "true" or "false", which changeSettings reads back
		// through getBooleanValue.
		options.putValue(OptionKey.MULTIPLE_BRANCHES_AND_FUNDS, (getMultipleBranchesSelection()) ? "true" : "false" );
		options.putValue(OptionKey.SPECIAL_RACTION_CODE, (getSpecialRactionCode()) ? "true" : "false");
		options.putValue(OptionKey.STATUS_OTHER_THAN_O, (getRecordStatusCode()) ? "true" : "false");
		options.putValue(OptionKey.UPDATE_SINGLE_ORDER, (getUpdateSingleOrder()) ? "true" : "false");
		options.putValue(OptionKey.RECEIVING_ORDERED_ITEMS, (getRecordReceivedDate()) ? "true" : "false");
	}

	public ScrollableIIIPanel createPanels(boolean bShowAsk)
	{
		m_SettingsPanel.removeAll();											//Remove anything that might have already been added

		m_SettingsPanel.setLayout(new BorderLayout());

		// The controls are created once in init and added to a new inner panel on each call,
		// moving them out of any earlier layout.
		JPanel panel = new JPanel(new stacklayout(5));								//JPanel holding the rapid update options

		panel.setPreferredSize(new Dimension(450,250));
		panel.add(m_UseSingleOrderRadioButton);
		panel.add(m_UseReviewFileRadioButton);

		JLabel optionsLabel = computil.getJLabel("Do you want the order record displayed if one of the following is true");
		panel.add(optionsLabel);

		panel.add(m_RecHasMulti);
		panel.add(m_RecHasRaction);
		panel.add(m_RecHasStatus);
		panel.add(m_RecHasRDate);

		//Set the title and add to the panel
		panel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Options For Rapid Update")));
		m_SettingsPanel.add(panel, BorderLayout.NORTH);

		return m_SettingsPanel;
	}

	public String getSettingsTitle()
	{
		return m_String.getString("Rapid Update");
	}

	public boolean getUpdateSingleOrder() {
        return m_UseSingleOrderRadioButton.isSelected();
    }
	/**
	 * In a ButtonGroup, setSelected(false) does not deselect a button, so the other button is
	 * selected explicitly. The checkboxes are enabled directly, because the change listener fires
	 * only if the selection actually changes.
	 */
	public void setUpdateSingleOrder(final boolean value) {
        m_UseSingleOrderRadioButton.setSelected( value );
		setUpdateReviewFile( !value );
		m_RecHasMulti.setEnabled( value );
		m_RecHasRaction.setEnabled( value );
		m_RecHasRDate.setEnabled( value );
		m_RecHasStatus.setEnabled( value );
    }

	public boolean getUpdateReviewFile() {
        return m_UseReviewFileRadioButton.isSelected();
    }
	public void setUpdateReviewFile(final boolean value) {
        m_UseReviewFileRadioButton.setSelected( value );
    }

	public boolean getMultipleBranchesSelection() {
        return m_RecHasMulti.isSelected();
    }

	public void setMultipleBranchesSelection(final boolean value) {
        m_RecHasMulti.setSelected( value );
    }

    public boolean getSpecialRactionCode() {
        return m_RecHasRaction.isSelected();
    }

	public void setSpecialRactionCode(final boolean value) {
        m_RecHasRaction.setSelected( value );
    }

	public boolean getRecordStatusCode() {
        return m_RecHasStatus.isSelected();
    }

	public void setRecordStatusCode(final boolean value) {
        m_RecHasStatus.setSelected( value );
    }

	public boolean getRecordReceivedDate() {
        return m_RecHasRDate.isSelected();
    }

	public void setRecordReceivedDate(final boolean value) {
        m_RecHasRDate.setSelected( value );
    }
}
