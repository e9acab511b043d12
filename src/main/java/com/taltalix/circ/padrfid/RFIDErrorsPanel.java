/*
 * Shows scanned items that need attention in a dialog with a four-column table, a Print button and
 * an OK button. displayDialog builds the panel, stores the dialog in a shared static field and
 * shows it. The print handler takes its header title from that field and the OK handler closes the
 * dialog through it, so only the most recently opened dialog is tracked.
 */
package com.taltalix.circ.padrfid;

import com.taltalix.computil;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// <summary>
// <tt>RFIDErrorsPanel</tt> displays information about a group
// of items which need human intervention in a RFID transaction.
// </summary>
public class RFIDErrorsPanel extends JPanel {

    private static final milstring ms = milstring.getInstance(); 

    /**
     * Shared by all instances and set by displayDialog before the dialog becomes visible, which
     * both button handlers rely on.
     */
    private static JDialog dialog = null;

    private miltable table;
    private JButton printButton;
    private JButton okButton;


    /**
     * items must be non-null; an empty array gives an empty table.
     */
    private RFIDErrorsPanel(MilcircRFIDManagerUtils.ScannedItemInfo[] items) {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        table = new miltable();
        printButton = computil.getJButton("&Print");
        okButton = computil.getJButton("&OK");
        
        JScrollPane sp = new JScrollPane(
            table,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(sp, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel(new FlowLayout());
        buttonsPanel.add(printButton);
        buttonsPanel.add(okButton);
        add(buttonsPanel, BorderLayout.SOUTH);

        printButton.addActionListener(new PrintAction());
        okButton.addActionListener(new OkAction());

        loadTable(items);
    }

    private void loadTable(MilcircRFIDManagerUtils.ScannedItemInfo[] items) {
        // The model is described by keys: names and coltypes hold headers and column kinds in the
        // same order as each row, rows holds the count as text, and each row is stored under row0,
        // row1 and so on; two items give rows "2" with keys row0 and row1.
        Hashtable ht = new Hashtable();
        Vector colNames = new Vector(4);
        colNames.add("Title");
        colNames.add("Author");
        colNames.add("Call Number");
        colNames.add("Barcode");
        ht.put("names", colNames);

        Vector colTypes = new Vector(4);
        colTypes.add("title");
        colTypes.add("author");
        colTypes.add("callno");
        colTypes.add("barcode");
        ht.put("coltypes", colTypes);

        ht.put("rows", Integer.toString(items.length));

        for (int i = 0; i < items.length; i++) {
            Vector row = new Vector(4);
            row.add(items[i].getTitle());
            row.add(items[i].getAuthor());
            row.add(items[i].getCallNbr());
            row.add(items[i].getBarcode());
            ht.put("row" + i, row);
        }

        table.setModel(ht);
    }

    private void printTable() {
        // Without a receipt printer nothing is printed. A local printer must first be chosen by
        // the user; cancelling stops printing, and a chosen printer is saved as current for its
        // logical type.
        milprinter printer = milprinter.getReceiptPrinter();
        if (printer == null)
            return;

        if (printer.isLocalPrinter()) {
            if (printer.getPrinter().select(printer, null, true) == false)
                return;

            PrinterPrefs.saveCurrentPrinter(
                printer.getLocalPrinter().getLogicalType(),
                printer.getLocalPrinter());
        }

        Vector header = new Vector(1);
        header.add(dialog.getTitle());

        miltablemodel tm = (miltablemodel) table.getModel();

        // Forty-column printers get the narrow layout, all others the wide one.
        PrintDoc doc =
            printer.isFortyColumnPrinting() ?
                tm.createNarrowPrintDoc(header) :
                tm.createWidePrintDoc(header);
        
        printer.print(doc);
    }

    public static void displayDialog(Frame parent, String title, MilcircRFIDManagerUtils.ScannedItemInfo[] items) {
        RFIDErrorsPanel panel = new RFIDErrorsPanel(items);
        // Modal, so setVisible blocks the caller until the dialog is closed.
        dialog = new JDialog(parent, title, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(panel);
        dialog.pack();
        // The fixed 640 by 480 size replaces the packed size.
        dialog.setSize(640, 480);
        computil.centerWindow(dialog);

        dialog.setVisible(true);
    }

    private class OkAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    private class PrintAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            printTable();
        }
    }
}
