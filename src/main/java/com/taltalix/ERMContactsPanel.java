/*
 * Shows two tables for the parent ERM record: contacts whose codes sit in a fixed set of the
 * record's fixed fields, and vendor contacts fetched from the server. The inner panel is built on
 * the first enter(), and each updateView() reloads both table models from the current parent
 * record. Each table row keeps a hidden record ID as list element 0, and Row.get shifts every
 * index by one. The double-click handler uses that to read element 0 and open the contact in a
 * ShowRecord dialog when the user holds login option 231.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.ContactRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.AddressField;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
* Display contacts related to this erm record
* and a list of this vendor's other contacts
*/
public class ERMContactsPanel extends RecordTabPanel 
{
   /**
    * Stays null until the first enter(), so updateView() does nothing before the tab has been
    * entered once.
    */
   private Panel m_panel;

  public ERMContactsPanel(ILSModel model) {
    setLayout(new BorderLayout());
    setSierraTabTitle(milstring.getInstance().getString("Contacts"));
    setModel(model);
  }

  public tabpanel.Name getTabName() {
    return tabpanel.ERM_CONTACTS;
  }

  /**
   * Builds the inner panel only on the first entry, so later entries reuse the same tables; the
   * result comes from the superclass.
   */
  public boolean enter() {

    if (m_panel == null) {
      m_panel = new Panel();
      add(m_panel, "Center");
    }

    return(super.enter());
  }
  /**
   * Returns true unconditionally, so leaving this tab is never blocked here.
   */
  public boolean exit() {
    return true;
  }

  public void updateTitle(Object oldRec) {}


  public void updateView() {
    if (m_panel != null) m_panel.updateView();
  }


  private class Panel extends iiipanel
  {
      /**
       * Held as fields so updateView() can reload the same models that the tables were built on.
       */
      ContactsTableModel im_contactsModel = new ContactsTableModel();
      VendorsTableModel  im_vendorsModel  = new VendorsTableModel();

      private Panel()
      {
          super(new BorderLayout());
          BasicTable contacts_table = new BasicTable(im_contactsModel);
            contacts_table.addMouseListener (
          new ContactsTableMouseListener()
      );

          add(new JScrollPane(contacts_table), "North");
          add(new JScrollPane(new BasicTable(im_vendorsModel)), "Center");
          // Loads both tables at once so they match the current parent record when first shown.
          updateView();
      }

      private void updateView()
      {
          // Get the parent ERM static record.
          WorkRec.Parent rec = ERMContactsPanel.this.getParentRecord();
          // Any parent that is not an ERMRecord becomes null; both models then show no rows, and
          // the vendor model sends no request.
          ERMRecord parent = (rec instanceof ERMRecord) ? (ERMRecord) rec : null;

          // Populate the two tables.
          im_contactsModel.load(parent);
          // The vendor load sends a server request on every refresh.
          im_vendorsModel.load(parent);
      }
  }


  /**
   * Acts only on a double-click with exactly one selected row; other clicks are ignored.
   */
  private class ContactsTableMouseListener extends MouseAdapter
  {
          public void mouseClicked (MouseEvent e)
        {
        // display the selected contact record,
        // if the use has the appropriate security bit
        //
        if (e.getClickCount() == 2)
        {
          BasicTable bt = (BasicTable)e.getSource();

          if (bt.getSelectedRowCount() == 1){
            user theUser = user.getCurrentUser();

            // 231: View Contact Records login option
            if(theUser.hasAuthorization(231)) {

              // The cast holds because this listener is added only to the contacts table in the
              // Panel constructor.
              ContactsTableModel ctm = (ContactsTableModel)bt.getModel();

              // get the selected row
              //
        int row_number = bt.getSelectedRow();

        Row m_Row = ctm.getRow(row_number);
        // Row.get adds one to its index, so -1 reads element 0, which createRow and extractData
        // fill with the contact record ID.
        String rec_id = m_Row.get(-1);

        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID(rec_id), WorkRec.Op.READ);

              // Get ShowRecord and show as a dialog
        ShowRecord sr = new ShowRecord();

              ILSModel m_ILSModel = sr.getILSModel();
              // disable buttons
              m_ILSModel.enableAllowBrowse(false);
              // set the init tab group to VIEW (where the
              // information tabs are.
              ILSPolicy m_ILSPolicy = m_ILSModel.getPolicy();
              // Set before showDialog so the dialog opens on the view tab group.
              m_ILSPolicy.setPreferredParentView(ILSModel.VIEW_VIEW);

        sr.showDialog(ERMContactsPanel.this, rec);

        // The record opened above is closed after showDialog returns.
        rec.close();

            } else {
              milstring ms = milstring.getInstance();
              milmsgbox dlg = new milmsgbox(ms.getString("Security Error"));
              dlg.addMessage(ms.getString(
                  "You do not have the necessary login option, View Contact Records, to perform this operation."));
              dlg.showDialog(ERMContactsPanel.this);
            }
          }
        }
      }
  }


  protected static class ContactsTableModel extends BasicTableModel
  {
      /**
       * Each spec names a fixed field of the ERM record that may hold a contact code; load visits
       * them in this order, which sets the row order.
       */
      private static FieldSpec.Fix[] CONTACT_SPECS = {
       FieldSpecFactory.getFix("206"),
       FieldSpecFactory.getFix("208"),
       FieldSpecFactory.getFix("209"),
       FieldSpecFactory.getFix("210"),
       FieldSpecFactory.getFix("211"),
       FieldSpecFactory.getFix("262")
      };

      private String[] im_columnNames;
      private List     im_rows = new ArrayList();

      protected ContactsTableModel()
      {
        milstring ms = milstring.getInstance();
        // Five visible columns; each row list also carries a leading record ID, so it has six
        // elements.
        im_columnNames = new String[5];
        im_columnNames[0] = ms.getString("Name");
        im_columnNames[1] = ms.getString("Role");
        im_columnNames[2] = ms.getString("Phone");
        im_columnNames[3] = ms.getString("Email");
        im_columnNames[4] = ms.getString("Web Page");
      }

      /**
       * Rows are cleared first, so a null record gives an empty table; the structure-change event
       * fires in both cases.
       */
      protected void load(ERMRecord rec)
      {
         im_rows.clear();
         if (rec != null) {
           for (int i = 0; i < CONTACT_SPECS.length; i++) {
             createRow(rec, CONTACT_SPECS[i]);
           }
         }
         fireTableStructureChanged();
      }



  /**
   * Splits one multi-line field value on the delimiter and pairs token i with label i. It then
   * picks values whose label equals a column name, compared against the localized names. For
   * example, "Ann|Sales|555" with labels Name, Role, Phone gives [id, "Ann", "Sales", "555", "",
   * ""]. It returns null when there are no tokens.
   */
  private List extractData(String content,
           multilinefield.Entry entry,
     char cDelimitor, String sRecId)
      {

      // separate string on the delimiter

      iiitok
    itk = new iiitok(content, String.valueOf(cDelimitor));
      int nCount = itk.countTokens();

      HashMap columnLookupMap = new HashMap();
      HashMap fieldDataMap    = new HashMap();

      if (nCount<=0)
    return null;

      ArrayList rowContent = new ArrayList();
      rowContent.add(sRecId);

      // read label entry, indexing the label to the column
      int i=0;
      // Stops at the first missing label, so tokens past the last label never reach any column.
      for (i=0; i<nCount; i++) {
         String stLabel = entry.getLabel(i);
         if (stLabel == null)
       break;
         columnLookupMap.put(entry.getLabel(i),new Integer(i));
      }

        // Reads exactly nCount tokens, in order, so the map keys match the label indexes above.
        for (i=0; i<nCount; i++) {
          fieldDataMap.put(new Integer(i),itk.nextToken());
        }
      // Now lookup information from fieldDataMap for the fields
      // we want
      for (int j=0; j<im_columnNames.length; j++) {
         // A column with no matching label gets "", so every row still has the ID plus five
         // values.
         Integer idx = (Integer)columnLookupMap.get(im_columnNames[j]);
    if (idx != null)
          rowContent.add((String)fieldDataMap.get(idx));
    else
      rowContent.add("");
      }
        return rowContent;
      }

      /**
       * A null or blank code, or a code with no contact record, adds no row for this spec.
       */
      protected void createRow(ERMRecord rec, FieldSpec.Fix fixSpec)
      {

  List data = null;

        String sCode = FieldUtils.getContent(rec, fixSpec);

        if (sCode != null && sCode.trim().length() > 0) {
           ContactRecord trec =
         ContactRecord.getContactRecord(this, sCode);

           if(trec != null) {

            // When 't' is a multi-line field for this record type, each 't' variable field becomes
            // its own row; otherwise the contact gives a single row.
            if (multilinefield.isMultiLineField(trec.getRecordType(),'t')) {

        multilinefield.Entry contactEntry =
          multilinefield.getEntry(trec.getRecordType(),'t');
        char cDelimiter = multilinefield.getDelimiter(trec.getRecordType(),'t');
        List contactFields = FieldUtils.getVarFields(trec,FieldSpecFactory.getVar('t'));
        if (contactFields != null) {
          for (int n=0; n < contactFields.size(); n++) {
            // The cast assumes each 't' variable field is returned as an AddressField.
            AddressField addFld = (AddressField)(contactFields.get(n));
            List colData = extractData(addFld.getContent(),
               contactEntry,cDelimiter,trec
            .getRecordID().toString());
            if (colData != null)
              im_rows.add(new Row(colData));
          }
        }

            } else
            {
              data = new ArrayList();
              // Element 0 is hidden from the table by Row.get and is read back by the double-click
              // handler.
              data.add(trec.getRecordID().toString());   // used for dbl-click

              // Name
              String s = FieldUtils.getContent(trec, 't');
              data.add(s != null ? s : "");  // name

              // Role
              // TODO !!! OBTAIN THE ROLE FROM AN ACTUAL FIXFIELD !!!
              s = fixflds.getName(String.valueOf(fixSpec.getFixnum()));

              data.add(s);  // Role

              // Phone
              s = FieldUtils.getContent(trec, 'p');
              // Missing fields become "" so column positions stay aligned.
              data.add(s != null ? s : ""); // phone

              s = FieldUtils.getContent(trec, 'e');
              data.add(s != null ? s : ""); // email

              s = FieldUtils.getContent(trec, 'y');
              data.add(s != null ? s : ""); // web page

              // Row is complete, add it to the list.
              im_rows.add(new Row(data));
            }

            // Release the contact record.
            trec.close();
           }
        }
      }

      public int getActualRowCount()
      {
          return im_rows.size();
      }

      public int getColumnCount()
      {
          return im_columnNames.length;
      }

      public String getColumnName(int i)
      {
          return im_columnNames[i];
      }

      /**
       * An out-of-range row or column gives "" instead of an exception; column c reads list
       * element c+1.
       */
      public Object getActualValueAt(int row, int column)
      {
      String value;
      try {
          value = getRow(row).get(column);
      } catch (IndexOutOfBoundsException e) {
          value = "";
      }
      return value;
      }

      protected Row getRow(int i)
      {
          return (Row)im_rows.get(i);
      }
  }


  /**
   * Column names come from a server file line that starts with SEARCH_KEY. Rows come from an
   * erm_getcontacts request and are split into one row per contact.
   */
  protected static class VendorsTableModel extends BasicTableModel
  {
      private String[] im_columnNames;
      private List     im_rows;
      /**
       * Prefix of the multilinefield line whose remainder holds the vendor contact labels.
       */
      private final String SEARCH_KEY = "v|k|$|";
      private final char DELIMITER = '|';

      protected VendorsTableModel()
      {
          im_rows = new ArrayList();

      // Fetched once per model; a null result falls back to error headers, and rows stay empty
      // until load.
      List server_result =
            milfileprotocol.getFileFromServer("multilinefield", "/iiidb/data/multilinefield");

        if (server_result == null)
        {
          String message = milstring.getInstance().getString("error");
          defaultColumnNamesError(message);
          return;
        }

        // Element 0 of the result holds the status list and element 1 holds the file's lines. A
        // non-"ok" status uses the status list's second item as the message if it is a String.
        List end_status = (List)server_result.get(0);
        String status = (String)end_status.get(0);

          if (!status.equals("ok"))
          {
            Object message_string_object = (end_status.size() > 1) ? end_status.get(1) : null;
            String message = null;
            if (message_string_object instanceof String)
              defaultColumnNamesError((String)message_string_object);
            else
            {
              message = milstring.getInstance().getString("error, garbled data returned");
              defaultColumnNamesError(message);
            }

            return;
          }

        List multilinefield = (List)server_result.get(1);
        Iterator it = multilinefield.iterator();
        boolean found = false;
        String line = "";
        // Linear scan that keeps the first matching line; later matches are ignored.
        while (it.hasNext())
        {
          line = (String)it.next();
          if (line.startsWith(SEARCH_KEY))
          {
            found = true;
            break;
          }
        }

        if (!found)
        {
          defaultColumnNamesError(milstring.getInstance().getString("v|k not defined in multilinefield"));
          return;
        }
        // After the key is removed, the text up to the next delimiter is skipped. For example,
        // "v|k|$|x|Name|Phone" gives "x|Name|Phone", then "Name|Phone".
        String strip_key = line.substring(SEARCH_KEY.length());
        int labels_index = strip_key.indexOf(DELIMITER);
        if (labels_index < 0)
        {
          defaultColumnNamesError(milstring.getInstance().getString("v|k line not set up properly in multilinefield"));
          return;
        }

        line = strip_key.substring(labels_index+1);
        Vector labels = new Vector();
        // Splits on every delimiter and adds the text after the last one after the loop. For
        // example, "Name|Phone" gives [Name, Phone], and "a|b|" gives [a, b, ""].
        while ((labels_index = line.indexOf(DELIMITER)) >= 0)
        {
          String label = line.substring(0, labels_index);
          line = line.substring(labels_index + 1);
          labels.add(label);
        }
        labels.add(line);

        int len = labels.size();

          im_columnNames = new String[len];
          for (int i = 0; i < len; i++)
          im_columnNames[i] = (String)labels.get(i);
      }

      /**
       * Eight placeholder headers spell out the load error across the columns; the server message
       * goes only to standard output.
       */
      private void defaultColumnNamesError(String message_string)
      {
        milstring ms = milstring.getInstance();
        im_columnNames = new String[8];
        im_columnNames[0] = ms.getString("Error");
        im_columnNames[1] = ms.getString("Loading");
        im_columnNames[2] = ms.getString("the");
        im_columnNames[3] = ms.getString("Column");
        im_columnNames[4] = ms.getString("Names");
        im_columnNames[5] = ms.getString("from");
        im_columnNames[6] = ms.getString("the");
        im_columnNames[7] = ms.getString("Server");

        // for debugging
        System.out.println("Server returned: " + message_string);
      }


      /**
       * A null record returns an empty list without any request. A non-"ok" status also yields no
       * rows, and a non-numeric "rowcnt" counts as zero rows.
       */
      private List getResponse(ERMRecord rec)
      {
        if (rec == null)
              return Collections.EMPTY_LIST;

              // Build the request.
        milproto.Request req = new milproto.Request("erm_getcontacts");
        req.put("recnum", rec.getRecordID().toString());
        req.put("codes", Collections.EMPTY_LIST);

              // Get the response.
        Map response = milstdprotocol.sendRequest(req);
        List rows = new ArrayList();

        String status = (String)response.get("status");
        if (status != null && status.equals("ok"))
        {
          String s = (String)response.get("rowcnt");
          int cnt;
          try { cnt = Integer.parseInt(s); } catch (NumberFormatException e) { cnt = 0; }

          for (int i = 0; i < cnt; i++)
          {
            List vendor_contact_list_from_server = (List)response.get("row" + i);
            // Empty row lists are skipped; each non-empty one may hold several contacts for one
            // vendor.
            if (vendor_contact_list_from_server.size() > 0)
            {
              Vector contacts_separated = separateContacts(vendor_contact_list_from_server);
              Iterator it = contacts_separated.iterator();
              while (it.hasNext())
              {
                List contact = (List)it.next();
                rows.add(contact);
              }
            }
          }
        }

        return rows;
      }


      /**
       * Needs at least two elements: a vendor ID, then a title that is dropped. Each later repeat
       * of the vendor ID starts a new contact, and the item after it is skipped as a title. For
       * example, [V, T1, a, b, V, T2, c] gives [[V, a, b], [V, c]], so each contact keeps V as its
       * hidden element 0.
       */
      private Vector separateContacts(List vendor_contact_list_from_server)
      {
        Vector contacts = new Vector();
        Iterator it = vendor_contact_list_from_server.iterator();
        Object vendor_record = it.next();
        Object title = it.next();
        ArrayList contact = new ArrayList();
        contact.add(vendor_record);

        while (it.hasNext())
        {
          Object list_item = it.next();
          if (list_item.equals(vendor_record))
          {
            contacts.add(contact);
            contact = null;
            contact = new ArrayList();
            title = it.next();
          }
          contact.add(list_item);
        }
        contacts.add(contact);

        return contacts;
      }

      /**
       * Fetches first, then clears and rebuilds, so rows are replaced only after the request
       * returns.
       */
      protected void load(ERMRecord rec)
      {
        List rows = getResponse(rec);

        im_rows.clear();
        if (!rows.isEmpty())
        {
            int cnt = rows.size();
            for (int i = 0; i < cnt; i++)
              im_rows.add(new Row((List)rows.get(i)));
        }

        fireTableStructureChanged();
      }

      public int getActualRowCount()
      {
          return im_rows.size();
      }

      public int getColumnCount()
      {
          return im_columnNames.length;
      }

      public String getColumnName(int i)
      {
          return im_columnNames[i];
      }

      public Object getActualValueAt(int row, int column)
      {
      String value;
      try {
          value = getRow(row).get(column);
      } catch (IndexOutOfBoundsException e) {
          value = "";
      }
      return value;
      }

      protected Row getRow(int i)
      {
          return (Row)im_rows.get(i);
      }
  }


  /**
   * Element 0 of the list is a hidden key; get(i) returns element i+1, so visible column 0 is
   * element 1.
   */
  protected static class Row
  {
      protected List im_values;

      protected Row()
      {
          // An empty list makes every get throw IndexOutOfBoundsException, which getActualValueAt
          // turns into "".
          im_values = Collections.EMPTY_LIST;
      }

      protected Row(List values)
      {
          im_values = values;
      }

      protected final void setData(List values)
      {
          // A null list is stored as an empty list.
          im_values = (values != null) ? values : Collections.EMPTY_LIST;
      }

      public String get(int i)
      {
          return (String)im_values.get(i+1);
      }
  }
}
