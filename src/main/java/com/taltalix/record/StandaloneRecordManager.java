/*
 * Supplies the concrete parts of the record manager: it maps each record type to a record class
 * and builds records through that class's public (Object, RecordID) constructor, caching class
 * names and constructors in static tables. It creates loaders and document builders, including a
 * template builder that stamps today's date into fixed fields 83 and 84 and pre-fills empty
 * multi-line fields. Record data is always a PlainRecordDocument, which is written into requests
 * whole or as a list of selected variable fields. Cache entries own that document, count its edits
 * as changes and hand it to every WorkRec they hold. A Swing split pane shows the client and
 * server caches for debugging.
 */
package com.taltalix.record;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.MoneyFormatter;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.AbstractRecord;
import com.taltalix.common.record.AbstractRecordManager;
import com.taltalix.common.record.RecordBuilder;
import com.taltalix.common.record.RecordCacheEntry;
import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.fixflds;
import com.taltalix.milstdprotocol;
import com.taltalix.multilinefield;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.RecordDocumentBuilder;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;

/**
 * Relies on the superclass for the cache and request flow and only overrides its creation and
 * write hooks.
 */
public class StandaloneRecordManager extends AbstractRecordManager {
  // master instance
  private static StandaloneRecordManager INSTANCE = null;

  // cache for record classes and constructors
  private static Map CLASSES = new Hashtable();
  /**
   * Keyed by RecordType and filled one type at a time inside getRecordConstructor, so reflection
   * runs only on the first request for each type.
   */
  private static Map CONSTRUCTORS = new Hashtable();
  
  /**
   * Constructs with the given context.
   * @param context the client's application context.
   */
  public StandaloneRecordManager(ApplicationContext context) {
    super(context);
  }
  
  /**
   * Returns the master instance.
   * @return master StandaloneRecordManager instance.
   */
  public static StandaloneRecordManager getInstance() {
    // Created lazily on the first call from the registry's context; later calls return that same
    // instance.
    if(INSTANCE == null) {
      ApplicationContext context = ApplicationContext.Registry.lookup();
      INSTANCE = new StandaloneRecordManager(context);
    }
    return INSTANCE;
  }
  
  private synchronized String getRecordClassName(RecordType rectype) {
    // The table is filled once, on the first call while it is empty; a type missing from it yields
    // null.
    if(CLASSES.isEmpty()) {
      CLASSES.put(RecordType.BIB, "com.taltalix.record.BibRecord");
      CLASSES.put(RecordType.ORDER, "com.taltalix.record.OrderRecord");
      CLASSES.put(RecordType.CHECKIN, "com.taltalix.record.CheckinRecord");
      CLASSES.put(RecordType.AUTHORITY, "com.taltalix.record.AuthorityRecord");
      CLASSES.put(RecordType.ITEM, "com.taltalix.record.ItemRecord");
      CLASSES.put(RecordType.PATRON, "com.taltalix.record.PatronRecord");
      CLASSES.put(RecordType.COURSE, "com.taltalix.record.CourseRecord");
      CLASSES.put(RecordType.FUND, "com.taltalix.record.FundRecord");
      // Both fund types map to the same class.
      CLASSES.put(RecordType.OLD_FUND, "com.taltalix.record.FundRecord");
      CLASSES.put(RecordType.ILL, "com.taltalix.record.ILLRecord");
      CLASSES.put(RecordType.ROUTING, "com.taltalix.record.RoutingRecord");
      CLASSES.put(RecordType.ERM, "com.taltalix.record.ERMRecord");
      CLASSES.put(RecordType.LICENSE, "com.taltalix.record.LicenseRecord");
      CLASSES.put(RecordType.VENDOR, "com.taltalix.record.VendorRecord");
      CLASSES.put(RecordType.CONTACT, "com.taltalix.record.ContactRecord");
      CLASSES.put(RecordType.INVOICE, "com.taltalix.record.InvoiceRecord");
      CLASSES.put(RecordType.PROGRAM, "com.taltalix.record.ProgramRecord");
      CLASSES.put(RecordType.SECTION, "com.taltalix.record.SectionRecord");
      CLASSES.put(RecordType.VOLUME, "com.taltalix.record.VolumeRecord");
      CLASSES.put(RecordType.COMMUNITY, "com.taltalix.symposia.CommunityRecord");
      CLASSES.put(RecordType.COLLECTION, "com.taltalix.symposia.CollectionRecord");
      CLASSES.put(RecordType.DIGITEM, "com.taltalix.symposia.DigitalItemRecord");
      CLASSES.put(RecordType.MEMBER, "com.taltalix.symposia.MemberRecord");
    }
    
    return (String)CLASSES.get(rectype);
  }
  
  /**
   * Every lookup failure becomes an IllegalArgumentException naming the type or class; only a
   * constructor that was found is cached, so a failing type is looked up again on each call.
   */
  private synchronized Constructor getRecordConstructor(RecordType rectype) {
    // try to get the constructor
    Constructor constructor = (Constructor)CONSTRUCTORS.get(rectype);
    
    // if not in the cache, we'll try pulling it in; could throw an exception
    // if it doesn't work out
    if(constructor == null) {

      // try to find class name for the given record type
      String className = getRecordClassName(rectype);
      if(className == null) {
        throw new IllegalArgumentException("unknown record type: " + rectype);
      }

      // try to find the class itself
      Class clazz = null;
      try {
        clazz = Class.forName(className);
      }
      catch(java.lang.ClassNotFoundException e) {
        throw new IllegalArgumentException("couldn't find class: " + className);
      }

      // try to retrieve the (Object, RecordID) constructor
      try {
        // getConstructor finds only public constructors, so each record class must declare a
        // public (Object, RecordID) constructor.
        constructor = clazz.getConstructor(new Class[]{ Object.class,
            RecordID.class });
      }
      catch(NoSuchMethodException e) {
        throw new IllegalArgumentException("no (Object, RecordID) constructor " +
            "in " + className);
      }
      catch(SecurityException e) {
        throw new IllegalArgumentException("unable to access constructor in " +
          className);
      }
      
      // put it in the cache
      CONSTRUCTORS.put(rectype, constructor);
    }
    return constructor;
  }
  
  // create a new AbstractRecord instance of the given record type via the
  // record class's (Object, RecordID) constructor
  protected AbstractRecord newRecord(Object owner, RecordID id) {
    // The type carried by the id alone picks the class to build.
    RecordType rectype = id.getRecordType();
    try {
      Constructor constructor = getRecordConstructor(rectype);
      return (AbstractRecord)constructor.newInstance(new Object[] {
          owner, id
      });
    }
    catch(Exception e) {
      // Any failure, from the lookup or from the constructor itself, reaches the caller as one
      // IllegalArgumentException.
      throw new IllegalArgumentException("couldn't create new " + rectype +
          " record: " + e);
    }
  }
  
  // create a "missing data" fix field loader for the given record type
  protected RecordLoader createEmptyLoader(RecordType rectype) {
    // The buffer is reused for every entry; 7 is only its starting capacity and it grows as
    // needed.
    StringBuffer buf = new StringBuffer(7);
    String sFixnums = fixflds.getInstance().getFixnums(rectype);
    // The type's fixed field numbers arrive as one comma-separated string.
    List fixnums = iiitok.split(sFixnums, ",");
    List fldlist = new Vector(fixnums.size());
    for(int i = 0, cnt = fixnums.size(); i < cnt; i++) {
      final String sFixnum = (String)fixnums.get(i);
      // Only displayable fields get an entry, each of the form "number:" with empty content, so a
      // field numbered 12 gives "12:".
      if(fixflds.canDisplay(sFixnum)) {
        // Clears the previous entry before this one is built.
        buf.setLength(0);
        buf.append(sFixnum);
        buf.append(':');
        // Fields of data type 8 get a formatted zero amount instead of empty content.
        if(fixflds.getDataType(sFixnum) == 8) {
          buf.append(MoneyFormatter
              .getDefaultFormat()
              .formatAsContent(new money(0L)));
        }
        fldlist.add(buf.toString());
      }
    }
    // The unmodifiable view stops the loader from changing the list through it.
    return createListLoader(Collections.unmodifiableList(fldlist));
  }
  
  // create the default builder
  protected RecordBuilder createDefaultBuilder(RecordID id) {
    return new RecordDocumentBuilder(id);
  }
  
  // create a "template" builder built over today's date
  protected RecordBuilder createTemplateBuilder(RecordID id) {
    return new TemplateBuilder(id);
  }
  
  // only used when creating templates
  private static class TemplateBuilder extends RecordDocumentBuilder {
    // today's date...
    private Calendar im_today;
    
    private TemplateBuilder(RecordID id) {
      super(id);
      // Taken once at construction, so every dated field in one template carries the same date.
      im_today = datefield.getDateFromServer();
    }
    
    // fixed fields 83 and 84 get today's date, formatted with the default
    // date formatter
    public FieldSpec.Fix createFix(String fixnum, String content) {
      if(fixnum.equals("83") || fixnum.equals("84")) {
        DateFormatter fmt = DateFormatter.getDefaultFormat(true);
        // The incoming content is ignored for these two fields.
        return FieldSpecFactory.getFix(fixnum, fmt.getString(im_today));
      }
      return super.createFix(fixnum, content);
    }

    // do the default stuff, but if the field is multi-line and doesn't have
    // any content, stick a "default" (empty) string into it (really just n-1
    // delimiters)
    public FieldSpec.Var handleVar(char tag, byte occNum, String content) {
      if(multilinefield.isMultiLineField(getRecordType(), tag) &&
          content.length() == 0) {
        int cnt = multilinefield.getDefaultLines(getRecordType(), tag);
        char delim = multilinefield.getDelimiter(getRecordType(), tag);
        // A field with cnt lines needs cnt - 1 delimiters, so a default of 3 lines gives two
        // delimiters; a count of 0 or 1 leaves the content empty.
        StringBuffer buf = new StringBuffer(cnt);
        for(int i = 1; i < cnt; i++) {
          buf.append(delim);
        }
        content = buf.toString();
      }
      return super.handleVar(tag, occNum, content);
    }
  }

  // write the whole document into the request
  protected void addDataToRequest(Request req, RecordData data) {
    // Throws ClassCastException if the data is not a PlainRecordDocument.
    PlainRecordDocument doc = (PlainRecordDocument)data;
    doc.write(req);
  }

  // writes only the variable-length fields whose tag is passed in and adds
  // them to the request as milrec_fldlist
  protected void addDataToRequest(Request req, RecordData data, char tag) {
    List fldlist = new Vector();
    try {
      PlainRecordDocument doc = (PlainRecordDocument)data;
      // The selector keeps only variable fields with this tag, and each one is appended to
      // fldlist.
      doc.write(FieldSelector.getVarFields(tag), fldlist);
    }
    catch(BadLocationException e) {
      // The checked BadLocationException is turned into an Error, so callers get no checked
      // exception.
      throw new Error("partialUpdateRecord couldn't write document: " + e);
    }
    // The server reads the partial field list under this key.
    req.put("milrec_fldlist", fldlist);
  }

  // overridden to create an instance of the builtin RecordCacheEntry inner
  // class
  protected RecordCacheEntry createCacheEntry() {
    return new CacheEntry();
  }

  // specific cache entry needed to support a document as the raw data
  // representation
  private static class CacheEntry extends RecordCacheEntry implements
      ChangeListener, DocumentListener {
    /**
     * Holds the record's only data; this entry listens to it for as long as it is set.
     */
    private PlainRecordDocument im_Document;

    // the document is the raw data
    public RecordData getData() {
      return getDocument();
    }

    // ensure that data is, in fact, a PlainRecordDocument instance and adjust
    // the change listeners
    public void setData(RecordData data) {
      // Null is allowed and means the entry has no data.
      if(data != null) {
        if(!(data instanceof PlainRecordDocument)) {
          throw new IllegalArgumentException(
              "invalid data representation: " + data);
        }
      }
      PlainRecordDocument doc = (PlainRecordDocument)data;
      // Setting the same document again keeps its listeners and its change count, but the loop
      // below still runs.
      if(doc != im_Document) {
        if(im_Document != null) {
          // Detaching first stops edits to the old document from counting against this entry.
          im_Document.removeDocumentListener(this);
          im_Document.removeChangeListener(this);
        }
        im_Document = doc;
        if(im_Document != null) {
          im_Document.addDocumentListener(this);
          im_Document.addChangeListener(this);
        }

        // a new document, so reset the "changed" count
        clearChanges();
      }
      // The lock on m_entries keeps the list stable while each holder is updated; entries or
      // records that are null are skipped.
      synchronized(m_entries) {
        for(Iterator i = m_entries.iterator(); i.hasNext(); ) {
          RecordEntry entry = (RecordEntry)i.next();
          if(entry != null) {
            // Each entry records whether data exists, and each live WorkRec is given the same
            // document, or null.
            entry.setHasData(doc != null);
            WorkRec rec = (WorkRec)entry.getRecord();
            if(rec != null) {
              rec.setData(doc);
            }
          }
        }
      }
    }

    // status is kept in the document, so the document must not be null
    public void setStatus(RecordStatus status) {
      // A null status is refused before the document is checked.
      if(status == null) {
        throw new IllegalArgumentException("status cannot be null!");
      }
      PlainRecordDocument doc = getDocument();
      if(doc == null) {
        throw new IllegalStateException(
            "can't set status: data is null!");
      }
      doc.setStatus(status);
    }

    // suspend the document's undoable edit events, too
    public void suspendChanges() {
      // Undoable edits made to the document while changes are suspended are not reported as
      // events.
      super.suspendChanges();
      if(im_Document != null) {
        im_Document.setFireUndoableEditEvents(false);
      }
    }

    // resume the document's undoable edit events, too
    public boolean resumeChanges() {
      boolean b = super.resumeChanges();
      // Events come back only when the superclass reports the resume took effect; otherwise the
      // document stays silent.
      if(b && im_Document != null) {
        im_Document.setFireUndoableEditEvents(true);
      }
      return b;
    }

    private PlainRecordDocument getDocument() {
      return im_Document;
    }

    // listen for document events
    public void insertUpdate(DocumentEvent e) {
      // Each insert or removal counts as one change, which is what dataHasChanged later reports.
      incrementChanges();
    }

    public void removeUpdate(DocumentEvent e) {
      incrementChanges();
    }

    public void changedUpdate(DocumentEvent e) {
      // do nothing -- attribute changes aren't counted
    }

    // count document state changes, too
    public void stateChanged(ChangeEvent e) {
      // State changes from the document count the same way as text edits.
      incrementChanges();
    }
  }

  // build a debug view of the client cache (with a custom cell renderer)
  // and the server cache
  protected Object createDebugCache(Map cache) {
    // The client cache goes in the top pane and the server cache in the bottom pane.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    BasicTableModel model = new CacheTableModel(cache);
    BasicTable table = new BasicTable(model);
    // Columns 6 and 7 report RecordCacheEntry as their class, so this renderer draws them.
    table.setDefaultRenderer(RecordCacheEntry.class, new CacheEntryRenderer());
    table.getTableHeader().setReorderingAllowed(false);
    // The renderer writes one line per WorkRec, so each row is sized to column 6's preferred
    // height; column 7 has the same number of lines.
    for(int row = 0, cnt = table.getRowCount(); row < cnt; row++) {
      TableCellRenderer renderer = table.getCellRenderer(row, 6);
      Component c = table.prepareRenderer(renderer, row, 6);
      table.setRowHeight(row, c.getPreferredSize().height);
    }
    splitPane.setTopComponent(new JScrollPane(table));
    // The server cache comes as a list of rows, each itself a list of values.
    model = new ServerCacheTableModel(milstdprotocol.getServerCache());
    table = new BasicTable(model);
    table.getTableHeader().setReorderingAllowed(false);
    splitPane.setBottomComponent(new JScrollPane(table));
    return splitPane;
  }

  private static class CacheTableModel extends com.taltalix.BasicTableModel {
    private List im_RecordIDs;
    private List im_CacheEntries;

    /**
     * Keys and values are copied once into parallel lists, so row i pairs ID i with entry i; later
     * changes to the map do not show in the table.
     */
    private CacheTableModel(Map cache) {
      im_RecordIDs = new ArrayList(cache.keySet());
      im_CacheEntries = new ArrayList(im_RecordIDs.size());
      for(Iterator i = im_RecordIDs.iterator(); i.hasNext(); ) {
        im_CacheEntries.add(cache.get(i.next()));
      }
    }

    public int getActualRowCount() {
      return im_CacheEntries.size();
    }

    public int getColumnCount() {
      return 8;
    }

    public Object getActualValueAt(int row, int column) {
      Object obj = null;
      RecordCacheEntry entry = (RecordCacheEntry)im_CacheEntries.get(row);
      switch(column) {
      case 0:
        obj = im_RecordIDs.get(row);
        break;
      case 1:
        obj = entry.getOpcode().getPresentationName();
        break;
      case 2:
        RecordData data = entry.getData();
        // The status is shown only once data has been loaded.
        obj = (data != null) ?
            data.getStatus().getPresentationName() : "<not loaded>";
        break;
      case 3:
        obj = entry.getBusyState();
        break;
      case 4:
        obj = String.valueOf(entry.dataHasChanged());
        break;
      case 5:
        obj = String.valueOf(entry.size());
        break;
      case 6:
      // Both columns hand over the whole entry, and the renderer picks opcodes or creators from
      // the column number.
      case 7:
        obj = entry;
        break;
      default:
        break;
      }
      return obj;
    }

    public String getColumnName(int column) {
      String sName = null;
      switch(column) {
      case 0:
        sName = "Record ID";
        break;
      case 1:
        sName = "Entry opcode";
        break;
      case 2:
        sName = "Document status";
        break;
      case 3:
        sName = "Busy state";
        break;
      case 4:
        sName = "Data Changed";
        break;
      case 5:
        sName = "# WorkRecs";
        break;
      case 6:
        sName = "Opcode";
        break;
      case 7:
        sName = "Creator";
        break;
      default:
        break;
      }
      return sName;
    }

    /**
     * Every other column is plain Object and uses the table's default renderer.
     */
    public Class getColumnClass(int column) {
      Class clazz = null;
      switch(column) {
      case 6:
      case 7:
        clazz = RecordCacheEntry.class;
        break;
      default:
        clazz = Object.class;
        break;
      }
      return clazz;
    }
  }

  private static class CacheEntryRenderer extends JTextArea
           implements TableCellRenderer {
    private CacheEntryRenderer() {
      // Lets the text area paint its own background in the cell.
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row,
        int column) {
      // For an entry holding two records where the second is null, column 6 renders "opcode" on
      // the first line and "<gc'ed>" on the second.
      RecordCacheEntry entry = (RecordCacheEntry)value;
      StringBuffer buf = new StringBuffer();
      int cnt = entry.size();
      for(int i = 0; i < cnt; i++) {
        // A newline goes in only once the buffer holds text, so no line break comes before the
        // first line.
        if(buf.length() > 0) {
          buf.append("\n");
        }
        AbstractRecord rec = (AbstractRecord)entry.get(i);
        if(rec != null) {
          if(column == 6) {
            buf.append(rec.getOpcode().getPresentationName());
          }
          else {
            // Any column other than 6 shows each record's owner and owner name as "owner:name".
            buf.append(rec.getOwner());
            buf.append(':');
            buf.append(rec.getOwnerName());
          }
        }
        else {
          buf.append("<gc'ed>");
        }
      }
      setText(buf.toString());
      return this;
    }
  }

  private static class ServerCacheTableModel extends BasicTableModel {
    private List im_Entries;

    /**
     * The list is kept as given, not copied.
     */
    private ServerCacheTableModel(List entries) {
      im_Entries = entries;
    }

    public int getActualRowCount() {
      return im_Entries.size();
    }

    public int getColumnCount() {
      return 7;
    }

    public Object getActualValueAt(int row, int column) {
      // Each row list is indexed by column number and must hold at least seven values.
      List list = (List)im_Entries.get(row);
      return list.get(column);
    }

    public String getColumnName(int column) {
      String sName = null;
      switch(column) {
      case 0:
        sName = "recid";
        break;
      case 1:
        sName = "workrec address";
        break;
      case 2:
        sName = "opcode";
        break;
      case 3:
        sName = "updated";
        break;
      case 4:
        sName = "newrec";
        break;
      case 5:
        sName = "is busy";
        break;
      case 6:
        sName = "leavebusy_clear";
        break;
      default:
        break;
      }
      return sName;
    }
  }
}
