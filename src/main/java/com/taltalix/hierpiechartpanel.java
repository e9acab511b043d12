/*
 * Builds pie charts of budget figures for a Swing panel: group charts split appropriation,
 * encumbrance, expenditure, or expenditure plus encumbrance across the rows of m_FundTableModel,
 * and a per-fund chart splits one fund's appropriation into free, expended and encumbered parts.
 * Callers set the models through the setters, then call pack or startPanel once before
 * showGroupGraph or showFundGraph, because the buttons and the over-committed banner are only
 * created there. The four buttons change m_nGraphDisplay through actionPerformed and redraw with
 * the stored title. Every chart build fills a fresh milchartdatamodel and hands it to the one
 * shared milpiechart, which print also scales to page width and splits into pages.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.connect.money;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class hierpiechartpanel extends iiipanel implements 
							       ActionListener,
							       Printable{

  public static milstring m_String = milstring.getInstance();
  /**
   * Modes 0 to 3 are the only ones showGroupGraph matches, each picking one group chart; the
   * per-fund chart is drawn by calling showFundGraph or createFundPieChart directly.
   */
  public static final int SHOW_GROUP_APPRO_GRAPH = 0;
  public static final int SHOW_GROUP_ENCUM_GRAPH = 1;
  public static final int SHOW_GROUP_EXPEND_GRAPH = 2;
  public static final int SHOW_GROUP_EXPENDANDENCUM_GRAPH = 3;
  public static final int SHOW_FUND_GRAPH = 4;
  
  /**
   * Set at the end of pack so later pack or startPanel calls return early and do not add a second
   * scroll pane and button row.
   */
  private boolean m_bPacked = false;
  private milpiechart m_ChartPanel;
  private fundhiertablemodel m_FundTableModel = null;
  /**
   * Maps a fund name to an Integer row index in m_FundModel; createFundPieChart returns without
   * drawing when the name has no entry.
   */
  private Hashtable m_FundHash = null;
  private miltablemodel m_FundModel = null;
  private iiipanel m_ButtonPanel = null;
  private JButton m_ApproGroupButton,m_EncumGroupButton,
    m_ExpendGroupButton,m_ExpendAndEncumGroupButton;
  /**
   * Starts at 0, so the first showGroupGraph draws the appropriation chart unless setGraphMode was
   * called.
   */
  private int m_nGraphDisplay = 0;
  /**
   * Remembered by showGroupGraph(String) so the no-argument overload, used when a button switches
   * mode, keeps the same title.
   */
  private String m_sTitle = "";
  private JLabel m_OverCommittedLabel;
  private JPanel m_OverCommittedPanel;

  /**
   * Sixteen slice colors; group charts pick colors[i % 16], so row 16 reuses row 0's color.
   */
  protected static Color[] colors = { Color.red, Color.yellow, Color.blue, 
				      Color.white, new Color(  0, 127,   0), 
				      new Color(195,  65,   0), new Color(  0, 127, 127), 
				      new Color(  0,   0, 127), new Color(255, 255, 127), 
				      new Color(127, 127, 255), new Color(255,   0, 127), 
				      new Color(128,  63,   0), new Color(  0, 127, 255),
				      new Color(  0,  63,  63), new Color(127, 127,   0),
				      new Color(127,   0, 127) };

  /**
   * Only the chart and an empty button container exist after construction; the buttons stay null
   * until pack runs.
   */
  public hierpiechartpanel(){
    m_ChartPanel = new milpiechart();
    m_ButtonPanel = new iiipanel();
  }

  public void setGraphMode(int nMode){
    m_nGraphDisplay = nMode;
  }
  public void setFundTableModel(fundhiertablemodel model){
    m_FundTableModel = model;
  }

  public void setFundModel(miltablemodel model){
    m_FundModel = model;
  }

  /**
   * Sets the chart model directly, bypassing the fund tables; the next showGroupGraph or
   * showFundGraph replaces it.
   */
  public void setDataModel(milchartdatamodel model){
    m_ChartPanel.setModel(model);
  }

  public void setFundHashTable(Hashtable hash){
    m_FundHash = hash;
  }

  /**
   * Lays the four buttons in one grid row, columns 0 to 3, and registers this panel as the
   * listener of each, so actionPerformed tells them apart by event source.
   */
  private iiipanel createButtonPanel(){
    m_ApproGroupButton = computil.getJButton("A&ppropriations");
    m_EncumGroupButton = computil.getJButton("E&ncumbrances");
    m_ExpendGroupButton = computil.getJButton("E&xpenditures");
    m_ExpendAndEncumGroupButton = computil.getJButton("Expen&diture + Encumbrance");
    m_ButtonPanel.setLayout(new GridBagLayout());
    m_ButtonPanel.add(m_ApproGroupButton,new iiigbc(0,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE));
    m_ButtonPanel.add(m_EncumGroupButton,new iiigbc(1,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE));
    m_ButtonPanel.add(m_ExpendGroupButton,new iiigbc(2,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE));
    m_ButtonPanel.add(m_ExpendAndEncumGroupButton,new iiigbc(3,0,1,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE));
    m_EncumGroupButton.addActionListener(this);
    m_ExpendAndEncumGroupButton.addActionListener(this);
    m_ExpendGroupButton.addActionListener(this);
    m_ApproGroupButton.addActionListener(this);
    return m_ButtonPanel;
  }

  /**
   * The label is 10 points larger than the default label font; the panel is built here but only
   * shown by displayOverCommitted.
   */
  private void createOverCommittedPanel(){
    m_OverCommittedLabel = new JLabel(m_String.getString("Over Committed"));
    Font defaultFont = m_OverCommittedLabel.getFont();
    m_OverCommittedLabel.setFont(new Font(defaultFont.getName(),
					  defaultFont.getStyle(),
					  defaultFont.getSize() + 10));
    m_OverCommittedPanel = new JPanel();
    m_OverCommittedPanel.add(m_OverCommittedLabel);
  }

  public void startPanel(){
    pack();
  }

  /**
   * Starts the chart before it is wrapped in the scroll pane; under the web skin with AjaxSwing
   * running, the chart also gets the scroll pane's component name as its container id.
   */
  public void pack(){
    if ( m_bPacked )
      return;
    createOverCommittedPanel();
    m_ChartPanel.startPanel();
    createButtonPanel();
    setLayout(new BorderLayout());
    JScrollPane ScrollPane = new JScrollPane(m_ChartPanel);
    if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
    	// the chart takes the component name of its scroll pane as container id
    	m_ChartPanel.setPiechartContainerId(NameUtils.getComponentName(ScrollPane));
    }
    add(ScrollPane,BorderLayout.CENTER);
    add(m_ButtonPanel,BorderLayout.SOUTH);
    m_bPacked = true;
  }

  /**
   * Hides and disables all four group buttons, since they only switch group charts; showGroupGraph
   * makes them visible again.
   */
  public void showFundGraph(String sFund){
    m_ChartPanel.invalidate();
    m_ChartPanel.validate();
    m_ApproGroupButton.setVisible(false);
    m_ApproGroupButton.setEnabled(false);
    m_EncumGroupButton.setVisible(false);
    m_EncumGroupButton.setEnabled(false);
    m_ExpendGroupButton.setVisible(false);
    m_ExpendGroupButton.setEnabled(false);
    m_ExpendAndEncumGroupButton.setVisible(false);
    m_ExpendAndEncumGroupButton.setEnabled(false);
    createFundPieChart(sFund);

  }

  public void showGroupGraph(){
    showGroupGraph(m_sTitle);
  }
  
  /**
   * Clears any over-committed banner left by a fund chart, enables all buttons, then disables only
   * the one matching the current mode so it cannot be picked again.
   */
  public void showGroupGraph(String sTitle){
    m_ChartPanel.invalidate();
    m_ChartPanel.validate();
    unDisplayOverCommitted();
    m_ApproGroupButton.setVisible(true);
    m_ApproGroupButton.setEnabled(true);
    m_EncumGroupButton.setVisible(true);
    m_EncumGroupButton.setEnabled(true);
    m_ExpendGroupButton.setVisible(true);
    m_ExpendGroupButton.setEnabled(true);
    m_ExpendAndEncumGroupButton.setVisible(true);
    m_ExpendAndEncumGroupButton.setEnabled(true);
    m_sTitle = sTitle;

    if(m_nGraphDisplay == SHOW_GROUP_APPRO_GRAPH){
      m_ApproGroupButton.setEnabled(false);
      createApproPieChart(sTitle);
    }else if(m_nGraphDisplay == SHOW_GROUP_ENCUM_GRAPH){
      m_EncumGroupButton.setEnabled(false);
      createEncumPieChart(sTitle);
    }else if(m_nGraphDisplay == SHOW_GROUP_EXPEND_GRAPH){
      m_ExpendGroupButton.setEnabled(false);
      createExpendPieChart(sTitle);
    }else if(m_nGraphDisplay == SHOW_GROUP_EXPENDANDENCUM_GRAPH){
      m_ExpendAndEncumGroupButton.setEnabled(false);
      createExpendAndEncumPieChart(sTitle);
    }
  }

  /**
   * Reads appropriations from column 1 and names from column 0, using every row but the last; with
   * one row or none the chart is shown empty with just the title.
   */
  private void createApproPieChart(String sTitle){
    if(m_FundTableModel == null){
      System.out.println("Fund Table Model is null");
      return;
    }
    milchartdatamodel model = new milchartdatamodel();
    if(m_FundTableModel.getRowCount() <= 1){
      m_ChartPanel.setModel(model);
      m_ChartPanel.setTitle(sTitle);
      m_ChartPanel.startPanel();
      m_ChartPanel.revalidate();
      m_ChartPanel.repaint();
      return;
    }
    
    long lAppro = 0,lTotal = 0;
    int nApproPercent = 0,nTotalPercentage = 100;
    int nCount = m_FundTableModel.getRowCount() - 1,nAccumulatePercent = 0;
    milchartdata data;
    money appro;
    boolean bFreeLessThanOne;
    
    // First pass sums only positive values, so zero or negative rows neither add to nor reduce the
    // other rows' shares, and lTotal is only divided by when some row is positive.
    for(int i = 0;i < nCount; i++){
      appro = (money)m_FundTableModel.getValueAt(i,1);
      lAppro = appro.valueOf();
      if(lAppro > 0){
	lTotal += lAppro;
      }
    }

    for(int i = 0; i < nCount; i++){
      appro = (money)m_FundTableModel.getValueAt(i,1);
      bFreeLessThanOne = false;
      lAppro = appro.valueOf();
      
      if(lAppro > 0){
	// The final row takes the remainder so the shares add to 100, but only when that row is itself
	// positive; otherwise the accumulated rounded shares stand as they are.
	if(i == nCount - 1){
	  nApproPercent = 100 - nAccumulatePercent;
	}
	else{
	  // Adding .6 before truncating rounds up from .4; for values 1, 1, 1 the first two get
	  // (int)(33.33 + .6) = 33 each and the last gets 100 - 66 = 34.
	  nApproPercent = (int)((float)lAppro / (float)lTotal * 100 + .6);
	  nAccumulatePercent += nApproPercent;
	}
      }
      else{
	nApproPercent = 0;
      }
      // A positive value too small to round above 0 is drawn as a 1% slice so it stays visible,
      // and its label reads "< 1% Appro" instead of a number.
      if(nApproPercent == 0 && lAppro > 0){
	nApproPercent = 1;
	bFreeLessThanOne = true;
      }
      
      if(bFreeLessThanOne){
	data = new milchartdata(nApproPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " < 1% Appro",
				appro.toString(),0);
      }else{
	data = new milchartdata(nApproPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " " + nApproPercent + "%",
				appro.toString(),0);
      }
      model.addChartElement(data);
    }
    m_ChartPanel.setModel(model);
    m_ChartPanel.setTitle(sTitle);
    m_ChartPanel.startPanel();
    m_ChartPanel.revalidate();
    m_ChartPanel.repaint();
  }

  /**
   * Same steps as the appropriation chart, but reads column 3, and tiny slices are labeled just "<
   * 1%".
   */
  private void createEncumPieChart(String sTitle){
    if(m_FundTableModel == null){
      System.out.println("Fund Table Model is null");
      return;
    }
    milchartdatamodel model = new milchartdatamodel();
    if(m_FundTableModel.getRowCount() <= 1){
      m_ChartPanel.setModel(model);
      m_ChartPanel.setTitle(sTitle);
      m_ChartPanel.startPanel();
      m_ChartPanel.revalidate();
      m_ChartPanel.repaint();
      return;
    }

    long lEncum = 0,lTotal = 0;
    int nEncumPercent = 0,nTotalPercentage = 100;
    int nCount = m_FundTableModel.getRowCount() - 1,nAccumulatePercent = 0;
    milchartdata data;
    money encum;
    boolean bLessThanOne;
    
    for(int i = 0;i < nCount; i++){
      encum = (money)m_FundTableModel.getValueAt(i,3);
      lEncum = encum.valueOf();
      if(lEncum > 0){
	lTotal += lEncum;
      }
    }

    for(int i = 0; i < nCount; i++){
      encum = (money)m_FundTableModel.getValueAt(i,3);
      bLessThanOne = false;
      lEncum = encum.valueOf();
      
      if(lEncum > 0){
	if(i == nCount - 1){
	  nEncumPercent = 100 - nAccumulatePercent;
	}
	else{
	  nEncumPercent = (int)((float)lEncum / (float)lTotal * 100 + .6);
	  nAccumulatePercent += nEncumPercent;
	}
      }
      else{
	nEncumPercent = 0;
      }
      if(nEncumPercent == 0 && lEncum > 0){
	nEncumPercent = 1;
	bLessThanOne = true;
      }
      
      if(bLessThanOne){
	data = new milchartdata(nEncumPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " < 1%",
				encum.toString(),0);
      }else{
	data = new milchartdata(nEncumPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " " + nEncumPercent + "%",
				encum.toString(),0);
      }
      model.addChartElement(data);
    }
    m_ChartPanel.setModel(model);
    m_ChartPanel.setTitle(sTitle);
    m_ChartPanel.startPanel();
    m_ChartPanel.revalidate();
    m_ChartPanel.repaint();
  }
  
  /**
   * Same steps as the appropriation chart, reading column 2, with "< 1%" labels for tiny slices.
   */
  private void createExpendPieChart(String sTitle){
    if(m_FundTableModel == null){
      System.out.println("Fund Table Model is null");
      return;
    }
    milchartdatamodel model = new milchartdatamodel();
    if(m_FundTableModel.getRowCount() <= 1){
      m_ChartPanel.setModel(model);
      m_ChartPanel.setTitle(sTitle);
      m_ChartPanel.startPanel();
      m_ChartPanel.revalidate();
      m_ChartPanel.repaint();
      return;
    }

    long lExpend = 0,lTotal = 0;
    int nExpendPercent = 0,nTotalPercentage = 100;
    int nCount = m_FundTableModel.getRowCount() - 1,nAccumulatePercent = 0;
    milchartdata data;
    money expend;
    boolean bLessThanOne;
    
    // As in the other group charts, only positive expenditures are summed, so negative values
    // get a 0 slice and do not change the other rows' shares.
    for(int i = 0;i < nCount; i++){
      expend = (money)m_FundTableModel.getValueAt(i,2);
      lExpend = expend.valueOf();
      if(lExpend > 0){
	lTotal += lExpend;
      }
    }

    for(int i = 0; i < nCount; i++){
      expend = (money)m_FundTableModel.getValueAt(i,2);
      bLessThanOne = false;
      lExpend = expend.valueOf();
      
      if(lExpend > 0){
	if(i == nCount - 1){
	  nExpendPercent = 100 - nAccumulatePercent;
	}
	else{
	  nExpendPercent = (int)((float)lExpend / (float)lTotal * 100 + .6);
	  nAccumulatePercent += nExpendPercent;
	}
      }
      else{
	nExpendPercent = 0;
      }
      if(nExpendPercent == 0 && lExpend > 0){
	nExpendPercent = 1;
	bLessThanOne = true;
      }
      
      if(bLessThanOne){
	data = new milchartdata(nExpendPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " < 1%",
				expend.toString(),0);
      }else{
	data = new milchartdata(nExpendPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " " + nExpendPercent + "%",
				expend.toString(),0);
      }
      model.addChartElement(data);
    }
    m_ChartPanel.setModel(model);
    m_ChartPanel.setTitle(sTitle);
    m_ChartPanel.startPanel();
    m_ChartPanel.revalidate();
    m_ChartPanel.repaint();
  }

  /**
   * Uses each row's expenditure (column 2) plus encumbrance (column 3) as one value, so expend 70
   * and encum -20 gives a 50 share; the slice's value text is built from that sum rather than from
   * a table cell.
   */
  private void createExpendAndEncumPieChart(String sTitle){
    if(m_FundTableModel == null){
      System.out.println("Fund Table Model is null");
      return;
    }
    milchartdatamodel model = new milchartdatamodel();
    if(m_FundTableModel.getRowCount() <= 1){
      m_ChartPanel.setModel(model);
      m_ChartPanel.setTitle(sTitle);
      m_ChartPanel.startPanel();
      m_ChartPanel.revalidate();
      m_ChartPanel.repaint();
      return;
    }

    long lExpend,lEncum,lTotal = 0,lETotal;
    int nPercent = 0,nTotalPercentage = 100;
    int nCount = m_FundTableModel.getRowCount() - 1,nAccumulatePercent = 0;
    money expend,encum;
    milchartdata data;
    boolean bLessThanOne;
    
    for(int i = 0;i < nCount; i++){
      expend = (money)m_FundTableModel.getValueAt(i,2);
      encum = (money)m_FundTableModel.getValueAt(i,3);
      lExpend = expend.valueOf();
      lEncum = encum.valueOf();
      lETotal = lExpend + lEncum;
      // Only positive combined values count toward the total, matching the other group charts.
      if(lETotal > 0){
	lTotal += lETotal;
      }
    }

    for(int i = 0; i < nCount; i++){
      expend = (money)m_FundTableModel.getValueAt(i,2);
      encum = (money)m_FundTableModel.getValueAt(i,3);
      bLessThanOne = false;
      lExpend = expend.valueOf();
      lEncum = encum.valueOf();
      lETotal = lExpend + lEncum;
      
      if(lETotal > 0){
	if(i == nCount - 1){
	  nPercent = 100 - nAccumulatePercent;
	}
	else{
	  nPercent = (int)((float)lETotal / (float)lTotal * 100 + .6);
	  nAccumulatePercent += nPercent;
	}
      }
      else{
	nPercent = 0;
      }
      if(nPercent == 0 && lETotal > 0){
	nPercent = 1;
	bLessThanOne = true;
      }
      
      if(bLessThanOne){
	data = new milchartdata(nPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " < 1%",
				(new money(lETotal)).toString(),0);
      }else{
	data = new milchartdata(nPercent,
				colors[i % 16],
				(String)m_FundTableModel.getValueAt(i,0) + " " + nPercent + "%",
				(new money(lETotal)).toString(),0);
      }
      model.addChartElement(data);
    }
    m_ChartPanel.setModel(model);
    m_ChartPanel.setTitle(sTitle);
    m_ChartPanel.startPanel();
    m_ChartPanel.revalidate();
    m_ChartPanel.repaint();
  }

  /**
   * Called before each new chart so a banner from an earlier over-committed fund does not stay on
   * screen; the panel is then laid out and repainted again.
   */
  private void unDisplayOverCommitted(){
    remove(m_OverCommittedPanel);
    invalidate();
    validate();
    repaint();
  }

  /**
   * Places the banner above the chart and relays out the panel so it appears right away.
   */
  private void displayOverCommitted(){
    add(m_OverCommittedPanel,BorderLayout.NORTH);
    invalidate();
    validate();
    repaint();
  }

  /**
   * Looks up the fund's row through m_FundHash and reads the "appro", "expend" and "lien" columns
   * of m_FundModel as strings parsed into money; returns without drawing if either model or the
   * row index is missing.
   */
  public void createFundPieChart(final String sFund){
    if(m_FundModel == null){
      System.out.println("Fund model is null");
      return;
    }
    if(m_FundHash == null){
      System.out.println("Fund Hash is null");
      return;
    }
    unDisplayOverCommitted();
    milchartdatamodel model = new milchartdatamodel();
    int nApproCol = m_FundModel.findColumn("appro");
    int nExpendCol = m_FundModel.findColumn("expend");
    int nEncumCol = m_FundModel.findColumn("lien");
    milchartdata data;
    Integer index = (Integer)m_FundHash.get(sFund);
    long lExpend,lEncum,lAppro;
    money appro,expend,encum;
    int nIndex;
    if(index == null) {
    	System.out.println("index for "+sFund+" is null");
    	return;
    }else
    	nIndex = index.intValue();

    appro = new money((String)m_FundModel.getValueAt(nIndex,nApproCol));
    expend = new money((String)m_FundModel.getValueAt(nIndex,nExpendCol));
    encum = new money((String)m_FundModel.getValueAt(nIndex,nEncumCol));
    lExpend = expend.valueOf();
    lEncum = encum.valueOf();
    lAppro = appro.valueOf();
    // Free amount is what is left of the appropriation; for appro 1000, expend 300, encum 200 it
    // is 500, giving slices of 50%, 30% and 20%.
    long lFreeTotal = lAppro - lExpend - lEncum;
    // With no appropriation or nothing left, the chart shows only expend and encum as shares of
    // their sum; for appro 400, expend 300, encum 200, free is -100, the banner is shown, and the
    // slices are 60% and 40%.
    if(lAppro == 0 || lFreeTotal <= 0){
      if(lFreeTotal < 0){
	displayOverCommitted();
      }
      long lTotal = lEncum + lExpend;
      // If expend and encum are both 0, the float division gives NaN and the int casts give 0 for
      // both slices.
      int nExpendPercent = (int)((float)lExpend / (float)lTotal * 100 + .6);
      int nEncumPercent = (int)((float)lEncum / (float)lTotal * 100 + .6);
      data = new milchartdata(nExpendPercent,
			      Color.green,
			      nExpendPercent + "% Expend",
			      expend.toString(),0);
      model.addChartElement(data);
      data = new milchartdata(nEncumPercent,
			      Color.blue,
			      nEncumPercent + "% Encum",
			      encum.toString(),0);
      model.addChartElement(data);
    }
    else{
      // Each share is rounded on its own against the appropriation, with no remainder step, so
      // unlike the group charts the three slices are not forced to add to 100.
      int nExpendPercent = (int)((float)lExpend / (float)lAppro * 100 + .6);
      int nEncumPercent = (int)((float)lEncum / (float)lAppro * 100 + .6);
      int nFreePercent = (int)((float)lFreeTotal / (float)lAppro * 100 + .6);
      data = new milchartdata(nFreePercent,
			      Color.red,
			      nFreePercent + "% Free Amount",
			      (new money(lFreeTotal)).toString(),0);
      model.addChartElement(data);

      data = new milchartdata(nExpendPercent,
			      Color.green,
			      nExpendPercent + "% Expend",
			      expend.toString(),0);
      model.addChartElement(data);
      
      data = new milchartdata(nEncumPercent,
			      Color.blue,
			      nEncumPercent + "% Encum",
			      encum.toString(),0);
      model.addChartElement(data);
    }

    m_ChartPanel.setModel(model);
    // The per-fund chart is titled with the fund name, not with the stored group title.
    m_ChartPanel.setTitle(sFund);
    m_ChartPanel.startPanel();
    m_ChartPanel.revalidate();
    m_ChartPanel.repaint();



  }

  /**
   * Each button sets its own mode and redraws with the stored title; the separate if checks match
   * at most one button because the sources differ.
   */
  public void actionPerformed(ActionEvent e){
    if(e.getSource() == m_ApproGroupButton){
      setGraphMode(SHOW_GROUP_APPRO_GRAPH);
      showGroupGraph();
    }
    if(e.getSource() == m_ExpendGroupButton){
      setGraphMode(SHOW_GROUP_EXPEND_GRAPH);
      showGroupGraph();
    }
    if(e.getSource() == m_ExpendAndEncumGroupButton){
      setGraphMode(SHOW_GROUP_EXPENDANDENCUM_GRAPH);
      showGroupGraph();
    }
    if(e.getSource() == m_EncumGroupButton){
      setGraphMode(SHOW_GROUP_ENCUM_GRAPH);
      showGroupGraph();
    }
  }

  /**
   * Passes this panel to the printer, which is expected to drive the print callback below.
   */
  public void doPrint(milprinter printer){
    printer.printGraphics(this);
  }    
    
  /**
   * Scales the chart to the page's printable width and splits its scaled height over as many pages
   * as needed; for a 500 by 1000 chart on a 250 by 400 area the scale is 0.5, the scaled height
   * 500, and ceil(500 / 400) gives 2 pages.
   */
  public int print(Graphics g, PageFormat pf, int pageIndex)
    throws PrinterException{
    Graphics2D g2 = (Graphics2D)g;
    g2.setBackground(Color.lightGray);
    
    g2.setColor(Color.black);
    
    Dimension d = m_ChartPanel.size();
    double panelWidth = d.width;
    double panelHeight = d.height;
    double pageHeight = pf.getImageableHeight();
    double pageWidth = pf.getImageableWidth();
    double scale = pageWidth/panelWidth;
    int totalNumPages = (int)Math.ceil(scale*panelHeight/pageHeight);

    if(pageIndex >= totalNumPages){
      return Printable.NO_SUCH_PAGE;
    }
    
    g2.translate(pf.getImageableX(),pf.getImageableY());
    // Shifts the drawing up by one page height per page index, before scaling, so each page prints
    // the next band of the scaled chart.
    g2.translate(0,-pageIndex*pageHeight);
    g2.scale(scale,scale);
    m_ChartPanel.paint(g2);
    return Printable.PAGE_EXISTS;
  }
}
