/*
 * A Swing panel wrapping a single text field that shows and edits a scheduler job's command.
 * setJob copies the job's command into the field, getCommand reads the current text back, and each
 * insertion or removal in the field's document notifies registered change listeners while
 * m_bMarkChanges is true.
 */
package com.taltalix.scheduler;

import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PlainCommandEditor extends iiipanel implements SchedulerCommandEditor, DocumentListener {
// === // === Constants
// === // === Static Methods
// === // === Constructors

	public PlainCommandEditor( ) {
		super( new BorderLayout( ) );
		m_editor = new JTextField( 20 );
		// Listening on the document rather than the field catches programmatic setText calls as
		// well as typing.
		m_editor.getDocument( ).addDocumentListener( this );
		add( m_editor, BorderLayout.CENTER );
		}

// === // === Getters and Setters

	public String getCommand( ) { return m_editor.getText( ); }

	public void setJob( SchedulerJob job ) {
		m_job = job;
		// A null job clears the field; this setText raises document events too, so listeners are
		// notified when a job is loaded.
		m_editor.setText( m_job != null ? m_job.getCommand( ) : "" );
		}

	public SchedulerJob getJob( ) { return m_job; }

	public void setEditable( boolean b ) { m_editor.setEditable( b ); }

	/**
	 * Returns the whole panel rather than the inner field.
	 */
	public Component getEditorComponent( ) { return this; }

// === // === Implemented Methods

	public void insertUpdate( DocumentEvent evt ) {
		if ( m_bMarkChanges )
			fireStateChanged( );
		}

	public void removeUpdate( DocumentEvent evt ) {
		if ( m_bMarkChanges )
			fireStateChanged( );
		}

	/**
	 * Attribute changes leave the text unchanged, so they are not reported.
	 */
	public void changedUpdate( DocumentEvent evt ) { }

	public void addChangeListener( ChangeListener l) { listenerList.add( ChangeListener.class, l); }

	public void removeChangeListener( ChangeListener l) { listenerList.remove( ChangeListener.class, l); }

// === // === Overrides
// === // === Other Methods

	protected void fireStateChanged( ) {
		Object listeners[] = listenerList.getListenerList( );
		ChangeEvent e = null;
		// The listener array holds class/listener pairs, so stepping back by two from the last
		// pair visits each listener, most recently added first.
		for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
			if ( listeners[ i ] == ChangeListener.class ) {
				// The event is created at most once and only if some ChangeListener is registered.
				if ( e == null )
					e = new ChangeEvent( this );
				( (ChangeListener) listeners[ i + 1 ] ).stateChanged( e );
				}
			}
		}

// === // === Fields

	private JTextField m_editor;

	private SchedulerJob m_job;

	/**
	 * Both insertUpdate and removeUpdate check this flag before notifying listeners.
	 */
	private boolean m_bMarkChanges = true;

}
