/*
 * Provides the Swing editor for a saved query. It shows a boolinfopanel, set up for saved-search
 * editing, under Template and Include Record Information checkboxes and above a Save, Save As and
 * Cancel row. Saving is handed to a boolsavequery, which also reports its events to the bool
 * manager panel. itemStateChanged couples the two checkboxes and decides whether the editor's
 * range is cleared or defaulted and whether record information is editable. The class also serves
 * as a QueryEditor that reports classic mode and as a QueryInfoSupplier whose info comes from the
 * editor panel.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.editor.QueryEditor;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;
import com.taltalix.stacklayout;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Editor panel for queries. Wraps a boolinfopanel to provide the preferred save dialogs.
 *
 * @see boolsavequery
 */
public class BoolQueryEditorPanel extends iiipanel
implements KeyListener, ActionListener, ItemListener, QueryEditor, QueryInfoSupplier
{
	private JButton m_CancelButton;
	private JButton m_SaveButton;
	private JButton m_SaveAsButton;
	private JCheckBox m_AsTemplateCb = computil.getJCheckbox("Temp&late");
	private JCheckBox m_IncludeRecordInformationCb = computil.getJCheckbox("&Include Record Information");
	private boolinfopanel m_EditorPanel;
	private boolsavequery m_BoolSaveQuery;
	private iboolclosecommand m_CloseCommand;
	/**
	 * Kept so that exit can unregister the same listener the constructor registered on the saver.
	 */
	private boolmanagerPanel m_boolMgrPanel = null;
	
	/**
	 * Constructor for creating an editor panel.
	 *
	 * @param queryInfo Initial settings for the query.
	 * @param sName Title for panel.
	 * @param editorSaveCommand The save command to fire when a save has been completed.
	 * @param editorCloseCommand The close command to fire when query editor is closed.
	 * @param boolMgrPanel - The boolmanagerPanel instance to add as an iiieventlistener of the save query.
	 */
	public BoolQueryEditorPanel(boolqueryinfo queryInfo, String sName, iboolsavecommand editorSaveCommand,
								iboolclosecommand editorCloseCommand, boolmanagerPanel boolMgrPanel)
	{
		super();
		
		m_SaveButton = computil.getJButton("Sa&ve");
		m_SaveAsButton = computil.getJButton("Sav&e As");
		m_CancelButton = computil.getJButton("&Cancel");
		
		m_boolMgrPanel = boolMgrPanel;
		// Read only at construction; a later change to the static flag does not touch the buttons
		// of an existing panel.
		if (boolmanagerPanel.read_only == true)
		{
			m_SaveButton.setEnabled(false);
			m_SaveAsButton.setEnabled(false);
		}
		
		// Both listeners on each button let Enter on a focused button act like a click.
		m_SaveButton.addActionListener( this );
		m_SaveButton.addKeyListener( this );
		m_SaveAsButton.addActionListener( this );
		m_SaveAsButton.addKeyListener( this );
		m_CancelButton.addActionListener( this );
		m_CancelButton.addKeyListener( this );
		m_BoolSaveQuery = new boolsavequery( this, sName, this );
		m_BoolSaveQuery.addSaveCommand( editorSaveCommand );
		//Lets the bool manager panel receive the events of the save query.
		m_BoolSaveQuery.addiiieventlistener(m_boolMgrPanel);
		
		// Sized wider than the list editors, and told not to clear on a record type change.
		m_EditorPanel = new boolinfopanel( queryInfo,boolinfopanel.Params.forSavedSearchEditing() );
		m_EditorPanel.setPreferredSize(new Dimension(800, 300));
		m_EditorPanel.startPanel();
		m_EditorPanel.setClearOnRectypeChange(false);
		
		m_EditorPanel.setEnabled(true);

		// Include Record Information starts selected only when the query already has a record
		// type, and the editability of the record fields follows it. No item listener is attached
		// yet, so no event fires and the loaded range is left alone.
		m_IncludeRecordInformationCb.setSelected(queryInfo.getRecordType() != null);
		m_EditorPanel.setRecordInformationEditable(m_IncludeRecordInformationCb.isSelected());
		
		m_AsTemplateCb.addItemListener(this);
		m_IncludeRecordInformationCb.addItemListener(this);
		// Set after the listeners are attached. For a template query with the include box
		// unselected, this fires itemStateChanged, which selects and locks the include box. That
		// selection fires the include box's own event, which defaults the range.
		m_AsTemplateCb.setSelected( queryInfo.isTemplate() );
		
		m_CloseCommand = editorCloseCommand;
	}

	public void pack()
	{
		System.out.println("----> packing BoolQueryEditorPanel ----");
		this.setLayout(new BorderLayout());

		JPanel northPanel = new JPanel(new stacklayout(5));
		// The template checkbox is shown only when templates are enabled and the current user
		// holds authorization function 641.
		if ((boolmanagerPanel.USE_TEMPLATES == true) && (user.getCurrentUser().hasAuthorization(authfunc.getFunction(641))))
		{
			northPanel.add(m_AsTemplateCb);
		}
		// Unlike the template box, the include box is always shown.
		northPanel.add(m_IncludeRecordInformationCb);
		
		this.add(northPanel, BorderLayout.NORTH);
		Box glueVBox = Box.createVerticalBox();
		this.add(glueVBox, BorderLayout.CENTER);

		glueVBox.add(m_EditorPanel);
		
		Component strut = Box.createVerticalStrut(5);
		glueVBox.add(strut);

		JPanel p = new JPanel();
		p.add(m_SaveButton);
		p.add(m_SaveAsButton);
		p.add(m_CancelButton);

		add(p, BorderLayout.SOUTH);
	}
	
	private void save()
	{
		// Both checkbox states go into the query info before the saver runs. Unlike the list
		// editors, no field spec check happens here.
		getQueryInfo().setTemplate(m_AsTemplateCb.isSelected());
		getQueryInfo().setLoadedWithRange(m_IncludeRecordInformationCb.isSelected());
		m_BoolSaveQuery.save();
	}
	
	private void saveAs()
	{
		// Same as save, but ends in the saver's Save As path.
		getQueryInfo().setTemplate(m_AsTemplateCb.isSelected());
		getQueryInfo().setLoadedWithRange(m_IncludeRecordInformationCb.isSelected());
		m_BoolSaveQuery.saveAs();	
	}

	
	/**
	 * Shared by click and Enter handling; any other source is ignored.
	 */
	protected void buttonAction( Object source )
	{
		if (source == m_SaveButton)
		{
			save();
		}
		else if (source == m_SaveAsButton)
		{
			saveAs();
		}
		else if (source == m_CancelButton)
		{
			m_CloseCommand.closeAction();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	   	Object source = e.getSource();
	   	// Only Enter acts; other key releases are ignored.
	   	if ( e.getKeyCode() == KeyEvent.VK_ENTER )
	   	{
	   		buttonAction( source );
	   	}
	}
	
	@Override public void keyPressed( KeyEvent e ) {}
	@Override public void keyTyped( KeyEvent e ) {}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	   	buttonAction( e.getSource() );
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Selecting Template while the include box is unselected selects and locks it. That
		// setSelected call re-enters this method for the include box. Deselecting Template only
		// unlocks the include box and leaves its selection as it is.
		if (e.getSource() == m_AsTemplateCb) {
			if (m_AsTemplateCb.isSelected()) {
				// If IncludeRecordInformation is not selected, force the selection.
				if (!m_IncludeRecordInformationCb.isSelected()) {
					m_IncludeRecordInformationCb.setSelected(true);
					// Lock the checkbox while the template is selected.
					m_IncludeRecordInformationCb.setEnabled(false);
				}
			} else {
				m_IncludeRecordInformationCb.setEnabled(true);
			}
		} else if (e.getSource() == m_IncludeRecordInformationCb) {
			// Unchecking clears the editor's range and checking restores a default range. In both
			// cases the record fields' editability follows the box.
			boolean bUseRecInfo = m_IncludeRecordInformationCb.isSelected();
			if (!bUseRecInfo) {
				m_EditorPanel.clearRange();
			} else {
				m_EditorPanel.defaultRange();
			}
			m_EditorPanel.setRecordInformationEditable(bUseRecInfo);
		}
	}
	
	public boolean exit()
	{
		// Listeners are removed and the bool manager panel is unhooked from the saver before the
		// references are dropped. The saver and the editor panel then exit in that order, and the
		// superclass result is returned.
		m_SaveButton.removeActionListener(this);
		m_SaveButton.removeKeyListener(this);
		m_SaveAsButton.removeActionListener(this);
		m_SaveAsButton.removeKeyListener(this);
		m_CancelButton.removeActionListener( this );
		m_CancelButton.removeKeyListener(this);
		m_SaveButton = null;
		m_SaveAsButton = null;
		m_CancelButton = null;
		m_CloseCommand = null;

		//remove the bool manager panel iiieventlistener.
		m_BoolSaveQuery.removeiiieventlistener(m_boolMgrPanel);
		m_BoolSaveQuery.exit();
		m_BoolSaveQuery = null;

		m_EditorPanel.exit();
		m_EditorPanel = null;
		
		computil.doRemoveAllListeners(this);
		computil.doRemoveAllComponents(this);
		return super.exit();
	}

	/**
	 * Return the component that should get the focus by default.
	 *
	 * @return The component that should get the focus by default.
	 */
	public java.awt.Component getDefaultFocusComponent()
	{
		return m_EditorPanel;
	}

    /**
     * Reports classic mode to QueryEditor callers.
     */
    @Override public Mode mode() { return Mode.CLASSIC; }
    @Override public boolean validateQuery( Component dialogOwner ) { return true; }
	/**
	 * Delegates to the editor panel, passing ignoreEmpty through unchanged.
	 */
	@Override public Optional<InvalidTerm> firstInvalidTerm( boolean ignoreEmpty ) { return m_EditorPanel.firstInvalidTerm(ignoreEmpty); }
    @Override public PartialQuery getPartialQuery() { throw new UnsupportedOperationException("not implemented"); }
    @Override public void setPartialQuery( PartialQuery partialQuery ) {  }
    @Override public void setTargetType( RecordType rectype ) {  }
    @Override public void setTargetTypes( RecordType[] rectypes, String sKey ) {  }
    @Override public iiipanel getComponent() { return this; }
    @Override public void addChangeListener( ChangeListener l ) {  }
	@Override public void removeChangeListener( ChangeListener l ) {  }

    /**
     * Read from the editor panel on each call, so save and saveAs ask it twice, once per flag they
     * set.
     */
    @Override public boolqueryinfo getQueryInfo( ) { return m_EditorPanel.getBoolInfo( ); }
}
