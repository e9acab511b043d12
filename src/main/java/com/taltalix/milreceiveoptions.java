/*
 * Builds the receive settings page, with a select-all checkbox and an item-template combo. The
 * combo's first two entries are the "prompt for template" and "always prompt for template"
 * choices, and the item templates follow them. changeSettings copies stored login options into the
 * controls and updateOptions writes them back, mapping an empty string to entry 0, the code PROMPT
 * to entry 1, and anything else to a template code. updateTemplates can later replace the combo
 * entries, and getSettingsPanel re-lays out the same controls into one shared scrollable panel.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.UIManager;

class milreceiveoptions extends iiiwizardpanel
implements MilSettingsPanel.Settings {

private static milstring m_String = milstring.getInstance();
//
// static String used for item and order templates to mean
// prompt for template (i.e., they want to ask each time)
//
public static String ASKCODE = m_String.getString("Prompt for template");
/**
 * Description paired with ASKCODE at index 0 of the combo.
 */
public static String ASKDESC = "";
//used to enable user to choose to always prompt for template
private static final String ALWAYS_PROMPT_FOR_TEMPLATE_CODE = "PROMPT";
/**
 * Display entry placed at index 1 of the combo; only the shorter ALWAYS_PROMPT_FOR_TEMPLATE_CODE
 * is ever written to the options.
 */
private static final String ALWAYS_PROMPT_FOR_TEMPLATE = milstring.getInstance().getString("Always prompt for template");
private static final String ALWAYS_PROMPT_FOR_TEMPLATE_DESC = "";

private combobox m_ItemTemplateCombo;
private JCheckBox m_SelectAll;

private ScrollableIIIPanel m_SettingsPanel;


String m_sUserName;

public milreceiveoptions(String sUserName)
{
	m_sUserName=sUserName;
	init();
}

/**
 * Creates the controls once; select-all starts checked and the combo starts with the two prompt
 * entries ahead of the codes and descriptions that template.rectypeToVectors fills in.
 */
private void init() {

	m_SelectAll = computil.getJCheckbox("Choose Select &All by default");
	m_SelectAll.setSelected(true);

	m_ItemTemplateCombo = new combobox();
	new template();
	Vector itemCodes = new Vector();
	Vector itemDescs = new Vector();
	template.rectypeToVectors( RecordType.ITEM, itemCodes, itemDescs );
	// Order matters: ASKCODE goes to index 0 first, then the always-prompt entry to index 1, which
	// is the layout _getSelectedItemTemplate and getItemTemplate rely on.
	itemCodes.insertElementAt( ASKCODE, 0 );
	itemDescs.insertElementAt( ASKDESC, 0 );
	itemCodes.insertElementAt(ALWAYS_PROMPT_FOR_TEMPLATE, 1);
	itemDescs.insertElementAt(ALWAYS_PROMPT_FOR_TEMPLATE_DESC, 1);
	m_ItemTemplateCombo.setCodeVector( itemCodes, true );
	m_ItemTemplateCombo.setDescVector( itemDescs );

	m_SettingsPanel = new ScrollableIIIPanel();
	// Keep the vertical scroll bar enabled.
	m_SettingsPanel.disableVerticalScrollBar(false);

	// The listener is registered with the global UIManager and holds the settings panel, so it
	// outlives any one createPanels call.
	UIManager.addPropertyChangeListener(new uipropertychangelistener( m_SettingsPanel ));
}

public ScrollableIIIPanel getSettingsPanel()
{
    return createPanels(true);
}

/**
 * Empties the shared panel before adding controls, so repeated calls do not stack duplicates;
 * select-all sits in grid row 0 and the label and combo in row 3, each spanning two rows.
 */
public ScrollableIIIPanel createPanels( boolean bShowAsk ) {

    m_SettingsPanel.removeAll();
    m_SettingsPanel.setLayout( new BorderLayout() );

    JPanel optionsPanel = new JPanel();
    GridBagLayout gridBag = new GridBagLayout();
    optionsPanel.setLayout( gridBag );
    optionsPanel.setBorder( BorderFactory.createTitledBorder(m_String.getString("Options For Receive")) );

    gridBag.setConstraints(m_SelectAll, new GridBagConstraints(0, 0, 1, 2, 0.5, 0.2, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 2, 10), 0, 0));
    optionsPanel.add( m_SelectAll );

    JLabel itemLabel = computil.getJLabelFor( "&Item Template: ", m_ItemTemplateCombo );
    gridBag.setConstraints(itemLabel, new GridBagConstraints(0, 3, 1, 2, 0.5, 0.2, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 5, 2, 10), 0, 0));
    optionsPanel.add( itemLabel );
    gridBag.setConstraints(m_ItemTemplateCombo, new GridBagConstraints(1, 3, 1, 2, 0.5, 0.2, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 10), 0, 0));
    optionsPanel.add( m_ItemTemplateCombo );

    m_SettingsPanel.add(optionsPanel,BorderLayout.NORTH);

    return m_SettingsPanel;
}

/*************************************
** Implementation of MilSettingsPanel.Settings
*************************************/

public void changeSettings( loginOptions options ) {
	// Get out the options for this app
	m_SelectAll.setSelected( options.getBooleanValue( OptionKey.RECEIVE_SELECTALL ) );

	// A stored value may be a template number or a code: "3" parses and becomes
	// template.getCode(ITEM, 3), while "PROMPT" and "" fail to parse, keep their text, and are
	// mapped below to the always-prompt entry and ASKCODE.
	String sTemplate = options.getValue( OptionKey.RECEIVE_ITEM_TEMPLATE );
	try
	{
		int nTemplate = Integer.parseInt( sTemplate );
		sTemplate = template.getCode( RecordType.ITEM, nTemplate );
	}
	catch (NumberFormatException e) {}
	m_ItemTemplateCombo.setCode( sTemplate.equals( "" ) ? ASKCODE :
		sTemplate.equals( ALWAYS_PROMPT_FOR_TEMPLATE_CODE ) ? ALWAYS_PROMPT_FOR_TEMPLATE :
		sTemplate );
}

public String getSettingsTitle()
{
    return m_String.getString("Receive");
}

/**
 * Inverse of changeSettings: index 0 gives "", index 1 gives "PROMPT", and any later index gives
 * the selected template code.
 */
private String _getSelectedItemTemplate(){
	if (m_ItemTemplateCombo.getSelectedIndex() == 0) {
		return "";
	}
	if (m_ItemTemplateCombo.getSelectedIndex() == 1) {
		return ALWAYS_PROMPT_FOR_TEMPLATE_CODE;
	}
	return m_ItemTemplateCombo.getCode();
}

public void updateOptions( loginOptions options )
{
	options.putValue( OptionKey.RECEIVE_ITEM_TEMPLATE, _getSelectedItemTemplate() );
	options.putValue( OptionKey.RECEIVE_SELECTALL, m_SelectAll.isSelected() ? "true" : "false" );
}

/************************************************************
** Public accessor methods to retrieve specific data members
*************************************************************/

public boolean getSelectAll()
{
	return m_SelectAll.isSelected();
}

/**
 * Shifts the combo index down by one, so ASKCODE gives -1 and the always-prompt entry gives 0;
 * setItemTemplate applies the reverse shift.
 */
public int getItemTemplate()
{
	return m_ItemTemplateCombo.getSelectedIndex()-1;
}

/**
 * Sets the default Item template.
 */
public void setItemTemplate(int value) {
	m_ItemTemplateCombo.setSelectedIndex(value+1);
}

/**
 * Rebuilds the list from the ListModel of template.Entry stored under RecordType.ITEM and adds the
 * two prompt entries as init does. The combo is reset only when the code list changed, and it
 * keeps the previous code if that code still exists, otherwise it falls back to ASKCODE.
 */
public void updateTemplates( Hashtable templates )
{
	Vector vCodes = new Vector();
	Vector vDescs = new Vector();
	ListModel listModel = (ListModel)templates.get( RecordType.ITEM );
	for ( int i = 0; i < listModel.getSize(); i++ )
	{
		template.Entry entry = (template.Entry)listModel.getElementAt( i );
		vCodes.add( entry.getCode() );
		vDescs.add( entry.getDesc() );
	}
	vCodes.insertElementAt( ASKCODE, 0 );
	vDescs.insertElementAt( ASKDESC, 0 );
	vCodes.insertElementAt( ALWAYS_PROMPT_FOR_TEMPLATE, 1 );
	vDescs.insertElementAt( ALWAYS_PROMPT_FOR_TEMPLATE_DESC, 1 );

	if ( !vCodes.equals( m_ItemTemplateCombo.getCodeVector() ) )
	{
		String sCode = m_ItemTemplateCombo.getCode();

		m_ItemTemplateCombo.setCodeVector( vCodes, true );
		m_ItemTemplateCombo.setDescVector( vDescs );

		if ( vCodes.contains( sCode ) )
			m_ItemTemplateCombo.setSelectedItem( sCode );
		else
			m_ItemTemplateCombo.setSelectedItem( ASKCODE );
	}
}

}
