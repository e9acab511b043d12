package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.templt.MilTemplate;
import com.taltalix.templt.TemplateUtils;
import com.taltalix.text.RecordConstants;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXPanel;

/**
 * This panel manages the choice of record type and template for creating a new record.
 */
public class newrecwizard extends iiipanel
	implements ActionListener, KeyListener, MouseListener, 
			ListSelectionListener
	{

	// card names
	public static final String RECTYPE_PANEL = "rectype";
	public static final String TEMPLATE_PANEL = "template";

	/**
	 * modifier mask of the left mouse button
	 */
	public static final int LEFT_MOUSE_BTN = 16;
	public static template m_Template = new template();
	public static milstring m_String = milstring.getInstance();

	// these do not need to be translated
	private static final RecordType[] m_aRecordTypes = { RecordType.BIB,
		RecordType.ORDER, RecordType.CHECKIN, RecordType.AUTHORITY, 
		RecordType.ITEM, RecordType.PATRON, RecordType.COURSE };

	private JPanel m_RectypePanel = null; 
	private JPanel m_TemplatePanel = null;
	private JList m_TemplateList = null;
	private JList m_RectypeList = null;
	private JButton m_TCancelBtn = null;
	private JButton m_TSelectBtn = null;
	private JButton m_RtCancelBtn = null;
	private JButton m_RtSelectBtn = null;
	private JButton m_DefaultBtn = new JButton();
	
	private Vector<String> m_vTemplates = null;
	private Vector<String> m_vTemplateDesc = null;
	private RecordType m_RecordType;
	private WorkRec m_Record = null;

	private String m_sTemplate = "";
	private boolean m_bIsPacked = false;
	private boolean m_bTraverseFields = true;
	private boolean m_bIsRecordComplete = false;
	private boolean m_bTemplatesLoaded = false;
	private boolean m_bCopyMode = false;
	private boolean m_bIsOnlyOneTemplate;
	private WorkRec m_sourceRecord = null;

	/**
	 *  constructor for newrecwizard
	 */
	public newrecwizard() { this( null, "" ); }

	/**
	 * Constructor
	 * @param rectype  currently selected record type
	 */
	public newrecwizard( RecordType rectype ) {
		this( rectype, "" );
	}

	/**
	 * Constructor
	 * @param rectype  currently selected record type
	 * @param sTemplate  currently selected template
	 */
	public newrecwizard( RecordType rectype, String sTemplate ) {
		// Templates are loaded at once so that isOnlyOneTemplate and getTemplate are meaningful
		// before pack. With a null record type nothing is loaded until the user chooses a type.
		m_RecordType = rectype;
		m_sTemplate = sTemplate;

		loadTemplates();
	}

	public boolean isOnlyOneTemplate()
	{
		return m_bIsOnlyOneTemplate;
	}

	/**
	 * Fills the parallel code and description vectors for the current record type, where index i
	 * of one matches index i of the other. With exactly one template, that code becomes the
	 * current template, so pack builds the record straight away and shows no list.
	 */
	private void loadTemplates()
	{
		if( m_RecordType != null )
		{
			m_bIsOnlyOneTemplate = false;
			//load the template codes and descriptions
			m_vTemplates = new Vector<>();
			m_vTemplateDesc = new Vector<>();
			template.rectypeToLists( m_RecordType, m_vTemplates, m_vTemplateDesc );
			
			m_bTemplatesLoaded = true;
			
			if( m_vTemplates.size() == 1 )
			{
				m_sTemplate = m_vTemplates.get( 0 );
				m_bIsOnlyOneTemplate = true;
			}
		}
	}
	
	/**
	 * returns the record type
	 */
	 public RecordType getRecordType() { return m_RecordType; }

	/**
	 * returns template, if one was specified in the construction phase
	 */
	public String getTemplate() { return m_sTemplate; }
	
	/**
	 * sets the template (from outside the class).
	 * @param sTemplate The template code
	 * @return true if the record was correctly set, false otherwise
	 */
	public boolean setTemplate( String sTemplate )
	{
		// Also builds the record and fires the record event, through setRecord.
		m_sTemplate = sTemplate;
		return setRecord();
	}
	
	/**
	 * sets the traverse-fields flag. Defaults to true.
	 * @param bTraverseFields the new flag value
	 */
	public void setTraverseFields( boolean bTraverseFields ) 
	{ 
		m_bTraverseFields = bTraverseFields;
	}

	public void fireQuitAction() {
		// Sends the same command as a completed selection, so listeners cannot tell the two apart.
		fireAction("finish");
	}
	
	/**
	 * returns whether or not this panel contains all the information necessary. since records
	 * can be pre-loaded, this test will help to determine whether we need to transfer to the next
	 * panel or not.
	 */
	 public boolean isRecordComplete() { return m_bIsRecordComplete; }

	 /**
		* Sets up the cards of the wizard.
		* This one is different than the norm in that it's based upon whether or not
		* a template has already been given.
		*/
	 @Override
	 public void pack() {
		 
		// Runs once only; later calls return at once. With no record type, the record type card is
		// added. A preset template that builds a record adds no card and marks the record
		// complete. Otherwise the template list card is added, which includes a preset template
		// that has been deleted.
		if( m_bIsPacked )
			return;
				
		m_bIsPacked = true;		// mark that we're here...
		setLayout(new CardLayout() );			// set up the card layout

		if( m_RecordType == null )
		{
			//get the rectype panel
			JScrollPane rtsp = new JScrollPane( getRectypePanel() );
			add(rtsp, RECTYPE_PANEL );
		}
	    else if( !m_sTemplate.equals( "" ) )
		{
			if( setRecord() )
			{
				m_bIsRecordComplete = true;
				return;
			}
			else 
				m_sTemplate = "";
		}

		// get the template panel
		// this will be null if there are no templates
		if( m_RecordType != null && m_sTemplate.equals( "" ) )
		{
			if( getTemplatePanel() == null )
			{
				// Posted to the event queue so that it reaches listeners after pack returns rather
				// than during it. getTemplatePanel returns null when there is no record type or
				// the type has no templates.
				SwingUtilities.invokeLater( new Runnable(){
					@Override
					public void run(){fireAction( "notempl" );}}
				);
				return;
			}
			// This second call returns the panel cached by the first.
			JScrollPane tpsp = new JScrollPane( getTemplatePanel() );
			add(tpsp, TEMPLATE_PANEL );
		}
	 }

	/**
	 * returns the record type panel
	 */ 
	private JPanel getRectypePanel()
	{
		if( m_RectypePanel != null )
			return m_RectypePanel;

		m_RectypePanel = new JXPanel( new BorderLayout() );
		m_RectypePanel.setBorder(BorderFactory.createTitledBorder("Select Record Type"));

		// load record types
		Vector<String> selections = new Vector<>();
		// Rows follow the order of m_aRecordTypes. processRectypeSelection maps the selected row
		// index straight back into that array, so the two must stay in step.
		for (int i = 0; i < m_aRecordTypes.length; i++) {
			RecordType rectype = m_aRecordTypes[i];
			String s = rectype.getIdentifier() + ": " + rectype.getDisplay();
			selections.add(s);
		}

		m_RectypeList = new JList(selections);
		// A row is selected from the start, so Select or Enter does not see index -1 unless the
		// user clears the selection.
		m_RectypeList.setSelectedIndex(0);
		m_RectypeList.setVisibleRowCount(4);
		m_RectypeList.addKeyListener(this);
		m_RectypeList.addMouseListener(this);

		// set up the list of record types
		JScrollPane sp = new JScrollPane(m_RectypeList);
		m_RectypePanel.add(sp, BorderLayout.CENTER);

		// create the buttons
		m_RtSelectBtn = computil.getJButton( "Se&lect" );
		m_RtCancelBtn = computil.getJButton( "&Cancel" );

		m_RtSelectBtn.addActionListener(this);
		m_RtCancelBtn.addActionListener(this);

		JPanel btnPanel = new JPanel( new FlowLayout() );
		btnPanel.add( m_RtSelectBtn );
		btnPanel.add( m_RtCancelBtn );

		m_RectypePanel.add( btnPanel, BorderLayout.SOUTH );

		return m_RectypePanel;
	}
	
	/**
	 * Builds the template list card once and caches it. Each row reads as code, colon, two spaces,
	 * description: code x1 with description Sample shows as "x1:  Sample". objToCode takes
	 * everything before the first colon.
	 */
	private JPanel getTemplatePanel()
	{
		if( m_TemplatePanel != null )
			return m_TemplatePanel;
		
		if( m_RectypePanel != null )
			m_RectypePanel.removeKeyListener( this );
			
		m_TemplatePanel = new JXPanel( new BorderLayout() );
		computil.applyComponentOrientation( m_TemplatePanel );

		m_TemplatePanel.setBorder(BorderFactory.createTitledBorder( m_String.getString("Select Template")));
		
		int cnt = 0;
		
		if( m_RecordType == null )
		{
			iiilog.sysprint( "newrecwizard.java: No record to offer template" );
			m_TemplatePanel = null;
			return null;
		}

		if( !m_bTemplatesLoaded )
			loadTemplates();
	
		if( m_vTemplates.size() == 0 )
		{
			iiilog.sysprint( "newrecwizard.java: No templates for rectype" );
			m_TemplatePanel = null;
			return null;
		}

		String sTemplateName = null;

		Vector<String> selections = new Vector<>();
		cnt = m_vTemplates.size();
		for( int i = 0; i < cnt; i++ )
		{
			sTemplateName = m_vTemplates.elementAt( i ) + ":  " +  m_vTemplateDesc.elementAt( i );
			selections.addElement( sTemplateName );
		}


		// The Select button must exist before the selection listener is added below. The default
		// selection reaches valueChanged, which enables or disables this button.
		m_TSelectBtn = computil.getJButton( "Se&lect" );
		m_TCancelBtn = computil.getJButton( "&Cancel" );
		m_TSelectBtn.addActionListener(this);
		m_TCancelBtn.addActionListener(this);

		JPanel btnPanel = new JPanel( new FlowLayout() );
		computil.applyComponentOrientation( btnPanel );
		btnPanel.add( m_TSelectBtn );
		btnPanel.add( m_TCancelBtn );

		m_TemplatePanel.add( btnPanel, BorderLayout.SOUTH );


		m_TemplateList = new JList(selections);
		m_TemplateList.setVisibleRowCount(4);
		m_TemplateList.addKeyListener(this);
		m_TemplateList.addMouseListener(this);
		// The listener is added before the default selection is made, so selecting row 0 already
		// builds a record for the first template.
		m_TemplateList.addListSelectionListener(this);

		// default to the first template
		m_TemplateList.setSelectedIndex(0);
		
		// set up the list of templates
		JScrollPane sp = new JScrollPane(m_TemplateList);
		computil.applyComponentOrientation( sp );		
		m_TemplatePanel.add(sp, BorderLayout.CENTER);

		return m_TemplatePanel;
	}
	
	/**
	 * shows the card with the given name.
	 */
	private void showPanel( String sPanelName )
	{
		CardLayout layout = (CardLayout)getLayout();
		layout.show( this, sPanelName );
	}
	
	/**
	 * Given Object, (in our case a string) from the listbox, return the first part of 
	 * that string, the part before the colon.
	 *
	 * @param obj Object from list box
	 *
	 * @return String template code
	 */
	private String objToCode(Object obj)
	{
		// Requires a non-null string containing a colon; with no colon, indexOf gives -1 and
		// substring throws. A code that itself contains a colon would be cut short.
		String sObj = (String) obj;
		return sObj.substring(0, sObj.indexOf(':'));
	}

	/**
	 * sets the record to the indicated record type and template.  Creates an empty
	 * record, or a copy of the source record in copy mode. Then fires the record event.
	 *
	 * @return true if the record was correctly set, false otherwise
	 */
	private boolean setRecord()
	{
		// In copy mode the source record is copied under the chosen code and no template is looked
		// up, so this returns true without the deleted-template check. The template is closed only
		// after the record event has gone out.
		MilTemplate template = null;
		
		if( m_bCopyMode )
			m_Record = doCopyRecord( m_sTemplate );
		else
		{
			// no copying. create the record normally
			template = TemplateUtils.getTemplate( this, m_RecordType, m_sTemplate );
	
			if( template == null )
			{
				// the template no longer exists; warn the user
				milmsgbox.doWarning( this, "Warning", 
					m_String.format( "Template %0 has been deleted.  Please select another template.",
					m_sTemplate ) );
				return false;
			}
			m_Record = template.getRecord();
			RecordConstants.setShowTemplateMarks( m_Record.getDocument().getStyle( "default" ), true );
		}		
		fireRecordEvent( new recordevent( this, recordevent.SELECTED, m_Record.getRecordID(), m_Record));

		// close the template
		if( template != null )
			template.close( false );
		return true;

	}

	/**
	 * returns record
	 */
	public WorkRec getRecord() { 
		return m_Record;		
	}

	/**
	 * user selected a template.  passes the template along to the next step
	 *
	 */
	private void processTemplateSelection()
	{
		// Requires a selected row, since getSelectedValue is null otherwise.
		processTemplateSelection( objToCode( m_TemplateList.getSelectedValue() ) );
	}
	
	private void processTemplateSelection( String sTemplate )
	{
		m_sTemplate = sTemplate;
		// "finish" is fired only when the record was built; on failure the user stays on the list
		// after the warning.
		if( setRecord() )
			fireAction( "finish" );
	}

	/**
	 * user pressed the 'Select' button, Enter, or clicked.  record type is
	 * passed along.
	 *
	 */
	private void processRectypeSelection()
	{
		int nRectypeIndex = m_RectypeList.getSelectedIndex();
		// With no row selected the index is -1, which would throw here.
		m_RecordType = m_aRecordTypes[ nRectypeIndex ];

		// add the template panel as a card
		if( getTemplatePanel() != null )
		{
			add( getTemplatePanel(), TEMPLATE_PANEL );
		}
		showPanel( TEMPLATE_PANEL );
		if( m_TemplateList != null )
			m_TemplateList.requestFocus();
	}

	/*
	 * --- ListSelection Listener Methods ---
	 */
	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		// keep the current template up-to-date
		if( e.getSource() == m_TemplateList && m_TemplateList.getSelectedValue() != null )
		{
			// Every selection change builds a new record and fires a record event. Select is
			// enabled only when the chosen template still exists.
			m_sTemplate = objToCode( m_TemplateList.getSelectedValue() );
			m_TSelectBtn.setEnabled( setRecord() );
		}
	}

	/*
	 * --- ActionListener Methods ---
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Replaces the root pane's default button with m_DefaultBtn, which this panel does not
		// show, so Enter no longer triggers the button that was default before.
		if( getRootPane() != null )
			getRootPane().setDefaultButton( m_DefaultBtn );
		Object source = e.getSource();

		if( source == m_RtSelectBtn )
			processRectypeSelection();
		else if( source == m_RtCancelBtn )
			fireAction( "cancel" );
		else if( source == m_TSelectBtn )
			processTemplateSelection();
		else if( source == m_TCancelBtn )
			fireAction( "cancel" );
	}

	/*
	 * --- KeyListener Methods ---
	 */
	@Override
	public void keyPressed( KeyEvent e )
	{
		Object source = e.getSource();
		if( source == m_RectypeList )
		{
			switch( e.getKeyCode() )
			{
				case KeyEvent.VK_ENTER:
					processRectypeSelection();
					break;
				case KeyEvent.VK_ESCAPE:
					fireAction( "cancel" );
					break;
			}
		}
		else if( source == m_TemplateList )
		{
			switch( e.getKeyCode() )
			{
				case KeyEvent.VK_ENTER:
					processTemplateSelection();
					break;
				case KeyEvent.VK_ESCAPE:
					fireAction( "cancel" );
					break;
			}
		 }
	}

	@Override
	public void keyReleased( KeyEvent e )
	{
	}
	@Override
	public void keyTyped( KeyEvent e ) 
	{
	}

	/*
	 * --- MouseListener Methods ---
	 */

	@Override
	public void mousePressed( MouseEvent e ) 
	{
		Object source = e.getSource();
		if( source == m_RectypeList )
		{
			switch( e.getModifiers() )
			{
				// The modifiers must equal the mask exactly, so a press with Shift or Ctrl held
				// does not match. A single press chooses a record type.
				case newrecwizard.LEFT_MOUSE_BTN:
					processRectypeSelection();
					break;
			}
		}
		else if( source == m_TemplateList )
		{
			switch( e.getModifiers() )
			{
				// Templates need a double-click, because a single click already selects the row
				// and builds its record through valueChanged.
				case newrecwizard.LEFT_MOUSE_BTN:
					if( e.getClickCount() > 1 )
						processTemplateSelection();
					break;
			}
		}
	}

	@Override
	public void mouseReleased( MouseEvent e ) {}
	@Override
	public void mouseClicked( MouseEvent e ) {}
	@Override
	public void mouseEntered( MouseEvent e ) {}
	@Override
	public void mouseExited( MouseEvent e ) {}

	public void addActionListener( ActionListener listener )
	{
		listenerList.add( ActionListener.class, listener );
	}
	public void removeActionListener( ActionListener listener )
	{
		listenerList.remove( ActionListener.class, listener );
	}
	/**
	 * Listeners are stored as class/listener pairs, so the walk steps by two from the end and the
	 * most recently added listener hears first. The commands sent are "finish", "cancel" and
	 * "notempl".
	 */
	private void fireAction( String sAction )
	{
		ActionEvent e = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, sAction );
		Object[] listeners = listenerList.getListenerList();
		for( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if( listeners[ i ] == ActionListener.class )
			{
				ActionListener al = (ActionListener)listeners[ i + 1];
				al.actionPerformed( e );
			}
		}
	}
	public void addChangeListener( ChangeListener listener )
	{
		listenerList.add( ChangeListener.class, listener );
	}
	public void removeChangeListener( ChangeListener listener )
	{
		listenerList.remove( ChangeListener.class, listener );
	}
	private void fireChange()
	{
		ChangeEvent e = new ChangeEvent( this );
		Object[] listeners = listenerList.getListenerList();
		for( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if( listeners[ i ] == ChangeListener.class )
			{
				ChangeListener cl = (ChangeListener)listeners[ i + 1];
				cl.stateChanged( e );
			}
		}
	}

	@Override
	public void requestFocus()
	{
		// The record type list takes precedence because it is built only when no record type was
		// given.
		if( m_RectypeList != null )
			m_RectypeList.requestFocus();
		else if( m_TemplateList != null )
			m_TemplateList.requestFocus();
	}
	/**
	 * The listener array is read once. Each removal replaces the list's internal array rather than
	 * editing this one, so the loop index stays valid.
	 */
	private void removeIncomingListeners()
	{
		Object[] listeners = listenerList.getListenerList();
		for( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if( listeners[ i ] == ActionListener.class )
				removeActionListener( ( ActionListener )listeners[ i + 1 ] );
			else if( listeners[ i ] == recordlistener.class )
				removeRecordListener( ( recordlistener )listeners[ i + 1 ] );
			else if( listeners[ i ] == ChangeListener.class )
				removeChangeListener( (ChangeListener)listeners[ i + 1 ] );
		}
	}

  /**
	* A convenience function that cleans up this object for GC.
	*/
	@Override
	public void prepareForGc() 
	{
        // Detaches this panel from its lists and buttons so they no longer hold it as a listener.
        removeIncomingListeners();

		if( m_Record != null ) 
		{
            m_Record = null;
		}

		if( m_RectypeList != null )
		{
	        m_RectypeList.removeKeyListener( this );
			m_RectypeList.removeMouseListener( this );
			m_RectypeList = null;
		}
		if( m_RtSelectBtn != null )
		{
			m_RtSelectBtn.removeActionListener(this);
			m_RtCancelBtn.removeActionListener(this);
			m_RtCancelBtn = null;
		}
		if( m_TemplateList != null )
		{
	        m_TemplateList.removeListSelectionListener( this );
	        m_TemplateList.removeKeyListener( this );
			m_TemplateList.removeMouseListener( this );
			m_TemplateList = null;
		}
		if( m_TSelectBtn != null )
		{
			m_TSelectBtn.removeActionListener(this);
			m_TCancelBtn.removeActionListener(this);
			m_TCancelBtn = null;
		}
		if( this != null )
			removeAll();
	}

	/**
	 * Must be called before setRecord runs, that is before pack or setTemplate, since the flag is
	 * read there. The given record is the source that gets copied.
	 */
	public void setCopyMode( boolean bCopyMode, WorkRec record )
	{ 
		m_bCopyMode = bCopyMode; 
		m_sourceRecord = record;
	}

	private WorkRec doCopyRecord( String sCode )
	{
		return WorkRec.copyRecord( this, m_sourceRecord, sCode);
	}
}
