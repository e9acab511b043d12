/*
 * Builds and runs a "list records" job for a bool file. Listing options are gathered in Swing
 * editors, sent to the server through milstdprotocol.listerRun, and the returned lines are printed
 * on the chosen printer. Settings are created once, while the ListRecordsPanel constructor runs,
 * through the createSettings overloads. createSettingsPanel lays them out, getCurrentValues copies
 * editor contents into a boollist, and updateValues copies a boollist back into the editors.
 * process marks the file as "listing", picks a printer, records its page size, starts the run, and
 * then either shows a progress dialog or starts polling for a background run. save checks how many
 * saved lists the server can hold, asks for a name, confirms, and writes the current options
 * through boolbuildlistinfo. The nested Setting classes supply server keys, defaults and labels,
 * and findAllSettings creates one instance of each public concrete one by reflection.
 */
package com.taltalix.bool;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrintUtilities;
import com.taltalix.print.PrintableData;
import com.taltalix.print.PrintableSource;
import com.taltalix.print.PrintableSources;
import com.taltalix.print.Printer;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GridLayout;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.springframework.beans.BeanUtils;

/**
 * The listing options are split between the editors built here and the field-spec table and
 * paid-info area handled by ListRecordsPanel, and both parts go into the same boollist.
 */
public class ListerPanel extends ListRecordsPanel
{

    /**
     * When false, createSettingsPanel leaves out the starting- and ending-record rows. The
     * bool-file-only constructor never changes it.
     */
    private boolean showStartEndRecord = true;

    /**
     * Created on first use by getDefaultFont. It is used only to estimate characters per line when
     * a local printer gives no default page data.
     */
    private static Font DEFAULT_FONT;

    private iiidialog m_ListNameDialog;

    private boolsavelistnamepanel m_ListNamePanel;

    /**
     * Stays false while the superclass constructor runs and is set true at the end of every
     * constructor. createSettingsInternal checks it so settings can only be built during
     * construction.
     */
    private final boolean constructed;

    /**
     * Constructs a new Listing Panel for boolfile.
     * @param bfile boolfile to list.
     */
    public ListerPanel( boolfile bfile )
    {
        super( bfile );
        constructed = true;

        // Keeps the panel's direction in step with the application default. A left-to-right
        // default is applied as is, and any other default forces RIGHT_TO_LEFT. The same pattern
        // appears in the other two constructors and in save.
        if ( computil.getDefaultComponentOrientation().isLeftToRight() )
        {
            setComponentOrientation( computil.getDefaultComponentOrientation() );
        }
        else
        {
            setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
        }
    }

    public ListerPanel( boollistinfo listinfo, boolean showAllFields )
    {
        super( listinfo );
        showStartEndRecord = showAllFields;
        constructed = true;

        if ( computil.getDefaultComponentOrientation().isLeftToRight() )
        {
            setComponentOrientation( computil.getDefaultComponentOrientation() );
        }
        else
        {
            setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
        }
    }

    public ListerPanel( boolfile bfile, boollistinfo listinfo, boolean showAllFields )
    {
        super( bfile, listinfo );
        showStartEndRecord = showAllFields;
        constructed = true;

        if ( computil.getDefaultComponentOrientation().isLeftToRight() )
        {
            setComponentOrientation( computil.getDefaultComponentOrientation() );
        }
        else
        {
            setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
        }
    }

    /**
     * Parses the file's stored list definition into a key/value map. A file with no definition
     * gives an empty immutable map.
     */
    protected Map<String, String> getServerInfo( boolfile bfile )
    {
        ReviewFile reviewFile = ReviewFileServiceMethods.fileForId( bfile.getIndex() ).get();

        String sListerSpec = reviewFile.listDefinition().orNull();

        if ( sListerSpec == null )
        {
            return Collections.<String, String>emptyMap();
        }

        // Escape doubled separators so they survive the split below.
        sListerSpec = sListerSpec.replaceAll( "::", ":\\{colon\\}" );
        sListerSpec = sListerSpec.replaceAll( "!!", "!\\{exclaim\\}" );
        // A colon followed by an exclamation mark and three digits is protected so that split on
        // "!" keeps it inside the value. For example, "width:!080!mode:x" becomes
        // "width:{exclaim}080!mode:x", which parses to width="!080" and mode="x".
        sListerSpec = sListerSpec.replaceAll( ":!([0-9]{3})", ":\\{exclaim\\}$1" );

        // Each "!"-separated segment is read as key:value. A segment with no colon is skipped,
        // only the first two colon-separated parts are used, and when a key repeats the later
        // segment wins in the HashMap.
        String[] aSpecs = sListerSpec.split( "!" );

        Map<String, String> hMap = new HashMap<String, String>();
        for ( String aSpec : aSpecs )
        {
            String[] aValues = aSpec.split( ":" );
            if ( aValues.length > 1 )
            {
                // The placeholders inserted above are turned back into the literal ":" and "!"
                // characters in the stored value.
                hMap.put( aValues[0], aValues[1].replaceAll( "\\{colon\\}", ":" ).replaceAll( "\\{exclaim\\}", "!" ) );
            }
        }

        // Any parsed "listerspec" entry is replaced with an empty string, so the returned map
        // always contains that key.
        hMap.put( "listerspec", "" );

        System.out.println( "ds Map = " + hMap );

        return hMap;
    }

    protected Component createLabel( boolfile bfile )
    {
        RecordType rectype = bfile.getRecordType();

        // A null record type gives an empty display string, so the label reads "List  Information"
        // with nothing substituted for %0.
        String rectypeDisplay = rectype != null ? rectype.getDisplay() : "";
        return computil.getJLabel( milstring.getInstance().format( "List %0 Information", rectypeDisplay ) );
    }

    protected Component createLabel( RecordType rectype )
    {
        String rectypeDisplay = rectype != null ? rectype.getDisplay() : "";
        return computil.getJLabel( milstring.getInstance().format( "List %0 Information", rectypeDisplay ) );
    }

    protected JLabel createTableLabel()
    {
        return computil.getJLabel( "&Fields to be listed" );
    }

    /**
     * The file's current record count becomes the upper bound for the starting- and ending-record
     * settings. For example, with 250 records both labels show "(1-250)" and the ending record
     * defaults to 250.
     */
    protected List<Setting> createSettings( boolfile bfile )
    {
        int cnt = bfile.getCurrentNumberRecords();

        RecordType recordType = bfile.getRecordType();
        return createSettingsInternal( cnt, recordType );
    }

    /**
     * The record count comes from the file, but the record type comes from the list info, which
     * must be a boollist info or the cast throws ClassCastException.
     */
    protected List<Setting> createSettings( boolfile bfile, Object listinfo )
    {
        int cnt = bfile.getCurrentNumberRecords();

        boollistinfo listInfo = (boollistinfo)listinfo;
        RecordType recordType = listInfo.getRecordType();
        return createSettingsInternal( cnt, recordType );
    }

    /**
     * With no file to count there is nothing to bound the range by, so 1 is used as the maximum
     * for the starting and ending records.
     */
    protected List<Setting> createSettings( Object listinfo )
    {
        int cnt = 1;

        boollistinfo listInfo = (boollistinfo)listinfo;
        RecordType recordType = listInfo.getRecordType();
        return createSettingsInternal( cnt, recordType );
    }

    /**
     * Every setting is stored in its own field and also returned in the list. The list order is
     * the order that getCurrentValues, updateValues and setEditable walk through later.
     */
    private List<Setting> createSettingsInternal( int cnt, RecordType recordType )
    {
        // Settings are created from the superclass constructor only.
        Preconditions.checkState( !constructed );

        List<Setting> list = Lists.newArrayList();

        list.add( m_startingRecord = new StartingRecord( cnt ) );
        list.add( m_endingRecord = new EndingRecord( cnt ) );
        list.add( m_useFieldLabel = new UseFieldLabel() );
        list.add( m_oneFieldPerLine = new OneFieldPerLine() );

        // The list-box option exists only for CHECKIN records. For every other record type
        // m_listBox stays null, and createSettingsPanel filters that null out.
        if ( recordType == RecordType.CHECKIN )
        {
            list.add( m_listBox = new ListBox() );
        }

        // Blank lines between records are limited to 0 through 50. BlankLines allows zero, and its
        // default is 0.
        list.add( m_blankLines = new BlankLines( 50 ) );
        list.add( m_fixfldDescriptions = new FixfldDescriptions() );
        list.add( m_pageHeading = new PageHeading() );
        list.add( m_titleCaps = new TitleCaps() );
        list.add( m_numberItems = new NumberItems() );
        list.add( isRunInBackground = new RunInBackground() );

        return list;
    }

    protected Component createSettingsPanel()
    {
        // The page-heading label goes on the leading edge for the current text direction and its
        // editor fills the rest of the row.
        iiipanel header = new iiipanel( new BorderLayout() );
        if ( computil.getDefaultComponentOrientation().isLeftToRight() )
        {
            header.add( m_pageHeading.getLabel(), BorderLayout.WEST );
        }
        else
        {
            header.add( m_pageHeading.getLabel(), BorderLayout.EAST );
        }

        header.add( m_pageHeading.getEditor(), BorderLayout.CENTER );

        // Creating left "Record" panel
        iiipanel lp = new iiipanel( new GridLayout( 0, 1 ) );

        if ( showStartEndRecord )
        {
            lp.add( m_startingRecord.getLabel() );
            lp.add( m_endingRecord.getLabel() );
        }
        lp.add( m_blankLines.getLabel() );

        // Creating center "Record" panel
        iiipanel tp = new iiipanel( new GridLayout( 0, 1 ) );

        if ( showStartEndRecord )
        {
            tp.add( m_startingRecord.getEditor() );
            tp.add( m_endingRecord.getEditor() );
        }

        tp.add( m_blankLines.getEditor() );

        // Only the checkbox-style options go here, and their labels are not added separately.
        // m_listBox is null for non-CHECKIN files.
        Collection<Setting> panelSettings = Lists.newArrayList(
                m_numberItems,
                m_fixfldDescriptions,
                m_oneFieldPerLine,
                m_useFieldLabel,
                m_titleCaps,
                m_listBox,
                isRunInBackground
                );

        panelSettings = Collections2.filter( panelSettings, Predicates.notNull() );
        // Counted after null filtering, so the grid gets exactly one row per option that exists.
        // For example, a non-CHECKIN file gets six rows instead of seven.
        int numRows = panelSettings.size();
        // Creating "Options" panel
        iiipanel ins = new iiipanel( new GridLayout( numRows, 1 ) );

        for ( Setting panelSetting : panelSettings )
        {
            ins.add( panelSetting.getEditor() );
        }

        // The labels sit in the centre and the editors go to the east in left-to-right layouts and
        // to the west otherwise, so the labels come first in reading order.
        iiipanel p = new iiipanel( new BorderLayout() );

        p.add( header, BorderLayout.NORTH );
        p.add( lp, BorderLayout.CENTER );

        if ( computil.getDefaultComponentOrientation().isLeftToRight() )
        {
            p.add( tp, BorderLayout.EAST );
        }
        else
        {
            p.add( tp, BorderLayout.WEST );
        }

        p.add( ins, BorderLayout.SOUTH );

        return p;
    }

    /**
     * Returns current panel values for panel which is used by
     * boollister.
     */
    protected boollist getCurrentValues()
    {
        // Reads the live editor contents rather than any value stored in the Setting objects, so
        // whatever the user has typed but not yet stored is what gets captured.
        boollist list = new boollist();

        List<Setting> m_settings = super.getSettings();

        Iterator<Setting> i = m_settings.iterator();
        while ( i.hasNext() )
        {
            Setting setting = i.next();
            if ( setting instanceof NumericSetting )
            {
                NumericSetting numSet = (NumericSetting)setting;
                iiinumberfield editor = (iiinumberfield)numSet.getEditor();
                String sVal = editor.getText();
                int nVal;

                // An empty number field counts as 0, for example a cleared blank-lines field gives
                // setBlankLines(0). Any other text goes to Integer.parseInt, which throws
                // NumberFormatException on non-numeric input.
                if ( sVal.equals( "" ) )
                {
                    nVal = 0;
                }
                else
                {
                    nVal = Integer.parseInt( sVal );
                }

                // Checking if it's Starting Record?
                if ( setting instanceof StartingRecord )
                {
                    list.setStartingRecord( nVal );
                }

                // Checking if it's Ending Record?
                if ( setting instanceof EndingRecord )
                {
                    list.setEndingRecord( nVal );
                }

                // Checking if it's Blank Lines?
                if ( setting instanceof BlankLines )
                {
                    list.setBlankLines( nVal );
                }
            }
            else if ( setting instanceof BooleanSetting )
            {
                // Each checkbox setting is matched by its concrete class, and the matching
                // boollist flag receives the checkbox's selected state.
                BooleanSetting boolSet = (BooleanSetting)setting;
                JCheckBox editor = boolSet.getEditor();
                boolean bVal = editor.isSelected();

                if ( setting instanceof FixfldDescriptions )
                {
                    list.setFixfldDescriptions( bVal );
                }
                if ( setting instanceof ListBox )
                {
                    list.setUseListBox( bVal );
                }
                if ( setting instanceof NumberItems )
                {
                    list.setNumberItems( bVal );
                }
                if ( setting instanceof OneFieldPerLine )
                {
                    list.setOneFieldPerLine( bVal );
                }
                if ( setting instanceof TitleCaps )
                {
                    list.setTitleCaps( bVal );
                }
                if ( setting instanceof UseFieldLabel )
                {
                    list.setUseFieldLabel( bVal );
                }
                if ( setting instanceof RunInBackground )
                {
                    list.setRunInBackground( bVal );
                }
            }
            else if ( setting instanceof PageHeading )
            {
                PageHeading strSet = (PageHeading)setting;
                iiitextfield editor = (iiitextfield)strSet.getEditor();
                list.setPageHeading( editor.getText() );
            }
        }


        // The field-spec table is saved in its milproto string form. Paid info is copied only when
        // the superclass has something to store, so otherwise the boollist keeps its own default.
        list.setFieldSpecListValue( super.getFieldSpecList().getMilprotoString() );

        if ( super.getPaidInfoToBeStored() != null )
        {
            list.setPaidInfo( super.getPaidInfoToBeStored() );
        }

        return list;
    }

    protected void updateValues( boollist list )
    {
        // Applies every value, including the starting and ending record.
        updateValues( list, true );
    }

    /**
     * When bApplyStartEndValues is false, the starting- and ending-record editors keep their
     * current text and every other setting is still overwritten from the list.
     */
    protected void updateValues( boollist list, boolean bApplyStartEndValues )
    {
        List<Setting> m_settings = super.getSettings();

        Iterator<Setting> i = m_settings.iterator();
        while ( i.hasNext() )
        {
            Setting setting = i.next();

            if ( setting instanceof NumericSetting )
            {
                NumericSetting numSet = (NumericSetting)setting;
                iiinumberfield editor = (iiinumberfield)numSet.getEditor();

                // Checking if it's Starting Record?
                if ( setting instanceof StartingRecord && bApplyStartEndValues )
                {
                    editor.setText( String.valueOf( list.getStartingRecord() ) );
                }

                // Checking if it's Ending Record?
                if ( setting instanceof EndingRecord && bApplyStartEndValues )
                {
                    editor.setText( String.valueOf( list.getEndingRecord() ) );
                }

                // Checking if it's Blank Lines?
                if ( setting instanceof BlankLines )
                {
                    editor.setText( String.valueOf( list.getBlankLines() ) );
                }
            }
            else if ( setting instanceof BooleanSetting )
            {
                BooleanSetting boolSet = (BooleanSetting)setting;
                JCheckBox editor = boolSet.getEditor();

                if ( setting instanceof FixfldDescriptions )
                {
                    editor.setSelected( list.getFixfldDescriptions() );
                }
                if ( setting instanceof ListBox )
                {
                    editor.setSelected( list.getUseListBox() );
                }
                if ( setting instanceof NumberItems )
                {
                    editor.setSelected( list.getNumberItems() );
                }

                if ( setting instanceof OneFieldPerLine )
                {
                    editor.setSelected( list.getOneFieldPerLine() );
                }
                if ( setting instanceof TitleCaps )
                {
                    editor.setSelected( list.getTitleCaps() );
                }
                if ( setting instanceof UseFieldLabel )
                {
                    editor.setSelected( list.getUseFieldLabel() );
                }
                if ( setting instanceof RunInBackground )
                {
                    editor.setSelected( list.isRunInBackground() );
                }
            }
            else if ( setting instanceof PageHeading )
            {
                PageHeading strSet = (PageHeading)setting;
                iiitextfield editor = (iiitextfield)strSet.getEditor();
                editor.setText( list.getPageHeading() );
            }
        }

        // The field-spec table is rebuilt only when the list carries a field spec. Otherwise the
        // table keeps its current contents.
        if ( list.getFieldSpecListValue() != null )
        {
            // Update field spec table model.
            super.updateFieldSpec( list.getFieldSpecListValue() );
        }

        // When the list has no paid info, the limit-paid flag is cleared so an earlier list's
        // limit does not stay in effect. The paid text area is refreshed in both cases.
        if ( list.getPaidInfo() != null )
        {
            super.parsePaidInfo( list.getPaidInfo() );
            super.updatePaidTextArea();
        }
        else
        {
            super.setIsLimitPaid( false );
            super.updatePaidTextArea();
        }
    }

    protected String getDialogTitle()
    {
        return "List Format";
    }

    /**
     * listing boolfile.
     */
    protected void process( boolfile bfile, boolmanagerPanel manager )
    {

        // Remembered so every early exit, and the foreground path, can put the file back the way
        // it was through restoreStatus.
        String savedStatus = bfile.getStatus();

        // A background run requires the file to be in the "complete" status. Otherwise
        // IllegalStateException is thrown before the status is changed.
        if ( isRunInBackground.getValue() )
        {
            Preconditions.checkState( "complete".equals( savedStatus ), "invalid bool file status:%s", new Object[] { savedStatus } );
        }

        // fireChange lets listeners see the "listing" status while the printer is chosen and the
        // request is sent.
        bfile.setStatus( "listing" );
        bfile.fireChange();

        milprinter mp = milprinter.getStandardPrinter();

        // select printer device - error? then abort
        if ( !mp.select( true, true ) )
        {
            restoreStatus( bfile, manager, savedStatus );
            return;
        }

        // A local printer cannot be combined with running in the background. The user is warned
        // and asked to choose again, and the loop repeats until one of the two conditions turns
        // false. If the new selection fails, the status is restored and nothing is listed.
        while ( mp.getPrinter().isLocal() && isRunInBackground.getValue() )
        {
            milmsgbox dlg = new milmsgbox( "Incompatible Settings" );
            milstring ms = milstring.getInstance();
            String msg = ms.getString( "\"Run in background\" setting cannot be on when printing to a local printer" );
            dlg.addMessage( msg );
            dlg.showDialog( manager );

            if ( !mp.select( false, true ) )
            {
                restoreStatus( bfile, manager, savedStatus );
                return;
            }
        }

        // Runs before the lister info is built, so the page-size fields and any appended printer
        // settings are already set by then.
        setPrinterInfo( mp );


        // send listing request
        boolmanagerPanel.getBoolManager().setListerInfo( bfile.getIndex(), getServerString() );
        Map response = milstdprotocol.listerRun( bfile );

        // check result status (maybe no records were listed)
        if ( response == null || !response.containsKey( "status" ) || !response.get( "status" ).equals( "ok" ) )
        {
            String sMessage = "";
            if ( response != null )
            {
                sMessage = ( String )response.get( "message" );
                if ( sMessage == null )
                {
                    sMessage = "";
                }
            }

            milmsgbox dlg = new milmsgbox( "Failed to List Records" );
            dlg.addMessage( sMessage );
            dlg.showDialog( manager );

            restoreStatus( bfile, manager, savedStatus );
            return;
        }

        // report that we listed the file of records
        manager.showAllFiles( bfile );

        // In the foreground, the progress dialog is shown and the status is then restored. In the
        // background, restoreStatus is not called, so the file keeps the "listing" status and
        // unbusy is not called here.
        if ( !isRunInBackground.getValue() )
        {
            postProcessForeground( bfile, manager, savedStatus );
        }
        else
        {
            isBackgroundListerStarted = true;
            collectBackgroundZombie();
        }
    }

   /**
    * For a printer that is not a LocalPrinter, the line width comes from the printer's maximum
    * columns and lines per page is left at 0, which store then leaves out of the request.
    */
   private void setPrinterInfo( milprinter mp )
    {
        Printer printer = mp.getPrinter();
        if ( printer instanceof LocalPrinter )
        {
            addLocalPrinterInfo( ( LocalPrinter )printer );
        }
        else
        {
            m_nCharsPerLine = printer.getMaxColumns();
            m_nLinesPerPage = 0;
        }
    }

     /**
      * Uses the print service's default page, where element 0 is characters per line and element 1
      * is lines per page. If there is no service or no page data, the width is measured with a
      * 12-point monospaced font and the printer's maximum line count is used.
      */
     private void addLocalPrinterInfo( LocalPrinter printer )
    {
        PrintService ps = printer.getPrintService();
        int[] pageData = ( ps == null ) ? null : PrintUtilities.getDefaultPage( ps );
        if ( pageData == null )
        {
            m_nCharsPerLine = printer.getCharsPerLine( getDefaultFont() );
            m_nLinesPerPage = printer.getMaxLines();
        }
        else
        {
            m_nCharsPerLine = pageData[0];
            m_nLinesPerPage = pageData[1];
        }

        // The measured values are also appended to the superclass settings as LocalPrinterValue
        // entries keyed "linesperpage" and "charsperline".
        List<Setting> m_settings = super.getSettings();
        m_settings.add( new LocalPrinterValue( m_nLinesPerPage, LISTER_LINES_PER_PAGE ) );
        m_settings.add( new LocalPrinterValue( m_nCharsPerLine, LISTER_CHARS_PER_LINE ) );
    }

    /**
     * Returns false once a background listing has been started, and true otherwise. Nothing in
     * this class resets the flag.
     */
    public boolean shouldUnbusyOnClose()
    {
        if ( isBackgroundListerStarted )
        {
            return false;
        }

        return true;
    }

    /**
     * Drops the progress dialog and asks the superclass to poll once a minute, since a background
     * run reports back later rather than through a dialog.
     */
    private void collectBackgroundZombie()
    {
        m_ProcessingDlg = null;
        startPolling( 1, TimeUnit.MINUTES );
    }

    /**
     * Message 0 starts as "Initializing..." and is later replaced by handleProgress. The saved
     * status is restored only once showProcessingDialog returns.
     */
    private void postProcessForeground( final boolfile bfile, final boolmanagerPanel manager, final String savedStatus )
    {
        m_ProcessingDlg = new milmsgbox( "Listing Records", milmsgbox.MENU_DIALOG );

        milstring ms = milstring.getInstance();

        m_ProcessingDlg.addMessage( ms.getString( "Initializing..." ) );
        m_ProcessingDlg.addMessage( ms.getString( "Press Cancel to stop printing." ) );
        showProcessingDialog( manager );

        restoreStatus( bfile, manager, savedStatus );
    }
    /**
     * The order matters: the status is set back first, then listeners are notified, and only then
     * is the file released through unbusy.
     */
    private void restoreStatus( boolfile bfile, boolmanagerPanel manager, String savedStatus )
    {
        bfile.setStatus( savedStatus );
        bfile.fireChange();
        bfile.unbusy( manager );
    }

    /**
     * The options are captured before any server calls. The method stops without opening the
     * dialog if the saved lists cannot be fetched or okayToSave refuses. The name dialog's OK
     * callback goes to startSave and its Cancel callback to closeListNameDialog.
     */
    public void save()
    {
        boollist list = getCurrentValues();

        // Get lists from server
        boolbuildlistinfo buildListInfo = new boolbuildlistinfo();
        List<boollistinfo> listInfoList = buildListInfo.getListInfoList();

        if ( listInfoList == null )
        {
            showErrorMessage( "Error getting lists from server." );
            return;
        }

        if ( !okayToSave() )
        {
            return;
        }

        // The list info starts with an empty name. The name the user picks is passed to startSave
        // separately.
        boollistinfo updatedListInfo = new boollistinfo( "", list );

        m_ListNamePanel = new boolsavelistnamepanel( "", updatedListInfo, listInfoList, new iboolsavecommand()
        {
            // When OK button is clicked.
            public void saveAction( String chosenName, boollistinfo listInfo, List lListInfo )
            {
                startSave( chosenName, listInfo, lListInfo );
            }

            // When cancel button is clicked.
            public void closeDialog()
            {
                closeListNameDialog();
            }
        });

        m_ListNamePanel.startPanel();
        m_ListNamePanel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );

        // Pass the main window as the parent of this dialog.
        m_ListNameDialog = new iiidialog(
            m_ListNamePanel,
            JOptionPane.getFrameForComponent( this ),
            milstring.getInstance().getString( "Enter List Name For Saving" ),
            true );

        if ( computil.getDefaultComponentOrientation().isLeftToRight() )
        {
            m_ListNameDialog.setComponentOrientation( computil.getDefaultComponentOrientation() );
        }

        else
        {
            m_ListNameDialog.setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
        }

        // pack sizes the dialog around the name panel before it is shown.
        m_ListNameDialog.pack();
        m_ListNameDialog.show();
    }

    /**
     * Called from the dialog's OK callback. An empty or all-space name is refused and the dialog
     * stays open.
     */
    private void startSave(
        String name,
        boollistinfo sInfo,
        List<boollistinfo> lListInfo )
    {
        name = name.trim();

        if ( name == null || name.length() == 0 )
        {
            showErrorMessage( "No list to save to." );
            return;
        }

        // Get Message
        milstring ms = milstring.getInstance();
        String mesg = ms.format( "Save List '%0'?", name );

        // Need to verify that user is actually replacing another list with the
        // same name.  Check list of list info objects for the same name.
        Iterator<boollistinfo> iter = lListInfo.iterator();

        // Names are compared exactly, so case matters, and only the first matching list is
        // examined. A matching template can be replaced only with full template authorization. Any
        // other match just changes the confirmation text to a replace warning.
        boollistinfo info;
        while ( iter.hasNext() )
        {
            info = iter.next();

            if ( name.equals( info.getName() ) )
            {
                // Checking if the existing list is a template.
                if ( info.isTemplate() )
                {
                    // If you don't have subsystem auth you can't overwrite this template.
                    if ( !boolmanagerPanel.hasFullTemplateAuthorization() )
                    {
                        showErrorMessage( "A template with this name already exists.  You are not authorized to overwrite this template." );
                        return;
                    }
                }

                // List In File already exists.  Give user a warning.
                mesg = ms.format( "The list '%0' already exists.  Do you want to replace the existing list?", name );
                break;
            }
        }

        int respond = JOptionPane.showConfirmDialog(
            this,
            mesg,
            ms.getString( "Confirm Saving" ),
            JOptionPane.YES_NO_OPTION );

        // Any answer other than Yes, including closing the confirmation box, leaves the name
        // dialog open so the user can choose another name.
        if ( respond != JOptionPane.YES_OPTION )
        {
            return;
        }

        // Close Enter List Name Dialog.
        closeListNameDialog();

        // Start Server Process.
        startSaveList( name, sInfo );
    }

    /**
     * A failed write shows an error. A successful save shows nothing further.
     */
    private void startSaveList(
        String name,
        boollistinfo listInfo )
    {
        boolbuildlistinfo buildListInfo = new boolbuildlistinfo();

        boolean saved = buildListInfo.saveListToFile( name, listInfo );
        if ( !saved )
        {
            showErrorMessage( "Error saving list to file" );
            return;
        }
    }

    /**
     * A count of -1 from the server, or a maximum below 1, is treated as a failure. The check
     * always allows for one more list, even when the chosen name will later replace an existing
     * one. For example, 10 lists with a maximum of 10 gives 11 > 10, which is refused, while 9
     * lists is allowed.
     */
    private boolean okayToSave()
    {
        // Get the number of lists in the server
        boolbuildlistinfo buildListInfo = new boolbuildlistinfo();

        int count = buildListInfo.getNumberOfListInFile();

        if ( count == -1 )
        {
            // Error
            showErrorMessage( "Error getting the amount of lists." );
            return false;
        }

        int max = buildListInfo.getMaxListInFile();
        if ( max < 1 )
        {
            // Error
            showErrorMessage( "Error getting the MAX number of lists." );
            return false;
        }

        if ( ( count + 1 ) > max )
        {
            // No more space in list file
            showErrorMessage( "Can not store over the maximum number(%0) of lists!", new Object[] { String.valueOf( max ) } );
            return false;
        }

        return true;
    }

    public void showErrorMessage( String msg )
    {
        showErrorMessage( msg, null );
    }

    /**
     * Without args, the message text goes through milstring.getString. With args, it goes through
     * format, which fills %0 and onward from the array.
     */
    private void showErrorMessage( String msg, Object[] args )
    {
        milstring ms = milstring.getInstance();
        String message = args != null ? ms.format( msg, args ) : ms.getString( msg );
        JOptionPane.showMessageDialog( this, message, ms.getString( "Error Message" ), JOptionPane.ERROR_MESSAGE );
    }

    /**
     * Expects both the dialog and the name panel to be set, which is the case only after save has
     * opened the dialog.
     */
    private void closeListNameDialog()
    {
        m_ListNameDialog.dispose();
        m_ListNameDialog = null;

        m_ListNamePanel.removeAll();
        m_ListNamePanel.prepareForGc();
        m_ListNamePanel = null;
    }

    /**
     * Null settings and settings without an editor are skipped. The field-spec table and the
     * superclass buttons follow the same editable flag.
     */
    public void setEditable( boolean bEditable )
    {
        Collection<Setting> settings = Collections2.filter( getSettings(), Predicates.notNull() );
        for ( Setting setting : settings )
        {
            if ( setting.getEditor() != null )
            {
                setting.getEditor().setEnabled( bEditable );
            }
        }

        if ( super.getFieldSpecTableModel() != null )
        {
            super.getFieldSpecTableModel().setEditable( bEditable );
        }

        super.setButtonsEnabled( bEditable );
    }

    /**
     * The page size is added only when it is positive. A non-local printer therefore sends only
     * charsperline, and before any printer has been chosen neither key is sent.
     */
    public void store( milproto.Request req )
    {
        super.store( req );
        
        if (m_nCharsPerLine > 0) {
            req.put( LISTER_CHARS_PER_LINE, m_nCharsPerLine );
        }
        if (m_nLinesPerPage > 0) {
            req.put( LISTER_LINES_PER_PAGE, m_nLinesPerPage );
        }
    }

    /**
     * Overwrites the first line of the progress dialog, which is the "Initializing..." line set in
     * postProcessForeground, with the translated progress text.
     */
    protected void handleProgress( String progress )
    {
        milstring ms = milstring.getInstance();
        String msg = ms.getString( progress );

        m_ProcessingDlg.updateMessage( 0, msg );
    }

    protected void handleOutputString( String data )
    {
        return;
    }

    /**
     * Each returned line is printed left-justified on the standard printer with page numbering
     * turned off.
     */
    protected void handleOutputList( List<String> data )
    {
        final List<String> lines = data;

        // Create a printable source for the list.
        final PrintableSource ps = new PrintableSource()
        {
            public void addPrintData( PrintableData prtData )
            {
                Iterator<String> i = lines.iterator();
                while ( i.hasNext() )
                {
                    String s = i.next();
                    prtData.addLeftJustifiedLine( s );
                }
            }
        };

        final PrintDoc doc = PrintableSources.newPrintDoc( ps );

        doc.setPageNumbering( false );

        milprinter.getStandardPrinter().print( doc );
    }

    /**
     * Builds the 12-point plain monospaced font on first call and reuses it after that.
     */
    private static Font getDefaultFont()
    {
        if ( DEFAULT_FONT == null )
        {
            DEFAULT_FONT = new Font( "Monospaced", Font.PLAIN, 12 );
        }

        return DEFAULT_FONT;
    }


    ////////////////////////////////////////////////////////////////////

    public static class OneFieldPerLine extends BooleanSetting
    {
        public static String getStaticServerKey()
        {
            return "eachvarfieldonnewline";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public boolean getDefault()
        {
            return true;
        }

        public String getDescription()
        {
            return "Display each &variable-length field on a new line";
        }
    }

    /**
     * Default false, so fixed-length fields are listed as codes unless the user ticks this option.
     */
    public static class FixfldDescriptions extends BooleanSetting
    {
        public static String getStaticServerKey()
        {
            return "meaningsforfixfields";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public boolean getDefault()
        {
            return false;
        }

        public String getDescription()
        {
            return "Display &meanings of fixed-length fields instead of codes";
        }
    }

    /**
     * Default true.
     */
    public static class TitleCaps extends BooleanSetting
    {
        public static String getStaticServerKey()
        {
            return "titleinallcaps";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public boolean getDefault()
        {
            return true;
        }

        public String getDescription()
        {
            return "If listing &bibliographic title, print it in uppercase";
        }
    }

    /**
     * Default false.
     */
    public static class NumberItems extends BooleanSetting
    {
        public static String getStaticServerKey()
        {
            return "numberitems";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public boolean getDefault()
        {
            return false;
        }

        public String getDescription()
        {
            return "N&umber the records in the list";
        }
    }

    /**
     * Default false.
     */
    public static class UseFieldLabel extends BooleanSetting
    {
        public static String getStaticServerKey()
        {
            return "labelsforvarfields";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public boolean getDefault()
        {
            return false;
        }

        public String getDescription()
        {
            return "Display &labels for variable-length fields";
        }
    }

    /**
     * Created only for CHECKIN record types by createSettingsInternal, but findAllSettings still
     * includes it because it is a public concrete class.
     */
    public static class ListBox extends BooleanSetting
    {
        public static String getStaticServerKey()
        {
            return "listbox";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public boolean getDefault()
        {
            return false;
        }

        public String getDescription()
        {
            return "List bo&x information (if present)";
        }
    }

    /**
     * Holds text in value until an editor exists, then reads and writes through the editor.
     */
    public static class PageHeading implements Setting
    {
        private String value = "";

        private JLabel label;

        private iiitextfield editor;

        /**
         * Building the label forces the editor to be created so the label can be attached to it.
         */
        public JComponent getLabel()
        {
            if ( label == null )
            {
                label = computil.getJLabel( "Page &heading" );
                label.setLabelFor( getEditor() );
            }

            return label;
        }

        /**
         * The editor is created on first request, limited to 70 characters and filled with the
         * current value.
         */
        public Component getEditor()
        {
            if ( editor == null )
            {
                editor = new iiitextfield();
                editor.setMaxLength( 70 );
                editor.setText( value );
            }

            return editor;
        }

        public String getValue()
        {
            return value;
        }

        public static String getStaticServerKey()
        {
            return "pageheading";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        /**
         * A missing key resets the heading to an empty string, so values from a previous load
         * never carry over.
         */
        public void load( Map<?, String> map )
        {
            value = "";

            String s = map.get( getServerKey() );

            if ( s != null )
            {
                value = s;
            }

            if ( editor != null )
            {
                editor.setText( value );
            }
        }

        /**
         * If the editor was never created, the value from the last load is sent unchanged.
         */
        public void store( milproto.Request req )
        {
            if ( editor != null )
            {
                value = editor.getText();
            }

            req.put( getServerKey(), value );
        }
    }

    /**
     * The maximum is the record count given by createSettingsInternal. The no-argument
     * constructor, which findAllSettings relies on, uses a maximum of 1.
     */
    public static class StartingRecord extends NumericSetting
    {
        public StartingRecord()
        {
            this( 1 );
        }

        public StartingRecord( int max )
        {
            super( max );
        }

        public static String getStaticServerKey()
        {
            return "startingrecord";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public int getDefault()
        {
            return 1;
        }

        public JComponent getLabel()
        {
            if ( label == null )
            {
                label = computil.getJLabel(
                    milstring.getInstance().format( "&Starting record (1-%0)", String.valueOf( maxValue ) ) );
                label.setLabelFor( getEditor() );
            }

            return label;
        }
    }

    /**
     * Defaults to the maximum, so a file with 250 records lists through record 250 unless the user
     * changes it.
     */
    public static class EndingRecord extends NumericSetting
    {
        public EndingRecord()
        {
            this( 1 );
        }

        public EndingRecord( int max )
        {
            super( max );
        }

        public static String getStaticServerKey()
        {
            return "endingrecord";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        /**
         * maxValue is set by the NumericSetting constructor, so the default follows the record
         * count passed in.
         */
        public int getDefault()
        {
            return maxValue;
        }

        public boolean storeIfSameAsDefault()
        {
            return false;
        }

        public JComponent getLabel()
        {
            if ( label == null )
            {
                label = computil.getJLabel(
                    milstring.getInstance().format( "&Ending record (1-%0)", String.valueOf( maxValue ) ) );
                label.setLabelFor( getEditor() );
            }

            return label;
        }
    }

    /**
     * The no-argument maximum of 50 matches the value createSettingsInternal passes.
     */
    public static class BlankLines extends NumericSetting
    {
        public BlankLines()
        {
            this( 50 );
        }

        public BlankLines( int max )
        {
            super( max );
        }

        public static String getStaticServerKey()
        {
            return "blanklinesbetweenrecords";
        }

        public String getServerKey()
        {
            return getStaticServerKey();
        }

        public int getDefault()
        {
            return 0;
        }

        /**
         * Returns true because the default of 0 blank lines must be accepted as input.
         */
        public boolean allowZero()
        {
            return true;
        }

        public JComponent getLabel()
        {
            if ( label == null )
            {
                label = computil.getJLabel( "&Number of blank lines between records" );
                label.setLabelFor( getEditor() );
            }

            return label;
        }
    }
     /**
      * Not static and private, so it needs a panel instance and is never created by
      * findAllSettings. Its maximum, current value and default are all the measured printer
      * figure.
      */
     private class LocalPrinterValue extends NumericSetting
    {
        final String m_sServerKey;
        private LocalPrinterValue(int n_value, String s_ServerKey)
        {
            super(n_value);
            setValue(n_value);
            m_sServerKey = s_ServerKey;
        }

        public String getServerKey()
        {
            return m_sServerKey;
        }
        
        public int getDefault()
        {
            return getValue();
        }

        /**
         * Returns null because this setting is never laid out on the panel.
         */
        public JComponent getLabel()
        {
            return null;
        }
    }

    /**
     * Its server key is the runtime class's simple name, so it is "RunInBackground" here and would
     * be the subclass's own name for any subclass.
     */
    public static class RunInBackground extends BooleanSetting
    {

        public String getServerKey()
        {
            return getClass().getSimpleName();
        }

        boolean getDefault() {
            return false;
        }

        String getDescription() {
            return "&Run in background";
        }
    }

    /**
     * These fields are assigned from createSettingsInternal while the superclass constructor runs.
     * They have no initializers, so Java does not reset them once super() returns. m_listBox stays
     * null for non-CHECKIN files.
     */
    private StartingRecord m_startingRecord;
    private EndingRecord m_endingRecord;
    private UseFieldLabel m_useFieldLabel;
    private OneFieldPerLine m_oneFieldPerLine;
    private ListBox m_listBox;
    private BlankLines m_blankLines;
    private FixfldDescriptions m_fixfldDescriptions;
    private PageHeading m_pageHeading;
    private TitleCaps m_titleCaps;
    private NumberItems m_numberItems;

    /**
     * Also used by process to choose between the foreground and background paths and to reject
     * local printers.
     */
    private BooleanSetting isRunInBackground;

    /**
     * Set by process and read by shouldUnbusyOnClose. Being volatile makes the write visible to
     * any thread that reads it.
     */
    private volatile boolean isBackgroundListerStarted;

    /**
     * Filled by setPrinterInfo and sent by store only when the value is positive.
     */
    private int m_nCharsPerLine;
    private int m_nLinesPerPage;

    /**
     * Used both as request keys in store and as the keys of the LocalPrinterValue settings.
     */
    private static final String LISTER_CHARS_PER_LINE = "charsperline";
    private static final String LISTER_LINES_PER_PAGE = "linesperpage";

    /**
     * Creates one instance of each public, non-abstract Setting member class through its
     * no-argument constructor, so the numeric settings get their no-argument maximums of 1 or 50.
     * The order depends on Class.getClasses, which does not specify one.
     */
    public static List<Setting> findAllSettings()
    {
        List<Setting> settings = Lists.newArrayList();
        // getClasses returns public member classes only. The private LocalPrinterValue is
        // therefore never included here; the inherited abstract ones (Setting, BooleanSetting,
        // NumericSetting) are skipped.
        for ( Class<?> c : ListerPanel.class.getClasses() )
        {
            if ( Setting.class.isAssignableFrom( c ) && !Modifier.isAbstract( c.getModifiers() ) )
            {
                Setting setting = ( Setting )BeanUtils.instantiateClass( c );
                settings.add( setting );
            }

        }
        return settings;
    }
    ////////////////////////////////////////////////////////////////////
}
