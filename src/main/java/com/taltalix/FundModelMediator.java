package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.print.PrintDoc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/////////////////////////////////////////////////////////////////
// Management of Fund model and provide utility methods to return needed
//  summary information for various reports.
/////////////////////////////////////////////////////////////////

public class FundModelMediator implements ActionListener, milprintable {

    /**
     * The three accumulators are shared across recursive calls; each leaf call resets them to zero
     * before and after adding its row, and folder totals are kept in separate local objects so the
     * recursion does not disturb them.
     */
    private miltablemodel m_FundModel;
    private Hashtable m_FundHash;
    private hiertable m_Table;		// reference to table to be printed.
    private money m_Appro = new money();
    private money m_Expend = new money();
    private money m_Encum = new money();
    private hiernode m_SummaryRoot;
    
    ////////////////////////////////////////////////////////////////////////
    // ReportConfig
    // Configuration information needed to properly generate report;
    
    public interface ReportConfig {
    	int getSubfundGrps();
    	boolean useDetails();
    	int getDetailLevels();
    	String getPageHeader();
    	String getSubFHeader(int grp);
    	List getSubFGrp(int grp);
    	boolean isShowEmptyGroupings();
    }
    
    
    ////////////////////////////////////////////////////////////////////////
    // setFundHash()
    // Sets the map of Budget fund code key to index value.
    
    public void setFundHash(Hashtable h) {
	m_FundHash = h;
    }
    

    public void setFundModel(miltablemodel m) {
	m_FundModel = m;
    }

    ////////////////////////////////////////////////////////////////////////
    // printTable()

    public void printTable(milprinter printer, hiertable table) {
	// If the printer selection is declined, nothing is printed and m_Table keeps its previous
	// value.
	if (!printer.select(true, true)) {
		return;
	    }
	// addPrintData reads m_Table when the document is printed, so it must be set before
	// printer.print.
	m_Table = table;
	PrintDoc doc = new PrintDoc(this);

	if (m_Table != null) {
	    int columnCnt = m_Table.getColumnCount();
	    for (int col = 0; col < columnCnt; col++) {
		// right justify money columns.
		if (m_Table.getModel().getColumnClass(col) == money.class) {
		    doc.setRightJustified(true, col);
		}
	    }
	}

	printer.print(doc);
    }

    ////////////////////////////////////////////////////////////////////////
    // addPrintData()
    // Implementation of milprintable interface, to callback prtData
    // as print spooler.

    public void addPrintData(List prtData) {
	// With no table, nothing is added, not even the header row.
	if (m_Table == null) {
	    return;
	}

	int rowCount = m_Table.getRowCount();
	int colCount = m_Table.getColumnCount();

	// add header
	Vector v = new Vector(colCount);
	for (int col = 0; col < colCount; col++) {
	    v.add(m_Table.getColumnName(col));
	}
	// The first row holds the column names; each following row holds one table row as strings.
	prtData.add(v);

	// add table content
	for (int row = 0; row < rowCount; row++) {
	    v = new Vector(colCount);
	    for (int col = 0; col < colCount; col++) {
		// Every cell must be non-null, since each is printed through toString().
		v.add(m_Table.getValueAt(row, col).toString());
	    }
	    prtData.add(v);
	}
    }

    ////////////////////////////////////////////////////////////////////////
    // canDisplayHeader()
    // A Fund Grouping Header line is shown only when the level below it
    // is included in the report.
    ////////////////////////////////////////////////////////////////////////
    
    public boolean canDisplayHeader(hiernode rootNode, hiernode currentNode, ReportConfig c) {
    	
    	c.getDetailLevels();
    	
    	// minor optimization. if current node is a leaf, don't check any other condition.
    	if (currentNode.isLeaf()) {
    		// A leaf has nothing below it, so it never gets a header line.
    		return false;
    	}
    	
    	// if ShowEmptyGroupings on, then return true and skip the nested loop checking
    	if (currentNode.isEmptyGrouping() && c.isShowEmptyGroupings()) {
    		return true;
    	}
    	
    	// get the first actual child, if there's one, then return whether it is included
		Enumeration children = currentNode.children();
		// includeLevel depends only on the node's level and the config, so the first child stands
		// for all its siblings.
		if (children.hasMoreElements()) {
			hiernode child = (hiernode)children.nextElement();
			boolean bNextLayerShown = includeLevel(rootNode, child, c);
			return (bNextLayerShown);
		}
		else
	    	return false;
	  }

    
    ////////////////////////////////////////////////////////////////////////
    // includeLevel()
    // check if to include this node in row card print out, based on some options
    
    public boolean includeLevel(hiernode rootNode, hiernode currentNode, ReportConfig c) {
	int startLevel = rootNode.getLevel();
	int currentLevel = currentNode.getLevel();
	
	// With no config, no level is included, so only the root's own row can appear.
	if (c == null) {
		return false;
	}

	int detail = c.getDetailLevels();

	if (detail < 1) {
	    return false;
	}

	// useDetails includes every level regardless of depth.
	if (c.useDetails()) {
	    return true;
	}


	int diff = currentLevel - startLevel;
	int n = currentLevel - startLevel;
	// A node is included when its depth below the root is less than detail. For example, with
	// detail 2 and root level 1, levels 1 and 2 are included and level 3 is not.
	if (n < detail) {
	    return true;
	}

	return false;
    }

    /////////////////////////////////////////////////////////////////////////////
    // setGroupingSummary()
    // Traverse through the tree hierarchy.
    // Set the Root node as function's private variable.

    public money[] setGroupingSummary(hiernode treeData, boolean bRoot,
				   fundhiertablemodel qHierTableModel) {
    	// With a null config, only the root's own row is added, but the totals are still returned.
    	return setGroupingSummary(treeData, bRoot, qHierTableModel, null);
    }
    
    public money[] setGroupingSummary(hiernode treeData, boolean bRoot,
					  fundhiertablemodel qHierTableModel, ReportConfig qReportConfig) {
    	
		if (treeData == null) {
		    return null;
		}
	
		miltablemodel fundModel = m_FundModel;
		Hashtable fundHash = m_FundHash;

		List subFundList1 = null;
		List subFundList2 = null;
		// Subfund columns are produced only when exactly two groups are configured.
		if (qReportConfig != null && qReportConfig.getSubfundGrps() == 2) {
			subFundList1 = qReportConfig.getSubFGrp(1);
			subFundList2 = qReportConfig.getSubFGrp(2);		
		}
		
		if (bRoot) {
		    // The first call must pass bRoot so that recursive calls, which pass false, measure
		    // depth from this node.
		    m_SummaryRoot = treeData;  // traversal of tree starts with summaryRoot.
		}
	
		m_Appro.setValue(0L);
		m_Expend.setValue(0L);
		m_Encum.setValue(0L);

	
		int nApproCol = fundModel.findColumn("appro");
		int nExpendCol = fundModel.findColumn("expend");
		int nEncumCol = fundModel.findColumn("lien");
		// "subfund1" is the base column; the group lists hold offsets from it.
		int nSubf1Col = fundModel.findColumn("subfund1");
		Enumeration enumer = treeData.children();
		
		// adding type leaf object.
		if (treeData.getNodeType() == hiernode.Level.LEAF) { 
	
		    if (bRoot || includeLevel(m_SummaryRoot, treeData, qReportConfig)) {
			Integer index = (Integer)fundHash.get(treeData.getCode());
			// A leaf whose code is missing from the fund map adds no row.
			if (index == null) {
			    return null;
			}
			int nIndex = index.intValue();
			m_Appro.add((String)fundModel.getValueAt(nIndex, nApproCol));
			m_Expend.add((String)fundModel.getValueAt(nIndex, nExpendCol));
			m_Encum.add((String)fundModel.getValueAt(nIndex, nEncumCol));
	
			// add one row
			Vector v = new Vector(6);
			v.add(treeData);
			v.add(new money(m_Appro));
			v.add(new money(m_Expend));
			v.add(new money(m_Encum));
			money cash = new money(m_Appro);
			cash.subtract(m_Expend);
			money free = new money(cash);
			free.subtract(m_Encum);
			v.add(new money(free));
			v.add(new money(cash));
			// add sub-fund group use extended Reportconfig
			if (qReportConfig != null && qReportConfig.getSubfundGrps() == 2) {
				v.add(getSubFundGrpExp(1, nIndex, nSubf1Col, subFundList1));
				v.add(getSubFundGrpExp(2, nIndex, nSubf1Col, subFundList2));		
			}
			qHierTableModel.m_vData.add(v);
	
			m_Appro.setValue(0L);
			m_Expend.setValue(0L);
			m_Encum.setValue(0L);
		    }
		    // Leaf calls always return null; the folder branch uses returned arrays only from
		    // non-leaf children.
		    return null;
		}
	
		// for folder type of object.
	
		// first, write folder type object and then contents...
	
		if (includeLevel(m_SummaryRoot, treeData, qReportConfig) && canDisplayHeader(m_SummaryRoot, treeData, qReportConfig)) {
		    Vector v = new Vector();
		    v.add(treeData);
		    qHierTableModel.m_vData.add(v);
		}
	
		// Indexes: 0 appro, 1 expend, 2 encum, 3 and 4 the subfund group totals. The parent adds
		// these into its own totals.
		money [] amtarray = new money[5]; 
		money ApproFolder = amtarray[0] = new money(0L);
		money ExpendFolder = amtarray[1] = new money(0L);
		money EncumFolder = amtarray[2] = new money(0L);
		money SubFGrp1 = amtarray[3] = new money(0L);
		money SubFGrp2 = amtarray[4] = new money(0L);
		
	
		while (enumer.hasMoreElements()) {
		    hiernode child = (hiernode)enumer.nextElement();
	
		    if (child.getNodeType() == hiernode.Level.LEAF) {
			Integer index = (Integer)fundHash.get(child.getCode());
			if (index == null) {
			    // A leaf missing from the fund map is left out of both the rows and the folder
			    // totals.
			    continue;
			}
			int nIndex = index.intValue();
			// This tests the folder's level; the leaf call then tests its own level again before
			// adding a row.
			if (includeLevel(m_SummaryRoot, treeData, qReportConfig)) {
			    setGroupingSummary(child, false, qHierTableModel, qReportConfig);
			}
	
			// Totals accumulate whether or not the leaf row is shown, so hidden levels still roll
			// up into visible ancestors.
			ApproFolder.add((String)fundModel.getValueAt(nIndex, nApproCol));
			ExpendFolder.add((String)fundModel.getValueAt(nIndex, nExpendCol));
			EncumFolder.add((String)fundModel.getValueAt(nIndex, nEncumCol));
			// add sub-fund group use extended Reportconfig
			if (qReportConfig != null && qReportConfig.getSubfundGrps() == 2) {
				SubFGrp1.add(getSubFundGrpExp(1, nIndex, nSubf1Col, subFundList1));
				SubFGrp2.add(getSubFundGrpExp(2, nIndex, nSubf1Col, subFundList2));		
			}
			
		    } else {
			// Non-leaf children are always recursed, because their totals are needed even when
			// their rows are hidden.
			money [] subtotals = setGroupingSummary(child, false, qHierTableModel, qReportConfig);
			ApproFolder.add(subtotals[0]);
			ExpendFolder.add(subtotals[1]);
			EncumFolder.add(subtotals[2]);
			SubFGrp1.add(subtotals[3]);
			SubFGrp2.add(subtotals[4]);
		    }
		}
	
		if (bRoot || includeLevel(m_SummaryRoot, treeData, qReportConfig)) {
		    // setting summary row for the grouping
		    Vector folderRow = new Vector(6);
		    folderRow.add(treeData);
		    folderRow.add(new money(ApproFolder));
		    folderRow.add(new money(ExpendFolder));
		    folderRow.add(new money(EncumFolder));
	
		    money cash = new money(ApproFolder);
		    cash.subtract(ExpendFolder);
		    money free = new money(cash);
		    free.subtract(EncumFolder);
	
		    folderRow.add(new money(free));
		    folderRow.add(new money(cash));
			// add sub-fund group use extended Reportconfig
			if (qReportConfig != null && qReportConfig.getSubfundGrps() == 2) {
				// These are added without copying, unlike the other columns, so the row and the
				// returned array hold the same objects.
				folderRow.add(SubFGrp1);
				folderRow.add(SubFGrp2);		
			}

		    qHierTableModel.m_vData.add(folderRow);
		}
		return amtarray;
	}
    

    
   ///////////////////////////////////////////////////////////////
   // getSubFundGrpExp()
   
   private money getSubFundGrpExp(int grp, int fundInd, int sfcol1, List sfunds) {
	
	money exp = new money();

	// Sums the columns at base plus each offset. For example, base 10 with offsets [0, 2] reads
	// columns 10 and 12. sfunds must be non-null; callers pass it only when two groups are
	// configured.
	for (int i=0; i<sfunds.size(); i++) {
		int col = sfcol1 + ((Integer)sfunds.get(i)).intValue();
		exp.add((String)m_FundModel.getValueAt(fundInd, col));
	}
	
   	return exp;
   }
   
    ////////////////////////////////////////////////////////////////////////
    // actionPerformed()
    // Implementation of ActionListener interface; does nothing.

    public void actionPerformed(ActionEvent e) {

    }
    
}
