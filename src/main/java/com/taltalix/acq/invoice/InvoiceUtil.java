/*
 * Static helpers that load invoices either from a payfile or from an invoice work record, add or
 * remove work-record invoices in a payment session, open the order record behind an invoice line,
 * pick out usable fund subfields, and move work-record invoices to and from XML. The loadInvoice
 * overloads funnel down to a few: the widest one picks the payfile path or the record-number path.
 * The record-number path opens an InvoiceRecord through RecordManager before handing it to
 * WorkRecInvoice. ValidFundField filters a fund MultiField down to valid funds with copies, and
 * getFirstUnpaidFund walks that filtered list. ExportPanel drives the XML import and export
 * helpers from a file name and a record number.
 */
package com.taltalix.acq.invoice;

import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraJTextField;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.login;
import com.taltalix.milinvoiceoptions;
import com.taltalix.milpayprotocol;
import com.taltalix.record.InvoiceRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.text.MultiField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InvoiceUtil {

    /**
     * Private so the class is used only through its static members.
     */
    private InvoiceUtil() {
    }

    /**
     * Shortest payfile lookup: it passes no suffix, record number, voucher or invoice record
     * number and is not suspended, so the widest overload always takes the payfile branch.
     */
    public static Invoice loadInvoice(milinvoiceoptions options, String
            invoiceNum, JComponent parent) {
        return loadInvoice(options, null, invoiceNum, null, null,
                false, parent, null);
    }

    /**
     * Same as the widest overload, with a read-only record operation.
     */
    public static Invoice loadInvoice(milinvoiceoptions options,
                                String payfileSuffix, String invoiceNum,
                                String sRecnum, String sVoucher, boolean bSuspended,
                                JComponent parent, String InvoiceNumber) {

        return loadInvoice(options, payfileSuffix, invoiceNum,
                sRecnum, sVoucher, bSuspended,
                parent, InvoiceNumber, RecordOp.READ);
    }

    /**
     Loads a work-record invoice when an invoice record number is given,
     otherwise a payfile invoice.
     **/
    public static Invoice loadInvoice
            (milinvoiceoptions options, String payfileSuffix,
             String invoiceNum, String sRecnum, String sVoucher,
             boolean bSuspended, JComponent parent, String InvoiceNumber,
             RecordOp op) {
        // An invoice record number of two or more characters selects the work-record path; null,
        // empty or one-character values fall through to the payfile lookup, which is not given op.
        if ((InvoiceNumber != null)&&(InvoiceNumber.length() > 1))
            return loadInvoice(options, parent, InvoiceNumber, op);

        // else, a payfile invoice
        return PayfileInvoice.loadInvoice(options, payfileSuffix, invoiceNum,
                sRecnum, sVoucher, bSuspended, parent);
    }

    /**
     * Loads with null options and read access.
     */
    public static WorkRecInvoice loadInvoice(JComponent creator,
                                                String sRecnum) {
        return loadInvoice(null, creator, sRecnum);
    }

    public static WorkRecInvoice loadInvoice
        (milinvoiceoptions options, JComponent creator, String sRecnum) {
    return loadInvoice(options, creator, sRecnum, RecordOp.READ);
    }

    public static WorkRecInvoice loadInvoice
        (milinvoiceoptions options, JComponent creator, String sRecnum, 
                                                    RecordOp op) {

        // A null record number means nothing to load; a number RecordID cannot turn into an ID, or
        // a record that cannot be opened, is logged to standard output and also yields null.
        if (sRecnum == null)
            return null;

        RecordID recID = RecordID.Utils.createID(null, sRecnum);
        if (recID == null) {
            System.out.println(">>>> InvoiceUtil: unable to create invoice record id for: "+sRecnum);
            return null;
        }

        // The record itself is opened with READ whatever op is; op is passed on to
        // WorkRecInvoice.loadInvoice together with the opened record.
        InvoiceRecord invoiceRec = (InvoiceRecord)
                    RecordManager.Utils.openRecord(creator, recID,
                    RecordOp.READ);

        if (invoiceRec == null) {
            System.out.println(">>>> InvoiceUtil: unable to create invoice record for recID: "+recID);
            return null;
        }
        return WorkRecInvoice.loadInvoice(options,invoiceRec, creator, op);
    }

    public static WorkRecInvoice loadInvoice(JComponent creator,
                                            InvoiceRecord invoice) {
        // Builds fresh options from the logged-in user's name, so a caller holding only a record
        // needs no options of its own.
        if (invoice == null) return null;

        return WorkRecInvoice.loadInvoice(
                new milinvoiceoptions(login.instance().getUsername()),
                invoice, creator, RecordOp.READ);
    }

    /**
     * New invoices come only from WorkRecInvoice; payfile invoices are only loaded by this class.
     */
    public static Invoice createNewInvoice(milinvoiceoptions options,
                                JComponent Parent) {
        return WorkRecInvoice.createNewInvoice(options, Parent);
    }


    /**
     Adds this invoice to the given session.
     **/
    public static boolean insertToSession(String sSessionId, Invoice inv) {
        // Payfile invoices are not tracked by session, so this reports success without a call; any
        // other invoice must be a WorkRecInvoice for the cast to hold, and its record ID string is
        // what the session stores.
        if (inv instanceof PayfileInvoice)
            return true;

        RecordID id = ((WorkRecInvoice)inv).getRecordID();
        return milpayprotocol.getInstance().insertToSession
                                                (sSessionId, id.toString());
    }

    /** Removes this invoice from the given session.
     * Note that if the invoice hasn't been saved yet, it's okay.
     * **/
    public static boolean deleteFromSession(String sSessionId, Invoice inv) {
            if (inv instanceof PayfileInvoice)
                return true;

            // Only an editable invoice that has already been saved has a record to remove; a new
            // or read-only one is left alone and counts as success.
            if (inv.isEditable() && !inv.isNew()) {
                RecordID id = ((WorkRecInvoice) inv).getRecordID();
                return milpayprotocol.getInstance().deleteFromSession
                        (sSessionId, id.toString());
            }

            // nothing to do here.
            return true;
    }

    public static OrderRecord getOrderRecord(Object source, InvoiceLine data,
                                            boolean bViewOnly) {
        // Returns null for no line, a 9XY billing line, or a line without an order record ID;
        // otherwise the order is opened read-only when bViewOnly is set and for writing when it is
        // not.
        if (data == null)
            return null;

        // if it's a line item 9XY billing entry, don't even bother trying to
        // load up an order record, because there is none.
        if (data.isXYRecord()) return null;
        RecordID orderID = data.getRecID();

        if (orderID == null) return null;

        OrderRecord orderRec;
        if (bViewOnly) {
            orderRec = (OrderRecord) RecordManager.Utils.openRecord(
                source, orderID, RecordOp.READ);
        } else {
            orderRec = (OrderRecord) RecordManager.Utils.openRecord( source, orderID,
                                        RecordOp.WRITE);
        }
        return orderRec;
    }

    /*
     * nPaidCopies is a cumulative total, i.e., a line with total copies = 3, where
     * the fund codes are split 1=123,1=456,1=789, where it's already been paid for
     * twice, then this method targets the 789 fund;
     * in this case, pass in nPaidCopies = 2 for the example above.
     *
    **/
    public static int getFirstUnpaidFund (
        ValidFundField fundField, int[] unpaidCopiesForFund,
        int nPaidCopies) {

        // Sums copies along the filtered fund list until the running total passes nPaidCopies;
        // that index is returned and the copies still unpaid on it go into unpaidCopiesForFund[0],
        // so the array needs at least one slot. For the 1,1,1 split with nPaidCopies = 2 the
        // totals run 1, 2, 3, so index 2 is returned and 1 is stored. If every copy is paid, or
        // fundField is null, the result is 0 and the array is untouched.
        int results = 0;
        int nTotalCopies = 0;
        int nCopiesThisEntry = 0;
        if (fundField == null) return 0;

        int nSubfldCount = fundField.getTotalFunds();

        // start looking at the beginning
        for (int i = 0; i < nSubfldCount; i++) {
                // i is a position among kept funds, not a raw subfield index; ValidFundField maps
                // it back to the MultiField.
                nCopiesThisEntry = fundField.getCopiesCount(i);
                nTotalCopies += nCopiesThisEntry;
                // found the place where current paid total copies
                // falls in one of the fund subfields
                if (nTotalCopies > nPaidCopies) {
                    results = i;
                    unpaidCopiesForFund[0] = nTotalCopies - nPaidCopies;
                    break;
            }
        }
        return results;
    }

    /**
     * View of a fund MultiField whose index list, copy total and flags are computed only in the
     * constructor, while codes and counts are read from the MultiField on each call. It keeps the
     * subfields whose code is a known fund with a positive copy count.
     */
    public static class ValidFundField {
    /**
     Fund codes of fix 12, used to validate the fund codes of a field.
     **/
    static final PopModel im_validFundSet =
            fixcodes.getInstance().getModel(FieldSpecFactory.getFix("12"));

        /**
         * Indexes of the fund subfields that have a valid fund code and
         * more than zero copies.
         *
         * Expects somebody to check the 'hasInvalidFund()' and 'hasZeroCopyFund()' before
         * setting hide/show.
         */
        int[] im_ValidIndexes;
        /**
         * Sum of copies over kept subfields only; invalid and zero-copy subfields add nothing.
         */
        int im_nCopiesTotal;
        MultiField m_FundField;
        /**
         * Set when any subfield's code fails validFund; such a subfield is dropped whatever its
         * copy count.
         */
        boolean im_HasInvalidFund = false;
        /**
         * Set when a valid fund has zero or fewer copies; that subfield is dropped too.
         */
        boolean m_bHasZeroCopyFund = false;


        public ValidFundField(MultiField fundField) {
            m_FundField = fundField;
            // A null field gives an empty view: no funds, zero copies, both flags false, and
            // getCode returns before touching the field.
            if (fundField == null) {
                im_ValidIndexes = new int[0];
                im_nCopiesTotal = 0;
                return;
            }
            // Scratch array sized for every subfield; kept indexes are packed at its front and
            // copied into an exact-length array afterward. Example: codes A (2 copies), B
            // (invalid), C (0 copies), D (1 copy) keep indexes 0 and 3, total 3 copies, and set
            // both flags.
            int[] ValidIndexes = new int[fundField.getCodeCount()];
            im_nCopiesTotal = 0;

            int totalCount = 0;
            for (int i = 0; i < fundField.getCodeCount(); i++) {
                if (validFund(fundField.getCode(i))) {
                    int copies = fundField.getCopiesCount(i).intValue();
                    if ( copies > 0) {
                        ValidIndexes[totalCount++] = i;
                        im_nCopiesTotal += copies;
                    }
                    else {
                        m_bHasZeroCopyFund = true;
                    }
                }
                else
                    im_HasInvalidFund = true;
            }

            im_ValidIndexes = new int[totalCount];
            for (int i = 0; i < totalCount; i++) {
                im_ValidIndexes[i] = ValidIndexes[i];
            }
        }

    public boolean hasInvalidFund () {
        return im_HasInvalidFund;
    }

    public boolean hasZeroCopyFund () {
        return m_bHasZeroCopyFund;
    }

        public static boolean validFund(String sFund) {
            // Left-justifies the code to five characters, e.g. "ab" becomes "ab   ", while longer
            // codes are not cut. The padded "none " is always rejected, and any other code passes
            // only if the fix 12 list has a description for it.
            sFund = String.format("%1$-5s", sFund);
            if (sFund == null) return false;

            if ((sFund.equals("none "))) return false;

            // if it exists in the fix code list, assume it's ok for now and
            // let the caller decide what to do.
            return (im_validFundSet.getDescription(sFund) != null);
        }

        /**
         * i is a position among kept funds; a position at or past the end gives an empty string
         * rather than an exception.
         */
        public String getCode(int i) {
            if (im_ValidIndexes.length <= i) {
                // need to have empty string as default here
                return "";
            }
            return m_FundField.getCode(im_ValidIndexes[i]);
	    }

        /**
         * Same positions as getCode; past the end the count is 0.
         */
        public int getCopiesCount(int i) {
            if (im_ValidIndexes.length <= i) {
                return 0;
            }
            return m_FundField.getCopiesCount(im_ValidIndexes[i]).intValue();
        }

        public int getTotalCopies(){
            return im_nCopiesTotal;
        }

	    /**
	     * Number of kept funds, the bound for getCode and getCopiesCount positions.
	     */
	    public int getTotalFunds(){
            return im_ValidIndexes.length;
        }
    }

    /**
     * Builds an empty DOM document and lets the invoice write itself into it; if the parser cannot
     * be configured the exception is swallowed and null is returned.
     */
    public static Document toXMLDocument(WorkRecInvoice inv) {
        Document document = null;
        /* get the factory */
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.newDocument();
            inv.export(document);
        } catch (ParserConfigurationException pce) {
        }
        return document;
    }

    /**
     * Parses an XML stream and rebuilds a work-record invoice from its first Invoice element; the
     * stream is read but not closed here, so the caller closes it.
     */
    public static WorkRecInvoice loadInvoice(Component parent, InputStream InvoiceStream){
        /* get the factory */
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        Document document = null;
        try
        {
            // no DTDs, so no external entities
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource source = new InputSource(InvoiceStream);
            document = db.parse(source);
        } catch (Exception exp){
            exp.printStackTrace();
            return null;
        }

        // there'll only be one.
        NodeList list = document.getElementsByTagName("Invoice");
        // A well-formed document with no Invoice element yields null rather than an exception.
        if (list.getLength() == 0) return null;

        return WorkRecInvoice.loadInvoice(parent, (Element)list.item(0));
    }

    /**
     * Import/export form with a record number field, a file name field filled by hand or through
     * Browse, Import and Export buttons, and a text area where each action writes its outcome. The
     * panel listens to its own three buttons, and its components are added to it only in pack().
     */
    public static class ExportPanel extends iiipanel implements ActionListener {
        private JTextField im_RecordNumber = new SierraJTextField();
        private JFileChooser im_FileChooser = new SierraJFileChooser();
        private JButton im_Import = new JButton("Import");
        private JButton im_Export = new JButton("Export");
        private JTextArea im_ReportPanel;
        private JButton im_Browse;
        private JTextField im_Filename;

        public ExportPanel() {
            im_Import.addActionListener(this);
            im_Export.addActionListener(this);
            im_ReportPanel= new JTextArea();
            im_Browse = new JButton("Browse");
            im_Filename= new SierraJTextField();
            im_Browse.addActionListener(this);
        }

        /**
         * @see com.taltalix.iiipanel#pack()
         */
        @Override
        public void pack() {
            // SpringLayout rows, each 20 pixels below the one above: record number label and
            // field, Browse and file name, Import and Export, then the scrolled report area. Left
            // controls sit 10 pixels from the west edge and right ones 10 pixels past their
            // neighbour; fields are 200 pixels wide, the report area 400 by 200.
            SpringLayout layout = new SpringLayout();
            setLayout(layout);
            JLabel label1 = computil.getJLabelFor("Invoice Record Number:", im_RecordNumber);
            Dimension dim = im_RecordNumber.getPreferredSize();
            dim.width = 200;

            add(label1);
            add(im_RecordNumber);
            im_RecordNumber.setPreferredSize(dim);
            layout.putConstraint(SpringLayout.WEST,label1,10,SpringLayout.WEST,this);
            layout.putConstraint(SpringLayout.NORTH,label1,20,SpringLayout.NORTH, this);
            layout.putConstraint(SpringLayout.WEST,im_RecordNumber,10,SpringLayout.EAST,label1);
            layout.putConstraint(SpringLayout.NORTH,im_RecordNumber,20,SpringLayout.NORTH, this);

            dim = im_Filename.getPreferredSize();
            dim.width = 200;
            im_Filename.setPreferredSize(dim);
            add(im_Browse);
            add(im_Filename);

            layout.putConstraint(SpringLayout.WEST,im_Browse,10,SpringLayout.WEST,this);
            layout.putConstraint(SpringLayout.NORTH,im_Browse,20,SpringLayout.SOUTH, label1);
            layout.putConstraint(SpringLayout.WEST,im_Filename,10,SpringLayout.EAST,im_Browse);
            layout.putConstraint(SpringLayout.NORTH,im_Filename,20,SpringLayout.SOUTH, im_RecordNumber);

            add(im_Import);
            add(im_Export);
            layout.putConstraint(SpringLayout.WEST,im_Import,10,SpringLayout.WEST,this);
            layout.putConstraint(SpringLayout.NORTH,im_Import,20,SpringLayout.SOUTH, im_Browse);
            layout.putConstraint(SpringLayout.WEST,im_Export,10,SpringLayout.EAST,im_Import);
            layout.putConstraint(SpringLayout.NORTH,im_Export,20,SpringLayout.SOUTH, im_Filename);

            im_ReportPanel.setPreferredSize(new Dimension(400,200));
            JScrollPane sPane = new JScrollPane(im_ReportPanel);
            add(sPane);
            layout.putConstraint(SpringLayout.WEST,sPane,10,SpringLayout.WEST,this);
            layout.putConstraint(SpringLayout.NORTH,sPane,20,SpringLayout.SOUTH, im_Import);
        }

        /**
         * Reads the file named in the file name field; the stream is closed in the finally block
         * whether or not loading works. Parse errors come back as null and a missing file as
         * FileNotFoundException, each reported in the text area.
         */
        private void doImport() {
            String file = im_Filename.getText();
            try {
                FileInputStream in = new FileInputStream(file);
                WorkRecInvoice inv;
                try {
                    inv = InvoiceUtil.loadInvoice(this, in);
                } finally {
                    IOUtils.closeQuietly(in);
                }
                if (inv == null) {
                    im_ReportPanel.setText("error trying to load invoice");
                    return;
                }
                im_ReportPanel.setText("Created invoice " + inv.toString());
                inv.unbusy();
            } catch (FileNotFoundException e) {
                im_ReportPanel.setText("error location file for import ");
            }
        }

        /**
         * Loads the invoice by the typed record number with null options and read access, writes
         * it as indented XML to the named file, and reports the outcome in the text area.
         */
        private void doExport() {
            String file = im_Filename.getText();
            String sRecnum = im_RecordNumber.getText();
            WorkRecInvoice inv = InvoiceUtil.loadInvoice(this, sRecnum);
            if (inv == null) {
                im_ReportPanel.setText("error trying to load invoice");
                return;
            }
            Document doc = InvoiceUtil.toXMLDocument(inv);
            // The invoice is released with unbusy once its DOM is built, before any file is
            // written.
            inv.unbusy();
            doc.getDocumentElement();
            FileOutputStream out = null;
            try {
                DOMSource source = new DOMSource(doc);
                out = new FileOutputStream(file);
                StreamResult result = new StreamResult(out);
                TransformerFactory transFactory = TransformerFactory.newInstance();
                Transformer transformer = transFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.transform(source,result);
                // Closing here lets a close error reach the catch; the quiet close in finally
                // covers paths where an exception left the stream open.
                out.close();
                im_ReportPanel.setText("export successful");
            } catch (Exception e1) {
                e1.printStackTrace();
                im_ReportPanel.setText(e1.toString());
            } finally {
                IOUtils.closeQuietly(out);
            }
        }

        private void doBrowse() {
            // A custom-type chooser opened through showSaveDialog; only an approved choice updates
            // the file name field, which both import and export read.
            im_FileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
            int retVal = im_FileChooser.showSaveDialog(this);
            if (retVal == JFileChooser.APPROVE_OPTION)
                im_Filename.setText(im_FileChooser.getSelectedFile().getAbsolutePath());
        }

        public void show(Component parent) {
            iiidialog dialog = iiidialog.createDialog(this,parent,"Import/Export invoices",false);
            dialog.show();
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Dispatches on the identity of the event source; events from any other component are
            // ignored.
            if (e.getSource() == im_Import)
                doImport();
            else if (e.getSource() == im_Export)
                doExport();
            else if (e.getSource() == im_Browse)
                doBrowse();
        }
    }
}
