/*
 * Displays one Pickup Anywhere item entry, with optional patron details, as a grid of labels in a
 * dialog, and can print the same entry as text lines. The constructor reads the central patron
 * field list once to decide which patron rows appear. setItem copies a record of key-to-Vector
 * values into the labels, and pack builds the grid once. showDialog places the panel in a dialog
 * that is reused while the owner window stays the same. The Print and Close actions registered by
 * setupActions call print and quit, and quit empties every label and hides the dialog.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class DLViewItemPanel extends iiipanel implements milprintable {
    /**
     * Every caption, heading and fixed display text is passed through getString on this instance
     * before it is shown or printed.
     */
    private final milstring m_String = milstring.getInstance();

    /**
     * Set at the end of pack so that later calls return at once and never add the rows a second
     * time.
     */
    private boolean m_bPacked;

    /**
     * Patron value labels; pack adds each one only when its bShow flag is set, but setItem fills
     * all five regardless.
     */
    private final JLabel m_PName;
    private final JLabel m_PInstCode;
    private final JLabel m_PCentPtype;
    private final JLabel m_PExpDate;
    private final JLabel m_PRecid;

    /**
     * Item value labels, all of which are always laid out and printed; m_Title holds HTML text
     * built from m_TitleString.
     */
    private final JLabel m_Title;
    private final JLabel m_Author;
    private final JLabel m_Callno;
    private final JLabel m_Message;
    private final JLabel m_Barcode;
    private final JLabel m_CentItype;
    private final JLabel m_Recid;
    private final JLabel m_InstCode;
    private final JLabel m_Duedate;
    private final JLabel m_PickupExpDate;
    private final JLabel m_State;
    private final JLabel m_Date;
    private final JLabel m_NNADate;

    private final JLabel m_CurInstCode;
    private final JLabel m_CurPickupLoc;

    // patron fields to display, set from the central patron EO field list
    private boolean bShowName       = false ;
    private boolean bShowSite       = false ;
    private boolean bShowPtype      = false ;
    private boolean bShowRecno      = false ;
    private boolean bShowExpiryDate = false ;

    /**
     * Compared with both the patron expiry date and the item pickup expiration date; a matching
     * patron date shows the localized "unknown" text, while a matching pickup date is shown blank.
     */
    private static final String UNKNOWN_PATRON_EXP_DATE  = "00000000000000" ;

    // Dialog holding this panel
    private iiidialog m_Dialog;

    /**
     * Created lazily by setupActions and then kept, so repeated showDialog calls re-register the
     * same action objects.
     */
    private iiiaction m_CloseAction;
    private iiiaction m_PrintAction;

    /**
     * Plain values behind the HTML labels m_Title and m_PName; addPrintData prints these instead
     * of the label text so no markup reaches the printout, and clearPanel resets them to empty.
     */
    private String  m_TitleString;
    private String  m_PNameString;

    /**
     * Cache flag for htmlFontFixTag: the style tag is built on first use from im_ParentFont, then
     * reused from im_sFontFix.
     */
    private boolean im_bBuildFontFix  = true ;
    private final   Font    im_ParentFont    ;
    private         String  im_sFontFix      ;
    
    /**
     * A close request from the window frame only clears and hides the panel through quit, because
     * showDialog sets DO_NOTHING_ON_CLOSE; this one listener object is moved from an old dialog to
     * each new one.
     */
    final private WindowListener m_WindowListener = new WindowAdapter(){
        public void windowClosing( WindowEvent e ){
            quit();
        }
    };

    public DLViewItemPanel(){
        setName("DLViewItemPanel");
        // Runs before the labels exist because it only sets the bShow flags, which pack and
        // addPrintData read later.
        findFieldToShow();

        m_PName = new JLabel();
        m_PInstCode = new JLabel();
        m_PCentPtype = new JLabel();
        m_PExpDate = new JLabel();
        m_PRecid = new JLabel();

        m_Title = new JLabel();
        m_Author = new JLabel();
        m_Callno = new JLabel();
        m_Message = new JLabel();
        m_Barcode = new JLabel();
        m_CentItype = new JLabel();
        m_Recid = new JLabel();
        m_InstCode = new JLabel();
        m_Duedate = new JLabel();
        m_PickupExpDate = new JLabel();
        m_State = new JLabel();
        m_Date = new JLabel();

        m_NNADate = new JLabel();
        m_CurInstCode = new JLabel();
        m_CurPickupLoc = new JLabel();
        
        // Default font of a fresh JLabel, captured once so htmlFontFixTag can make the HTML labels
        // match the family, size and style of the plain labels.
        im_ParentFont   = m_PName.getFont() ;
    }

    // which fields to display
    private void findFieldToShow(){

        // A null table or a missing or empty patron_eo entry leaves every flag false, so no patron
        // row is laid out or printed.
        Hashtable<String, String> ht = mildlprotocol.getCentralPatronEO();
        if( ht == null ) return;
        String sPatronEO = ht.get( "patron_eo" );
        if( (sPatronEO == null) || (sPatronEO.compareTo( "" ) == 0)) return;

        // Entries are colon separated; for example "p_name:p_recid" sets only bShowName and
        // bShowRecno. Matching is exact and case sensitive, unknown tokens are ignored, and a
        // repeated token just sets the same flag again.
        String[] tokens = sPatronEO.split( ":" );
        for(String sField: tokens){
            if( sField.compareTo( "p_recid" ) == 0 ){
                bShowRecno = true;
            }
            else if( sField.compareTo( "p_inst_code" ) == 0 ){
                bShowSite = true;
            }
            else if( sField.compareTo( "p_name" ) == 0 ){
                bShowName = true;
            }
            else if( sField.compareTo( "p_cent_ptype" ) == 0 ){
                bShowPtype = true;
            }
            else if( sField.compareTo( "p_exp_date" ) == 0 ){
                bShowExpiryDate = true;
            }
        }
    }
    
    // Fill the fields from the item record.
    public void setItem(Hashtable<String,Vector<String>> ht){
        // Each key maps to a Vector; a value is shown only when its key is present with exactly
        // one element, otherwise the label is blank.
        Vector<String> pname    = ht.get("p_name");
        Vector<String> pinstcode= ht.get("p_inst_code");
        Vector<String> pcentptype=ht.get("p_cent_ptype");
        Vector<String> pexpdate = ht.get("p_exp_date");

        //pickup anywhere
        Vector<String> nna_date = ht.get("dl_nna_date");

        Vector<String> precid   = ht.get("p_recid");
        Vector<String> title    = ht.get("i_title");
        Vector<String> author   = ht.get("i_author");
        Vector<String> callno   = ht.get("i_call_no");
        Vector<String> message  = ht.get("i_message");
        Vector<String> barcode  = ht.get("i_barcode");
        Vector<String> cent_itype=ht.get("i_cent_itype");
        Vector<String> recid    = ht.get("i_recid");
        Vector<String> site     = ht.get("i_inst_code");
        Vector<String> duedate  = ht.get("i_duedate");
        Vector<String> pickupexpdate  = ht.get("i_pickup_exp_date");
        Vector<String> state    = ht.get("i_db_state");
        Vector<String> date     = ht.get("sql_trans_date");

        Vector<String> curinstcode = ht.get("dl_inst_code");
        Vector<String> curpickuploc = ht.get("dl_pickup_loc_key");

        String date_value;

        // p_name must be present and non-empty because its first element is read before the size
        // test; with several values the label is blank, yet m_PNameString keeps the first one,
        // which addPrintData prints.
        m_PNameString = pname.elementAt( 0 );
        if( pname.size() == 1 ){
            m_PName.setText("<html>" + htmlFontFixTag() + wrapHtmlString( m_PNameString ) + "</html>");
        }else{
            m_PName.setText("");
        }
        m_PInstCode.setText((pinstcode != null && pinstcode.size() == 1) ? pinstcode.elementAt(0) : "" );
        m_PCentPtype.setText((pcentptype != null && pcentptype.size() == 1) ? pcentptype.elementAt(0) : "" );

        // A single value equal to UNKNOWN_PATRON_EXP_DATE and a missing or multi-valued entry both
        // show the localized "unknown"; any other single value goes through datefield.format.
        if( (pexpdate != null) && (pexpdate.size() == 1) ){
            String sPatronExpDate = pexpdate.elementAt(0);
            m_PExpDate.setText( sPatronExpDate.equals( UNKNOWN_PATRON_EXP_DATE ) ? m_String.getString("unknown") :
                                                                                    datefield.format( pexpdate.elementAt( 0 ), false ) );
        }else{
            m_PExpDate.setText( m_String.getString("unknown") );
        }

        m_PRecid.setText((precid != null && precid.size() == 1) ? precid.elementAt(0) : "" );

        // Same rule as p_name: i_title must hold at least one element, and only a single value is
        // rendered, wrapped by wrapHtmlString.
        m_TitleString = title.elementAt(0);
        if( title.size() == 1 )
            m_Title.setText("<html>" + htmlFontFixTag() + wrapHtmlString( m_TitleString ) + "</html>");
        else
            m_Title.setText("");
            
        m_Author.setText((author != null && author.size() == 1) ? author.elementAt(0) : "" );
        m_Callno.setText((callno != null && callno.size() == 1) ? callno.elementAt(0) : "" );
        m_Message.setText((message != null && message.size() == 1) ? message.elementAt(0) : "" );
        m_Barcode.setText((barcode != null && barcode.size() == 1) ? barcode.elementAt(0) : "" );
        m_CentItype.setText((cent_itype != null && cent_itype.size() == 1) ? cent_itype.elementAt(0) : "" );
        m_Recid.setText((recid != null && recid.size() == 1) ? recid.elementAt(0) : "" );
        m_InstCode.setText((site != null && site.size() == 1) ? site.elementAt(0) : "" );
        // An empty due-date string stays blank instead of being passed to datefield.format.
        m_Duedate.setText((duedate != null && duedate.size() == 1 && duedate.elementAt(0).compareTo("") != 0) ? datefield.format(duedate.elementAt(0), false) : "" );

        // Unlike the patron date, a pickup date matching UNKNOWN_PATRON_EXP_DATE is shown blank,
        // and an empty value skips formatting.
        date_value = (pickupexpdate != null && pickupexpdate.size() == 1) ? pickupexpdate.elementAt(0) : "" ;
        if( date_value.equals( UNKNOWN_PATRON_EXP_DATE ) ){
            date_value = "";
        }
        else if( date_value.length() > 0 ){
            date_value = datefield.format( date_value, false );
        }
        m_PickupExpDate.setText( date_value );

        // The raw state code is turned into display text by mildlprotocol.statusToString.
        m_State.setText((state != null && state.size() == 1) ? mildlprotocol.statusToString(state.elementAt(0)) : "" );
        m_Date.setText((date != null && date.size() == 1) ? datefield.format(date.elementAt(0), false) : "" );

        date_value = (nna_date != null && nna_date.size() == 1) ?  nna_date.elementAt(0) : "";
        // Dates in year 2038 stand for "no date" and are shown blank.
        if( date_value.startsWith( "2038" ) )
        	date_value = "";
        else if( date_value.length() > 0 )
        	date_value = datefield.format( date_value, false );
        m_NNADate.setText( date_value );

        // The current pickup site and location key are shown as received, without formatting.
        m_CurInstCode.setText( (curinstcode != null && curinstcode.size() == 1) ?  curinstcode.elementAt(0) : "" );
        m_CurPickupLoc.setText( (curpickuploc != null && curpickuploc.size() == 1) ?  curpickuploc.elementAt(0) : "" );
    }

    /**
     * @return The displayName value
     */
    public String getDisplayName(){
        // The key text goes through getString, so the returned name is whatever the milstring
        // lookup yields for it.
        return m_String.getString( "INN-Reach Pickup Anywhere - View Item" );
    }

    // Send utilities for printing.
    public boolean print(){
        // The printer gets this panel as its parent, and the PrintDoc is built from this panel;
        // the boolean from printer.print is returned unchanged.
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent( this );
        PrintDoc doc = new PrintDoc( this );
        doc.setCharacterMargin(1);  // set the smallest possible margin
        return printer.print(doc);
    }

    // Dump the contents of the panel into the print data list.
    public void addPrintData(List prtData){
        // Header first: today's date, a blank line and the heading. Then come the patron lines,
        // gated by the same bShow flags that pack uses, and then every item line in the grid's
        // order.
        milprinter.addCenteredLine(iiiutils.getTodaysDate(),prtData);
        milprinter.addCenteredLine(" ",prtData);
        milprinter.addCenteredLine(m_String.getString( "Entry Detail" ), prtData);
        // Name and title come from the raw strings because their labels hold HTML; every other
        // value is read back from the label text that setItem set.
        if( bShowName )
            milprinter.addLeftJustifiedLine(m_String.getString("Patron Name : ") + m_PNameString, prtData);
        if( bShowSite )
            milprinter.addLeftJustifiedLine(m_String.getString("Patron Library : ") + m_PInstCode.getText(), prtData);
        if( bShowPtype )
            milprinter.addLeftJustifiedLine(m_String.getString("Patron Central Type : ") + m_PCentPtype.getText(), prtData);
        if( bShowExpiryDate )
            milprinter.addLeftJustifiedLine(m_String.getString("Patron Record Expiration : ") + m_PExpDate.getText(), prtData);
        if( bShowRecno )
            milprinter.addLeftJustifiedLine(m_String.getString("Patron Record Number : ") + m_PRecid.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Title : ") + m_TitleString, prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Author : ") + m_Author.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Call No : ") + m_Callno.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Message : ") + m_Message.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Barcode : ") + m_Barcode.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Central ITYPE : ") + m_CentItype.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Record Number : ") + m_Recid.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Site Code : ") + m_InstCode.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Due Date : ") + m_Duedate.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Pickup Expiration Date : ") + m_PickupExpDate.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Item Status : ") + m_State.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Last Transaction Date : ") + m_Date.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Not Needed After Date : ") + m_NNADate.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Pickup Anywhere Site InstCode : ") + m_CurInstCode.getText(), prtData);
        milprinter.addLeftJustifiedLine(m_String.getString("Pickup Anywhere Pickup Location Key : ") + m_CurPickupLoc.getText(), prtData);
    }

    // Show the dialog containing the work panel,
    // First build dialog if needed
    public void showDialog(Component parent){
        // Attempt to use the same dialog unless the owner window has
        // changed
        Window lastWindow = (m_Dialog == null ? null : m_Dialog.getOwner());
        // The owner is the window that contains parent, or the shared root frame when parent is
        // not inside any window.
        Window w = SwingUtilities.getWindowAncestor(parent);
        if (w == null) w = JOptionPane.getRootFrame();

        // If different owner, free old and
        // rebuild new with current owner
        if (w != lastWindow){
            // The listener is detached from the old dialog before disposal because the same
            // listener object is added to the new dialog.
            if (m_Dialog != null){
                m_Dialog.removeWindowListener(m_WindowListener);
                // Free the old dialog
                m_Dialog.dispose();
            }

            String sTitle = m_String.getString("Pickup Anywhere");
            // Only Frame and JDialog owners get a dialog; any other window makes the method return
            // without showing anything.
            if (w instanceof Frame)
                m_Dialog = new iiidialog((Frame)w, sTitle, true);
            else if (w instanceof JDialog)
                m_Dialog = new iiidialog(sTitle, (JDialog)w, true);
            else return; // no usable owner, give up

            // Close requests go through quit()
            m_Dialog.addWindowListener(m_WindowListener);
            m_Dialog.setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );

            // Size, work panel and position are set only when a dialog is created; the pack and
            // show calls below run on every call.
            m_Dialog.setSize( 550, 350);
            m_Dialog.setWorkPanel(this);
            m_Dialog.setLocationRelativeTo(w);
        }

        // Update action menu items
        iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
        // Actions are registered on every call, including when the existing dialog is reused.
        setupActions( actionMgr );

        m_Dialog.pack();
        m_Dialog.show();
    }

    // Makes entry labels on the left and fields on the right.
    public void pack(){
        if (m_bPacked) return;

        // A 10-pixel line border in the background colour acts as an outer margin around an etched
        // border that has 3 pixels of left inner padding.
        Border emptyBorder = BorderFactory.createEmptyBorder(0,3,0,0);
        Border innerBorder = BorderFactory.createEtchedBorder();
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBackground(), 10),
                BorderFactory.createCompoundBorder(innerBorder, emptyBorder)));

        setLayout(new BorderLayout());

        // Column 0 holds captions and column 2 holds values; column 1 only gets the blank
        // placeholder at the end.
        JPanel Panel = new JPanel( new GridBagLayout() );

        // Only the web skin gets a fixed preferred size of 500 by 400.
        if( AppContext.isWebSkin() )
            Panel.setPreferredSize( new Dimension( 500, 400 ) );

        // Rows are numbered in the order they are added, so patron rows take only as many rows as
        // flags are set; for example, two set flags use rows 0 and 1.
        int nYCoor = 0;
        if( bShowName ) {
            JLabel pname = computil.getJLabel("Patron Name");
            Panel.add(pname, new iiigbc(0, nYCoor));
            Panel.add(m_PName, new iiigbc(2, nYCoor));
            ++nYCoor;
        }

        if( bShowSite ) {
            JLabel plibrary = computil.getJLabel("Patron Library");
            Panel.add(plibrary, new iiigbc(0, nYCoor));
            Panel.add(m_PInstCode, new iiigbc(2, nYCoor));
            ++nYCoor;
        }

        if( bShowPtype ) {
            JLabel ptype = computil.getJLabel("Patron Central Type");
            Panel.add(ptype, new iiigbc(0, nYCoor));
            Panel.add(m_PCentPtype, new iiigbc(2, nYCoor));
            ++nYCoor;
        }

        if( bShowExpiryDate ) {
            JLabel expirydate = computil.getJLabel("Patron Record Expiration");
            Panel.add(expirydate, new iiigbc(0, nYCoor));
            Panel.add(m_PExpDate, new iiigbc(2, nYCoor));
            ++nYCoor;
        }
        if( bShowRecno ) {
            JLabel precno = computil.getJLabel("Patron Record Number");
            Panel.add(precno, new iiigbc(0, nYCoor));
            Panel.add(m_PRecid, new iiigbc(2, nYCoor));
            ++nYCoor;
        }

        ++nYCoor;

        JLabel title = computil.getJLabel("Title");
        Panel.add(title, new iiigbc(0,nYCoor));
        Panel.add(m_Title, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel author = computil.getJLabel("Author");
        Panel.add(author, new iiigbc(0,nYCoor));
        Panel.add(m_Author, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel callno = computil.getJLabel("Call No");
        Panel.add(callno, new iiigbc(0,nYCoor));
        Panel.add(m_Callno, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel message = computil.getJLabel("Item Message");
        Panel.add(message, new iiigbc(0,nYCoor));
        Panel.add(m_Message, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel barcode = computil.getJLabel("Item Barcode");
        Panel.add(barcode, new iiigbc(0,nYCoor));
        Panel.add(m_Barcode, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel centitype = computil.getJLabel("Item Central ITYPE");
        Panel.add(centitype, new iiigbc(0,nYCoor));
        Panel.add(m_CentItype, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel recid = computil.getJLabel("Item Record Number");
        Panel.add(recid, new iiigbc(0,nYCoor));
        Panel.add(m_Recid, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel site = computil.getJLabel("Item Site Code");
        Panel.add(site, new iiigbc(0,nYCoor));
        Panel.add(m_InstCode, new iiigbc(2,nYCoor));
        ++nYCoor;

        ++nYCoor;

        JLabel duedate = computil.getJLabel("Item Due Date");
        Panel.add(duedate, new iiigbc(0,nYCoor));
        Panel.add(m_Duedate, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel pickupexpdate = computil.getJLabel("Item Pickup Expiration Date");
        Panel.add(pickupexpdate, new iiigbc(0,nYCoor));
        Panel.add(m_PickupExpDate, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel state = computil.getJLabel("Item Status");
        Panel.add(state, new iiigbc(0,nYCoor));
        Panel.add(m_State, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel date = computil.getJLabel("Last Transaction Date");
        Panel.add(date, new iiigbc(0,nYCoor));
        Panel.add(m_Date, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel nna_date = computil.getJLabel("Not Needed After Date");
        Panel.add(nna_date, new iiigbc(0,nYCoor));
        Panel.add(m_NNADate, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel curinstcode = computil.getJLabel("Pickup Anywhere Site InstCode");
        Panel.add(curinstcode, new iiigbc(0,nYCoor));
        Panel.add(m_CurInstCode, new iiigbc(2,nYCoor));
        ++nYCoor;

        JLabel curpickuploc = computil.getJLabel("Pickup Anywhere Pickup Location Key");
        Panel.add(curpickuploc, new iiigbc(0,nYCoor));
        Panel.add(m_CurPickupLoc, new iiigbc(2,nYCoor));
        ++nYCoor;

        // A blank label of five spaces in column 1, on the row after the last entry, is the only
        // component in that column and so sets its width.
        JLabel placeholder = computil.getJLabel("     ");
        Panel.add(placeholder, new iiigbc(1,nYCoor));

        add(Panel, BorderLayout.CENTER);

        m_bPacked = true;
    }

    // Register actions that either this panel, or
    // one of its sub-panels needs.
    public void setupActions(iiiactionmanager actionMgr){
        // Each action is created on the first call only. Its first constructor argument, "Clear"
        // or "PrintTable", is the id that removePanelActions removes it by.
        if (m_CloseAction == null){
            m_CloseAction = new iiiaction(
                           "Clear","&Close",
                           "Close","Close", "close_file.png"){
                public void actionPerformed(ActionEvent e){
                    quit();
                }
            };
        }

        if (m_PrintAction == null){
            m_PrintAction = new iiiaction(
                                    "PrintTable","&Print",
                                    "Print","Print", "print.png"){
                public void actionPerformed(ActionEvent e){
                    print();
                }
            };
        }
        // Add client specific action
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        // Print is added to FILE_MENU before Close, and both are added before the superclass adds
        // any others.
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

        // Then let any sub-panel add theirs
        super.setupActions(actionMgr);
    }

    /**
     * Only forwards to the superclass; removePanelActions calls it after taking out this panel's
     * Print and Close entries.
     */
    public void removeActions(iiiactionmanager actionMgr) {
        // Let normal actions get removed
        super.removeActions(actionMgr);
    }

    /**
     * Removes Close and Print by their ids only if they were ever created, then lets removeActions
     * clear the superclass actions.
     */
    public void removePanelActions() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

        // Remove this panel's own actions
        if (m_CloseAction != null)
            actionMgr.remove("Clear");
        if (m_PrintAction != null)
            actionMgr.remove("PrintTable");

        removeActions(actionMgr);

    }

    // Empty all fields on the panel
    public void clearPanel(){
        // Blanks every label and both raw strings; the bShow flags and the built grid stay as they
        // are, so the next setItem refills the same layout.
        m_PName.setText("");
        m_PInstCode.setText("");
        m_PCentPtype.setText("");
        m_PExpDate.setText("");
        m_PRecid.setText("");

        m_Title.setText("");
        m_Author.setText("");
        m_Callno.setText("");
        m_Message.setText("");
        m_Barcode.setText("");
        m_CentItype.setText("");
        m_Recid.setText("");
        m_InstCode.setText("");
        m_Duedate.setText("");
        m_PickupExpDate.setText("");
        m_State.setText("");
        m_Date.setText("");
        m_NNADate.setText("");
        m_CurInstCode.setText("");
        m_CurPickupLoc.setText("");

        m_PNameString = "";
        m_TitleString = "";
    }

    /**
     * Hides rather than disposes, so showDialog can reuse the dialog while its owner is unchanged;
     * it needs showDialog to have created m_Dialog first.
     */
    public void quit(){
        clearPanel();
        m_Dialog.setVisible( false );
    }

    private String htmlFontFixTag(){
        if( im_bBuildFontFix ){
            String  fontFamily  = im_ParentFont.getFamily();

            int     fontSize    = im_ParentFont.getSize  ();
            int     fontStyle   = im_ParentFont.getStyle ();
            // Style bits are tested separately; for example, a 12 pt font with style
            // Font.BOLD|Font.ITALIC gives font-size: 12pt, font-style: italic and font-weight:
            // bold.
            boolean isBold      = (fontStyle & Font.BOLD  ) != 0x00 ;
            boolean isItalic    = (fontStyle & Font.ITALIC) != 0x00 ;

            im_sFontFix  = "<body style=\""
                        + "font-family: " + fontFamily + "; "
                        + "font-size: "   + fontSize   + "pt"  + "; "
                        + "font-style: "  + (isItalic ? "italic" : "normal") + "; "
                        + "font-weight: " + (isBold   ? "bold"   : "normal")
                        + "\">";
            im_bBuildFontFix = false ;
        }
        return im_sFontFix ;
    }

    // this method wraps the string at 50 chars so that very long values are not cut off in display
    private String wrapHtmlString( String htmlString ) {
        String      string = htmlString ;
        int         nMaxMessageLen = 50;
        int         i ;
        int         j ;
        StringBuffer formatString      = new StringBuffer() ;

        // Each pass cuts at the last space at or before index 50, drops that space and inserts
        // <br>. For example, a 70-character value whose last such space is at 42 becomes its first
        // 42 characters, <br>, then the remaining 27. With no space in that range it cuts at the
        // first later space, and a remainder with no space at all is appended whole, however long
        // it is.
        while( string.length() > 50 ){
            i = string.lastIndexOf( ' ', 50 ) ;
            if( i > -1 ){
                formatString.append( string.substring( 0, i ) ) ;
                formatString.append( "<br>" ) ;
                string = string.substring( i + 1 ) ;
            }else{
                j = string.indexOf( ' ' ) ;
                if( j > -1 ){
                    formatString.append( string.substring( 0, j ) ) ;
                    formatString.append( "<br>" ) ;
                    string = string.substring( j + 1 ) ;
                }else{
                    break ;
                }
            }
        }
        // The last piece is appended as is, so a value of 50 characters or fewer is returned
        // unchanged.
        formatString.append( string ) ;
        return formatString.toString() ;
    }
}
