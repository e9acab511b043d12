/*
 * Edits one scheduler job in a form panel. setJob loads the job into text, checkbox, combo box,
 * schedule and command editors, and every listener callback sets a shared changed flag that also
 * drives whether the Save action is enabled. m_bMarkChanges switches that marking off while
 * updateView fills the widgets, so loading a job never counts as a user edit. Widgets accept input
 * only when editing is allowed and the job is locked. Saving writes the fields, saves the job,
 * then applies the active flag and the schedule, and reports each failure in a dialog; Close asks
 * about unsaved changes before hiding the window.
 */
package com.taltalix.scheduler;

import com.taltalix.FormLayout;
import com.taltalix.NamedAction;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserRoleConstant;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Job editor class.
 */
class JobEditor
	extends iiipanel
	implements ChangeListener,DocumentListener,ItemListener
	{
	private JTextField m_nameEditor;
	private JCheckBox m_activeEditor;
	private JComboBox m_usernameEditor;
	private JobScheduleEditor m_scheduleEditor;
	private SchedulerCommandEditor m_commandEditor;
	/**
	 * Holds whatever command editor component the current job's database supplies; updateView
	 * empties and refills it for each job.
	 */
	private JPanel m_commandPanel;
	private JTextArea m_commentEditor;

	private SchedulerJob m_job;
	/**
	 * Set from outside; together with the job's lock state it decides whether the widgets accept
	 * input, as isEditable combines them.
	 */
	private boolean m_bAllowEditing;
	/**
	 * Cleared during updateView so that filling widgets from code does not mark the job changed;
	 * every listener callback checks it before calling setChanged.
	 */
	private boolean m_bMarkChanges = true;
	/**
	 * True once any watched widget changes after a load; the Save action's enabled state mirrors
	 * it.
	 */
	private boolean m_bChanged;
	private SaveAction m_saveActn;
	private NamedAction m_closeActn;

	/**
	 * Wires each editor widget to this panel's listeners, then calls setJob(null) so the form
	 * starts blank, read-only and unchanged; the widgets are only placed on the panel later by
	 * pack.
	 */
	JobEditor()
		{
		super( new FormLayout() );
		m_nameEditor = new SierraJTextField( 20 );
		m_nameEditor.getDocument().addDocumentListener( this );
		m_activeEditor = computil.getJCheckbox( "Active" );
		m_activeEditor.addChangeListener( this );
		m_usernameEditor = new SierraJComboBox();
		m_usernameEditor.setEditable( false );
		m_usernameEditor.addItemListener( this );
		m_scheduleEditor = new JobScheduleEditor();
		m_scheduleEditor.addChangeListener( this );
		m_commandPanel = new JPanel( new BorderLayout() );
		m_commentEditor = new JTextArea();
		m_commentEditor.setLineWrap( true );
		m_commentEditor.setWrapStyleWord( true );
		m_commentEditor.setRows( 3 );
		m_commentEditor.getDocument().addDocumentListener( this );
		setJob( null );
		}

	void setAllowEditing( boolean b )
		{	
		m_bAllowEditing = b;
		}

	boolean isAllowEditing()
		{	return m_bAllowEditing;
		}

	SchedulerJob getJob()
		{	return m_job;
		}

	void setJob( SchedulerJob job )
		{	m_job = job;
			updateView();
		}

	/**
	 * True only when editing is allowed and a loaded job reports itself locked; a null job or an
	 * unlocked one leaves every widget read-only.
	 */
	private boolean isEditable()
		{	if ( ! isAllowEditing() )
				return false;
			SchedulerJob job = getJob();
			return ( job != null && job.isLocked() );
		}

	/**
	 * Copies the current job into the widgets, or blanks them when there is no job, then clears
	 * the changed flag. The earlier m_bMarkChanges value is restored in finally so an exception
	 * midway cannot leave change tracking switched off.
	 */
	private void updateView()
		{	boolean oldMarkChanges = m_bMarkChanges;
			m_bMarkChanges = false;
			try
				{	SchedulerJob job = getJob();
					if ( job != null )
						{	m_nameEditor.setText( job.getName() );
							m_activeEditor.setSelected( job.isActive() );
							String username = job.getUsername();
							// Cleared first so that reloading a job does not append usernames to
							// the previous list.
							m_usernameEditor.removeAllItems();
							List<String> usernames = null;
							ApplicationContext context = job.getApplicationContext();
							// With an application context, the choices are the names of users in
							// the desktop role, skipping any whose group code is UNLIMITED;
							// without a context, only the job's own username is offered.
							if ( context != null )
								{	usernames = new ArrayList<String>();
									Collection<IIIUser> users = user.getIIIUserManager().getIIIUsersByRoleId(IIIUserRoleConstant.SIERRA_DESKTOP.getId());
									Iterator<IIIUser> iter = users.iterator();
									while( iter.hasNext() )
										{	IIIUser iiiUser = iter.next();
											if ( iiiUser.getUserGroupCode().equals( "UNLIMITED" ) )
												continue;
											usernames.add( iiiUser.getName() );
										}
									// Keeps the job's current username selectable even when it is
									// not among the listed users, for example an owner whose group
									// was filtered out above.
									if ( username != null && ! usernames.contains(username) )
										usernames.add( username );
									Collections.sort( usernames );
								}
							else if ( username != null )
								usernames = Collections.singletonList( username != null ? username : "" );
							// A null list, meaning no context and no username, leaves the combo
							// box empty.
							int cnt = usernames != null ? usernames.size() : 0;
							for(int i=0;i<cnt;++i)
								m_usernameEditor.addItem( usernames.get(i) );
							m_usernameEditor.setSelectedItem( username );
							// Detaches the previous command editor's listener and removes its
							// component before a new editor is created, so the old editor can no
							// longer mark this panel changed.
							if ( m_commandEditor != null )
								{	m_commandEditor.removeChangeListener( this );
									m_commandPanel.removeAll();
								}
							// A new schedule and a new command editor are built from the job on
							// each updateView, so no state carries over from the previous job.
							m_scheduleEditor.setSchedule( job.createSchedule() );
							m_commandEditor = job.getDatabase().createCommandEditor( job );
							m_commandEditor.setJob( job );
							m_commandEditor.setEditable( isEditable() );
							if ( m_commandEditor != null )
								{	m_commandEditor.addChangeListener( this );
									m_commandPanel.add( m_commandEditor.getEditorComponent(),BorderLayout.CENTER );
								}
							m_commentEditor.setText( job.getComment() );
						}
					else
						{	m_nameEditor.setText( "" );
							m_activeEditor.setSelected( false );
							m_usernameEditor.removeAllItems();
							m_usernameEditor.setSelectedItem( null );
							m_scheduleEditor.setSchedule( null );
							m_commandPanel.removeAll();
							m_commentEditor.setText( "" );
						}
					// Editability is applied after the fields are filled, in both the job and the
					// no-job case.
					m_nameEditor.setEditable( isEditable() );
					m_activeEditor.setEnabled( isEditable() );
					m_usernameEditor.setEnabled( isEditable() );
					m_scheduleEditor.setEditable( isEditable() );
					m_commentEditor.setEditable( isEditable() );
				}
			finally
				{	m_bMarkChanges = oldMarkChanges;
				}
			// Runs after m_bMarkChanges is restored, so a freshly loaded view always starts
			// unchanged with Save disabled.
			setChanged( false );
		}

	/**
	 * Adds the labels and editors only on the first call, detected by an empty component count, so
	 * repeated packs add nothing twice. Components go in label/editor order, and empty horizontal
	 * boxes take the label position beside the checkbox and the schedule editor.
	 */
	public void pack()
		{	if ( getComponentCount() == 0 )
				{	add( createLabel("Name") );
					add( m_nameEditor );
					add( Box.createHorizontalBox() );
					add( m_activeEditor );
					add( Box.createHorizontalBox() );
					add( m_scheduleEditor );
					JLabel label = createLabel("Command");
					// Aligned to the bottom, unlike the top alignment that createLabel gives every
					// other label.
					label.setVerticalAlignment( JLabel.BOTTOM );
					add( label );
					add( m_commandPanel );
					add( createLabel( "Username" ) );
					add( m_usernameEditor );
					add( createLabel("Comment") );
					add( new JScrollPane(m_commentEditor) );
				}
		}

	private JLabel createLabel( String text )
		{	JLabel label = computil.getJLabel(text);
			label.setVerticalAlignment( JLabel.TOP );
			return label;
		}

	/**
	 * Registers Save under the Edit menu and Close under the File menu; each getter creates its
	 * action on first use.
	 */
	public void setupActions( iiiactionmanager actionMgr )
		{	NamedAction actn;
			if ( (actn = getSaveAction()) != null )
				actionMgr.add( iiiactionmanager.EDIT_MENU, actn, true );
			if ( (actn = getCloseAction()) != null )
				actionMgr.add( iiiactionmanager.FILE_MENU, actn, true );
		}

	/**
	 * Removes only the actions that have been created; an editor whose actions were never set up
	 * removes nothing.
	 */
	public void removeActions( iiiactionmanager actionMgr )
		{	if ( m_saveActn != null )
				actionMgr.remove( m_saveActn );
			if ( m_closeActn != null )
				actionMgr.remove( m_closeActn );
		}

	private boolean hasChanged()
		{	return m_bChanged;
		}

	/**
	 * Returns early when the value is unchanged, so Save's enabled state is recomputed only on a
	 * real transition.
	 */
	private void setChanged( boolean b )
		{	if ( m_bChanged == b )
				return;
			m_bChanged = b;
			if ( m_saveActn != null )
				m_saveActn.updateEnabled();
		}

	/**
	 * Returns false when the caller should stay open, after a cancelled prompt or a missing
	 * command, and true otherwise, even when nothing needed saving. With confirm set, the user is
	 * asked first: No discards the edits and returns true, Cancel returns false, and any other
	 * answer goes on to save.
	 */
	private boolean saveChanges( boolean confirm )
		{	SchedulerJob job = getJob();
			if ( job == null )
				return true;	//Nothing to do
			if ( ! hasChanged() )
				return true;	//Was no change in the job values to save
			if ( confirm )
				{	milstring ms = milstring.getInstance();
					milmsgbox dlg = new milmsgbox( "Save Changes?",milmsgbox.YESNOCL_DIALOG );
					dlg.addMessage( ms.getString("Job has changed.") );
					dlg.addMessage( ms.getString("Save changes?") );
					Integer response = (Integer) dlg.showDialog( this );
					if ( response.equals(milmsgbox.NO_INT) )
						return true;
					else if ( response.equals(milmsgbox.YNCANCEL_INT) )
						return false;
				}
			// A null or empty command stops the save before anything is written into the job.
			String command = m_commandEditor.getCommand();
			if ( command == null || command.length() == 0 )
				{	milstring ms = milstring.getInstance();
					milmsgbox dlg = new milmsgbox( "Error" );
					dlg.addMessage( ms.getString("You must supply a command for the job.") );
					dlg.showDialog( this );
					return false;
				}
			// Name, username, command and comment go into the job before save; the active flag and
			// the schedule are applied only after that save succeeds.
			job.setName( m_nameEditor.getText() );
			Object username = m_usernameEditor.getSelectedItem();
			// With nothing selected, an empty username is stored rather than null.
			job.setUsername( username != null ? username.toString() : "" );
			job.setCommand( command );
			job.setComment( m_commentEditor.getText() );
			SchedulerDatabase.Exception exc = null;
			try
				{	job.save();
				}
			catch( SchedulerDatabase.Exception e )
				{	exc = e;
				}
			// A duplicate-name error gets its own message. The job is then reloaded so its fields
			// match the stored values, and the changed flag stays set so Save remains enabled for
			// another try.
			if ( exc != null )
				{	milstring ms = milstring.getInstance();
					milmsgbox dlg = new milmsgbox( "Error" );
					if ( exc.isDuplicateException() )
						{	dlg.addMessage( ms.format("Job name '%0' already exists.",job.getName()) );
							dlg.addMessage( ms.getString("Please enter a different job name.") );
						}
					else
						{	dlg.addMessage( ms.getString("Error saving changes:") );
							dlg.addMessage( exc.toString() );
						}
					dlg.showDialog( this );
					try
						{	job.load(true);
						}
					catch( SchedulerDatabase.Exception e )
						{	System.out.println( "Error reloading job after failed save: " + e );
						}
				}
			else
				{	try
						{	if ( m_activeEditor.isSelected() )
								{	if ( ! job.markActive() )
										{	milstring ms = milstring.getInstance();
											milmsgbox dlg = new milmsgbox( "Warning" );
											dlg.addMessage( ms.getString("The maximum active job count has been reached for this job's group.") );
											dlg.addMessage( ms.getString("This job has been deactivated.") );
											dlg.showDialog( this );
										}
								}
							else
								job.markInactive();
							m_activeEditor.setSelected( job.isActive() );
						}
					catch( SchedulerDatabase.Exception e )
						{	exc = e;
						}
					if ( exc != null )
						{	milstring ms = milstring.getInstance();
							milmsgbox dlg = new milmsgbox( "Error" );
							dlg.addMessage( ms.getString("Error marking job active:") );
							dlg.addMessage( exc.toString() );
							dlg.showDialog( this );
						}
					// Reset so that an active-flag error is not reported a second time as a
					// schedule error.
					exc = null;
					try
						{	job.saveSchedule( m_scheduleEditor.getSchedule() );
						}
					catch( SchedulerDatabase.Exception e )
						{	exc = e;
						}
					if ( exc != null )
						{	milstring ms = milstring.getInstance();
							milmsgbox dlg = new milmsgbox( "Error" );
							dlg.addMessage( ms.getString("Error saving schedule:") );
							dlg.addMessage( exc.toString() );
							dlg.showDialog( this );
							try
								{	job.load( true );
								}
							catch( SchedulerDatabase.Exception e )
								{	System.out.println( "Error reloading job after failed save: " + e );
								}
						}
					// Cleared even when the active flag or the schedule failed, because the job
					// itself was saved.
					setChanged( false );
				}
			return true;
		}

	/**
	 * Every change, document and item event ends in setChanged(true) unless updateView is filling
	 * the widgets.
	 */
	public void stateChanged( ChangeEvent e )
		{	if ( m_bMarkChanges )
				setChanged( true );
		}

	public void insertUpdate( DocumentEvent e )
		{	if ( m_bMarkChanges )
			setChanged( true );
		}

	public void removeUpdate( DocumentEvent e )
		{	if ( m_bMarkChanges )
				setChanged( true );
		}

	/**
	 * Attribute changes to a document are not counted as edits.
	 */
	public void changedUpdate( DocumentEvent e )
		{
		}

	public void itemStateChanged( ItemEvent e )
		{	if ( m_bMarkChanges )
				setChanged( true );
		}

	/*** The Save action. */

	private NamedAction getSaveAction()
		{	if ( m_saveActn == null )
				{	m_saveActn = new SaveAction();
					m_saveActn.updateEnabled();
				}
			return m_saveActn;
		}

	/** The SaveAction class is an action for saving changes.
	 *  Its state is synchronized with JobEditor.m_bChanged.
	 */
	private class SaveAction
		extends iiiaction
		{	private SaveAction()
				{	super( "Save", "&Save",
						   "Save", "Save", "save_changes.png" );
					this.putValue( "AcceleratorKey", KeyStroke.getKeyStroke("ctrl S") );
				}
			/**
			 * Called from setChanged, which keeps Save enabled exactly while there are unsaved
			 * changes.
			 */
			public void updateEnabled()
				{	setEnabled( hasChanged() );
				}
			/**
			 * Saves without a prompt, since the user chose Save directly.
			 */
			public void actionPerformed( ActionEvent e )
				{	if ( hasChanged() )
						saveChanges( false );
				}
		}

	/*** The Close action. */

	private NamedAction getCloseAction()
		{	if ( m_closeActn == null )
				m_closeActn = new CloseAction();
			return m_closeActn;
		}

	/** The CloseAction class is an action for saving and closing the panel.
	 *  Automatically, if there are any unsaved changes, the user will be
	 *  asked about saving them.
	 */
	private class CloseAction
		extends iiiaction
		{	private CloseAction()
				{	super( "CloseRecord", "&Close",
						   "Close", "Close", "close_file.png" );
					this.putValue( "AcceleratorKey", KeyStroke.getKeyStroke("alt Q") );
				}
			/**
			 * Unsaved changes bring up the Yes/No/Cancel prompt, and a false result from
			 * saveChanges keeps the window open; otherwise the enclosing window is hidden, not
			 * disposed.
			 */
			public void actionPerformed( ActionEvent e )
				{	if ( hasChanged() && ! saveChanges(true) )
						return;
					Window win = SwingUtilities.getWindowAncestor( JobEditor.this );
					if ( win != null )
						win.setVisible( false );
				}
		}

	}	//End of JobEditor class

//:ts=4:
