/*
 * Shows system information fetched from the server in a Swing panel, and feeds the same content to
 * the printing framework. pack builds the layout once, then updateView sends four "sysinfo"
 * requests (system, metadata, blob, blobStats) through the registered ApplicationContext. Each
 * reply replaces the model of a table or the text of a box. addPrintData walks those components in
 * display order, so a printout matches what was last loaded. ViewAction shows the panel in a
 * dialog, attaching the File print and close actions while it is shown and detaching them
 * afterwards.
 */
package com.taltalix.symposia;

import com.taltalix.DigiType;
import com.taltalix.MilActions;
import com.taltalix.NamedAction;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.resources.IconProxy;
import com.taltalix.resources.StringsResource;
import com.taltalix.stacklayout;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

class SystemInfoPanel extends iiipanel implements milprintable
{
  /**
   * The constructor argument is the number of rows the scroll viewport is sized to show, not a row
   * limit; the record table shows four rows before scrolling.
   */
  private InfoTable m_recordTable = new InfoTable(4);
  private InfoBox   m_dfileInfo   = new InfoBox();
  private InfoBox   m_bibtempInfo = new InfoBox();

  private InfoTable m_metadatablobTable = new InfoTable(4);
  /**
   * Sized for ten visible rows, since it fills the CENTER region and lists one row per format plus
   * three summary rows.
   */
  private InfoTable m_blobStatsTable    = new InfoTable(10);

  /**
   * Both actions are created lazily by their getters and stay null until setupActions runs, which
   * removeActions relies on.
   */
  private NamedAction m_printActn;
  private NamedAction m_closeActn;

  SystemInfoPanel() { super(new BorderLayout()); }

  public void pack()
  {
    // Components are added only on the first call, so repeated pack calls do not stack duplicate
    // tables; the data refresh below runs every time.
    if (getComponentCount() == 0)
    {
      JPanel p = new JPanel(new stacklayout(5));
      p.add(new JScrollPane(m_recordTable));
      p.add(m_dfileInfo);
      p.add(m_bibtempInfo);
      p.add(new JScrollPane(m_metadatablobTable));

      add(p, BorderLayout.NORTH);
      add(new JScrollPane(m_blobStatsTable), BorderLayout.CENTER);
    }
    updateView();
  }

  private void updateView()
  {
    ApplicationContext context = ApplicationContext.Registry.lookup();
    updateSystemInfo(context);
    updateMetadataBlobInfo(context);
    updateBlobStats(context);
  }

  /**
   * Each character of the "rectypes" string names one record type, and its row comes from the list
   * stored under that character followed by "_info". For example, rectypes "ab" asks for "a_info"
   * and "b_info" and yields two rows.
   */
  private void updateSystemInfo(ApplicationContext context)
  {
    Request req = new Request("sysinfo");
    req.put("type", "system");
    Response response = context.sendRequest(req);

    // Updating Record Info
    Object[] columnNames = new Object[5];
    milstring ms = milstring.getInstance();
    columnNames[0] = ms.getString("Record Type");
    columnNames[1] = ms.getString("Last Record #");
    columnNames[2] = ms.getString("Current # Records");
    columnNames[3] = ms.getString("Maximum # Records");
    columnNames[4] = ms.getString("# Record Deleted");

    // A missing key gives an empty string, which produces a table with headers and no rows.
    String rectypes = response.getString("rectypes", "");
    int len = rectypes.length();
    Object[][] data = new Object[len][columnNames.length];

    for(int i = 0; i < len; i++)
    {
      char rectype = rectypes.charAt(i);
      List values = response.getList(rectype + "_info");
      int valuesCnt = values != null ? values.size():0;
      data[i] = new Object[columnNames.length];
      data[i][0] = valuesCnt > 0 ? (String)values.get(0) : "";
      // Cells are filled positionally from the server list, and any column past the list's end is
      // blank; a list of three values leaves the last two of the five columns empty.
      for(int j = 0; j < columnNames.length; j++) data[i][j] = valuesCnt > j ? (String)values.get(j) : "";
    }

    InfoTableModel tModel = new InfoTableModel(data, columnNames);
    m_recordTable.setModel(tModel);

    // updating Dfile Info
    m_dfileInfo.setText(response.getString("dfile", ""));

    // updating Bibtemp Info
    m_bibtempInfo.setText(response.getString("bibtemp", ""));
  }

  /**
   * Merges the metadata reply's "info" lines with the blob reply's lines into one table. The first
   * line is treated as a space-separated header, and each later line becomes a row.
   */
  private InfoTableModel createInfoTableModel(Response MetaResponse, Response BlobResponse)
  {
    List lines = MetaResponse.getList("info");
    List tlist = BlobResponse.getList("info");
    // The blob lines are appended to the metadata list itself, so the metadata Response's list is
    // modified. Any blob line containing "Mounted" is dropped, which keeps a second header line
    // out of the rows.
    if(lines != null && tlist != null && tlist.size() > 0) {
         for(int i=0;i<tlist.size();i++) {
             String line = (String)tlist.get(i);
             if(line.indexOf("Mounted") != -1)
                continue;
             lines.add(line);
         }
    }

    int lineCnt = lines != null ? lines.size():0;
    Object[] columnNames = null;
    Object[][] data = null;
    milstring ms = milstring.getInstance();
    if (lineCnt > 1) {
      String line = (String)lines.get(0);
      // The two-word heading is joined with a plus sign so that splitting on runs of spaces keeps
      // it as one token.
      line = line.replaceAll("Mounted on", "Mounted+on");
      Object[] tempCols = line.split(" +");
      // The last header token is dropped, so a header of six tokens yields five columns, and extra
      // tokens in data lines are ignored.
      columnNames = new Object[tempCols.length -1 ];
      for (int i=0; i<tempCols.length - 1; i++)  {
        // The "Filesystem" heading is replaced with the translated empty string, because the first
        // column is relabelled per row below.
        if (tempCols[i].equals("Filesystem")) columnNames[i] = ms.getString("");
        else columnNames[i] = ms.getString(tempCols[i].toString());
      }
      data = new Object[lineCnt-1][columnNames.length];
      
      for(int i=1; i<lineCnt;i++) {
        line = (String)lines.get(i);
        String[] values = line.split(" +");
        data[i-1] = new Object[columnNames.length];
        for(int j = 0; j < columnNames.length; j++)  {
            // Row positions are fixed: the first data line is labelled Metadata and the second
            // Digital Objects. Any further rows keep their own first token.
            if(j == 0 && i == 1)
               data[i-1][j] = ms.getString("Metadata");
            else if(j == 0 && i == 2)
               data[i-1][j] = ms.getString("Digital Objects");
            else
               data[i-1][j] = j < values.length ? values[j] : "";
        }
      }
    }else  {
      // Reached with zero or one line, so the loop below runs at most once, putting the single
      // line (usually a server message) into row 0 under an "Error" heading.
      columnNames = new Object[] {ms.getString("Error")};
      // Create data object based on how many lines we got back from server
      data = new Object[1][lineCnt]; // "info" List will be 1 x lineCnt
      for(int i=0;i<lineCnt;i++)
          data[i][0] = (String)lines.get(i);
    }
    
    InfoTableModel tModel = new InfoTableModel(data, columnNames);
    return tModel;
  }
  
  private void updateMetadataBlobInfo(ApplicationContext context)
  {
     Request req = new Request("sysinfo");
     req.put("type", "metadata");
     Response MetaResponse = context.sendRequest(req);
     
     // A fresh Request is built for the blob query rather than changing the type on the first one.
     req = new Request("sysinfo");
     req.put("type", "blob");
     Response BlobResponse = context.sendRequest(req);
     m_metadatablobTable.setModel(createInfoTableModel(MetaResponse, BlobResponse));
  }

  /**
   * Builds one row per format with a nonzero count, then three summary rows. The summary counts
   * come straight from the server and are not computed here.
   */
  private void updateBlobStats(ApplicationContext context)
  {
    Request req = new Request("sysinfo");
    req.put("type", "blobStats");
    Response response = context.sendRequest(req);

    Object[] columnNames = new Object[2];
    milstring ms = milstring.getInstance();
    columnNames[0] = ms.getString("Format");
    columnNames[1] = ms.getString("# Objects");

    Vector rows = new Vector();
    List formats = response.getList("formats");
    List counts  = response.getList("counts");
    // Formats and counts are parallel lists read by the same index.
    if (formats != null && counts != null)
    {
      int cnt = formats.size();
      for(int i = 0; i < cnt; i++)
      {
        String count = (String)counts.get(i);
        Integer formatCnt;
        // A count that is not a number is treated as 0 and, through the check below, hides that
        // format.
        try { formatCnt = new Integer(count); } catch(NumberFormatException e) { formatCnt = new Integer(0); }
        if (formatCnt.intValue() == 0) continue;

        // The format code is uppercased before the type lookup; if no type matches, the uppercased
        // code itself is shown.
        String s = ((String)formats.get(i)).toUpperCase();
        DigiType type = DigiType.getTypeByType(context, s);
        if (type != null) s = type.getDisplay();
        rows.add(new Object[] { s, formatCnt });
      }
    }

    // These three rows are always added, defaulting to 0 when the server omits the key, so even an
    // empty reply shows them.
    int invalid = response.getInt("invalid", 0);
    rows.add(new Object[] { ms.getString("<Invalid>"), new Integer(invalid) });

    int unknown = response.getInt("unknown", 0);
    rows.add(new Object[] { ms.getString("<Unknown>"), new Integer(unknown) });

    int total = response.getInt("total", 0);
    rows.add(new Object[] { ms.getString("TOTAL"), new Integer(total) });

    Object[][] data = new Object[rows.size()][2];
    for(int i = 0; i < data.length; i++) data[i] = (Object[])rows.get(i);
    InfoTableModel tModel = new InfoTableModel(data, columnNames);
    m_blobStatsTable.setModel(tModel);
    // Must follow setModel, because replacing the model rebuilds the table's columns and would
    // discard renderers installed earlier.
    tModel.setRenderer(m_blobStatsTable);
  }

  /**
   * Emits a centered title and the server's current date and time, then each component's lines in
   * on-screen order. Boxes add one-element lists and tables add header and row Vectors.
   */
  public void addPrintData(List prtData)
  {
    ApplicationContext context = ApplicationContext.Registry.lookup();
    milprinter.addCenteredLine(StringsResource.Utils.translate(context, "System Information"), prtData);
    // The format uses a long date with a short time, in the default locale.
    DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
    Calendar cal = datefield.getDateFromServer();
    milprinter.addCenteredLine(fmt.format(cal.getTime()), prtData);
    m_recordTable.addPrintData(prtData);
    m_dfileInfo.addPrintData(prtData);
    m_bibtempInfo.addPrintData(prtData);
    m_metadatablobTable.addPrintData(prtData);
    prtData.add(" "); // add a blank line
    m_blobStatsTable.addPrintData(prtData);
  }

  public void setupActions(iiiactionmanager actionMgr)
  {
    NamedAction actn;
    // Both actions go on the "&File" menu; the getters create them on first use, so repeated calls
    // reuse the same instances.
    if ((actn = getPrintAction()) != null) actionMgr.add("&File", actn, true);
    if ((actn = getCloseAction()) != null) actionMgr.add("&File", actn, true);
    MilActions.getInstance().createPrintActions(this);
  }

  public void removeActions(iiiactionmanager actionMgr)
  {
    // Only actions that were actually created are removed, so calling this before setupActions
    // does nothing to the manager.
    if (m_printActn != null) actionMgr.remove(m_printActn);
    if (m_closeActn != null) actionMgr.remove(m_closeActn);
    MilActions.getInstance().removePrintActions(this);
  }

  private NamedAction getPrintAction()
  { if (m_printActn == null) m_printActn = new SystemInfoPanel.PrintAction(this); return m_printActn; }

  private NamedAction getCloseAction()
  { if (m_closeActn == null) m_closeActn = new SystemInfoPanel.CloseAction(this); return m_closeActn; }

  SystemInfoPanel.ViewAction createViewAction(Component parent)
  { return new SystemInfoPanel.ViewAction(this, parent); }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Support classes
  ////////////////////////////////////////////////////////////////////////////////////////////////////

  private static class InfoBox extends JTextArea implements milprintable
  {
    /**
     * Styled to look like a read-only label that can still wrap long text at word boundaries.
     */
    private InfoBox()
    {
      setLineWrap(true);
      setWrapStyleWord(true);
      setFont(UIManager.getFont("Label.font"));
      setBackground(UIManager.getColor("Label.background"));
      setForeground(UIManager.getColor("Label.foreground"));
      setBorder(null);
      setFocusable(false);
      setEditable(false);
    }

    public void addPrintData(List prtData)
    { prtData.add(Collections.singletonList(getText())); }
  }

  private static class InfoTable extends JTable implements milprintable
  {
    /**
     * Preferred viewport height is rows times (row height plus row margin); with a row height of
     * 16 and margin of 1, four rows give 68 pixels.
     */
    private InfoTable(int rows)
    {
      Dimension d = super.getPreferredScrollableViewportSize();
      setPreferredScrollableViewportSize(new Dimension(d.width, rows * (getRowHeight() + getRowMargin())));
      setFocusable(false);
    }

    /**
     * Prints one header Vector, then one Vector per row with every cell converted to a String and
     * nulls printed as empty strings.
     */
    public void addPrintData(List prtData)
    {
      // add the column headers
      int columnCnt = getColumnCount();
      Vector columnNames = new Vector(columnCnt);
      for(int i = 0; i < columnCnt; i++) columnNames.add(getColumnName(i));
      prtData.add(columnNames);

      int cnt = getRowCount();
      for(int row = 0; row < cnt; row++)
      {
        Vector rowData = new Vector(columnCnt);
        for(int col = 0; col < columnCnt; col++)
        {
          Object value = getValueAt(row, col);
          rowData.add(value != null ? value.toString() : "");
        }
        prtData.add(rowData);
      }
    }
  }

  private static class InfoTableModel extends DefaultTableModel
  {
    private InfoTableModel(Object rowData[][], Object columnNames[])
    { super(rowData, columnNames); }

    public boolean isCellEditable(int row, int column) { return false; }

    /**
     * Every column after the first reports Integer, so JTable picks its numeric default renderer
     * (right-aligned) there, even when the cell values are Strings.
     */
    public Class getColumnClass(int column)
    {
      // the Integer class is looked up lazily and cached
      if (column > 0)
      {
        // The cached class is shared by every model through the static field of the outer class.
        return integerClass == null?integerClass = loadClass("java.lang.Integer"):integerClass;
      }
      return super.getColumnClass(column);
    }

    /**
     * Only column 1 is changed, so the table must have at least two columns; the blob stats table
     * always has two.
     */
    public void setRenderer(JTable table)
    {
       // Set the header and cell renderers to be left justified
       TableColumn col = table.getColumnModel().getColumn(1);
       col.setCellRenderer(new LeftNumberCellRenderer(this));
       col.setHeaderRenderer(new LeftNumberHeaderRenderer(this));
    }

    // render left justified numbers
    private static class LeftNumberCellRenderer extends DefaultTableCellRenderer
    {
      private final InfoTableModel model;

      public LeftNumberCellRenderer(InfoTableModel model)
      { this.model = model; setHorizontalAlignment(SwingConstants.LEFT); }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        return this;
      }
    }

    // render left justified headers
    private static class LeftNumberHeaderRenderer extends DefaultTableCellRenderer
    {
      private final InfoTableModel model;

      public LeftNumberHeaderRenderer(InfoTableModel model)
      {
        this.model = model;
        setHorizontalAlignment(SwingConstants.LEFT);
        setBackground(UIManager.getColor("TableHeader.background"));
        setForeground(UIManager.getColor("TableHeader.foreground"));
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The border is set again on each call because the superclass method replaces it with the
        // cell focus border every time.
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
      }
    }
  }

  private static class PrintAction extends iiiaction
  {
    private final SystemInfoPanel owner;
    private PrintAction(SystemInfoPanel owner) { super("PrintTable", "&Print", IconProxy.getProxy("tbprint.gif")); this.owner = owner; }

    public void actionPerformed(ActionEvent e)
    {
      milprinter printer = milprinter.getStandardPrinter();
      // Returning when selection fails or is cancelled means no document is built or printed.
      if (!printer.select(true, true)) return;
      PrintDoc doc = new PrintDoc(owner);
      // set the numbers to be right justified
      for (int i = 1; i < 5; i++) doc.setRightJustified(true, i);
      printer.print(doc);
    }
  }

  private static class CloseAction extends iiiaction
  {
    private final SystemInfoPanel owner;
    private CloseAction(SystemInfoPanel owner)
    { super("CloseRecord", "&Close", IconProxy.getProxy("tbclosefolder.gif"));
      this.owner = owner;
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q")); // install accelerator
    }

    public void actionPerformed(ActionEvent e)
    {
      Window win;
      // Hides the containing window rather than disposing of it; nothing happens if the panel is
      // not in a window.
      if ((win = SwingUtilities.getWindowAncestor(owner)) != null) win.setVisible(false);
    }
  }

  static Class integerClass;
  /**
   * A missing class is rethrown as NoClassDefFoundError, so callers need not handle a checked
   * exception.
   */
  static Class loadClass(String className)
  {
    try { return Class.forName(className); }
    catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

  static class ViewAction extends iiiaction
  // General action for popping up the dialog "View System Information"
  {
    private Component im_parent;
    private final SystemInfoPanel owner;
    private ViewAction(SystemInfoPanel owner, Component parent)
    { super("_viewSystemInfo", "Vie&w System Information");
    this.owner = owner;
    im_parent = parent; }

    /**
     * The same panel instance is reused on each invocation, so its components and lazily created
     * actions persist across openings.
     */
    public void actionPerformed(ActionEvent e)
    {
      SystemInfoPanel panel = owner;
      panel.startPanel();
      iiidialog dlg = iiidialog.createDialog(panel, im_parent, milstring.getInstance().getString("System Information"), true);
      // Actions are attached before pack and setVisible, so the menu entries and the accelerator
      // exist when the dialog appears.
      panel.setupActions(iiiactionmanager.getManager(panel));
      dlg.pack();
      computil.registerEscape(panel);
      dlg.setVisible(true);
      // Undoes setupActions once setVisible returns, guarded in case no manager exists for the
      // panel any more.
      if (iiiactionmanager.hasManager(panel)) panel.removeActions(iiiactionmanager.getManager(panel));
    }

    /**
     * Enabled state follows the current user's authorization check with code 1029.
     */
    public void updateEnabled()
    {
      user theUser = user.getCurrentUser();
      setEnabled(theUser.hasAuthorization(1029));
    }
  }

}
