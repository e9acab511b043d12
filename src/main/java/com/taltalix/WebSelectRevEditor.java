package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * WebSelectRevEditor is a panel that allows a user to choose which
 * Review Files belong to the WebWorks selection lists.
 */
public class WebSelectRevEditor extends iiipanel implements milprintable {
    private BasicTable m_Table = null;
    private WSRevFileListTableModel m_TableModel = null;

    private iiidialog m_Dialog;
    private iiiaction m_SaveActn, m_PrintActn, m_CloseActn;

    public WebSelectRevEditor() {
        Vector vData = getRevFileList();
        Vector vSelectionIndex = milpayprotocol.getInstance().getWebSelectIndexList();
        m_TableModel = new WSRevFileListTableModel(vData, vSelectionIndex);
        m_Table = new BasicTable(m_TableModel) {
            public boolean syncCheckBoxSelection() {
                return false;
            }
        };
        m_Table.setRowHeightResizable(false);
        m_Table.setRowSelectionAllowed(false);
    }

    public void pack() {
        removeAll();
        JScrollPane scrollPane = new JScrollPane(m_Table);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setupActions(iiiactionmanager actionMgr) {
        if (m_SaveActn == null)
            m_SaveActn = new iiiaction("Save",
                    "&Save",
                    "Save",
                    "Save", "save_changes.png") {
                public void actionPerformed(ActionEvent e) {
                    doSave();
                }
            };

        if (m_PrintActn == null)
            m_PrintActn = new iiiaction("PrintTable",
                    "&Print (Standard Printer)",
                    "Print",
                    "Print (Standard Printer)", "print.png") {
                public void actionPerformed(ActionEvent e) {
                    print();
                }
            };

        if (m_CloseActn == null)
            m_CloseActn = new iiiaction("CloseRecord",
                    "&Close",
                    "Close",
                    "Close", "close_file.png") {
                public void actionPerformed(ActionEvent e) {
                    quit();
                }
            };

        actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveActn, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);

        m_SaveActn.setEnabled(false);
        m_PrintActn.setEnabled(true);
        m_CloseActn.setEnabled(true);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        actionMgr.remove(m_PrintActn);
        actionMgr.remove(m_SaveActn);
        actionMgr.remove(m_CloseActn);
    }

    private boolean confirmSave() {
        milmsgbox msgbox = new milmsgbox(milstring.getInstance().getString("Save Confirmation"),
                1);
        msgbox.addMessage(milstring.getInstance().getString("Data has changed. Would you like to save?"));
        msgbox.setInitFocusButton(0);
        Integer value = (Integer) msgbox.showDialog(this);
        return value.intValue() == 0;
    }

    public void quit() {
        if (m_SaveActn.isEnabled())
            if (confirmSave())
                doSave();
        removeActions(iiiactionmanager.getManager(this));
        m_Dialog.dispose();
    }

    public void doSave() {
        Vector vNewList = new Vector();
        for (int i = 0; i < m_TableModel.getRowCount(); i++) {
            Boolean bValue = (Boolean) m_TableModel.getValueAt(i, 0);
            if (bValue) {
                vNewList.add(m_TableModel.getValueAt(i, 1));
            }
        }

        Map response = milpayprotocol.getInstance().setWebSelectIndexList(vNewList);
        if (response == null) {
            milmsgbox.doWarning(this, "Error saving changes",
                    milstring.getInstance().getString("Could not update WebWorks Selection Lists Review File"));
        } else if (!response.get("status").equals("ok")) {
            String sMsg = (String) response.get("message");
            milmsgbox.doWarning(this, "Error saving changes",
                    milstring.getInstance().getString(sMsg));
        } else {
            m_SaveActn.setEnabled(false);
        }
    }

    public boolean print() {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);
        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);
        return printer.print(doc);
    }

    private Vector getRevFileList() {
        Vector v = milpayprotocol.getInstance().getWebSelectRevFileList();
        Vector vList = new Vector();
	if (v != null) {
	    for (int i = 0; i < v.size(); i++) {
		String s = (String) v.get(i);
		iiitok toks = new iiitok(s, "\u0002");
		String index, desc, rectype;
		index = toks.nextToken();
		toks.nextToken();
		desc = toks.nextToken();
		toks.nextToken();
		toks.nextToken();
		toks.nextToken();
		rectype = toks.nextToken();
		// skip the remaining fields
		toks.nextToken();
		toks.nextToken();
		toks.nextToken();
		if (rectype.equals("o") || rectype.equals("b")) {
		    Vector vNew = new Vector();
		    vNew.add(new Integer(index));
		    vNew.add(desc);
		    vNew.add(rectype);
		    vList.add(vNew);
		}
	    }
	}
	else {
	    return null;
	}
        return vList;
    }

    public void showDialog(Frame parentFrame) {
        showDialog(parentFrame, null, null);
    }

    public void showDialog(Frame parentFrame, Map<String, Dialog> tableMap, final String id) {
        startPanel();
        m_Dialog = new iiidialog(this, parentFrame, milstring.getInstance().getString("WebWorks Selection Lists Review File"), false);
        m_Dialog.setSize(650, 600);
        setupActions(iiiactionmanager.getManager(this));
        m_Dialog.addWindowListener(new MultiWindowAdapter(id, tableMap) { public void windowClosing(WindowEvent e) { quit(); } });
        m_Dialog.show(tableMap != null ? tableMap.size() : 0);
    }

    public void show() {
        m_Dialog.show(LimitedAmountAction.dialogMap.size());
    }

    private class WSRevFileListTableModel extends BasicTableModel {
        protected static final int SELECTED_COL = 0;
        protected static final int FILE_COL = 1;
        protected static final int TITLE_COL = 2;
        protected static final int RECTYPE_COL = 3;

        private final String SELECTED_COLNAME = "";
        private final String FILE_COLNAME = computil.m_String.getString("File");
        private final String TITLE_COLNAME = computil.m_String.getString("Name");
        private final String RECTYPE_COLNAME = computil.m_String.getString("Record Type");

        private final String[] COLNAMES = {SELECTED_COLNAME, FILE_COLNAME, TITLE_COLNAME, RECTYPE_COLNAME};

        private Vector m_vData = null;

        public WSRevFileListTableModel(Vector vList, Vector vSelectionsIndex) {
            m_vData = new Vector();

	    if (vList == null) return;
	    if (vSelectionsIndex != null && (vList.size() < vSelectionsIndex.size())) {
		// more selections than files: leave the table empty
		return;
	    }

            // fill the table with data from file list
            for (int i=0; i<vList.size(); i++) {
                Vector v = new Vector();
                v.add(new Boolean(false));  // add the checkbox and set it false
                Vector vSet = (Vector) vList.get(i);
                v.add(vSet.get(0));
                v.add(vSet.get(1));
                v.add(vSet.get(2));
                m_vData.add(v);

            }

            // set the selected list
            if (vSelectionsIndex != null) {
                for (int j=0; j<vSelectionsIndex.size(); j++) {
                    int nSelected = Integer.valueOf((String)vSelectionsIndex.get(j)).intValue();
                    for (int i=0; i<m_vData.size(); i++) {
                        Vector v = (Vector)m_vData.get(i);
                        Integer index = (Integer)v.get(1);
                        if (index.intValue() == nSelected)
                            v.set(0, new Boolean(true));
                    }
                }
            }
        }

        public Object getActualValueAt(int row, int column) {
            Vector v = (Vector)m_vData.get(row);
            if (column == SELECTED_COL)
                return (Boolean)v.get(SELECTED_COL);
            else
                return v.get(column);
        }

        public void setValueAtActualCell(Object value, int nRow, int nColumn) {
            if (nColumn == SELECTED_COL) {
                Vector v = (Vector)m_vData.get(nRow);
                v.set(0, value);
                m_SaveActn.setEnabled(true);
            }
        }

        public boolean isCellEditable(int row, int column) {
            return (column == SELECTED_COL);
        }

        public String getColumnName(int column) {
            return COLNAMES[column];
        }

        public int getActualRowCount() {
            return m_vData.size();
        }

        public int getColumnCount() {
            return COLNAMES.length;
        }

        public Class getColumnClass(int columnIndex) {
            if (columnIndex == SELECTED_COL)
                return Boolean.class;
            return super.getColumnClass(columnIndex);
        }

        public float getColumnWeight(int column) {
            switch (column) {
            case SELECTED_COL:
            case FILE_COL:
                return .1f;
            case TITLE_COL:
                return .9f;
            case RECTYPE_COL:
                return .3f;
            default:
                return 0.0f;
            }
        }
    }

    public void addPrintData (List prtData) {
        milprinter.addCenteredLine("WebSelect Review File Options", prtData);
        milprinter.addCenteredLine(iiiutils.getTodaysDate(),prtData);
        milprinter.addCenteredLine(" ", prtData);

        Vector v;

        // Blank row, then column headers without the checkbox column 0
        v = new Vector(1);
        v.addElement("");
        prtData.add(v);

        if (m_TableModel != null) {
            int rows = m_TableModel.getRowCount();
            int cols = m_TableModel.getColumnCount();
            v = new Vector(cols);
            for (int col=1; col < cols; ++col)
                v.addElement(m_TableModel.getColumnName(col));
            prtData.add(v);

            // Data
            for (int row=0; row < rows; ++row) {
                v = new Vector(cols);
                for (int col=1; col < cols; ++col) {
                    Object value = m_TableModel.getValueAt(row,col);
                    v.addElement((value != null) ? value.toString() : "");
                }
                prtData.add(v);
            }
        }
    }

    public iiidialog getDialog() { return m_Dialog; }
}
