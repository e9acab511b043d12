/*
 * Builds and shows a high-demand holds report: for each material type present in the MySQL
 * holdsplaced table it lists the titles whose holds per attached item reach a configured
 * threshold, either system-wide or for one pickup location's holdshelf group. Thresholds come from
 * a '|'-delimited file fetched once from the server through milproto and cached, and each resolved
 * threshold is memoized in thresholdsMap for the life of the panel. generateReport drives one run
 * on a single cached JDBC connection: it builds temporary hold-count tables, runs one threshold
 * query per material type, drops the tables, closes the connection, sorts rows by normalized title
 * and hands them to updateTable. The popup and toolbar actions for viewing a record, copying a
 * cell, printing and exporting all work from the table afterwards. They locate hidden
 * underscore-typed columns by name to get record ids and raw material-type codes.
 */
package com.taltalix.circ.holdthresholds;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.MySQLConnect;
import com.taltalix.ShowRecord;
import com.taltalix.SierraColor;
import com.taltalix.authorizedaction;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.core.PopModel;
import com.taltalix.datefield;
import com.taltalix.fixcodes;
import com.taltalix.iiilog;
import com.taltalix.iiipopupmenu;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.ExportDialog;
import com.taltalix.statistics.ExportPanel;
import com.taltalix.tabpanel;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class HoldThresholdsReportPanel extends JPanel {
    private static final milstring ms = milstring.getInstance();
    private MySQLConnect mySQLConnect = null;
    /**
     * Opened lazily by getMySQLConnection and reused until closeMySQLConnection. Every temporary
     * table, query and drop in one report run must go through this one connection, because a MySQL
     * temporary table is visible only to the session that created it.
     */
    private Connection conMySQL = null;
    private miltable table;
    /**
     * Parsed thresholds file. It stays null until a load fully succeeds, so a failed load is tried
     * again on the next call rather than remembered.
     */
    private HoldThresholdsEntry[] holdThresholdsEntries = null;
    /**
     * Memoized thresholds keyed by pickup location plus material-type character, or by "<SYS>"
     * plus the character for system-wide lookups. Created on the first lookup and kept across
     * reports, so later reports skip the file scan for keys already seen.
     */
    private Map thresholdsMap = null;
    /**
     * Set at the start of each generateReport: an empty string for a system-wide report, otherwise
     * the requested location, later turned into a holdshelf name for the report header.
     */
    private String reportPickupLoc;
    /**
     * True for a system-wide report. It decides the column layout, the header wording, which
     * thresholdTest runs and whether the pickup temporary table is built and dropped.
     */
    private boolean systemwideReport;
    /**
     * Server time of the last report that produced rows. createReportHeader formats it, so
     * printing or exporting relies on a successful run having set it first.
     */
    private Calendar reportGenerationTimestamp;
    /**
     * Material-type code to description, filled once by initMaterialTypeMap and shared by the
     * lookup and validity checks.
     */
    private Map matTypeMap = null;
    /**
     * Status left by generateReport: a no-results message, an internal-error message, or "No
     * error" after a report with rows.
     */
    private String errorMessage;
    private iiipopupmenu popupMenu = null;
    private Action toolbarViewBibAction;
    /**
     * Null until hasVolumeRecords first runs; it then holds the cached answer for the panel's
     * lifetime.
     */
    private Boolean m_hasVolumeRecEO = null;
    
    /**
     * The toolbar action is enabled and disabled by RowSelectionListener as rows are selected;
     * pack builds the table, scroll pane and popup menu before the panel is used.
     */
    public HoldThresholdsReportPanel(final Action toolbarViewBibAction) {
        super();
        this.toolbarViewBibAction = toolbarViewBibAction;
        pack();
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Determine if the system has volume records in the DB. 
     * 
     * @return true if volume records are in use
     */
    protected boolean hasVolumeRecords() {
        // The answer is computed once and reused on every later call.
        if (m_hasVolumeRecEO != null) {
            return m_hasVolumeRecEO.booleanValue();
        }
        
        // When ApplicationContext.Utils.systemIsDCB() returns true the answer is false without
        // reading the has_volume_records setting; otherwise that setting decides, with false as
        // its default.
        if (ApplicationContext.Utils.systemIsDCB()) {
            m_hasVolumeRecEO = Boolean.valueOf(false);
        } else {
            m_hasVolumeRecEO = EOFactory.getEOBoolean("has_volume_records", false);
        }
        return m_hasVolumeRecEO.booleanValue();
    }
    
    /**
     * Opens a view-only record dialog for the given id with editing, browsing, selection and
     * course-record creation turned off. The record is loaded first; on a load error a dialog
     * shows the status message and the method returns without opening anything. The record is
     * closed on both the error path and the normal path.
     */
    private void viewBib(RecordID recid) {
        ShowRecord showRecord = new ShowRecord();
        showRecord.setSelectMode(false);
        showRecord.setAllowBrowse(false);
        showRecord.setViewOnly(true, true);
        showRecord.setViewOnlyHolds(true);
        showRecord.setViewOnlyBookings(true);
        showRecord.setSummaryHideButtons(true);
        showRecord.setPrimaryLinkType(RecordType.ITEM);
        showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
        showRecord.getILSModel().enableAllowEdit(false);
        showRecord.getILSModel().enableAutoFire(true);
        
        WorkRec rec = WorkRec.getRecord(this, recid, RecordOp.READ);
        RecordStatus status = rec.load();
        // The record type is read before the error check; it decides below whether the volume
        // summary or the item summary tab opens.
        boolean isVol = (rec.getRecordType() == RecordType.VOLUME);
        if (status.isError()) {
            milmsgbox errorDlg = new milmsgbox("Error");
            errorDlg.addMessage(status.getMessage());
            errorDlg.showDialog(this);
            rec.close();
            return;
        }
        else {
            // A volume record opens on the volume summary, anything else on
            // the item summary.
            if (isVol) {
                showRecord.getILSModel().setDefaultTab(RecordType.VOLUME, tabpanel.RECORD_SUMMARY);
                showRecord.setPrimaryLinkType(RecordType.VOLUME);
            } else {
                showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.RECORD_SUMMARY);
            }
            showRecord.showDialog(AppContext.getAppContext().getMainPanel(), 
                    rec, ms.getString("View Bibliographic"));
        }
        // Reached only after showDialog returns, so the record stays open while the dialog is
        // shown.
        rec.close();
    }
    
    /**
     * Resolves the selected row to its record id through the hidden "_recid" column and opens it.
     * Returns quietly when no row is selected, the model has no such column (for example after
     * clear installs an empty model), or the cell is null.
     */
    public void viewBib() {
        int row = table.getSelectedRow();
        if (row < 0) return;
        miltablemodel tm = (miltablemodel)table.getModel();
        int col = tm.findColumn("_recid");
        if (col < 0) return;
        String recid = (String)tm.getValueAt(row, col);
        if (recid == null) return;
        viewBib(RecordID.Utils.createID(null, recid));
    }
    
    /**
     * Copy is set apart by a separator. View bib goes through ViewBibAction, which checks
     * authorization before calling viewBib, while Export and Print call exportReport and
     * printReport directly.
     */
    private void createPopupMenu() {
        popupMenu = new iiipopupmenu();
        JMenuItem copyItem = new JMenuItem(ms.getString("Copy"));
        JMenuItem viewBibItem = new JMenuItem(ms.getString("View bib"));
        JMenuItem exportItem = new JMenuItem(ms.getString("Export"));
        JMenuItem printItem = new JMenuItem(ms.getString("Print"));
        popupMenu.add(copyItem);
        popupMenu.addSeparator();
        popupMenu.add(viewBibItem);
        popupMenu.add(exportItem);
        popupMenu.add(printItem);
        copyItem.addActionListener(new CopyAction());
        viewBibItem.addActionListener(new ViewBibAction());
        exportItem.addActionListener(new ExportAction());
        printItem.addActionListener(new PrintAction());
    }
    
    private void pack() {
        setLayout(new BorderLayout());
        table = new miltable();
        // The vertical scroll bar is always shown and the horizontal one never, so the columns
        // have to fit the visible width.
        JScrollPane sp = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(sp, BorderLayout.CENTER);
        
        createPopupMenu();
        popupMenu.addPopupComponent(table);
        
        // The selection listener drives the toolbar action's enabled state; single selection keeps
        // viewBib working on exactly one row.
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    
    /**
     * Builds the code-to-description map once per panel from fixed-field list "30", or from "29"
     * when the fixfld_for_highdem setting equals "29". Codes are trimmed before being used as
     * keys, and both lookups below trim their argument too, so padding on either side does not
     * cause a miss.
     */
    private void initMaterialTypeMap() {
        if (matTypeMap == null) {
            matTypeMap = new HashMap();
            fixcodes fc = fixcodes.getInstance();
            PopModel pm = fc.getModel("30"); // Material type
            if (EOFactory.getEOString("fixfld_for_highdem","").equals("29")) {
                pm = fc.getModel("29"); // Material type, version 2
            }
            for (Iterator i=pm.iterator(); i.hasNext(); ) {
                PopModel.Entry entry = (PopModel.Entry) i.next();
                String code = entry.getCode().trim();
                String description = entry.getDescription();
                matTypeMap.put(code,description);
            }
        }
    }
    
    /**
     * Returns true as soon as one type in the set has no description in the map. An empty set
     * returns false, so an empty table never triggers the warning.
     */
    private boolean hasInvalidMatTypes(Set reportMatTypes) {
        initMaterialTypeMap();
        for (Iterator i=reportMatTypes.iterator(); i.hasNext(); ) {
            String matType = ((String) i.next());
            if (matTypeMap.get(matType.trim()) == null) return true;
        }
        return false;
    }
    
    /**
     * Falls back to a formatted "<Unknown type ...>" text so an undefined code still fills the
     * visible column instead of leaving it blank.
     */
    private String lookupMaterialTypeDescription(String matType) {
        initMaterialTypeMap();
        String description = (String) matTypeMap.get(matType.trim());
        if (description == null) description = ms.format("<Unknown type \"%0\">", matType);
        return description;
    }
    
    /**
     * Converts ResultBean rows into a table model. Names, types and row values are built in
     * matching order: ten columns for a system-wide report, twelve when the two local count
     * columns are inserted before the trailing record id. Types beginning with an underscore mark
     * hidden helper columns that other code locates with findColumn: _normtitle and _normauthor
     * for sorting, _mattype for the raw code, _recid for the record id.
     */
    private miltablemodel beansToMiltablemodel(List reportList) {
        miltablemodel tm = new miltablemodel();
        Vector v;
        // column headings
        if (systemwideReport) v = new Vector(10);
        else v = new Vector(12);
        // Headings; the capacity of ten or twelve matches the column count for each report mode.
        v.add(ms.getString("#"));
        v.add(ms.getString("Title"));
        v.add("hidden norm title");
        v.add(ms.getString("Author"));
        v.add("hidden norm author");
        v.add(ms.getString("Material Type"));
        v.add("hidden material type");
        v.add(ms.getString("System Holds"));
        v.add(ms.getString("System Items"));
        if (!systemwideReport) {
            v.add(ms.getString("Local Holds"));
            v.add(ms.getString("Local Items"));
        }
        v.add("hidden bib recid");
        tm.setColumnNames(v);
        // column types
        if (systemwideReport) v = new Vector(10);
        else v = new Vector(12);
        // Column types must stay in the same positions as the headings above and the row values
        // below; findColumn locates the helper columns by these type strings.
        v.add("index");
        v.add("title");
        v.add("_normtitle"); //hidden column for sorting title col
        v.add("author");
        v.add("_normauthor"); //hidden column for sorting author col
        v.add("mattype");
        v.add("_mattype"); //hidden column for exporting material type col
        v.add("count");
        v.add("count");
        if (!systemwideReport) {
            v.add("count");
            v.add("count");
        }
        v.add("_recid");
        tm.setColumnTypes(v);
        // row data
        for (int i=0; i < reportList.size(); i++) {
            ResultBean bean = (ResultBean) reportList.get(i);
            
            // Append the volume string to the longtitle if this is a volume record.
            boolean isVol = false;
            // A record number whose first character is 'j' is treated as a volume record, and its
            // volume statement is appended to the visible title, for example "Atlas" with
            // statement "v.2" shows as "Atlas v.2".
            if (bean.getIndexRecnum().charAt(0) == 'j') {
                isVol = true;
            }
            
            if (systemwideReport) v = new Vector(10);
            else v = new Vector(12);
            // Row numbers are 1-based text and follow the list order, which generateReport has
            // already sorted by normalized title.
            v.add(Integer.toString(i+1));
            v.add(bean.getLongTitle() + ((isVol) ? " " + bean.getVolStatemnt() : ""));
            v.add(bean.getNormLongTitle());
            v.add(bean.getLongAuthor());
            v.add(bean.getNormLongAuthor());
            // The visible column gets the description; the hidden one keeps the raw code that
            // extractMaterialTypesFromTable reads back for the unknown-type check.
            v.add(lookupMaterialTypeDescription(bean.getMaterialType()));
            v.add(bean.getMaterialType());
            v.add(bean.getTotalHolds());
            v.add(bean.getTotalAttachedItems());
            // Local counts are added only for location reports, keeping each row as wide as the
            // headings.
            if (!systemwideReport) {
                v.add(bean.getTotalHoldsPickup());
                v.add(bean.getTotalAttachedItemsPickup());
            }
            v.add(bean.getIndexRecnum());
            tm.addRow(v);
        }
        return tm;
    }
    /**
     * Update the report table with the latest report list.
     */
    public void updateTable(List reportList) {
        // A null list leaves the table untouched; an empty list clears it. Otherwise the view
        // scrolls back to the top-left, a new model replaces the old one, and column 0 gets a
        // custom header renderer.
        if (reportList == null) return;
        if (reportList.isEmpty()) {
            table.clearTable();
            return;
        }
        // Scrolling happens before the model swap, so a previous report's scroll position does not
        // carry over to the new rows.
        table.scrollToCell(0,0, false);
        miltablemodel tm = beansToMiltablemodel(reportList);
        table.setModel(tm);
        table.revalidate();
        TableColumn tableColumn = table.getColumnModel().getColumn(0);
        // Paints the first column's heading as a gradient box with only its top-left corner
        // rounded. A new label is created on every call, and it overrides paintComponent entirely
        // rather than using the label's default drawing.
        tableColumn.setHeaderRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, 
                int row, int column) {
                JLabel firstColumnLabel = new JLabel() {
                    protected void paintComponent(Graphics g) {
                        Graphics2D g2d = (Graphics2D)g;
                        int height = getHeight();
                        int width = getWidth();
                        
                        // clear out the old stuff
                        g2d.setColor(SierraColor.BACKGROUND_COLOR);
                        g2d.fillRect(0,0,width,height);
                        
                        // turn on anti-aliasing
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                            RenderingHints.VALUE_ANTIALIAS_ON);
                        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                        
                        // the background
                        GradientPaint gradient = new GradientPaint(width/2, 
                            height/20, SierraColor.TABLE_HEADER_BACKGROUND, 
                            width/2, height*19/20, 
                            SierraColor.TABLE_HEADER_BACKGROUND_D, true);
                        g2d.setPaint(gradient);
                        // fillRoundRect rounds all four corners; the three fills that follow
                        // square off the bottom-left, bottom-right and top-right corners again,
                        // leaving only the top-left rounded. With height 20 the arc diameter is 10
                        // and each patch is 10 pixels wide, which covers the rounded corner it
                        // replaces.
                        g2d.fillRoundRect(0,0,width,height,height/2,height/2);
                        g2d.fillRect(0,height/2,height/2,height);
                        g2d.fillRect(width-height/2,height/2,width,height);
                        g2d.fillRect(width-height/2,0,width,height/2);
                        
                        // the border
                        g2d.setColor(SierraColor.TABLE_CELL_BORDER);
                        // The quarter arc from 90 to 180 degrees traces the rounded top-left
                        // corner; the top and left lines start a quarter-height in so that they
                        // meet the arc's ends.
                        g2d.drawArc(0,0,height/2,height/2,90,90);
                        g2d.drawLine(width-1,0,width-1,height);
                        g2d.drawLine(height/4,0,width,0);
                        g2d.drawLine(0,height-1,width,height-1);
                        g2d.drawLine(0,height/4,0,height);
                        
                        // the text
                        FontRenderContext frc = new FontRenderContext(null, false, false);
                        Font font = new Font(getFont().getFontName(), Font.BOLD, 
                            getFont().getSize());
                        g2d.setFont(font);
                        // Bounds are measured with the label's own font, not the bold one just
                        // set, so centering is approximate. The baseline sits at the font size
                        // plus three fifths of the spare height: with height 20 and text height
                        // 15, yMargin is 3 and the text is drawn at size + 3.
                        Rectangle2D r = getFont().getStringBounds(getText(), frc);
                        float xMargin = (float)(getWidth() - r.getWidth())/2;
                        float yMargin = (float)(getHeight() - r.getHeight())*3/5;
                        g2d.setColor(SierraColor.TABLE_HEADER_TEXT_COLOR);
                        g2d.drawString(getText(), xMargin, 
                            getFont().getSize() + yMargin);
                    }
                };
                // Text is set only for column 0, the only column this renderer is installed on.
                if (column == 0) {
                    if (value != null) {
                        firstColumnLabel.setText(value.toString());
                    }
                }
                return firstColumnLabel;
            }
        }); 
    }
    
    /**
     * Access the holdthresholds genrec file on the server and parse this
     * genrec file.  For each record in the genrec file, construct a new 
     * HoldThresholdsEntry object.  Add all such HoldThresholdEntry objects to
     * a local array, which is used to cache the genrec file.  This is needed 
     * because multiple calls to milproto.sendGet will yield multiple requests
     * to the server.
     */
    public HoldThresholdsEntry[] loadHoldThresholdsGenrecFile() 
    {
        // Later calls return the cached array without another server request.
        if (holdThresholdsEntries != null) return holdThresholdsEntries;
        
        // Each failure path below logs and returns a new empty array without caching it, so the
        // next call asks the server again. An empty array also makes both lookupHoldThreshold
        // methods return 0, which in turn makes every thresholdTest return no rows.
        milproto mp = milproto.getDataConnection();
        if (mp == null) {
            iiilog.sysprint("Could not make connection to mildat server");
            return new HoldThresholdsEntry[0];
        }
        milproto.Request req = new milproto.Request("datafile");
        req.put("file", "holdthresholds");
        Map response = mp.sendGet(req);
        if (response == null) {
            iiilog.sysprint("mildata \"datafile\" request could not send " + 
                "\"holdsthresholds\" file:  milproto.sendGet() " +
                "returned null", true);
            return new HoldThresholdsEntry[0];
        }
        // Only an explicit "ok" status is accepted; a missing status counts as a failure.
        String status = (String) response.get("status");
        if (status == null || status.equals("ok") == false) {
            iiilog.sysprint("mildata \"datafile\" request could not send " + 
                "\"holdsthresholds\" file:  status = " + status, true);
            return new HoldThresholdsEntry[0];
        }
        // The file arrives as a list of text lines, one record per line; an empty list gives an
        // empty array, which is cached.
        List file = (List) response.get("file");
        if (file == null) {
            iiilog.sysprint("mildata \"datafile\" request could not send " + 
                "\"holdsthresholds\" file:  file = null", true);
            return new HoldThresholdsEntry[0];
        }
        
        // At this point, the mildat server is cogent, and we have a genrec
        // file in hand which may represent an empty list (the file has no 
        // data records in it).  Create HoldThresholdEntry objects.
        HoldThresholdsEntry[] entries = new HoldThresholdsEntry[file.size()];
        for (int i=0; i < entries.length; i++) {
            String line = (String) file.get(i);
            iiitok tokens = new iiitok(line, "|");
            // The fields of a record in the threshold genrec file are
            // delimited by '|'.
            if (tokens.countTokens() != 5) {
                // A record must split into exactly five fields, of which only the first three are
                // read. One bad line rejects the whole file rather than being skipped, for example
                // a three-field line makes the method return an empty array.
                iiilog.sysprint("malformed \"holdthresholds\" file: " + line);
                return new HoldThresholdsEntry[0];
            }
            String pickupLoc = tokens.nextToken();
            // Only the first character of the field is kept, so "ab" counts as material type 'a'.
            char matType = tokens.nextToken().charAt(0);
            int threshold;
            // A non-numeric threshold also rejects the whole file, not just this record.
            try {threshold = Integer.parseInt(tokens.nextToken());}
            catch (NumberFormatException e) {
                iiilog.sysprint("malformed \"holdthresholds\" file: " + line);
                return new HoldThresholdsEntry[0];
            }
            entries[i] = new HoldThresholdsEntry(pickupLoc, matType, threshold);
        }
        holdThresholdsEntries = entries;
        return holdThresholdsEntries;
    }
    
    /**
     * Given a specific pickup location and a specific material type, look
     * for a matching HoldThresholdsEntry object.  If found, return the value
     * in the threshold field; otherwise, return zero.
     */
    private int lookupHoldThreshold(String location, char wantedMatType) {
        // Check the threshold table.  If this is the first request, create
        // the table.
        if (thresholdsMap != null) {
            // The key is the location followed by the type character, for example "MAIN" and 'a'
            // give "MAINa". A cached 0 is returned like any other value, so a miss is not searched
            // again.
            Integer value = (Integer) thresholdsMap.get(location + wantedMatType);
            if (value != null) return value.intValue();
        }
        else thresholdsMap = new HashMap();
        // No match found in the table, search the genrec threshold file, saving
        // the result in the threshold table.
        HoldThresholdsEntry[] entries = loadHoldThresholdsGenrecFile();
        // An empty or failed load returns 0 without caching it, so the next lookup retries the
        // file.
        if (entries.length == 0) return 0;
        int threshold = 0;
        // A match is found if (1) the pickup location == '?????', or
        //                     (2) the pickup location exactly matches the 
        //                         value found in the location field.
        OUTER:
        for (int i=entries.length-1; i>=0; i--) {
            // The scan runs from the last entry to the first, so a later line in the file wins
            // over an earlier one. Example: entries "?????" with '*' and 5, then "MAIN" with 'a'
            // and 3: MAIN with 'a' hits the later entry first and gets 3, while MAIN with 'b'
            // skips it and falls through to the wildcard entry, getting 5.
            char matType = entries[i].getMatType();
            // '*' in the file matches every material type.
            if (matType != '*' && matType != wantedMatType) continue;
            String pickupLoc = entries[i].getPickupLoc();
            if (pickupLoc.equals("?????") || pickupLoc.equals(location)) {
                threshold = entries[i].getThreshold();
                break OUTER;
            }
        }
        // 0 is stored too when nothing matches; a threshold of 0 makes the location thresholdTest
        // skip that material type.
        thresholdsMap.put(location + wantedMatType, new Integer(threshold));
        return threshold;
    }
    
    /**
     * Given a specific material type, look for a matching HoldThresholdsEntry 
     * object.  If found, return the value in the threshold field; otherwise, 
     * return zero.
     */
    private int lookupHoldThreshold(char wantedMatType) {
        // Check the threshold table.  If this is the first request, create
        // the table.
        if (thresholdsMap != null) {
            // System-wide variant: only entries whose pickup field is exactly "<SYS>" count, so
            // "?????" entries play no part here. Results share thresholdsMap with location lookups
            // under a "<SYS>" prefix.
            Integer value = (Integer) thresholdsMap.get("<SYS>" + wantedMatType);
            if (value != null) return value.intValue();
        }
        else thresholdsMap = new HashMap();
        // No match found in the table, search the genrec threshold file, saving
        // the result in the threshold table.
        HoldThresholdsEntry[] entries = loadHoldThresholdsGenrecFile();
        if (entries.length == 0) return 0;
        int threshold = 0;
        // Same last-entry-wins scan: "<SYS>" with '*' and 4 followed by "<SYS>" with 'a' and 2
        // gives 2 for 'a' and 4 for any other type.
        for (int i=entries.length-1; i>=0; i--) {
            if (entries[i].getPickupLoc().equals("<SYS>") == false) continue;
            char matType = entries[i].getMatType();
            if (matType != '*' && matType != wantedMatType) continue;
        	threshold = entries[i].getThreshold();
        	break;
        }
        // A miss is cached as 0, so that type is skipped in later system-wide reports without a
        // new scan.
        thresholdsMap.put("<SYS>" + wantedMatType, new Integer(threshold));
        return threshold;
    }
    
    /**
     * Returns the cached connection when there is one, otherwise opens the "holds" database.
     * Either failure returns null, and every caller treats null as a failed step; conMySQL stays
     * null in that case so the next call tries again.
     */
    private Connection getMySQLConnection()
    {
        if (conMySQL != null) return conMySQL;
        mySQLConnect = new MySQLConnect("holds");
        if (mySQLConnect.openDatabase() == false) {
            iiilog.sysprint("Database failed to open in HoldThresholdsReportPanel");
            return null;
        }
        conMySQL = mySQLConnect.getConnection();
        if (conMySQL == null) {
            System.err.println(
                "Null conMysql received in HoldThresholdsReportPanel");
            return null;
        }
        return conMySQL;
    }
    
    /**
     * Closes and forgets the connection. The finally block clears the field even when close
     * throws, so the next getMySQLConnection opens a fresh one. With MySQL, closing the session
     * also discards every temporary table it created.
     */
    private void closeMySQLConnection()
    {
        if (conMySQL != null) {
            try {conMySQL.close();}
            catch (SQLException e) {}
            finally {conMySQL = null;}
        }
    }
    
    /** 
     * Create a mySQL temporary table called "holds4index" with the following properties:
     *   sHoldIndexRecnum
     *   nHoldsCount
     * The table is indexed by sHoldIndexRecnum.
     */
    private boolean buildTemporaryHoldsIndexTable() {
        // Must run on the same cached connection as thresholdTest and the drop methods, since the
        // temporary table exists only within this session.
        Connection connection = getMySQLConnection();
        if (connection == null) return false;
        Statement statement = null;
        // One row per hold index record number with the number of holdsplaced rows for it; three
        // holds on one record give nHoldsCount 3.
        String query = "create temporary table holds4index " +
            "select sHoldIndexRecnum, count(sHoldIndexRecnum) as " +
            "nHoldsCount from holdsplaced group by sHoldIndexRecnum";
        try {
            statement = connection.createStatement();
            statement.execute(query);
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "buildTemporaryHoldsIndexTable(): " + query, e);
            return false;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
        }
        
        // Indexes the join column, because every threshold query joins holdsplaced to this table
        // on sHoldIndexRecnum. A failure here returns false with the table still present;
        // generateReport then closes the connection, ending the session that holds it.
        query = "alter table holds4index add index sHoldIndexRecnum (sHoldIndexRecnum)";
        try {
            statement = connection.createStatement();
            statement.execute(query);
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "buildTemporaryHoldsIndexTable(): " + query, e);
            return false;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
        }
        return true;
    }
    
    /** 
     * Create a mySQL temporary table called "holds4indexpickup" with the following properties:
     *   sHoldIndexRecnum
     *   nHoldsCountPickup
     * The table is indexed by sHoldIndexRecnum.
     */
    private boolean buildTemporaryHoldsIndexPickupTable(String pickupLoc) {
        // Use the pickup location to find a corresponding list of pickup
        // locations.  The first location in the list becomes pickupLoc.
        List locations = new ArrayList();
        // Finds the first holdshelf group whose location list contains pickupLoc and takes the
        // whole group, so holds for any location on the same shelf are counted together. Example:
        // a group [MAIN, MAINX] and pickupLoc MAINX give locations [MAIN, MAINX]. With no map or
        // no matching group, the list holds only pickupLoc.
        Map holdshelfMap = HoldThresholdsPanel.getHoldshelfMap();
        if (holdshelfMap != null) {
            OUTER1:
            for (Iterator keys=holdshelfMap.keySet().iterator(); keys.hasNext(); ) {
                Object key = keys.next();
                List list = (List) holdshelfMap.get(key);
                for (Iterator locs=list.iterator(); locs.hasNext(); ) {
                    Object loc = locs.next();
                    if (pickupLoc.equals(loc)) {
                        locations.addAll(list);
                        break OUTER1;
                    }
                }
            }
        }
        // The group's first entry becomes pickupLoc, the same choice thresholdTest makes for its
        // threshold key.
        if (locations.size() > 0) pickupLoc = (String) locations.get(0);
        else locations.add(pickupLoc);
        
        // one query parameter per location
        boolean first = true;
        StringBuffer fragment = new StringBuffer();
        // One "sPickupLocation = ?" per location joined by " or "; two locations give
        // "sPickupLocation = ? or sPickupLocation = ?". Since it forms the whole where clause it
        // needs no parentheses.
        for (Iterator locs=locations.iterator(); locs.hasNext(); ) {
            locs.next();
            if (first == true) first = false;
            else fragment.append(" or ");
            fragment.append("sPickupLocation = ?");
        }
        
        Connection connection = getMySQLConnection();
        if (connection == null) return false;
        Statement statement = null;
        String query = "create temporary table holds4indexpickup " +
            "select sHoldIndexRecnum, count(sHoldIndexRecnum) as " + 
            "nHoldsCountPickup from holdsplaced where " + fragment + 
            " group by sHoldIndexRecnum";
        try {
            // Locations are bound in list order from index 1, matching the order of the
            // placeholders built above.
            PreparedStatement prepared = connection.prepareStatement(query);
            statement = prepared;
            int index = 1;
            for (Iterator locs=locations.iterator(); locs.hasNext(); ) {
                prepared.setString(index++, String.valueOf(locs.next()));
            }
            prepared.execute();
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "buildTemporaryHoldsIndexPickupTableble(): " + 
                query, e);
            return false;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
        }
        
        // Same indexing step as for holds4index; every location report joins on this column.
        query = "alter table holds4indexpickup add index sHoldIndexRecnum (sHoldIndexRecnum)";
        try {
            statement = connection.createStatement();
            statement.execute(query);
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "buildTemporaryHoldsIndexPickupTableble(): " +
                query, e);
            return false;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
        }
        return true;
    }
    
    /**
     * Drops holds4index on the cached connection. generateReport ignores the result and closes the
     * connection right after, which ends the session holding the table either way.
     */
    private boolean dropTemporaryHoldsIndexTable() {
        Connection connection = getMySQLConnection();
        if (connection == null) return false;
        Statement statement = null;
        String query = "drop table holds4index";
        try {
            statement = connection.createStatement();
            statement.execute(query);
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "dropTemporaryHoldsIndexTable(): " + query, e);
            return false;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
        }
        return true;
    }
    
    /**
     * Counterpart for the pickup table, called only for location reports, the only ones that
     * create it.
     */
    private boolean dropTemporaryHoldsIndexPickupTable() {
        Connection connection = getMySQLConnection();
        if (connection == null) return false;
        Statement statement = null;
        String query = "drop table holds4indexpickup";
        try {
            statement = connection.createStatement();
            statement.execute(query);
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "dropTemporaryHoldsIndexPickupTablele(): " + query, e);
            return false;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
        }
        return true;
    }
    
    
    /**
     * Return a list of report entries for the given material type.
     * The nHoldsCount field of the temporary table holds4index is the number
     * of holdsplaced rows per sHoldIndexRecnum.
     */
    private List thresholdTest(char wantedMaterialType) {
        // A threshold of 0 means no configured limit for this type, and the type contributes no
        // rows.
        int threshold = lookupHoldThreshold(wantedMaterialType);
        // Returns the shared immutable empty list; generateReport only reads or appends from such
        // results, never modifies them.
        if (threshold == 0) return Collections.EMPTY_LIST;
        Connection connection = getMySQLConnection();
        if (connection == null) return Collections.EMPTY_LIST;
        List list = new ArrayList();
        Statement statement = null;
        ResultSet resultSet = null;
        // Selects hold index records of the wanted type whose holds per attached item reach the
        // threshold. MySQL's / yields a fractional result, so 7 holds on 2 items gives 3.5, which
        // passes a threshold of 3. Records with no attached items are tested on the raw hold count
        // instead. The threshold is concatenated as an integer, the type is bound as parameter 1,
        // and group by keeps one row per record though holdsplaced has a row per hold.
        String query = 
            "select holdsplaced.sLongTitle, holdsplaced.sNormLongTitle, " +
            "holdsplaced.sLongAuthor, holdsplaced.sNormLongAuthor, " +
            "holdsplaced.nTotalAttachedItems, " +
            "holds4index.nHoldsCount, holdsplaced.sMaterialType, " +
            "holdsplaced.nBibRecnum, holdsplaced.sHoldIndexRecnum, " +
            "holdsplaced.sVolStatement " +
            "from holdsplaced, holds4index " +
            "where holdsplaced.sHoldIndexRecnum = holds4index.sHoldIndexRecnum " +
            "and holdsplaced.sMaterialType = ? and " +
            "(holdsplaced.nTotalAttachedItems > 0 and " +
            "holds4index.nHoldsCount / holdsplaced.nTotalAttachedItems " +
            ">= " + threshold +
             " or holdsplaced.nTotalAttachedItems = 0 and " +
            "holds4index.nHoldsCount >= " + threshold + ") " +
            "group by holdsplaced.sHoldIndexRecnum";
        try {
            PreparedStatement prepared = connection.prepareStatement(query);
            statement = prepared;
            prepared.setString(1, String.valueOf(wantedMaterialType));
            resultSet = prepared.executeQuery();
            // An empty result returns early; the finally block still closes the statement and
            // result set.
            boolean found = resultSet.first();
            if (found == false) return Collections.EMPTY_LIST;
            do {
                String longTitle = resultSet.getString(1);
                String normLongTitle = resultSet.getString(2);
                String longAuthor = resultSet.getString(3);
                String normLongAuthor = resultSet.getString(4);
                String totalAttachedItems = resultSet.getString(5);
                String holdsCount = resultSet.getString(6);
                String materialType = resultSet.getString(7);            
                // NOTE::nBibRecnum is not used at this time, because we have sHoldIndexRecnum in hand.
                String indexRecnum = resultSet.getString(9);
                // Get volume statement
                String volStatement = resultSet.getString(10);
                // A system-wide row has no local figures, so the system item and hold counts fill
                // the pickup fields as well; beansToMiltablemodel does not show those columns in a
                // system-wide report.
                ResultBean bean = new ResultBean(indexRecnum, longTitle, 
                    normLongTitle, volStatement, longAuthor, normLongAuthor, 
                    totalAttachedItems, totalAttachedItems, materialType, 
                    holdsCount, holdsCount);
                list.add(bean);
            } while (resultSet.next());
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "thresholdTest(): " + query, e);
            // null, unlike the empty list above, tells generateReport that the query failed and
            // aborts the whole report.
            return null;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
            try {if (resultSet != null) resultSet.close();} 
            catch (SQLException e) {}
        }
        return list;
    }
    
    /**
     * Location variant: counts only holds for the pickup location's holdshelf group through
     * holds4indexpickup, and applies the threshold configured for the group's first location.
     * Returns an empty list when no threshold applies or no rows qualify, and null on a SQL error.
     */
    private List thresholdTest(String pickupLoc, char wantedMaterialType) {
        // Use the pickup location to find a corresponding list of pickup
        // locations.  The first location in the list becomes pickupLoc.
        List locations = new ArrayList();
        // Same group lookup as buildTemporaryHoldsIndexPickupTable, so both build the same
        // location list, in the same order, for a given pickupLoc.
        Map holdshelfMap = HoldThresholdsPanel.getHoldshelfMap();
        if (holdshelfMap != null) {
            OUTER1:
            for (Iterator keys=holdshelfMap.keySet().iterator(); keys.hasNext(); ) {
                Object key = keys.next();
                List list = (List) holdshelfMap.get(key);
                for (Iterator locs=list.iterator(); locs.hasNext(); ) {
                    Object loc = locs.next();
                    if (pickupLoc.equals(loc)) {
                        locations.addAll(list);
                        break OUTER1;
                    }
                }
            }
        }
        if (locations.size() > 0) pickupLoc = (String) locations.get(0);
        else locations.add(pickupLoc);
        
        // The threshold key uses the group's first location, so every member of the group gets the
        // same threshold; MAINX resolves through MAIN in the example group.
        int threshold = lookupHoldThreshold(pickupLoc, wantedMaterialType);
        if (threshold == 0) return Collections.EMPTY_LIST;
        
        // one query parameter per location
        boolean first = true;
        StringBuffer fragment = new StringBuffer();
        // Appended after the threshold condition as " and (... or ...)"; the parentheses keep the
        // or from splitting the chain of and conditions before it.
        fragment.append(" and (");
        for (Iterator locs=locations.iterator(); locs.hasNext(); ) {
            locs.next();
            if (first == true) first = false;
            else fragment.append(" or ");
            fragment.append("holdsplaced.sPickupLocation = ?");
        }
        fragment.append(')');
        
        Connection connection = getMySQLConnection();
        if (connection == null) return Collections.EMPTY_LIST;
        List list = new ArrayList();
        Statement statement = null;
        ResultSet resultSet = null;
        // Same ratio test as the system-wide query but on local counts: local holds from
        // holds4indexpickup over local attached items, or raw local holds when none are attached
        // locally. A record with no holds at the chosen locations has no holds4indexpickup row and
        // drops out of the join.
        String query = 
            "select holdsplaced.sLongTitle, holdsplaced.sNormLongTitle, " +
            "holdsplaced.sLongAuthor, holdsplaced.sNormLongAuthor, " +
            "holdsplaced.nTotalAttachedItems, " +
            "holdsplaced.nTotalAttachedItemsPickup, " +
            "holds4index.nHoldsCount, holds4indexpickup.nHoldsCountPickup, " + 
            "holdsplaced.sMaterialType, " + 
            "holdsplaced.nBibRecnum, holdsplaced.sHoldIndexRecnum, " +
            "holdsplaced.sVolStatement " +
            "from holdsplaced, holds4index, holds4indexpickup " +
            "where holdsplaced.sHoldIndexRecnum = " +
            "holds4index.sHoldIndexRecnum and " +
            "holdsplaced.sHoldIndexRecnum = " +
            "holds4indexpickup.sHoldIndexRecnum and " + 
            "holdsplaced.sMaterialType = ? and " +
            "(holdsplaced.nTotalAttachedItemsPickup > 0 and " +
            "holds4indexpickup.nHoldsCountPickup / " +
            "holdsplaced.nTotalAttachedItemsPickup >= " + threshold +
            " or holdsplaced.nTotalAttachedItemsPickup = 0 and " +
            "holds4indexpickup.nHoldsCountPickup >= " + threshold + ") "   +
            fragment +
            " group by holdsplaced.sHoldIndexRecnum";
        try {
            PreparedStatement prepared = connection.prepareStatement(query);
            statement = prepared;
            // Parameter 1 is the material type because its placeholder precedes the location
            // fragment in the SQL; the location placeholders follow from index 2 in list order.
            prepared.setString(1, String.valueOf(wantedMaterialType));
            int index = 2;
            for (Iterator locs=locations.iterator(); locs.hasNext(); ) {
                prepared.setString(index++, String.valueOf(locs.next()));
            }
            resultSet = prepared.executeQuery();
            boolean found = resultSet.first();
            if (found == false) return Collections.EMPTY_LIST;
            do {
                String longTitle = resultSet.getString(1);
                String normLongTitle = resultSet.getString(2);
                String longAuthor = resultSet.getString(3);
                String normLongAuthor = resultSet.getString(4);
                String totalAttachedItems = resultSet.getString(5);
                String totalAttachedItemsPickup = resultSet.getString(6);
                String holdsCount = resultSet.getString(7);
                String holdsCountPickup = resultSet.getString(8);
                String materialType = resultSet.getString(9);            
                // NOTE::nBibRecnum is not used at this time, because we have sHoldIndexRecnum in hand.
                String indexRecnum = resultSet.getString(11);
                // Get volume statement
                String volStatement = resultSet.getString(12);
                // Both system and local figures are kept, and beansToMiltablemodel shows both sets
                // in a location report.
                ResultBean bean = new ResultBean(indexRecnum, longTitle, 
                    normLongTitle, volStatement, longAuthor, 
                    normLongAuthor, totalAttachedItems, totalAttachedItemsPickup, 
                    materialType, holdsCount, holdsCountPickup);
                list.add(bean);
            } while (resultSet.next());
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "thresholdTest(): " + query, e);
            // Signals a failed query to generateReport, which aborts the report on null.
            return null;
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
            try {if (resultSet != null) resultSet.close();} 
            catch (SQLException e) {}
        }
        return list;
    }
    
    /**
     * Returns each distinct sMaterialType in holdsplaced, one per group. After a logged SQL error
     * it returns the list gathered so far, and a null connection gives the empty list, which
     * generateReport reports as no results.
     */
    private List getMaterialTypesInHoldsPlacedTable() {
        Connection connection = getMySQLConnection();
        if (connection == null) return Collections.EMPTY_LIST;
        List list = new ArrayList();
        Statement statement = null;
        ResultSet resultSet = null;
        String query = "select sMaterialType from holdsplaced group by " +
            "sMaterialType";
        try {
            statement = connection.createStatement();
            statement.executeQuery(query);
            resultSet = statement.getResultSet();
            boolean found = resultSet.first();
            if (found == false) return Collections.EMPTY_LIST;
            do {String matType = resultSet.getString(1); list.add(matType);}
            while (resultSet.next());
        }
        catch (SQLException e) {
            mySQLConnect.logSQLException("HoldThresholdsReportPanel." +
                "getMaterialTypesInHoldsPlacedTable(): " + query, e);
        }
        finally {
            try {if (statement != null) statement.close();} 
            catch (SQLException e) {}
            try {if (resultSet != null) resultSet.close();} 
            catch (SQLException e) {}
        }
        return list;
    }
    
    /**
     * Collects the distinct raw codes from the hidden _mattype column of the current model, so it
     * reflects whatever rows are shown at the moment.
     */
    private Set extractMaterialTypesFromTable() {
        miltablemodel tm = (miltablemodel) table.getModel();
        // Important:  The "_mattype" column is a hidden column.  It contains 
        // the value of the material type for a given row, as opposed to the
        // description.
        int modelColumn = tm.findColumn("_mattype");
        // Returns the shared empty set when the model lacks the column, as after clear, so no
        // warning is raised.
        if (modelColumn < 0) return Collections.EMPTY_SET;
        int nbrRows = tm.getRowCount();
        Set set = new HashSet();
        for (int row=0; row<nbrRows; row++) {
            String matType = (String) tm.getValueAt(row, modelColumn);
            set.add(matType);
        }
        return set;
    }
    
    /**
     * Public method to scan the MySQL.holdsplaced table, looking for records
     * where the Nth held title has reached the selected report threshold.  
     * Note that the table containing the holds is actually called "holdsplaced".
     * 
     * A call to generateReport causes a call to updateTable() to be executed, 
     * unless deferUpdate is true.
     * 
     * A null value for pickupLoc indicates that the report is systemwide.
     */
    public List generateReport(final String pickupLoc, boolean deferUpdate)
    {
        // The rows from every material type are collected here before sorting.
        List reportList = new ArrayList();
        // Mode fields are set before anything else because the query helpers, beansToMiltablemodel
        // and createReportHeader all read systemwideReport.
        if (pickupLoc == null) {
            reportPickupLoc = "";
            systemwideReport = true;
        }
        else {
            reportPickupLoc = pickupLoc;
            systemwideReport = false;
        }
        
        // Get the list of material types.  Iterate through the list, generating
        // an inner list containing the report entries for that material type.
        // Accumulate the results in the outer list.
        List materialTypes = getMaterialTypesInHoldsPlacedTable();
        // With nothing in holdsplaced, the connection opened by the type query is closed and an
        // empty list is returned along with the no-results message.
        if (materialTypes.size() <= 0) {
            // if no holds are on file, we can exit right here
            closeMySQLConnection();
            errorMessage = ms.getString("No items have reached their hold " +
                "threshold based upon the selected criteria.");
            if (deferUpdate == false) table.clearTable();
            return reportList;
        }
        
        // For efficiency reasons, we cache the count of holds on items in 
        // several temporary tables.  These tables will be updated every time
        // generateReport() is called.
        if (buildTemporaryHoldsIndexTable() == false) {
            // Failure returns null with an internal-error message; closing the connection discards
            // any temporary table already created in the session.
            closeMySQLConnection();
            iiilog.sysprint("Could not create temporary table \"holds4index\"", true);
            errorMessage = "Internal error.  Contact III.";
            return null;
        }
        
        // We conditionally create a second temporary holds index table called
        // "holds4indexpickup".
        if (systemwideReport == false) {
            // Only location reports need local hold counts; the system-wide path never creates or
            // drops this table.
            if (buildTemporaryHoldsIndexPickupTable(pickupLoc) == false) {
                closeMySQLConnection();
                iiilog.sysprint("Could not create temporary table " +
                    "\"holds4indexpickup\"", true);
                errorMessage = "Internal error.  Contact III.";
                return null;
            }
        }
        
        List tmp = null;
        // The update clause resets tmp after each pass. Null or empty type codes are skipped, and
        // only the first character of each code is used, so a code of "a" is looked up as 'a'.
        for (Iterator i=materialTypes.iterator(); i.hasNext(); tmp = null) {
            String matType = (String) i.next();
            if (matType == null || matType.length() == 0) continue;
            
            if (systemwideReport == true) {
                tmp = thresholdTest(matType.charAt(0));
            }
            else {
                tmp = thresholdTest(pickupLoc, matType.charAt(0));
            }
            
            // A null from thresholdTest marks a SQL failure and aborts the report, discarding rows
            // gathered so far; the connection is closed without explicit drops.
            if (tmp == null) {
                closeMySQLConnection();
                errorMessage = "Internal error.  Contact III.";
                return null;
            }
            if (tmp.size() > 0) reportList.addAll(tmp);
        }
        
        // Drop results are ignored; closing the connection next ends the session either way.
        dropTemporaryHoldsIndexTable();
        if (systemwideReport == false) dropTemporaryHoldsIndexPickupTable();
        closeMySQLConnection();
        
        // No type reached its threshold: the message is set and, unless deferred, the table is
        // cleared; the timestamp keeps its previous value.
        if (reportList.size() == 0) {
            errorMessage = ms.getString("No items have reached their hold " +
                "threshold based upon the selected criteria.");
            if (deferUpdate == false) table.clearTable();
            return reportList;
        }
        
        // Sort the report list in ascending order by the normalized title 
        // value.
        if (reportList.size() > 0) Collections.sort(reportList);
        
        // ResultBean.compareTo orders by normalized title, so row numbers follow that order. With
        // deferUpdate the caller gets the sorted list and must pass it to updateTable itself.
        if (deferUpdate == false) updateTable(reportList);
        // Taken only when rows exist, so the header date matches the data last shown.
        reportGenerationTimestamp = datefield.getDateFromServer();
        errorMessage = "No error";
        return reportList;
    }
    /**
     * Scan the report to determine whether it includes an entry which is no 
     * longer valid, i.e. its material type is not defined in fixcodes.  If so,
     * display an immediate warning.  Note that the check is made over the
     * entire report, not upon isolated entries within the report, so the user
     * is not told which threshold entry is affected.
     */
    public void reportUnknownMaterialTypes() {
        // Checks the codes in the table rather than a report list, so it covers whatever rows are
        // currently shown; the user is not told which rows are affected.
        Set reportMaterialTypes = extractMaterialTypesFromTable();
        if (hasInvalidMatTypes(reportMaterialTypes)) {
            milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
            mb.addMessage(ms.getString("One or more material types used to " +
                "generate this report no longer exists."));
            mb.showDialog(this);
        }
    }
    
    /**
     * Returns the holdshelf group key whose list contains pickupLoc, or pickupLoc itself when no
     * group lists it; MAINX in a group keyed "Main shelf" gives "Main shelf".
     */
    private String pickupLoc2HoldshelfName(String pickupLoc) {
        Map map = HoldThresholdsPanel.getHoldshelfMap();
        for (Iterator keys=map.keySet().iterator(); keys.hasNext(); ) {
            Object key = keys.next();
            List list = (List) map.get(key);
            for (Iterator locs=list.iterator(); locs.hasNext(); ) {
                Object loc = locs.next();
                if (pickupLoc.equals(loc)) return key.toString();
            }
        }
        return pickupLoc;
    }
    
    /**
     * Header text for print and export: system-wide or per location, with the location shown by
     * its holdshelf name and the date of the last report that produced rows.
     */
    private String createReportHeader() {
        String header;
        String today = datefield.calendarToFmtString(reportGenerationTimestamp);
        if (systemwideReport) {
            header = ms.format("System-Wide High-Demand Holds Report as of %0", today);
        }
        else {
            header = ms.format("High-Demand Holds Report for Pickup Location " + 
                "\"%0\" as of %1", pickupLoc2HoldshelfName(reportPickupLoc), today);
        }
        return header;
    }
    
    /**
     * Prints the current model as a wide document with the report header on top and a
     * one-character margin; nothing is printed when no standard printer is available.
     */
    private void printReportPrivate() {
        Vector header = new Vector(1);
        header.add(createReportHeader());
        miltablemodel tm = (miltablemodel) table.getModel();
        PrintDoc doc = tm.createWidePrintDoc(header);
        doc.setCharacterMargin(1);
        milprinter printer = milprinter.getStandardPrinter();
        if (printer != null) printer.print(doc, false);
    }
    
    public void printReport() {
        // Printing runs on a new thread so the caller is not held up; anything thrown inside is
        // caught there and goes no further.
        Runnable r = new Runnable() {
            public void run() {
                try {
                  printReportPrivate();
                }
                catch (Throwable e) {}
            }
        };
        new Thread(r).start();
    }
    
    /**
     * Shows the export dialog for the current table and returns true whatever the dialog's
     * outcome.
     */
    public boolean exportReport() {
        AbstractExportModel em;
        // The export model reads the live table at export time, so it exports the rows shown when
        // the dialog runs.
        em = new HoldsThresholdExportModel(table, createReportHeader());
        ExportDialog ed = new ExportDialog(new com.taltalix.resources.MessageKey("Enter or select the export output file"), em);
        ed.showDialog(this);
        
        new ExportPanel(
            new HoldsThresholdExportModel(table, createReportHeader()));
        return true;
    }
    
    public void clear()
    {
        // An empty model removes rows and hidden columns alike, so viewBib and
        // extractMaterialTypesFromTable find nothing afterwards. The connection is closed too.
        table.setModel(new miltablemodel());
        closeMySQLConnection();
        // remove the table's child components
        this.table.removeAll();
    }
    
    /**
     * Provide the functionality for the Copy popup in the eponymous Context 
     * Menu (copies the data from the selected cell to the clipboard).
     */
    private class CopyAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Copies the cell under the point where the popup opened, which may differ from the
            // selected row.
            Point p = popupMenu.getPointInvokedAt();
            table.copyValueAt(table.rowAtPoint(p), table.columnAtPoint(p));
        }
    }
    
    /**
     * Menu action for viewing the selected record; authorizedaction checks the function set below
     * before doAction calls viewBib.
     */
    private class ViewBibAction extends authorizedaction {
        
        private Set functions;
        
        protected Set getAuthorizedFunctions() {
            // Built once on first request. The volume function joins the set only when
            // hasVolumeRecords is true, and that answer stays fixed for this action.
            if (functions == null) {
                functions = new HashSet(3);
                functions.add(authfunc.getFunction(101));
                functions.add(authfunc.getFunction(121));
                // Add overview volume functionality.
                if (hasVolumeRecords()) {
                    functions.add(authfunc.getFunction(781));
                }
            }
            return functions;
        }
        
        public void doAction(ActionEvent e) {
            viewBib();
        }
    }
    
    private class ExportAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            exportReport();
        }
    }
    
    private class PrintAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            printReport();
        }
    }
    
    private class RowSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events while the selection is still changing are ignored. The toolbar
            // action is enabled when at least one row is selected and disabled otherwise.
            if (e.getValueIsAdjusting() == true) return;
            int[] selectedRows = table.getSelectedRows();
            boolean enable = (selectedRows != null && selectedRows.length > 0);
            toolbarViewBibAction.setEnabled(enable);
        }
    }
    
    /**
     * One parsed record of the thresholds file: pickup location field, material-type character
     * ('*' for any type) and threshold. Instances are immutable once built.
     */
    protected class HoldThresholdsEntry {
        // IMPORTANT:  this is the pickup_loc from the genrec file; it is NOT
        // the pickup location of the hold as found in the holdsplaced table
        // (sPickupLocation).
        private String pickupLoc;
        private char matType;
        private int threshold;
        
        public HoldThresholdsEntry(String pickupLoc, char matType, int threshold) {
            this.pickupLoc = pickupLoc;
            this.matType = matType;
            this.threshold = threshold;
        }
        
        public String getPickupLoc() {
            return pickupLoc;
        }
        
        public char getMatType() {
            return matType;
        }
        
        public int getThreshold() {
            return threshold;
        }
    }
    
    /**
     * Immutable holder for a bib record number, material-type character and hold count.
     */
    private class BibQueryBean {
        private int bibRecnum;
        private char matType;
        private int holdCount;
        
        public BibQueryBean(int bibRecnum, char matType, int holdCount) {
            this.bibRecnum = bibRecnum;
            this.matType = matType;
            this.holdCount = holdCount;
        }
        
        public int getBibRecnum() {
            return bibRecnum;
        }
        
        public char getMaterialType() {
            return matType;
        }
        
        public int getHoldCount() {
            return holdCount;
        }
    }
    
    /**
     * An instance of ResultBean represents the information for a single row 
     * in the report table.  A List of ResultBean objects is fed to
     * updateTable().
     */
    private class ResultBean implements Comparable {
        /**
         * All values stay as the text read from the result set; the counts are numeric strings
         * placed straight into the table.
         */
        private String indexRecnum;
        private String longTitle;
        private String normLongTitle;
        private String volStatement;
        private String longAuthor;
        private String normLongAuthor;
        private String totalAttachedItems;
        private String totalAttachedItemsPickup;
        private String materialType;
        private String totalHolds;
        private String totalHoldsPickup;
        
        public ResultBean(String indexRecnum, String longTitle, 
            String normLongTitle, String volStatement, 
            String longAuthor, String normLongAuthor, 
            String totalAttachedItems, String totalAttachedItemsPickup, 
            String materialType, String totalHolds, String totalHoldsPickup) {
            this.indexRecnum = indexRecnum;
            this.longTitle = longTitle;
            this.normLongTitle = normLongTitle;
            this.volStatement = volStatement;
            this.longAuthor = longAuthor;
            this.normLongAuthor = normLongAuthor;
            this.totalAttachedItems = totalAttachedItems;
            this.totalAttachedItemsPickup = totalAttachedItemsPickup;
            this.materialType = materialType;
            this.totalHolds = totalHolds;
            this.totalHoldsPickup = totalHoldsPickup;
        }
        
        public String getIndexRecnum() {
            return indexRecnum;
        }
        
        public String getLongTitle() {
            return longTitle;
        }
        
        public String getNormLongTitle() {
            return normLongTitle;
        }
        
        public String getVolStatemnt() {
            return volStatement;
        }
        
        public String getLongAuthor() {
            return longAuthor;
        }
        
        public String getNormLongAuthor() {
            return normLongAuthor;
        }
        
        public String getTotalAttachedItems() {
            return totalAttachedItems;
        }
        
        public String getTotalAttachedItemsPickup() {
            return totalAttachedItemsPickup;
        }
        
        public String getMaterialType() {
            return materialType;
        }
        
        public String getTotalHolds() {
            return totalHolds;
        }
        
        public String getTotalHoldsPickup() {
            return totalHoldsPickup;
        }
        
        /**
         * Orders by normalized title for Collections.sort; an argument that is not a ResultBean is
         * treated as greater than this one.
         */
        public int compareTo(Object obj) {
            if (obj instanceof ResultBean == false) return -1;
            ResultBean bean = (ResultBean) obj;
            return this.getNormLongTitle().compareTo(bean.getNormLongTitle());
        }
    }
    
    /**
     * Export model over the live table and a fixed header text. getDelimitedOutput builds either
     * rows of cell vectors or quoted, delimited text lines, each with an extra Bib Record # column
     * after the first.
     */
    private static class HoldsThresholdExportModel extends AbstractExportModel {
        private miltable table;
        private String header;
        
        public HoldsThresholdExportModel(miltable table, String header) {
            super(null);
            this.table = table;
            this.header = header;
        }
        
        protected Vector getDelimitedOutput(final Frame frame, 
            final boolean vectOfV, final String delimiter, final String title) 
        {
            miltablemodel tm = (miltablemodel) table.getModel();
            // Model position of the hidden record-id column, read for every row to fill the extra
            // Bib Record # column.
            int bibRecidCol = tm.findColumn("_recid");
            
            Vector out = new Vector(tm.getRowCount() + getNumberOfTitleRows());
            // Title block: in vector mode the header, a blank row and an empty row; in text mode
            // the quoted header and an empty quoted field.
            if (vectOfV) {
                Vector v = new Vector(1);
                v.add(header);
            	out.add(v);
                // blank line
                v = new Vector(1);
                v.add("");
            	out.add(v);
                out.add(new Vector(0));
            }
            else {
                out.add('\"' + header + '\"');
                out.add("\"\"");
            }
                    
            if (vectOfV) {
                int nbrCols = table.getColumnCount();
                // headings
                Vector v = new Vector(nbrCols);
                for (int col=0; col < nbrCols; col++) {
                    v.add(table.getColumnName(col));
                    // The Bib Record # heading is inserted right after column 0, so every output
                    // row has one more cell than the table has columns.
                    if (col == 0) v.add(ms.getString("Bib Record #"));
                }
                out.add(v);
                int nbrRows = table.getRowCount();
                for (int row=0; row < nbrRows; row++) {
                    // table data
                    v = new Vector(nbrCols);
                    for (int col=0; col < nbrCols; col++) {
                        v.add(table.getValueAt(row, col).toString());
                        if (col == 0) {
                            String value = tm.getValueAt(row, bibRecidCol).toString();
                            // The stored record id is rebuilt as record type, number and check
                            // digit, so type b, number 1234 and check digit x give "b1234x".
                            RecordID bibRecid = RecordID.Utils.createID(null, value, 
                                false, false);
                            v.add(bibRecid.getRecordType() + 
                                Integer.toString(bibRecid.getRecordNumber()) + 
                                bibRecid.getCheckDigit());
                        }
                    }
                    out.add(v);
                }
            }
            else {
                // Text mode: each line holds one table row, fields separated by the given
                // delimiter.
                StringBuffer buf = new StringBuffer();
                int nbrCols = table.getColumnCount();
                // headings
                for (int col=0; col < nbrCols; col++) {
                    String data = table.getColumnName(col);
                    if (col > 0) buf.append(delimiter);
                    buf.append('"');
                    // Each field is quoted and inner quotes doubled, so Say "Hi" becomes "Say
                    // ""Hi""" and a delimiter inside a title stays within its field.
                    buf.append(data.replaceAll("\"", "\"\""));
                    buf.append('"');
                    if (col == 0) {
                        data = ms.getString("Bib Record #");
                        buf.append(delimiter);
                        buf.append('"');
                        buf.append(data.replaceAll("\"", "\"\""));
                        buf.append('"');
                    }
                }
                out.add(buf.toString());
                int nbrRows = table.getRowCount();
                for (int row=0; row < nbrRows; row++) {
                    // table data
                    buf = new StringBuffer();
                    for (int col=0; col < nbrCols; col++) {
                        String data = table.getValueAt(row, col).toString();
                        if (col > 0) buf.append(delimiter);
                        buf.append('"');
                        buf.append(data.replaceAll("\"", "\"\""));
                        buf.append('"');
                        if (col == 0) {
                            String value = tm.getValueAt(row, bibRecidCol).toString();
                            RecordID bibRecid = RecordID.Utils.createID(null, value, 
                                false, false);
                            data = bibRecid.getRecordType() + 
                                Integer.toString(bibRecid.getRecordNumber()) + 
                                bibRecid.getCheckDigit();
                            buf.append(delimiter);
                            buf.append('"');
                            buf.append(data);
                            buf.append('"');
                        }
                    }
                    out.add(buf.toString());
                }
            }
            return out;
        }
        
        /**
         * Counts the header and blank line placed at the top of the output.
         */
        protected int getNumberOfTitleRows() {
            return 2;
        }
    }
}
