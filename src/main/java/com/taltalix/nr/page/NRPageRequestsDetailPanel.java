package com.taltalix.nr.page;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.iiiutils;
import com.taltalix.nr.NRJournalInfo;
import com.taltalix.nr.NRPatronInfo;
import com.taltalix.nr.NRPickupConfigInfo;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;
import com.taltalix.record.RecordType;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Display detail request information for one or more chosen request
 * if more than one, then there is a small devider between the data
 */
class NRPageRequestsDetailPanel
	extends iiipanel {

	private transient iiiaction m_CloseAction;
	private transient iiiaction m_PrintAction;
	private transient iiidialog m_Dialog;
	private final transient WindowListener m_WindowListener;

	private final transient NRPageRequestsPanel m_oPageRequestsPanel;
	private final transient List<NRPageRequestInfo> m_vPagedInfo;

	private static final int HEIGHT_ADJUSTMENT = 150;
	private static final String CL_SP = ": ";
	private static final String HTML_FONT_BR = "</font><br>";
	private static final String HTML_NO_WRAP = "<td NOWRAP>";

	private static final String HTML_TABLE_START =
		"</font>" +
		"<table cols=\"3\" width=\"100%\" align=\"left\" " +
		"VSpace=0 CellPadding=0 CellSpacing=0><tbody>" +
		"<tr><td NOWRAP>";

	private static final String HTML_TR_NO_WRAP =
		"<tr><td NOWRAP>";

	private static final String HTML_TD_END =
		"</font></td>";

	private static final String HTML_TR_END =
		"</font></td></tr>";

	private static final String LOCAL_REC =
		computil.m_String.getString( "LOCAL RECORD" );
	private static final String NL = "<br>";
	private static final String SITES_PAGED =
		computil.m_String.getString( "(%s of %s sites paged)" );

	protected NRPageRequestsDetailPanel ( final List<NRPageRequestInfo> vPagedInfo,
	                                      final NRPageRequestsPanel oPageRequestPanel ) {

		m_vPagedInfo = vPagedInfo;
		m_oPageRequestsPanel = oPageRequestPanel;

		m_WindowListener = new WindowAdapter ( ) {
			@Override
			public void windowClosing( final WindowEvent e ) {
				doClose();
			}
		};
	}


	protected void doClose() {
		resetPanel();
		m_Dialog.setVisible( false );
	}

	private void resetPanel() {
		m_PrintAction.setEnabled( false );
		statusbar.getStatusBar( this ).setResultsTray( "" );
		removeActions( iiiactionmanager.getManager( this ) );
	}

	@Override
	public void setupActions
	( final iiiactionmanager actionMgr ) {

		if ( m_CloseAction == null ) {
			m_CloseAction = new iiiaction
			( "Clear", "&Close", "Close", "Close",
			  "close_file.png" ) {
				@Override
				public void actionPerformed
				( final ActionEvent e ) {
					doClose();
                }
            };
		}

		if ( m_PrintAction == null ) {
			m_PrintAction = new iiiaction
			( "PrintTable", "&Print (Standard Printer)",
			  "Print", "Print (Standard Printer )", "print.png" ) {
				@Override
				public void actionPerformed ( final ActionEvent e ) {
					printTable();
                }
            };
		}

		actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintAction, true );
		actionMgr.add( iiiactionmanager.FILE_MENU, m_CloseAction, true );

		m_CloseAction.setEnabled( true );
		m_PrintAction.setEnabled( true );

		super.setupActions( actionMgr );
	}


	@Override
	public void removeActions
	( final iiiactionmanager actionMgr ) {

		actionMgr.remove( "Clear" );
		actionMgr.remove( "PrintTable" );

		super.removeActions( actionMgr );
    }


    @Override
    public void pack() {
        setLayout( new BorderLayout() );

        if ( m_vPagedInfo != null ) {

			StringBuilder sJournalInfo = new StringBuilder( );
			JComponent journalInfo;

			if( AppContext.isWebSkin( )) {
		        journalInfo = new JLabel( );
			}
			else {
		        journalInfo = new JEditorPane();
			}

			final Font fnt = getFont();
			final int nFsize = fnt.getSize( );

			boolean bAppended = false;
			final String sHtmlFont =
				"<font Face=\"" + fnt.getName( ) + "\" " +
				"style=\"font-size:" +
				nFsize + "pt\">";

			sJournalInfo.append( "<html><body style=\"font-weight:500\">" );

			for ( final NRPageRequestInfo oRequestInfo : m_vPagedInfo ) {
				final NRJournalInfo oJournalInfo = oRequestInfo.getJournalInfo ( );
				final NRPatronInfo oPatronInfo = oRequestInfo.getPatronInfo ( );
				final List<NRPagedListInfo> vPagedListInfo = oRequestInfo.getPagedList ( );
				final StringBuilder sPagedLocations =
					new StringBuilder( oRequestInfo.getPagedLocations( ));

				final String sEmail = iiiutils.htmlEncode(
						oPatronInfo.getEmail ( ).trim ( ));

				final String sEndPage = iiiutils.htmlEncode(
						oJournalInfo.getArticleEndPage ( ).trim ( ));
				final String sPatronNote = iiiutils.htmlEncode(
						oRequestInfo.getNote( ).trim( ));
				final String sStaffNote = iiiutils.htmlEncode(
						oRequestInfo.getStaffNote( ).trim( ));
				final String sStartPage = iiiutils.htmlEncode(
						oJournalInfo.getArticleStartPage( ).trim( ));

				sJournalInfo.append
				(
					sHtmlFont + NRShared.REQID + CL_SP +
					oRequestInfo.getRequestID ( ) + NL
				);

				NRShared.addLabel( sJournalInfo, NRShared.PATRON_INFO, fnt );

				final String sPatronInfo =
					sHtmlFont + NRShared.PATRON_NUM + CL_SP +
					".p" + oPatronInfo.getPrecNum() + "@" + oPatronInfo.getInstCode() + NL +
					NRShared.PATRON_PREF + CL_SP + oRequestInfo.getPatronPref() + NL +
					NRShared.PATRON_TYPE + CL_SP + oPatronInfo.getPatronType() + NL +
					NRShared.PATRON_EMAIL + CL_SP + sEmail + NL +
					NRShared.PATRON_NOTE + CL_SP + sPatronNote + NL;

				sJournalInfo.append( sPatronInfo );

				NRShared.addLabel( sJournalInfo, NRShared.REQ_RECEIVING_INFO, fnt );

				final int nPickupKey = oRequestInfo.getPickupKey();
				NRPickupConfigInfo.addReceivingMethods( sJournalInfo, nPickupKey, true );
				
				final String sIPInfo =
					NRSystemConfigInfo.CENT_ARIEL_IP_ADDRESS + CL_SP +
						NRSystemConfigInfo.getCentArielIPAddress() + NL +
					NRSystemConfigInfo.CENT_ARIEL_PNAME + CL_SP +
						NRSystemConfigInfo.getCentArielPatronName() + NL;
					
				sJournalInfo.append( sIPInfo );

				NRShared.addLabel
				(
					sJournalInfo,
					NRShared.BIBLIOGRAPHIC_INFO,
					fnt
				);

				String sJournalHTML =
					NRShared.ARTICLE + CL_SP +
						iiiutils.htmlEncode(oJournalInfo.getArticleTitle()) + NL +
					NRShared.AUTHOR + CL_SP +
						iiiutils.htmlEncode(oJournalInfo.getAuthor()) + NL + NL +
					NRShared.JOURNAL + CL_SP +
						iiiutils.htmlEncode(oJournalInfo.getJournalTitle()) + NL +
					NRShared.ISSN + CL_SP + oJournalInfo.getISSN() + NL +
					NRShared.EISSN + CL_SP + oJournalInfo.getEISSN() + NL +
					NRShared.CODEN + CL_SP + oJournalInfo.getCodeN() + NL;
				sJournalInfo.append( sJournalHTML );

				final int len1 = sJournalInfo.length();
				sJournalInfo.append( HTML_TABLE_START + sHtmlFont );

				final int len2 = sJournalInfo.length();
				bAppended = appendInfo( sJournalInfo, oJournalInfo.getYear(), NRShared.YEAR,
						sHtmlFont, HTML_TD_END, false, false );
				bAppended = appendInfo( sJournalInfo, oJournalInfo.getMonth(), NRShared.MONTH,
						sHtmlFont, HTML_TD_END, bAppended, false );
				bAppended = appendInfo( sJournalInfo, oJournalInfo.getDay(), NRShared.DAY,
						sHtmlFont, HTML_TR_END, bAppended, true );
				bAppended = appendInfo( sJournalInfo, oJournalInfo.getQuarter(), NRShared.QUARTER,
						sHtmlFont, HTML_TD_END, false, false );
				appendInfo( sJournalInfo, oJournalInfo.getSeason(), NRShared.SEASON,
						sHtmlFont, HTML_TR_END, bAppended, true );
				bAppended = appendInfo( sJournalInfo, oJournalInfo.getVolume(), NRShared.VOLUME,
						sHtmlFont, HTML_TD_END, false, false );
				bAppended = appendInfo( sJournalInfo, oJournalInfo.getIssue(), NRShared.ISSUE,
						sHtmlFont, HTML_TD_END, bAppended, false );
				appendInfo( sJournalInfo, oJournalInfo.getNumber(), NRShared.NUMBER,
						sHtmlFont, HTML_TR_END, bAppended, true );
				bAppended = false;

				// drop the empty table when no date/volume fields were written
				if( len2 == sJournalInfo.length() ) {
					sJournalInfo.setLength(len1);
				}
				else {
					sJournalInfo.append( "</font></td></tr></tbody></table>" );
				}

				if( sStartPage.isEmpty() && sEndPage.isEmpty()) {
					sJournalInfo.append( NL );
				}
				else {
					sJournalInfo.append
					(
						sHtmlFont + NRShared.PAGES + CL_SP +
						sStartPage + "-" + sEndPage + HTML_FONT_BR
					);
					bAppended = true;
				}

				sJournalInfo.append
				(
					sHtmlFont + NL + NRShared.CITATION + CL_SP +
					oRequestInfo.getCitation() + NL
				);


				if( sPagedLocations.length() != 0 ) {
					addPagedLLocations
					(
						sJournalInfo,
						sPagedLocations,
						oRequestInfo.getListPos(),
						oRequestInfo.getListTotal(),
						sHtmlFont,
						false
					);
					bAppended = true;
				}

				if ( !sStaffNote.isEmpty() ) {
					sJournalInfo.append
					(
						sHtmlFont + NRShared.STAFFNOTE +
						CL_SP + sStaffNote + HTML_FONT_BR +
						NL
					);
				}
				addPagedListHoldingsInfo( sJournalInfo, sHtmlFont, vPagedListInfo );

				sJournalInfo.append( "______________________________" + NL );
			}

			sJournalInfo.append( "</body></html>" );

			journalInfo.setMinimumSize( new Dimension
			( 100, 100 ));

			if ( AppContext.isWebSkin( ))  {
				final JLabel label = (JLabel) journalInfo;
				label.setText ( sJournalInfo.toString( ));
			}
			else {
				final JEditorPane editorPane = (JEditorPane) journalInfo;
                editorPane.setContentType( "text/html; charset=Unicode" );
                editorPane.setEditable ( false );
                editorPane.setText ( sJournalInfo.toString( ));
				editorPane.setCaretPosition( 0 );
			}
			journalInfo.revalidate();
			journalInfo.repaint();
			add( new JScrollPane( journalInfo ), BorderLayout.CENTER );

		} // m_vPagedInfo not null
    }


	private static boolean appendInfo
	(
		final StringBuilder sJournalInfo,
		final String sData,
		final String sCaption,
		final String sHtmlFont,
		final String sHtmlEnd,
		boolean bAppended,
		final boolean bAppendTr
	) {

		if ( !sData.trim().isEmpty()) {
        sJournalInfo.append
			(
				(( bAppended ) ? HTML_NO_WRAP : HTML_TR_NO_WRAP ) +
				sHtmlFont + sCaption + CL_SP +
				iiiutils.htmlEncode(sData) + sHtmlEnd
			);
			bAppended = true;
					}
		else if( bAppendTr && bAppended ) {
			sJournalInfo.append( "</tr>" );
		}

		return bAppended;
	}

	private void addPagedLLocations
	(
		final StringBuilder sJournalInfo,
		final StringBuilder sPagedLocations,
		final String sListPos,
		final String sListTotal,
		final String sHtmlFont,
		final boolean bAddNewLine
	) {

		final int pos = sPagedLocations.indexOf( "\u0001" );
		final String htmlRed =
			"<font style=\"font-size:" +
			(getFont( ).getSize() + 2) + "pt;" +
			"color:red;font-weight:900\">&gt;&gt;";

		if ( bAddNewLine ) {
			sJournalInfo.append( NL );
		}

		// highlight the location that follows the \u0001 marker
		if( pos >= 0 ) {
			sPagedLocations.replace( pos, pos + 1, htmlRed );
			sPagedLocations.insert
			(
				pos + htmlRed.length() + 5,
				"&lt;&lt;</font>"
			);
		}

		sJournalInfo.append
		(
			sHtmlFont + NRShared.PAGEDLIST + CL_SP + sPagedLocations
		);

		if( ! "-1".equals( sListPos )) {
			sJournalInfo.append ( "&nbsp;&nbsp;&nbsp;&nbsp" +
								  String.format( SITES_PAGED, sListPos, sListTotal ));
		}

		sJournalInfo.append( HTML_FONT_BR );
	}

	private void addPagedListHoldingsInfo
	(
		final StringBuilder sJournalInfo,
		final String sHtmlFont,
		final List<NRPagedListInfo> vPagedListInfo
	) {

		if ( vPagedListInfo != null ) {
			NRShared.addLabel
			(
				sJournalInfo,
				NRPageRequestsPanel.getHoldingsInfo(),
				getFont()
			);

			final int nPagedListCnt = vPagedListInfo.size ( );

			for ( int j = 0; j < nPagedListCnt; j++ ) {
				final NRPagedListInfo oPagedListInfo = vPagedListInfo.get ( j );
				final String sLocalID = oPagedListInfo.getLocalID( );

				if ( ! oPagedListInfo.isDataSet( )) {
					try {
						oPagedListInfo.initDataSet ( );
					}
					catch( final IllegalArgumentException e ) {
						iiilog.sysprint ( e.getMessage ( ));
						continue;
					}
				}

				if ( j > 0 ) {
					sJournalInfo.append( NL );
				}

				sJournalInfo.append
				(
					sHtmlFont + NRPageRequestsPanel.getCentral() + CL_SP +
					"b" + oPagedListInfo.getBibID() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
					"&nbsp;&nbsp;&nbsp;" + LOCAL_REC + CL_SP + sLocalID + NL
				);

				if( oPagedListInfo.getCallNum() != null ) {
					sJournalInfo.append
					(
						NRPageRequestsPanel.getCallnum() + CL_SP +
						iiiutils.htmlEncode(oPagedListInfo.getCallNum()) + NL
					);
				}

				if( oPagedListInfo.getBranchName( ) != null ) {
					sJournalInfo.append
					(
						NRShared.LOCATION + CL_SP +
						iiiutils.htmlEncode(oPagedListInfo.getBranchName()) + NL
					);
				}

				final String sHoldingsStr = oPagedListInfo.getHoldingsID ( );
				if ( sHoldingsStr != null ) {
					sJournalInfo.append
					(
						NRPageRequestsPanel.getHoldings() + CL_SP +
						iiiutils.htmlEncode(sHoldingsStr) + NL
					);

					final List<NRPagedListInfo.ERMFields> ERMFields = oPagedListInfo.getERMFields ( );

					if ( ERMFields != null ) {
						int nLastRecNum = -1;

						NRShared.addLabel
						(
							sJournalInfo,
							NRPageRequestsPanel.getErmLicenseFields ( ),
							getFont ( )
						);

						for ( final NRPagedListInfo.ERMFields erm: ERMFields ) {
							nLastRecNum = appendERMFields ( sJournalInfo, erm, nLastRecNum );
						}
					}
				}
				sJournalInfo.append( "</font>" );
			}
		}
	}


	private int appendERMFields
	(
		final StringBuilder sJournalInfo,
		final NRPagedListInfo.ERMFields erm,
		final int nLastRecNum
	) {

		int returnRecnum = nLastRecNum;
		final int nLRecNum = erm.getLRecNum ( );
		final String sData = erm.getData ( );
	
		if ( !sData.isEmpty ( )) {
			String sERMData = erm.toHTMLString ( sData ) + NL;

			if ( nLastRecNum == -1 ) {
				sERMData =
					RecordType.LICENSE.getRawDisplay ( ) +
					" .l" + nLRecNum + ":" + NL + sERMData;
			}
			else if ( nLastRecNum != nLRecNum && nLRecNum != 0 ) {
				sERMData =
					NL +
					RecordType.LICENSE.getRawDisplay ( ) +
					" .l" + nLRecNum + ":" + NL +
					sERMData ;
			}

			sJournalInfo.append ( sERMData );
			returnRecnum = nLRecNum;
		}

		return returnRecnum;
	}

	protected void printTable() {
		m_oPageRequestsPanel.doPrint ( false );
		}

	protected void showDialog
	( final Component parent ) {

		final Window lastWindow =
				( m_Dialog == null ) ? null : m_Dialog.getOwner();

		Window w = SwingUtilities.getWindowAncestor ( parent );
		if ( w == null ) {
			w = JOptionPane.getRootFrame ( );
		}

		if ( ! w.equals ( lastWindow ) ) {
			if ( m_Dialog != null ) {
				m_Dialog.removeWindowListener ( m_WindowListener );
				m_Dialog.dispose ( );
			}

			if ( w instanceof Frame ) {
				m_Dialog =
					new iiidialog
					( (Frame) w,
					  NRShared.DETAIL_TITLE, true );
			}
			else if ( w instanceof JDialog ) {
				m_Dialog =
					new iiidialog
					( NRShared.DETAIL_TITLE,
					  (JDialog) w, true );
			}
			else {
				return;
			}
			m_Dialog.addWindowListener ( m_WindowListener );
			m_Dialog.setDefaultCloseOperation
			( WindowConstants.DO_NOTHING_ON_CLOSE );

			startPanel ( );
			m_Dialog.setWorkPanel ( this );
			m_Dialog.setLocationRelativeTo ( w );
		}

		final iiiactionmanager actionMgr =
				iiiactionmanager.getManager ( this );
		this.setupActions ( actionMgr );
		m_Dialog.pack ( );
		this.setDialogSize();
		m_Dialog.show ( );
	}

	private void setDialogSize() {
		final GraphicsEnvironment ge =
			GraphicsEnvironment.getLocalGraphicsEnvironment();
		final GraphicsDevice gd =  ge.getScreenDevices()[0];
		final GraphicsConfiguration gc = gd.getConfigurations()[0];
		final int nHeight = gc.getBounds().height;

		final int nEntries = m_vPagedInfo.size();

		final int nVerticalSize =
			(( nEntries > 1 ) ? nHeight :
				nHeight - HEIGHT_ADJUSTMENT );

		m_Dialog.setSize ( 640, nVerticalSize );
	}
}
