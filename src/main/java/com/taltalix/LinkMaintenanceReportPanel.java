/*
 * Shows the server's link maintenance report in a non-editable text area, with Print, Clear and OK
 * buttons. A single panel instance is built when the class loads and reused; each showDialog call
 * runs init again, which fetches the report lines from the server and sets them in the text area
 * one per line, and then wraps the panel in a new dialog. Clear is enabled only for users holding
 * authorization 271; it asks for confirmation, tells the server to clear the report and drops the
 * local lines, and printing passes the panel to a PrintDoc, with addPrintData adding the report
 * lines to the print data.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LinkMaintenanceReportPanel extends iiipanel
implements ActionListener, milprintable {
    
    /**
     * Shared panel whose buttons and layout are created once, here, so showDialog only refreshes
     * the text.
     */
    private static LinkMaintenanceReportPanel m_instance =
        new LinkMaintenanceReportPanel();
    
    /**
     * Dialog from the most recent showDialog call; OK disposes of it.
     */
    private static iiidialog m_dialog;
    
    /**
     * Report lines from the last fetch, or null when none were returned or the report was cleared.
     */
    private List m_data;
    private JTextArea m_TextArea = new JTextArea();
    private JButton m_PrintBtn = computil.getJButton( "&Print" );
    private JButton m_ClearBtn = computil.getJButton( "&Clear" );
    private JButton m_OKBtn = computil.getJButton( "&OK" );
    
    private LinkMaintenanceReportPanel() {
        m_PrintBtn.addActionListener( this );
        m_ClearBtn.addActionListener( this );
        m_OKBtn.addActionListener( this );
        
        m_TextArea.setEditable( false );
        
        // Builds the scroll pane and button row once; the pack below is this class's own layout
        // method.
        pack();
    }
    
    /**
     * Also chooses the dialog title, so users without this authorization get the view-only title
     * and a disabled Clear button.
     */
    public static boolean isClearEnabled() {
        return user.getCurrentUser().hasAuthorization( 271 );
    }
    
    private void init() {
        m_ClearBtn.setEnabled( isClearEnabled() );
        
        // Fetched on every showDialog call, so the dialog always shows the server's current
        // report.
        m_data = getLinkReport();
        
        if ( m_data == null ) {
            m_TextArea.setText( "No Report data available" );
            return;
        }
        
        StringBuffer sb  = new StringBuffer();
        
        Iterator iter = m_data.iterator();
        while ( iter.hasNext() )
            sb.append( iter.next() + "\n" );
        
        m_TextArea.setText( sb.toString() );
        // Moving the caret to 0 puts the view back at the start of the report after the text is
        // replaced.
        m_TextArea.setCaretPosition( 0 );
        
    }
    
    public static void clearLinkReport() {
        milproto.Request req =
            new milproto.Request( "clear_linkmaint_report" );
        milstdprotocol.m_Milproto.sendGet( req );
    }
    
    public static List getLinkReport() {
        milproto.Request req =
            new milproto.Request( "get_linkmaint_report" );
        Map map =
            milstdprotocol.m_Milproto.sendGet( req );
        // The report lines come back as a List under the "file" key of the response map.
        return( (List) map.get( "file" ) );
    }
    
    public static void showDialog( iiipanel parent ) {
        m_instance.init();
        
        // Each call makes a new dialog around the same panel instance.
        m_dialog = new iiidialog(
            m_instance, parent.getTopLevelFrame(),
            isClearEnabled()
            ? milstring.getInstance().getString( "Link Maintenance Report" )
            : milstring.getInstance().getString( "Link Maintenance Report (View-Only)" ),
            true
          );
          m_dialog.setSize( 600, 400);
          m_dialog.show();
    }
      
    public void pack() {
        setLayout( new BorderLayout() );
        JScrollPane sp = new JScrollPane( m_TextArea );
        sp.setBorder(
            BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        add( sp, BorderLayout.CENTER );
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add( m_PrintBtn );
        buttonPanel.add( m_ClearBtn );
        buttonPanel.add( m_OKBtn );
        add( buttonPanel, BorderLayout.SOUTH );
    }
    
    private boolean doPrint() {
        System.out.println( "print" );
        
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent( this );
        PrintDoc doc = new PrintDoc( this );
        doc.setCharacterMargin( 1 );
        return printer.print( doc );
    }
    
    private void doClear() {
        System.out.println( "clear" );
        
        // Nothing is cleared unless the user confirms the warning.
        if ( milmsgbox.doOkCancel( this, "Warning", milstring.getInstance().getString(
                "Are you sure you want to clear the Link Maintenance report?" ) ) ) {
        	clearLinkReport();
        	// The display is emptied and the lines loaded by init are dropped.
        	m_TextArea.setText( "" );
        	m_data = null;
        }
    }
    
    /**
     * Adds each loaded report line, left justified, to the print data; while m_data is null, after
     * a clear or a fetch that returned nothing, nothing is added.
     */
    public void addPrintData( List prtData ) {
        // no report data was loaded
        if ( m_data == null )
            return;
        Iterator iter = m_data.iterator();
        while ( iter.hasNext() )
            milprinter.addLeftJustifiedLine( (String) iter.next(), prtData );
    }
    
    public void actionPerformed( ActionEvent ae ) {
        Object source = ae.getSource();
        
        // Buttons are told apart by identity with the source of the event.
        if ( source.equals( m_PrintBtn ) )
            doPrint();
        else if ( source.equals( m_ClearBtn ) )
            doClear();
        else if ( source.equals( m_OKBtn ) )
          m_dialog.dispose();
    }
    
}
