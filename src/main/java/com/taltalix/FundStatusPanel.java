/*
 * Shows the financial status of one fund record as a panel and prints the same content. setFund
 * stores the record, tells both table models to refresh, and builds the external-fund label from
 * fixed fields 632, 634, 636 and 638. The two inner table models read the stored record on every
 * cell request, so setFund must come before the tables are shown or printed. pack lays out the
 * status table and, when the subfund code model has entries, a subfund table. addPrintData turns
 * the labels and both tables into rows for PrintDoc.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.core.PopModel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.FundRecord;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FundStatusPanel extends iiipanel implements milprintable {

    private BasicTable m_FundTable;
    private BasicTableModel m_FundTableModel;
    private BasicTable m_SubfundTable;
    private BasicTableModel m_SubFTableModel;
    /**
     * When this tag is null no subfund model is loaded; the subfund table then reports zero rows
     * and pack leaves its section out.
     */
    private String m_SubFundFld = EOFactory.getFixfldForSubfundTag();
    private PopModel m_SubFundModel;
    private FundRecord m_FundRec;
    private JLabel m_StatusLabel;
    private JLabel m_SubfundLabel;
    private JLabel m_ExtFundLabel;

    public FundStatusPanel() {
	super();

	m_StatusLabel = new JLabel(milstring.getInstance().getString("FINANCIAL STATUS"));
	m_SubfundLabel = new JLabel(milstring.getInstance().getString("Expenditure by Subfund"));
	m_ExtFundLabel = new JLabel();

	if (m_SubFundFld != null) {
	    m_SubFundModel = fixcodes.getInstance().getModel(m_SubFundFld);
	}

	m_FundTableModel = new FundTableModel();
	m_SubFTableModel = new SubFTableModel();
	m_FundTable = new BasicTable(m_FundTableModel);
	m_SubfundTable = new BasicTable(m_SubFTableModel);
    }

    public void setFund(FundRecord fr) {
	m_FundRec = fr;

	// The tables hold no data of their own, so firing these events makes them re-read cells from
	// the new record.
	m_FundTableModel.fireTableDataChanged();
	m_SubFTableModel.fireTableDataChanged();

	// set label for external fund info.
	m_ExtFundLabel.setText(milstring.getInstance().getString("External fund#")+
			       "  " + FieldUtils.getContent(m_FundRec, "632")
			       + "  " + milstring.getInstance().getString("Codes 1,2,3:") + "  " 
			       + '"'+FieldUtils.getContent(m_FundRec, "634")+"\", "
			       + '"' + FieldUtils.getContent(m_FundRec, "636") + "\", "
			       + '"' + FieldUtils.getContent(m_FundRec, "638") + "\"");
    }

    public void doPrint(milprinter printer) {
	// Nothing is printed when select returns false.
	if (!printer.select(false, true)) {
	    return;
	}
	PrintDoc doc = new PrintDoc(this);
	doc.setCharacterMargin(1);
	printer.print(doc);
    }

    /**
       milprintable interface
     */
    public void addPrintData(List prtData) {

	prtData.add(m_StatusLabel.getText());
	Vector v;
	Object o;

	for (int i = 0; i < m_FundTable.getRowCount(); i++) {
	    v = new Vector();
	    for (int j = 0; j < m_FundTable.getColumnCount(); j++) {
		o = m_FundTable.getValueAt(i, j);
		// Null cells are skipped, so a fund row whose variable field is missing prints as an empty
		// row, and row 4's "" still prints as a blank cell.
		if (o != null) {
		    v.add(o.toString());
		}
	    }
	    prtData.add(v);
	}

	// print subfund info
	prtData.add(m_SubfundLabel.getText());
	for (int i = 0; i < m_SubfundTable.getRowCount(); i++) {
	    v = new Vector();
	    for (int j = 0; j < m_SubfundTable.getColumnCount(); j++) {
		// Unlike the fund table, every subfund cell is converted directly; the model returns ""
		// for unused cells.
		v.add(m_SubfundTable.getValueAt(i, j).toString());
	    }
	    prtData.add(v);
	}

	prtData.add(m_ExtFundLabel.getText());
    }

    public void pack() {

        setLayout(new BorderLayout());
        add(m_StatusLabel, BorderLayout.NORTH);
        add(m_FundTable, BorderLayout.CENTER);

        JPanel p = new JPanel(new BorderLayout());
        // The subfund label and table are added only when the subfund model exists and is not
        // empty; the external-fund label is always shown.
        if (m_SubFundModel != null && m_SubFundModel.size() > 0) {
            p.add(m_SubfundLabel, BorderLayout.NORTH);
            p.add(m_SubfundTable, BorderLayout.CENTER);
        }
        p.add(m_ExtFundLabel, BorderLayout.SOUTH);
        add(p, BorderLayout.SOUTH);
    }

    private class FundTableModel extends BasicTableModel {

        public int getActualRowCount() {
            // Nine fixed rows: identification fields in 0 to 3, a blank row 4 from the default
            // case, amounts in 5 to 7 and the free balance in 8.
            return 9;
        }

        public int getColumnCount(){
            return 2;
        }

        public float getColumnWeight(int column){
            // Column 0 holds labels and takes 30 percent of the width; column 1 holds values and
            // takes 70 percent.
            return column == 0 ? 0.3f : 0.7f;
        }

        public Object getActualValueAt(int row, int column) {

            VarField v = null;
            FixField f = null;

            switch(row) {
            // Rows 0, 2 and 3 use variable fields a, b and c and return null for both columns when
            // the record lacks that field.
            case 0: v = FieldUtils.getVarField(m_FundRec, 'a');
                if (v == null) {
                    return null;
                }
                return column == 0 ? v.getLabel() : v.getContent();
            // Fixed-field rows take only their label from the field spec; the value comes from the
            // record.
            case 1: f = FieldUtils.getFixField(m_FundRec, FieldSpecFactory.getFix("610"));
                return column == 0 ? f.getLabel() : FieldUtils.getContent(m_FundRec, "610");
            case 2: v = FieldUtils.getVarField(m_FundRec, 'b');
                if (v == null) {
                    return null;
                }
                return column == 0 ? v.getLabel() : v.getContent();
            case 3: v = FieldUtils.getVarField(m_FundRec, 'c');
                if (v == null) {
                    return null;
                }
                return column == 0 ? v.getLabel() : v.getContent();
            case 5: f = FieldUtils.getFixField(m_FundRec, FieldSpecFactory.getFix("612"));
                return column == 0 ? f.getLabel() : m_FundRec.getAppropriation();
            case 6: f = FieldUtils.getFixField(m_FundRec, FieldSpecFactory.getFix("614"));
                return column == 0 ? f.getLabel() : m_FundRec.getExpenditure();
            case 7: f = FieldUtils.getFixField(m_FundRec, FieldSpecFactory.getFix("616"));
                return column == 0 ? f.getLabel() : m_FundRec.getEncumbrance();
            case 8: 
                money appro = m_FundRec.getAppropriation();
                money exp = m_FundRec.getExpenditure();
                money enc = m_FundRec.getEncumbrance();
                // Free balance is appropriation less expenditure less encumbrance: 1000 - 300 -
                // 200 gives 500.
                return column == 0 ? milstring.getInstance().getString("Free Balance")
                    : (new money(appro)).subtract(exp).subtract(enc);
            default:
                return "";
            }
        }
    }

    private class SubFTableModel extends BasicTableModel {

        public int getActualRowCount() {
            if (m_SubFundModel == null) {
                return 0;
            }
            int sz = m_SubFundModel.size();
            // Each row holds two subfunds, so the row count is the size divided by two, rounded
            // up: 5 subfunds give 3 rows, 4 give 2.
            return sz % 2 == 0 ? (sz / 2) : (sz / 2 + 1);
        }

        public int getColumnCount(){
            return 6;
        }

        public float getColumnWeight(int column){
            return super.getColumnWeight(column);
        }

        public Object getActualValueAt(int row, int column) {
            // Columns 0 to 2 show the first subfund of the row and 3 to 5 the second; row 1,
            // column 4 gives index 1*2 + 4/3 = 3, and 4 % 3 = 1 selects its amount.
            int sub_ind = row * 2 + (column / 3);
            // Indices above 6 are not shown, so at most seven subfunds appear however large the
            // code model is.
            if (sub_ind < m_SubFundModel.size() && sub_ind <= 6) {
                PopModel.Entry entry = m_SubFundModel.getEntry(sub_ind);
                if((column % 3) == 0) {
                    return entry.getDescription();
                }

                // Each subfund's amount sits in a fixed field two tags past the previous one:
                // index 0 reads 618, index 3 reads 624 and index 6 reads 630.
                String fixTag = "" + (Integer.parseInt("618") + 2 * sub_ind);
                money subAmt = (money) FieldUtils.getData(
                                                             FieldUtils.getFixField(m_FundRec, FieldSpecFactory.getFix(fixTag)));

                if ((column % 3) == 1) {
                    return subAmt;
                }
                if ((column % 3) == 2) {
                    // The share is the amount times 100 divided by total expenditure: 250 of 1000
                    // shows 25%. Blank when expenditure is zero or less, which also avoids
                    // dividing by zero.
                    if (m_FundRec.getExpenditure().valueOf() > 0) {
                        return "" + subAmt.valueOf()*100 / m_FundRec.getExpenditure().valueOf() + '%';
                    }
                    else {
                        return "";
                    }
                }
                else {
                    return "";
                }
            }
            else {
                return "";
            }
        }
    }
}
