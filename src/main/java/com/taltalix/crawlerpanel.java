package com.taltalix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class crawlerpanel
	extends JPanel
	implements ActionListener, MouseListener {

	/**
	 * This field is created at declaration so the constructor can attach its key listener first.
	 * The listener reads m_GoBtn only when a key is pressed, after the constructor has assigned
	 * it.
	 */
	private JTextField m_SiteURL = new SierraJTextField(20);
	private JButton m_GoBtn;
	private JCheckBox m_AllowOffsiteCb;
	private iiitextfield m_MaxDepthTf;
	private iiitextfield m_MaxSitesTf;
	private JTextField m_PatternTf;
	private JButton m_PatternSkipBtn;
	private JButton m_PatternRequireBtn;
	private JList m_PatternLst;

	private i_ResultsTableModel m_ResultsTableModel;
	private JTable m_ResultsTable;

	private wwwcrawler m_WWWCrawler;
	public crawlerpanel() {
		super();
		// Enter in the site field goes through the Go button's click, so it follows the same
		// actionPerformed path as a mouse press.
		m_SiteURL.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				if( e.getKeyCode() == KeyEvent.VK_ENTER )
					m_GoBtn.doClick();
			}
		});
		m_GoBtn = computil.getJButton( "&Go" );
		m_ResultsTableModel = new i_ResultsTableModel();
		m_ResultsTable = new JTable( m_ResultsTableModel );
		m_AllowOffsiteCb = computil.getJCheckbox( "Allow &Offsite" );
		m_MaxDepthTf = new iiitextfield( 3 );
		// The digit set given here matters because actionGoBtn parses this field's text with
		// Integer.valueOf.
		m_MaxDepthTf.setAcceptKeys( "1234567890" );
		m_MaxSitesTf = new iiitextfield( 3 );
		m_MaxSitesTf.setAcceptKeys( "1234567890" );
		m_PatternTf = new SierraJTextField( 6 );
		m_PatternSkipBtn = computil.getJButton( "S&kip" );
		m_PatternRequireBtn = computil.getJButton( "&Require" );
		// A DefaultListModel is required, because both pattern actions cast the list's model to
		// that type before adding to it.
		m_PatternLst = new JList( new DefaultListModel() );

		// The panel is its own mouse listener, and only mouseReleased does anything.
		m_ResultsTable.addMouseListener( this );

		m_GoBtn.addActionListener( this );
		m_PatternSkipBtn.addActionListener( this );
		m_PatternRequireBtn.addActionListener( this );

		// One crawler serves the panel's whole life, so filters and limits set on it build up
		// across Go presses.
		m_WWWCrawler = new wwwcrawler();

		// This is the panel's own layout method, not a window's pack. It must run after every
		// component above exists.
		pack();
	}
	private boolean isDesiredExtension( String sURL ) {
		if( !sURL.endsWith( ".html" ) ) {
		}
		return true;
	}
	private String toURL( String sURL ) {
		if( sURL.startsWith( "http://" ) || sURL.startsWith( "https://" ) )
			return sURL;
		return "http://"+sURL;
	}
	private void pack() {
		setLayout( new BorderLayout() );
		JScrollPane ResultsTableSp = new JScrollPane( m_ResultsTable );
		JPanel NorthPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ));
		NorthPanel.add( computil.getJLabelFor( "&Starting Site", m_SiteURL ) );
		NorthPanel.add( m_SiteURL );
		NorthPanel.add( m_GoBtn );

		JPanel WestPanel = new JPanel( new GridBagLayout() );
		WestPanel.add( m_AllowOffsiteCb, new iiigbc(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );
		WestPanel.add( computil.getJLabelFor( "Max &Depth", m_MaxDepthTf ),
				new iiigbc(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );
		WestPanel.add( m_MaxDepthTf, new iiigbc(3, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE) );
		WestPanel.add( computil.getJLabelFor( "&Max Sites", m_MaxSitesTf ),
				new iiigbc(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );
		WestPanel.add( m_MaxSitesTf, new iiigbc(3, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE) );
		WestPanel.add( computil.getJLabelFor( "URL &Filter", m_PatternTf ),
				new iiigbc(0, 3, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE) );
		WestPanel.add( m_PatternTf, new iiigbc(0, 4, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );
		WestPanel.add( m_PatternSkipBtn, new iiigbc(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );
		WestPanel.add( m_PatternRequireBtn, new iiigbc(2, 5, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL) );
		JScrollPane PatternLstSp = new JScrollPane( m_PatternLst );
		// The size is measured while the list is still empty and then fixed, so the scroll pane
		// does not grow as patterns are added.
		PatternLstSp.setPreferredSize( m_PatternLst.getPreferredSize() );
		WestPanel.add( PatternLstSp, new iiigbc(0, 6, 4, 1, 1.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH) );
		WestPanel.setBorder( new TitledBorder("Filters" ) );
		JPanel CenterPanel = new JPanel( new BorderLayout() );
		CenterPanel.add( NorthPanel, BorderLayout.NORTH );
		CenterPanel.add( ResultsTableSp, BorderLayout.CENTER );

		add( WestPanel, BorderLayout.WEST );
		add( CenterPanel, BorderLayout.CENTER );
	}
	private void setTable() {
		TableColumn t =
			m_ResultsTable.getColumnModel().getColumn( 0 );
		t.setMaxWidth( 100 );
		t.setPreferredWidth( 100 );
	}
	/**
	 * Clears the old results and builds the accepted endings for this run. It applies any typed
	 * limits, crawls synchronously in this handler, then fills the table with the returned URLs.
	 */
	private void actionGoBtn() {
		m_ResultsTableModel.clear();
		Vector vExtensions = new Vector();
		vExtensions.addElement( "/" );
		vExtensions.addElement( ".html" );
		vExtensions.addElement( ".shtml" );
		vExtensions.addElement( ".htm" );
		vExtensions.addElement( ".txt" );
		vExtensions.addElement( ".xml" );
		String sURL = toURL( m_SiteURL.getText() );
		String sMaxDepth = m_MaxDepthTf.getText();
		// An empty field leaves the crawler's earlier setting in place, because the same crawler
		// instance is reused.
		if( sMaxDepth != null && sMaxDepth.length() > 0 ) {
			// Text too large for an int, such as "99999999999", makes Integer.valueOf throw
			// NumberFormatException, and this method does not catch it.
			m_WWWCrawler.setMaxDepth( Integer.valueOf(sMaxDepth) );
		}
		String sMaxSites = m_MaxSitesTf.getText();
		if( sMaxSites != null && sMaxSites.length() > 0 ) {
			m_WWWCrawler.setMaxSites( Integer.valueOf(sMaxSites) );
		}

		// Each returned element is cast to String below, so the crawler's result must hold only
		// URL strings.
		Vector vCrawledSites = m_WWWCrawler.crawl( sURL, "text/html", vExtensions );
		Vector vColumnNames = new Vector();
		vColumnNames.add( "URL" );
		for( int i=0; i < vCrawledSites.size(); i++ ) {
			if( isDesiredExtension((String)vCrawledSites.elementAt(i)) ) {
				// strip the leading "http://"
				String sCrawled = (String)vCrawledSites.elementAt(i);
				m_ResultsTableModel.add( sCrawled.startsWith( "http://" ) ? sCrawled.substring(7) : sCrawled );
			}
		}
		vExtensions = null;
	}
	private void actionPatternSkipBtn() {
		DefaultListModel listModel = (DefaultListModel)m_PatternLst.getModel();
		// A leading "-" marks a skip pattern, so typing "ads" adds "-ads". Empty text adds just
		// "-".
		String sPattern = "-"+m_PatternTf.getText();
		listModel.addElement( sPattern );
		// The filter reaches the crawler at once and applies to the next Go press. Nothing in this
		// panel removes filters, so the list shows every filter the crawler has been given.
		m_WWWCrawler.addFilter( sPattern );
	}
	private void actionPatternRequireBtn() {
		DefaultListModel listModel = (DefaultListModel)m_PatternLst.getModel();
		String sPattern = "+"+m_PatternTf.getText();
		listModel.addElement( sPattern );
		m_WWWCrawler.addFilter( sPattern );
	}

	/**
	 * Dispatches on the identity of the event source, so only the three buttons registered in the
	 * constructor trigger an action.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source==m_GoBtn ) {
			actionGoBtn();
		}
		else if(source==m_PatternSkipBtn) {
			actionPatternSkipBtn();
		}
		else if( source==m_PatternRequireBtn ) {
			actionPatternRequireBtn();
		}
	}
	public void mousePressed(MouseEvent e) {
	}
	/**
	 * Runs on every mouse release over the table, even when the selection did not change, and
	 * previews whatever row is currently selected. A row of -1 means nothing is selected.
	 */
	public void mouseReleased(MouseEvent e) {
		int nRow = m_ResultsTable.getSelectedRow();
		if( nRow < 0 )
			return;
		String sURL = m_ResultsTableModel.getURL( nRow );
		// Reads in 1000-byte chunks until read returns -1. All bytes are decoded together with
		// the platform default charset.
		try {
			URL url = new URL( sURL );
			// A malformed URL or any I/O failure is caught below and only printed, so no preview
			// dialog appears.
			InputStream urlStream = url.openStream();
			String sContent;
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] b = new byte[1000];
				int nNumRead = urlStream.read(b);
				while( nNumRead != -1 ) {
					bytes.write( b, 0, nNumRead );
					nNumRead = urlStream.read(b);
				}
				sContent = bytes.toString();
			}
			finally {
				// The stream is closed in finally, so a read that fails partway still releases it.
				urlStream.close();
			}
			JPanel PreviewPanel = new JPanel( new BorderLayout() );
			JTextArea PreviewArea = new JTextArea( 24, 60 );
			PreviewArea.setEditable( false );
			PreviewArea.setText( sContent );
			JScrollPane PreviewScrollPane = new JScrollPane( PreviewArea );
			PreviewPanel.add( PreviewScrollPane, BorderLayout.CENTER );

			milmsgbox msgbox = new milmsgbox( "Preview -- "+sURL, 5 );
			msgbox.addOptButton( "&OK" );
			msgbox.addObjElement( PreviewPanel );
			msgbox.showDialog( this );
			PreviewArea = null;
			PreviewScrollPane = null;
			PreviewPanel = null;
			url = null;
			msgbox = null;
			sContent = null;
		}
		catch( Exception exception ) {
			exception.printStackTrace();
		}
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mouseClicked(MouseEvent e) {
	}

	private class i_ResultsTableModel extends AbstractTableModel {
		/**
		 * There is one column with an empty header, so getColumnName and getValueAt only ever see
		 * column 0.
		 */
		final private String[] COLNAMES = { "" };
		private Vector im_vResults;
		public i_ResultsTableModel() {
			super();
			im_vResults = new Vector();
		}
		public String getColumnName( int column ) {
			return COLNAMES[column];
		}
		public Object getValueAt( int row, int column ) {
			// The column is ignored because the model has a single column holding the stored URL
			// text.
			return im_vResults.elementAt( row );
		}
		public int getRowCount() {
			return im_vResults.size();
		}
		public int getColumnCount() {
			return COLNAMES.length;
		}
		public void add( String sElement ) {
			im_vResults.add( sElement );
			// Every add fires a full data-changed event, so each crawled URL makes the table
			// refresh once.
			fireTableDataChanged();
		}
		public void remove( int nRow ) {
			im_vResults.remove( nRow );
			fireTableDataChanged();
		}
		public void clear() {
			im_vResults.clear();
			fireTableDataChanged();
		}
		public String getURL( int nRow ) {
			String sElement = (String)im_vResults.elementAt( nRow );
			return sElement.startsWith( "https://" ) ? sElement : "http://"+sElement;
		}
	}
}
