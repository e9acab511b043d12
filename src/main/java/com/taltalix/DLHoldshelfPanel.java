/*
 * A hold-shelf panel with a button strip above a results table, both inside a split pane. The
 * buttons report to actionPerformed, which loads "all" or "expired" entries or runs the process
 * step on the selected rows. Loading fills the table, writes the main frame's status bar, and
 * enables Close and Print when rows came back. setupActions must run before a load that finds
 * rows, because load enables those actions without checking them for null. pack builds the layout
 * only once.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DLHoldshelfPanel extends DLAbstractPanel implements ActionListener, ListSelectionListener
{
	milstring m_String = milstring.getInstance() ;

	private iiisplitpane			m_SplitPane;

	private final HoldshelfTablePanel	m_HoldshelfTablePanel;
	private final SearchPanel	m_SearchPanel;
	/**
	 * Set by pack so that the borders, split pane and children are added only once.
	 */
	private boolean				m_bPacked;		// FALSE
	/**
	 * Set after a successful process so that later selection changes cannot re-enable Process
	 * until the next load resets it.
	 */
	private boolean m_bProcessSuccess = false ;

	private final statusbar m_StatusBar ;
	
	private iiiaction			m_CloseAction;
	private iiiaction			m_PrintAction;

	public DLHoldshelfPanel()
	{
		this.setName( "DLHoldshelfPanel" );

		// Both child panels receive this panel, so their buttons and table events come back here.
		m_HoldshelfTablePanel = new HoldshelfTablePanel(this);
		m_SearchPanel = new SearchPanel(this);

		m_StatusBar = AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar() ;
	}

	public String getDisplayName()
	{
		return( m_String.getString("INN-Reach Pickup Anywhere - Holdshelf") );
	}

	public void load( String sMode )
	{
		m_bProcessSuccess = false ;

		// The result is the row count: positive rows load the table, zero means nothing was found,
		// and a negative value is an error. Any count below 1 falls through to clearPanel.
		int nCount = m_HoldshelfTablePanel.load( sMode,"");
		
		m_SearchPanel.clear();

		if( nCount >= 1 )
		{
			m_CloseAction.setEnabled(true);
			m_PrintAction.setEnabled(true);

			// The match is exact, so any mode other than "all" gets the expired-items text.
			if( sMode.compareTo("all")==0 )
				m_StatusBar.setStateTray( m_String.getString("Show all items ")) ;
			else
				m_StatusBar.setStateTray( m_String.getString("Show expired items")) ;

			// The first value is the number of selected table rows (in pre-selected mode, the
			// leading rows the model marked), and the second is the total row count.
			m_StatusBar.setResultsTray(
					m_String.format("%0 Expired, %1 Item(s)", m_HoldshelfTablePanel.getSelectedCount()+"",
							m_HoldshelfTablePanel.getTableCount() + "")) ;

			// The flag was reset at the top of load, so this enables Process exactly when a row is
			// selected.
			boolean bEnabled = m_HoldshelfTablePanel.isRowSelected() && !m_bProcessSuccess;
			m_SearchPanel.setEnabledProcessButton(bEnabled);
		}
		else
			clearPanel() ;

		requestFocus();
	}

	public void process()
	{
		// On success, Process stays disabled through later selection changes, because valueChanged
		// also checks m_bProcessSuccess.
		if ( m_HoldshelfTablePanel.process() )
		{
			m_SearchPanel.setEnabledProcessButton(false);
			m_bProcessSuccess = true ;
		}

		// After processing, the results tray shows only the remaining row count, and it is blanked
		// when the table is empty.
		if ( m_HoldshelfTablePanel.getTableCount() >= 1)
		{
			m_StatusBar.setResultsTray(m_String.format("%0 Item(s)",
					String.valueOf(m_HoldshelfTablePanel.getTableCount()))) ;
		}
		else
			m_StatusBar.setResultsTray("");
	}
	
	public void setEmptyStatusBar()
	{
		m_StatusBar.setStateTray( null ) ;
		m_StatusBar.setResultsTray( "" ) ;
	}

	public void clearPanel()
	{
		m_HoldshelfTablePanel.clear();
		m_SearchPanel.clear();

		// The null checks let clearPanel run before setupActions has created the actions.
		if( m_CloseAction != null )
			m_CloseAction.setEnabled(false);
		if( m_PrintAction != null )
			m_PrintAction.setEnabled(false);

		setEmptyStatusBar();
	}

	public void requestFocus()
	{
		m_SearchPanel.requestFocus();
	}

	public boolean print() 
	{
		return m_HoldshelfTablePanel.print();
	}

	public void pack()
	{
		if( m_bPacked == true )
			return;

		Border emptyBorder = BorderFactory.createEmptyBorder( 0, 3, 0, 0 );
		Border innerBorder = BorderFactory.createEtchedBorder();
		// The outer 10-pixel line border in the background colour acts as a margin, and inside it
		// an etched border holds a 3-pixel left inset.
		this.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(this.getBackground(), 10),
				BorderFactory.createCompoundBorder(innerBorder, emptyBorder)));

		this.setLayout( new BorderLayout() );

		m_SearchPanel.pack();
		m_HoldshelfTablePanel.pack();
		
		m_SplitPane = new iiisplitpane( 0, false, m_SearchPanel, m_HoldshelfTablePanel );
		m_SplitPane.setResizeWeight(0.0);

		this.add(m_SplitPane, BorderLayout.CENTER);

		m_bPacked = true ;
	}

	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();

		// Events are matched by identity against the strip's three buttons, and any other source
		// is ignored.
		if( source == m_SearchPanel.getShowAllButton() )
		{
			load("all");
		}
		else if( source == m_SearchPanel.getShowExpiredButton() )
		{
			load("expired");
		}
		else if( source == m_SearchPanel.getProcessButton() )
		{
			process();
		}
	}

	public void valueChanged( ListSelectionEvent e )
	{
		// This uses the same rule as load, so a successful process keeps the button off.
		boolean bEnabled = m_HoldshelfTablePanel.isRowSelected() && !m_bProcessSuccess;
		m_SearchPanel.setEnabledProcessButton(bEnabled);		
	}
	
	public void setupActions( iiiactionmanager actionMgr )
	{
		// Both actions are created once and reused, but they are added to the File menu on every
		// call and start disabled until a load finds rows.
		if( m_CloseAction == null )
			m_CloseAction = new iiiaction(
				"Clear","&Close","Close","Close","close_file.png")
			{
				public void actionPerformed( ActionEvent e )
					{ clearPanel(); }
			};

		if( m_PrintAction == null )
			m_PrintAction = new iiiaction("PrintTable","&Print","Print","Print","print.png")
			{
				public void actionPerformed( ActionEvent e )
					{ print(); }
			};

		actionMgr.add(actionMgr.FILE_MENU,m_PrintAction,true);
		actionMgr.add(actionMgr.FILE_MENU,m_CloseAction,true);
		
		m_CloseAction.setEnabled(false);
		m_PrintAction.setEnabled(false);
		
		super.setupActions(actionMgr);
	}

	public void removeActions( iiiactionmanager actionMgr )
	{
		super.removeActions(actionMgr);
	}	

	public void removePanelActions()
	{
		// The actions are removed by their command names "Clear" and "PrintTable", the first
		// constructor argument of each action.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		if( m_CloseAction != null )
			actionMgr.remove("Clear");

		if( m_PrintAction != null )
			actionMgr.remove("PrintTable");

		removeActions(actionMgr);
	}

	private class SearchPanel extends JPanel
	{
		private final JButton im_ShowAll;
		private final JButton im_ShowExpired;
		private final JButton im_Process;

		private boolean im_bPacked;		// FALSE

		/**
		 * All three buttons share the parent listener, and Process starts disabled until a row is
		 * selected.
		 */
		public SearchPanel( ActionListener parent )
		{
			im_ShowAll = computil.getJButton("Show A&ll Holds");
			im_ShowAll.addActionListener( parent );

			im_ShowExpired = computil.getJButton("Show E&xpired Holds");
			im_ShowExpired.addActionListener( parent );

			im_Process = computil.getJButton("&Process");
			im_Process.addActionListener( parent );
			im_Process.setEnabled(false);
		}

		public JButton getShowAllButton()
		{
			return im_ShowAll;
		}

		public JButton getShowExpiredButton()
		{
			return im_ShowExpired;
		}

		public JButton getProcessButton()
		{
			return im_Process;
		}

		public void setEnabledProcessButton(boolean bEnabled)
		{
			im_Process.setEnabled(bEnabled);
		}


		/**
		 * Clearing resets only the Process button, because the other buttons carry no state.
		 */
		public void clear()
		{
			im_Process.setEnabled(false);
		}

		public void requestFocus()
		{
			im_ShowAll.requestFocus();
		}

		public void pack()
		{
			if( im_bPacked == true ) return;
			im_bPacked = true;

			JPanel Panel = new JPanel( new FlowLayout() );
			Panel.add( im_ShowAll );
			Panel.add( im_ShowExpired );
			Panel.add( im_Process );

			this.setLayout( new BorderLayout() );
			this.add( Panel, BorderLayout.CENTER );
		}
	}

	private class HoldshelfTablePanel extends DLTablePanel
	{
		public HoldshelfTablePanel( iiipanel parent)
		{
			super( parent, DLTableModel.DLMODE.HOLDSHELF_MODE ) ;

			setPrintoutTitle("Pickup Anywhere - Holdshelf ");
		}

		/**
		 * The model load is queued on the event queue and closes the progress dialog when it
		 * finishes. The rest of the method reads m_nRowCount after showDialog returns.
		 */
		public int load(final String sMode,final String sValue)
		{
			String[] text = { m_String.getString("Please wait while searching for the entries...") };
			String sTitle = m_String.getString("In progress") ;

			m_DancingBearDialog = new DancingBearDialog( this, m_ProgressIcon, text, sTitle, false );

			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					m_nRowCount = m_TableModel.load(sMode,sValue);
					m_DancingBearDialog.closeDialog();
				}
			});

			m_DancingBearDialog.showDialog();
			m_DancingBearDialog = null  ;

			m_TableModel.tableChanged();

			invalidate();
			validate();
			repaint();

			// The three outcomes are: rows found, which may get pre-selection; zero rows, which
			// shows a warning naming the mode; or a negative count, which shows the model's error
			// text.
			if( m_nRowCount > 0 )
			{
				if( m_TableModel.isPreSelectedMode() == true )
				{
					m_Table.requestFocus();

					// This selects the leading run of entries that are not "false". For example,
					// ["true","true","false","true"] selects rows 0 to 1. A first entry of "false"
					// or an empty vector leaves nLastTrue at -1, so nothing is selected.
					Vector<String> selectedEntries = m_TableModel.getSelectedEntries();
					int nLastTrue = -1;
					int i = 0;

					for (String s : selectedEntries)
					{
						if (s.compareTo("false")==0)
						{
							nLastTrue = i - 1;
							break;
						}
						else 
						{
							nLastTrue = i;
							i++;
						}
					}
					if (nLastTrue >= 0)
					{
						m_Table.getSelectionModel().addSelectionInterval(0,nLastTrue);
					}
				}
			}
			else if( m_nRowCount == 0 )
			{
				m_Dialog = new milmsgbox( m_String.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG );
				
				if( sMode.compareTo("expired") == 0 )
					m_Dialog.addMessage(m_String.getString("No items on the hold shelf with expired pickup date.")) ;
				else
					m_Dialog.addMessage(m_String.getString("No items on the hold shelf")) ;
					
				m_Dialog.showDialog(this);
				m_Dialog.setVisible(false);
				m_Dialog = null;
			}
			else
			{
				m_Dialog = new milmsgbox( m_String.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG );
				m_Dialog.addMessage(m_TableModel.getError());
				m_Dialog.showDialog(this);
				m_Dialog.setVisible(false);
				m_Dialog = null;
			}

			// The view scrolls back to the top-left corner after every load, whatever the outcome.
			m_TableScrollPane.getViewport().setViewPosition(new Point(0,0));

			return m_nRowCount;
		}

		public int  getSelectedCount()
		{
			return m_Table.getSelectedRowCount() ;
		}
		
	}
}
