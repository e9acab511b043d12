/*
 * Holds the table model behind a statistics result view. It loads select-list entries and report
 * rows from a StatResultFile and maps visible row and column indexes past hidden ones. It then
 * produces header labels, fixed-cell text and data-cell text, reading row values lazily and
 * caching them on the row objects. Totals rows are summed on demand. Collection rows (types 4 to
 * 7) derive averages, projections and percentages through a StatReportColumn. Hiding rows and
 * columns sets flags on rows and columns, fires icon-change codes through StatTopModel and can be
 * written back to VIEW_ROW on a separate thread, while listeners receive StatEvent and iiievent
 * notifications.
 */
package com.taltalix.statistics;

import com.google.common.collect.Lists;
import com.taltalix.MoneyFormatter;
import com.taltalix.MySQLConnect;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.SwingWorker;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.core.PopModel;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.optionscache;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Most getters build their data on first use and cache it in the fields below; newResultFile
 * clears those caches, so switching result files has to go through it for labels, rows and columns
 * to match the new file.
 */
public class StatResultModel {
   
   /**
    * Source of every row, column, select label and description, and the holder of selection state
    * such as the selected field and the selected cross-tab column.
    */
   StatResultFile m_statResultFile;
   /**
    * Built lazily by getSavedQuery from the result file's saved-query id and nulled by
    * newResultFile; getDisplayOptions and the export read this field directly, so getSavedQuery
    * must already have run.
    */
   private StatSavedQuery m_statSavedQuery;
   /**
    * Set by setFieldSelected and setSelectedReport; when it is still null, the scattergram label
    * code and isSelectedLineAScat select the first select value without firing.
    */
   private StatReportLine m_selectedRptLine;  //the last selected row in select list 
   /**
    * Filled once by getDescription with the five description strings, empty or null ones included.
    */
   private Vector m_vDescStrings;  //title line strings
   /**
    * Null means not yet loaded; getSelectValues treats both null and an empty vector as "load
    * again".
    */
   private Vector m_vSelectRows;  // vector of StatReportLine: report view selection list
   /**
    * Static, so one column list is shared by every instance of this model; getReportColumns and
    * getCollectionReportColumns both fill it, and whichever ran last decides which set the
    * visibility methods see.
    */
   private static Vector m_vRptCols;  //report column headings; a Vector of StatReportColumn
   /**
    * Offsets into this vector are data-model offsets that include hidden rows; table row numbers
    * reach it through translateForHiddenRows or through m_vTotalRowOffsets.
    */
   Vector m_vReportRows;  //vector of StatReportPanelRow
   /**
    * Filled by getPeriodicFixedCellTotalsOnlyRow with the offsets of rows of type 3; getReportRows
    * nulls it whenever rows are reloaded, because the offsets depend on row positions.
    */
   Vector m_vTotalRowOffsets;  // offsets of the totals rows in the data rows
   /**
    * Created only in getReportRows when the collection view is displayed; every collection row
    * type in getReportCellValue reads its offsets and math from it.
    */
   private StatReportColumn m_oSRCCollect;    //reference for Collection for a few simple calculations
	private boolean m_bNeedToFireSelect;  //set when select values were loaded without a user selection;
                                         //a selection of the first row still needs to be fired
   boolean m_bDisplayBlankView;
   /**
    * Set by getDisplayOptions only for query type 2 with the user option on; the table then lists
    * only the totals rows, with one fixed column.
    */
   private boolean m_bShowPeriodicTitlesOnly;
   private boolean m_bAllFieldsDisplayed;
   private boolean m_bCollectionDisplayed;
   /**
    * Cached by getXTabYFldNo, together with m_eXTabType, from the saved query; stays null until
    * that method first runs.
    */
   private String m_sXTabYFixedFld;
   /**
    * Stays 0 until getXTabYFldNo has run, and the scattergram test in getFixedReportCellValueSub
    * compares it with 3.
    */
   private int m_eXTabType;
   private boolean m_bIsXTabMoney;
   /**
    * Rebuilt by setNiceColumnLabels; each value is either display text or "FiXfLdS " followed by a
    * field number that fixflds resolves to a field name.
    */
   private Hashtable m_HashTableLabels;
   /**
    * Number of rows whose isVisible is false; it shrinks the row count, and translateForHiddenRows
    * scans the rows only when it is above zero.
    */
   int m_iInvisibleRows;
   /**
    * Supplied through setTableColumnModel; hideCol returns false until it is set.
    */
   private TableColumnModel m_TableColumnModel;
   
   /**
    * One list holds both StatEventListener and iiieventlistener entries, kept apart by their class
    * keys.
    */
   protected EventListenerList m_ListenerList = new EventListenerList();

   /**
    * Codes passed to StatTopModel.fireIconChangeNeeded when rows or columns are hidden or shown
    * again.
    */
   public static final int CHG_ICON_ROW_UNHIDE = 1;
   public static final int CHG_ICON_ROW_HIDE = 2;
   public static final int CHG_ICON_COL_UNHIDE = 3;
   public static final int CHG_ICON_COL_HIDE = 4;
   
   //these fixcodes can "never" have invalid codes, i.e. their model file content can safely simply be used 
   //as the description, avoiding the expense of the invalid search:
   private int m_iNeverInvalidFix[] =
   {new Integer("25").intValue(), new Integer("59").intValue(), new Integer("64").intValue(), 
   new Integer("70").intValue(), new Integer("87").intValue(), new Integer("106").intValue(), new Integer("107").intValue(), 
   new Integer("127").intValue(), new Integer("138").intValue(), new Integer("154").intValue(), new Integer("157").intValue(),
   new Integer("265").intValue(), new Integer("266").intValue()};

   
   /**
    * Localised string lookup used for every user-visible label in this model.
    */
   private static milstring m_String = milstring.getInstance();
   
   /**
    * Parses six-digit year-month keys in formatXDate.
    */
   private static SimpleDateFormat m_KeyDate = new SimpleDateFormat ("yyyyMM");

   /**
    * The background worker reads this field rather than the method parameter, so
    * backgroundLoadThread stores it before starting the worker.
    */
   boolean m_bBuildSelectList;

   /**
    * Clearing first is what makes getSelectValues go back to the result file instead of returning
    * the cached list.
    */
   public void reloadSelectValues(){
      clearSelectValues();
      getSelectValues();  }
   
	/**
	 * Also drops the selected line, so the label methods fall back to the first select value the
	 * next time they need a selection.
	 */
	public void clearSelectValues(){
      m_selectedRptLine = null;  //the last selected row in select list
      m_vSelectRows = null;  
   }

   /**
    * In blank view no data is loaded: the cached vector or a new empty one is returned. Otherwise
    * a null or empty list triggers getSelectionRows; on failure an empty vector is stored, which
    * the next call will again try to load, and on success m_bNeedToFireSelect is raised so
    * needToFireSelect reports the fresh load exactly once.
    */
   public Vector getSelectValues(){
      if (m_bDisplayBlankView){
         if (m_vSelectRows == null)
            return m_vSelectRows = new Vector();
         else
            return m_vSelectRows;
      } else {
         if (m_vSelectRows == null || m_vSelectRows.isEmpty()){
            if (getSelectionRows() == false){
               return m_vSelectRows = new Vector();
            } else {
               m_bNeedToFireSelect = true;
            }
         }
         return m_vSelectRows;
      }
   }
   
   /**
    * Loads the select labels from the result file; a first entry with idColumn above zero marks a
    * cross-tab list, whose labels are rewritten. convertToNiceXTabLabels calls getSelectValues,
    * which finds the list already filled and returns it without reloading. Returns false for a
    * null or empty list.
    */
   boolean getSelectionRows(){
      m_vSelectRows = m_statResultFile.getSelectRowLabels();
      if ( m_vSelectRows != null && !m_vSelectRows.isEmpty() ){
         StatReportLine oSRL = (StatReportLine)m_vSelectRows.elementAt(0);
         if (oSRL.get_idColumn() > 0){
            convertToNiceXTabLabels();
         }
         return true;
      } else
         return false;
   }
   
   /**
    * Returns the result file's selected field, choosing one when it is 0: the first select value's
    * fixed field is stored as the selection. Stays 0 when the list is empty or the first line's
    * text is empty.
    */
   public int getSelectedValue(){
      if ( m_statResultFile.get_iSelectedFld() == 0 ){
         // A list that was never loaded is loaded here, and the flag asks the caller to select the
         // first row.
         if ( m_vSelectRows == null ){
            getSelectValues();
            m_bNeedToFireSelect = true;
         }
         if (m_vSelectRows.isEmpty()){
            return 0;
         }
         StatReportLine sRL = (StatReportLine)getSelectValues().elementAt(0);
         // An empty row text is treated as no usable selection, so the selected field is left at
         // 0.
         if (sRL.get_sRowText().equals(""))
            return 0;
         m_statResultFile.set_iSelectedFld(sRL.get_iFixedFld());
      }
      return m_statResultFile.get_iSelectedFld();
   }

   /**
    * Reloads the report on a SwingWorker: resets the row caches, optionally rebuilds the select
    * list and its selection, fetches plain report rows straight from the result file, adds
    * scattergram text, counts hidden rows, then fires action 50.
    */
   public void backgroundLoadThread(boolean bBuildSelectList){
      m_bBuildSelectList = bBuildSelectList;
      SwingWorker worker = new SwingWorker() {
         @Override
         public Object construct() {
            // Leaving blank view here lets getReportRows and getSelectValues load real data for
            // the rest of this task.
            m_bDisplayBlankView = false;
            
            // Both caches are dropped together because the totals offsets point into the row
            // vector being replaced.
            m_vReportRows = null;
            m_vTotalRowOffsets = null;
            
            // Order matters: the list is cleared, rebuilt, a selected field is picked from it, and
            // only then is action 52 fired so listeners see a populated list.
            if (m_bBuildSelectList) {
               clearSelectValues();
               getSelectionRows();  // builds Select Values
               getSelectedValue();
               fireSetSelection0(); }
            
            // Always loads the plain report rows here, unlike getReportRows, which chooses the
            // all-fields or collection rows by display mode.
            m_vReportRows = m_statResultFile.getReportRows();
            addScatText(m_vReportRows);
            m_iInvisibleRows = getNumberOfInvisibleRows();
            
            // Reading column 0 of every row loads and caches each row's value vector and computes
            // totals rows, so later table painting finds the values already in memory.
            for (int i1 = 0; i1 < m_vReportRows.size(); i1++)
               getReportCellValue(i1, 0);
            
            fireReportBackgrndLoadDone();
            return null; }
      };
      worker.start();
   }
   
   //true once after select values were loaded without a user selection, so the caller
   //can select the first row
   public boolean needToFireSelect(){
      // One-shot flag: the first call after a fresh load returns true and clears it, later calls
      // return false.
      if (m_bNeedToFireSelect){
         m_bNeedToFireSelect = false;
         return true;
      } else
         return false;
   }
   
   public void setSelectValue(int iOffset){ }   
   
   /**
    * The vector always has five entries in description order, null or empty ones included; the
    * export and getNumberOfTitleRows skip the empty ones.
    */
   public Vector getDescription(){
      if (m_vDescStrings == null){
         m_vDescStrings = new Vector();
         m_vDescStrings.add(m_statResultFile.get_sDescription1());
         m_vDescStrings.add(m_statResultFile.get_sDescription2());
         m_vDescStrings.add(m_statResultFile.get_sDescription3());
         m_vDescStrings.add(m_statResultFile.get_sDescription4());
         m_vDescStrings.add(m_statResultFile.get_sDescription5());
      }
      return m_vDescStrings;
   }
   
   /**
    * The parameter shadows the field of the same name; only the result file is updated, and the
    * cached m_vDescStrings keeps its old strings until newResultFile clears it.
    */
   public void setDescription(Vector m_vDescStrings) {
      m_statResultFile.setDescription(m_vDescStrings);
   }

   /**
    * Returns 0 when every row is hidden or there are no rows. In totals-only mode it counts totals
    * rows, building their offsets on demand; otherwise it counts visible rows, e.g. 10 rows with 2
    * hidden gives 8.
    */
   public int getNumberOfRows(){
      if (getReportRows().size() - m_iInvisibleRows == 0) 
         return 0;
      if (m_bShowPeriodicTitlesOnly){
         if (m_vTotalRowOffsets == null)
            getPeriodicFixedCellTotalsOnlyRow(0);
         return m_vTotalRowOffsets.size(); }
      else 
         return getReportRows().size() - m_iInvisibleRows;
   }

	public int getNumberOfCols(){
      return getNumberVisibleCols();
	}
   
   public int getNumberVisibleCols(){
      //may change the number of columns actually loaded, and may fire TopModel for icon color
      //change; returns number of visible columns:
      int iVisible = 0;
      // Makes sure m_vRptCols is loaded before counting.
      getReportColumns(false);
      Enumeration enumV = m_vRptCols.elements();
      while (enumV.hasMoreElements()){
         if (((StatReportColumn)enumV.nextElement()).isVisible())
            iVisible++;
      }
      // Fires the column-hidden icon code on every call while any column is hidden, not only when
      // a column is first hidden.
      if (iVisible != m_vRptCols.size())
         StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_COL_HIDE);
      return iVisible; }
   
   /**
    * Returns the visible columns in their data-model order.
    */
   public Vector getVisibleColumns(){
      getReportColumns(false);
      Vector vCols = new Vector();
      int i = 0;
      Enumeration enumV = m_vRptCols.elements();
      while (enumV.hasMoreElements()){
         StatReportColumn oSRC = (StatReportColumn)enumV.nextElement();
         if (oSRC.isVisible()) vCols.add(oSRC);
         i++; }
      return vCols; }
   
   /**
    * Takes a data-model index; an index past the end logs a message and reports the column as not
    * visible.
    */
   public boolean isColVisible(int iColumn){
      if (iColumn > m_vRptCols.size() - 1) {
         System.out.println("Statistics: out of range vector index int isColVisible");
         return false;
      } else
         return ((StatReportColumn)m_vRptCols.elementAt(iColumn)).isVisible(); }
   
   /**
    * Builds an array whose k-th entry is the data-model index of the k-th visible column. Example:
    * visibility [yes, no, yes, yes] gives aiTrans = [0, 2, 3, 0], so view column 1 maps to data
    * column 2. Needs m_vRptCols to be loaded.
    */
   public int translateForHiddenCols(int iDataModelColNumber){
      int iCurrent = 0;
      int aiTrans[] = new int[m_vRptCols.size()];
      for (int iMax = 0; iMax < m_vRptCols.size(); iMax++){
         StatReportColumn oSRC = (StatReportColumn)m_vRptCols.elementAt(iMax);
         if (oSRC.isVisible()) aiTrans[iCurrent++] = iMax; }
      return aiTrans[iDataModelColNumber]; }
   
   //returns the report's header string for iColIndex:
	public String getNiceReportColLabel(int iColIndex){
		
      // Labels are looked up on the data-model column, so hidden columns are skipped first.
      int iCol = translateForHiddenCols(iColIndex);
      
      if( iCol >= getReportColumns(false).size() ){ 
         System.out.println(m_String.getString("Statistics") + " getNiceReportColLabel iCol " + m_String.getString("error") + " " + iCol);
         new Exception().printStackTrace();
         return ""; }
      
      String sKey = ((StatReportColumn)getReportColumns(false).elementAt(iCol)).get_sColName();

      // From the branches below: "0" shows codes only, "1" descriptions only, and any other value
      // shows code and description together.
      loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
      String sDisplay = userOpt.getValue(OptionKey.STAT_SHOW_XTAB_COL_CODES);
      
      // Cross-tab columns are labelled here and every branch returns; the hashtable lookup further
      // down only serves the other query types.
      if (m_statResultFile.isQueryCrossTab()){
         int eColType = ((StatReportColumn)getReportColumns(false).elementAt(iCol)).get_eColType();
         // Column type 3 keeps its raw name as the label.
         if (eColType == 3)
            return sKey;
         else if (getSavedQuery().get_eXTabType() != 2)
         {
            // Code-only display, with the space and no-code markers replaced by their labels.
            if (sDisplay.equals("0")){
               if (sKey.equals("!!!!SpAcE"))
                  return "  " + StatResultFile.SPACE_CODE;
               else if (sKey.equals("!!!!NoCoDe"))
                  return "  " + StatResultFile.NO_CODE;
               else 
                  return "  " + sKey; }
            else {
               // Field numbers are zero-padded to two digits to form the fixflds and fixcodes key,
               // e.g. 5 becomes "05" while 106 stays "106".
               String sFixnum = new Integer(m_statSavedQuery.get_iXTabXField()).toString();
               if (sFixnum.length() == 1) sFixnum = "0" + sFixnum;
               // A field type that occurs within "dt", such as "d" or "t", marks date keys, which
               // formatXDate turns into a formatted date instead of a code description.
               boolean bIsDate = "dt".indexOf(fixflds.getInstance().getEntry(sFixnum).getType()) > -1;
               if (bIsDate)
                  return formatXDate(sKey);
               
               if (sFixnum.length() == 1) sFixnum = "0" + sFixnum;

               // The first non-empty description decides the label; the markers map to the
               // space-code and no-code labels, and otherwise the option picks description only or
               // key plus description.
               for (int i = 0; i < 3; i++){
                  String sDesc = fixcodes.getInstance().getDescription(sFixnum, sKey);
                  if (sDesc != null && sDesc.length() != 0 && sDesc.length() > 0) {
                     if ( sDesc.equals("!!!!SpAcE") )
                        return "  " + m_statResultFile.getSpaceCodeLabel(sFixnum);
                     else if ( sDesc.equals("!!!!NoCoDe") )
                        return "  " + StatResultFile.NO_CODE;
                     
                     if (sDisplay.equals("1")){
                        return "  " + sDesc; }
                     else
                        return sKey + "  " + sDesc; } }
               
               // No description was found: if the field has a code model that lacks this key, the
               // key is labelled as a bad code, with a space key shown quoted; otherwise a dash
               // stands in for the description.
               PopModel pm = fixcodes.getInstance().getModel(sFixnum);
               if ( pm != null && pm.getEntry(sKey) == null ){
                  if (sDisplay.equals("1"))
                     return "  " + StatResultFile.BAD_CODE;
                  else if ( sKey.equals(StatResultFile.SPACE_CODE) ){
                     return "' '  " + StatResultFile.BAD_CODE; }
                  else
                     return sKey + "  " + StatResultFile.BAD_CODE; }
               else
                  if (sDisplay.equals("1"))
                     return "  -";
                  else
                     return sKey + "  -"; } }
         else {   // SCATTERGRAM: 
            // A scattergram label depends on the selected line's section, so the first select
            // value is selected without firing when none is selected yet.
            if (m_selectedRptLine == null)
               setFieldSelected((StatReportLine)getSelectValues().elementAt(0),false);
            
            int iScatCategory;
            // Keys that are not integers are not scattergram categories and are shown unchanged.
            try { iScatCategory = new Integer(sKey);
            } catch (Exception e) { return sKey; }
            
            String sLabel;
            // Option "0" shows the category range, "1" its description, and any other value the
            // range followed by the description unless the range is one of the markers.
            if (sDisplay.equals("0"))
               sLabel = ((StatReportColumn)getReportColumns(false).elementAt(iCol)).get_sScatRange(m_statResultFile.get_idScat(), 
                                                           m_selectedRptLine.get_iScatSection(), iScatCategory);
            else if (sDisplay.equals("1"))
               sLabel = ((StatReportColumn)getReportColumns(false).elementAt(iCol)).get_sScatDescription(m_statResultFile.get_idScat(), 
                                                           m_selectedRptLine.get_iScatSection(), iScatCategory);
            else {
               sLabel = ((StatReportColumn)getReportColumns(false).elementAt(iCol)).get_sScatRange(m_statResultFile.get_idScat(), 
                                                           m_selectedRptLine.get_iScatSection(), iScatCategory);
               if (!sLabel.equals("!!!!SpAcE") && !sLabel.equals("!!!!NoCoDe"))
                  sLabel += "  " + ((StatReportColumn)getReportColumns(false).elementAt(iCol)).get_sScatDescription(m_statResultFile.get_idScat(), 
                           m_selectedRptLine.get_iScatSection(), iScatCategory); }
            
            if (sLabel.equals("!!!!SpAcE"))
               return "  " + StatResultFile.SPACE_CODE;
            else if (sLabel.equals("!!!!NoCoDe"))
               return "  " + StatResultFile.NO_CODE;
            else
               return "  " + sLabel;
         }  //end scattergram
      }
      
      //now check hash on all other query types
      String sHashMatch = (String)m_HashTableLabels.get(sKey);
      
      // Column names missing from the label table are shown as they are.
      if (sHashMatch == null)
         return sKey;
      
      // "FiXfLdS " is 8 characters long, so substring(8) yields the field number, e.g. "FiXfLdS
      // 106" gives "106", which fixflds turns into the field's name.
      if (sHashMatch.startsWith("FiXfLdS ")){
         String sNum = sHashMatch.substring(8);
         fixflds.getInstance();
         String sLongName = fixflds.getName(sNum);
         return sLongName;
      } else
         return sHashMatch;
   }
   
   /**
    * "000000" shows as the localised "No Date". Other keys are parsed as year and month, e.g.
    * "200309" as September 2003, and formatted by datefield. A key that fails to parse is returned
    * as it is.
    */
   public static String formatXDate(String sKey){
      if (sKey.equals("000000"))
         return m_String.getString("No Date");
      try {
         Date dateKey = m_KeyDate.parse(sKey);
         Calendar calKey = Calendar.getInstance();
         calKey.setTime(dateKey);
         return datefield.format(calKey, false, false); }
      catch (Exception e) { }
      return sKey;
   }
   
   /**
    * Rewrites each select line's text through the label table, leaving lines with no entry
    * unchanged. Each rewritten line gets its money flag from the column name. Field entries also
    * store their fixed field number and show the field name, and the first such line becomes the
    * result file's selected cross-tab column and field.
    */
   public void convertToNiceXTabLabels(){
      boolean bFirstPass = true;
      Enumeration enumV = getSelectValues().elements();
      while (enumV.hasMoreElements()){
         StatReportLine oSRL = (StatReportLine)enumV.nextElement();
         String sHashMatch = (String)m_HashTableLabels.get(oSRL.get_sRowText());
         
         if (sHashMatch == null)
            continue;
         
         oSRL.set_bIsXTabMoney(StatResultFile.isColMoney(oSRL.get_sRowText()));
         if (sHashMatch.startsWith("FiXfLdS ")){
            String sNum = sHashMatch.substring(8);
            oSRL.set_iFixedFld(new Integer(sNum).intValue());
            if (bFirstPass){
               m_statResultFile.set_idColSelectedXTab(oSRL.get_idColumn());
               m_statResultFile.set_iSelectedFld(oSRL.get_iFixedFld());
               bFirstPass = false; }
            
            fixflds.getInstance();
            String sLongName = fixflds.getName(sNum);
            oSRL.set_sRowText(sLongName);
         } else
            oSRL.set_sRowText(sHashMatch); }
   }

   /**
    * Rebuilds the label table for the current result file. The payment column labels
    * (lNumPaymentsPer1/2, lPaymentsPer1/2) are added only for record type 'o'.
    */
   private void setNiceColumnLabels(){
      m_HashTableLabels = new Hashtable();
      
      m_HashTableLabels.put("lRecCnt",             m_String.getString("Record Count"));
      m_HashTableLabels.put("lEPRICEc",            m_String.getString("Est. Price(E*C)"));
      m_HashTableLabels.put("lPieceCount",         m_String.getString("Piece Count"));
      m_HashTableLabels.put("lPaidPieceCount",     m_String.getString("Paid Piece Count"));

      m_HashTableLabels.put("lCOPIES",             "FiXfLdS 05");
      m_HashTableLabels.put("lPaidCopies",         m_String.getString("Paid Copies"));
      m_HashTableLabels.put("lCOPIESwp",           m_String.getString("Copies w/Payments"));

      m_HashTableLabels.put("lVOLUMES",            "FiXfLdS 106");

      m_HashTableLabels.put("lPCOUNT",             "FiXfLdS 121");
      m_HashTableLabels.put("lRecsWPayPer1",       m_String.getString("Orders w/Pay 1"));
      m_HashTableLabels.put("lRecsWPayPer2",       m_String.getString("Orders w/Pay 2"));
      m_HashTableLabels.put("lAvgPaidCopyPer1",    m_String.getString("Avg/PaidCopy 1"));
      m_HashTableLabels.put("lAvgPaidCopyPer2",    m_String.getString("Avg/PaidCopy 2"));
      m_HashTableLabels.put("lPaidCopyPer1",       m_String.getString("PaidCopy 1"));
      m_HashTableLabels.put("lPaidCopyPer2",       m_String.getString("PaidCopy 2"));
      
      m_HashTableLabels.put("lTOT_CHKOUT48",       "FiXfLdS 48");
      m_HashTableLabels.put("lTOT_RENWAL",         "FiXfLdS 49");
      m_HashTableLabels.put("lCUR_CHKOUT",         "FiXfLdS 50");
      m_HashTableLabels.put("lCL_RTRND",           "FiXfLdS 95");
      m_HashTableLabels.put("lMONEY_OWED",         "FiXfLdS 96");
      m_HashTableLabels.put("lCUR_ITEMA",          "FiXfLdS 102");
      m_HashTableLabels.put("lCUR_ITEMB",          "FiXfLdS 103");
      m_HashTableLabels.put("lPIUSE",              "FiXfLdS 104");
      m_HashTableLabels.put("lOD_PENALTY",         "FiXfLdS 105");
      m_HashTableLabels.put("lDEBIT_BAL",          "FiXfLdS 123");
      m_HashTableLabels.put("lCUR_ITEMC",          "FiXfLdS 124");
      m_HashTableLabels.put("lCUR_ITEMD",          "FiXfLdS 125");

      m_HashTableLabels.put("lPRICE",              "FiXfLdS 62");
      m_HashTableLabels.put("lNum_RENEWALS",       "FiXfLdS 71");
      m_HashTableLabels.put("lNum_OVERDUE",        "FiXfLdS 72");
      m_HashTableLabels.put("lIUSE3",              "FiXfLdS 74");
      m_HashTableLabels.put("lTOT_CHKOUT76",       "FiXfLdS 76");
      m_HashTableLabels.put("lTOT_RENEW",          "FiXfLdS 77");
      m_HashTableLabels.put("lYTDCIRC",            "FiXfLdS 109");
      m_HashTableLabels.put("lLYRCIRC",            "FiXfLdS 110");
      
      m_HashTableLabels.put("lORDERS",             "FiXfLdS 142");
      m_HashTableLabels.put("lCLAIMS",             "FiXfLdS 143");
      m_HashTableLabels.put("lCANCELS",            "FiXfLdS 144");
      m_HashTableLabels.put("lRECEIPTS",           "FiXfLdS 145");
      m_HashTableLabels.put("lINVOICES",           "FiXfLdS 146");
      m_HashTableLabels.put("lORD_CLMD",           "FiXfLdS 147");
      m_HashTableLabels.put("lCPY_RCVD",           "FiXfLdS 148");
      m_HashTableLabels.put("lORD_TOT",            "FiXfLdS 149");
      m_HashTableLabels.put("lINV_TOTAL",          "FiXfLdS 150");
      m_HashTableLabels.put("lEPRICE_RCVD",        "FiXfLdS 151");
      m_HashTableLabels.put("lEPRICE_CNCL",        "FiXfLdS 152");

      // For other record types the payment keys are absent, so their columns keep their raw names.
      if (getSavedQuery().get_cRecordType() != 'o') 
         return; 
      else {
         // Payment amount labels are prefixed with the default money format's currency symbol.
         String sCur = MoneyFormatter.getDefaultFormat().getCurrencySymbol();
         String sRange1 = "";
         String sRange2 = "";         
         // Time-limited, non-periodic queries get period labels: from the actual range strings
         // when the user option is on and the file has a saved query id above zero, otherwise
         // generic "Period 1/2" texts.
         if (getSavedQuery().get_bLimitByTime() && (getSavedQuery().get_eQueryType() != 2)){
            loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
            if (userOpt.getBooleanValue(OptionKey.STAT_RANGES_FOR_ORDERS_COL_TITLES) &&
                  m_statResultFile.get_idSavedQuery() > 0) {
               Vector v = getRangeStrings();
               sRange1 = (String)v.elementAt(0);
               sRange2 = (String)v.elementAt(1);
               
               m_HashTableLabels.put("lNumPaymentsPer1", "# " + sRange1);
               m_HashTableLabels.put("lPaymentsPer1", sCur + " " + sRange1);
               // An empty second range, as for single-period selections in getRangeStrings, blanks
               // both period-2 labels.
               if (sRange2.length() > 0){
                  m_HashTableLabels.put("lNumPaymentsPer2", "# " + sRange2);
                  m_HashTableLabels.put("lPaymentsPer2", sCur + " " + sRange2); }
               else {
                  m_HashTableLabels.put("lNumPaymentsPer2", "");
                  m_HashTableLabels.put("lPaymentsPer2", ""); }
               
               // Final period-1 labels: blank for an empty first range, otherwise "#" or the
               // currency symbol followed by the range.
               if (sRange1.equals("")){
                  m_HashTableLabels.put("lNumPaymentsPer1", "");
                  m_HashTableLabels.put("lPaymentsPer1", ""); }
               else {
                  m_HashTableLabels.put("lNumPaymentsPer1", "# " + sRange1);
                  m_HashTableLabels.put("lPaymentsPer1", sCur + " " + sRange1); }
               
               return; }
         
            m_HashTableLabels.put("lNumPaymentsPer1", m_String.getString("# Pay Per 1"));
            m_HashTableLabels.put("lPaymentsPer1", sCur + " " + m_String.getString("Period 1"));
            m_HashTableLabels.put("lNumPaymentsPer2", m_String.getString("# Pay Per 2"));
            m_HashTableLabels.put("lPaymentsPer2", sCur + " " + m_String.getString("Period 2"));
            return; }
         
         // Without a time limit there is one payment period, so the period-2 labels are blank.
         m_HashTableLabels.put("lNumPaymentsPer1", m_String.getString("# Payments"));
         m_HashTableLabels.put("lPaymentsPer1", sCur + " " + m_String.getString("Payments"));
         m_HashTableLabels.put("lNumPaymentsPer2", "");
         m_HashTableLabels.put("lPaymentsPer2", "");  }
   }

   // Returns a String individually for Range 1 and Range 2, e.g. from the query 
   // selections for these choices:
   //   d.get_eTimeResolution() = 3/month   -->  "9-2003", "7-2003"
   //   d.get_eTimeResolution() = 2/quarter -->  "3Q2003", "1Q2002"
   private Vector getRangeStrings(){
      String sRange1 = "";
      String sRange2 = "";
      // Year and month are read from fixed positions: characters 0 to 3 are the year and 5 and 6
      // the month, e.g. "2003-10-15" gives 2003 and 10.
      String sAccumDate = m_statResultFile.get_sAccumDateTime();
      int iYear = new Integer(sAccumDate.substring(0, 4)).intValue();
      int iMonth = new Integer(sAccumDate.substring(5, 7)).intValue();
      
      // Resolution values other than 1 to 4, and unmatched sub-types, leave both ranges empty.
      switch (getSavedQuery().get_eTimeResolution()){
         case 1: {   //year
            // Year type 1 gives the two years before the accumulation year, e.g. 2003 gives "2001"
            // and "2002"; type 3 one chosen year; type 4 two chosen years.
            switch (getSavedQuery().get_eYearType()){
               case 1:
                  sRange1 = new Integer(iYear - 2).toString();
                  sRange2 = new Integer(iYear - 1).toString();
                  break;
               case 3:
                  sRange1 = m_String.getString("in") + " " + new Integer(getSavedQuery().get_iYear1()).toString();
                  break;
               case 4:
                  sRange1 = m_String.getString("in") + " " + new Integer(getSavedQuery().get_iYear2a()).toString();
                  sRange2 = m_String.getString("in") + " " + new Integer(getSavedQuery().get_iYear2b()).toString();
                  break;
            }
            break;
         }
         case 2: {   //quarter
            // Type 1 gives the quarters two back and one back, e.g. month 10 of 2003 on a calendar
            // year gives "2Q2003" and "3Q2003"; type 2 gives the previous quarter a year earlier
            // and now, "3Q2002" and "3Q2003".
            switch (getSavedQuery().get_eQuarterType()){
               case 1:
                  sRange1 = getQuarter(iYear, iMonth, 2);
                  sRange2 = getQuarter(iYear, iMonth, 1);
                  break;
               case 2:
                  sRange1 = getQuarter(iYear - 1, iMonth, 1);
                  sRange2 = getQuarter(iYear, iMonth, 1);
                  break;
               case 3:
                  sRange1 = getSavedQuery().get_sQuarter1();
                  break;
               case 4:
                  sRange1 = getSavedQuery().get_sQuarter2a();
                  sRange2 = getSavedQuery().get_sQuarter2b();
                  break;
            }
            break;
         }
         case 3: {   //month
            switch (getSavedQuery().get_eMonthType()){
               case 1:
                  // Two months back wraps into the previous year for January and February, e.g.
                  // month 2 of 2004 gives "12-2003" (2 + 10), and month 1 gives "11-2003".
                  if (iMonth > 2)
                     sRange1 = new Integer(iMonth - 2).toString() + "-" + iYear;
                  else {
                     sRange1 = new Integer(iMonth + 10).toString() + "-" + new Integer(iYear - 1).toString();
                  }
                  if (iMonth != 1)
                     sRange2 = new Integer(iMonth - 1).toString() + "-" + iYear;
                  else {
                     sRange2 = "12" + "-" + new Integer(iYear - 1).toString();
                  }
                  break;
               // Previous month in the prior year and in the current year; January wraps to
               // December, e.g. month 1 of 2004 gives "12-2002" and "12-2003".
               case 2: {
                  if (iMonth != 1){
                     sRange1 = new Integer(iMonth - 1).toString() + "-" + new Integer(iYear - 1).toString();
                     sRange2 = new Integer(iMonth - 1).toString() + "-" + iYear; }
                  else {
                     sRange1 = "12" + "-" + new Integer(iYear - 2).toString();
                     sRange2 = "12" + "-" + new Integer(iYear - 1).toString();
                  }
                  break;
               }
               case 3: {
                  sRange1 = getSavedQuery().get_sDateMonth1();
                  break;
               }
               case 4:{
                  sRange1 = getSavedQuery().get_sDateMonth2a();
                  sRange2 = getSavedQuery().get_sDateMonth2b();
                  break;
               }
            }
            break;
         }
         case 4: {   //day
            // Day range type 3 is a single start-to-end range; any other type gives two ranges.
            if (getSavedQuery().get_eDayRangeType() == 3)
               sRange1 = getSavedQuery().get_sDateDay1Start() + " - " + getSavedQuery().get_sDateDay1End();
            else {
               sRange1 = getSavedQuery().get_sDateDay2aStart() + " - " + getSavedQuery().get_sDateDay2aEnd();
               sRange2 = getSavedQuery().get_sDateDay2bStart() + " - " + getSavedQuery().get_sDateDay2bEnd(); }
            break;
         }
         default: { }
      }
      // Always holds two strings, either of which may be empty.
      Vector vRet = new Vector();
      vRet.add(sRange1);
      vRet.add(sRange2);
      return vRet;
   }
   
   /**
    * Returns the quarter iDeltaQuarter steps before the one containing iMonth. Fiscal years are
    * used when the query type's fiscal flag is set (the periodic flag for type 2, the field flag
    * otherwise), and a start month of 0 counts as January. Example: start 7, month 2 of 2004 gives
    * fiscal year 2003; only the wrapped third-quarter test matches (7 + 6 > 12 and 2 < 4), so it
    * is Q3.
    */
   private String getQuarter(int iYear, int iMonth, int iDeltaQuarter) {
      int eQueryType = getSavedQuery().get_eQueryType();

      if (eQueryType == 2 && getSavedQuery().get_bPeriodicUseFiscalYr() ||
         eQueryType != 2 && getSavedQuery().get_bFieldUseFiscalYear() ) {
         int iFYStart = m_statResultFile.get_iFiscalYearStart();
         //no fiscal year start set: start in January
         if ( iFYStart == 0 ) iFYStart = 1;
         // The fiscal year is labelled by the calendar year it starts in, so months before the
         // start month belong to the previous year.
         int iFiscalYear = iMonth >= iFYStart ? iYear : iYear - 1;
         if (iFYStart <= iMonth && iMonth < iFYStart + 3)
            return quarterSubtracter(1, iFiscalYear, iDeltaQuarter);
         else if (iFYStart + 3 > 12 && iMonth < iFYStart - 9)
            return quarterSubtracter(1, iFiscalYear, iDeltaQuarter);
         else if (iFYStart + 3 <= iMonth && iMonth < iFYStart + 6)
            return quarterSubtracter(2, iFiscalYear, iDeltaQuarter);
         else if (iFYStart + 6 > 12 && iMonth < iFYStart - 6)
            return quarterSubtracter(2, iFiscalYear, iDeltaQuarter);
         else if (iFYStart + 6 <= iMonth && iMonth < iFYStart + 9)
            return quarterSubtracter(3, iFiscalYear, iDeltaQuarter);
         else if (iFYStart + 9 > 12 && iMonth < iFYStart - 3)
            return quarterSubtracter(3, iFiscalYear, iDeltaQuarter);
         else 
            return quarterSubtracter(4, iFiscalYear, iDeltaQuarter); }
      else {
         switch (iMonth){
            case 1:
            case 2:
            case 3:
               return quarterSubtracter(1, iYear, iDeltaQuarter);
            case 4:
            case 5:
            case 6:
               return quarterSubtracter(2, iYear, iDeltaQuarter);
            case 7:
            case 8:
            case 9:
               return quarterSubtracter(3, iYear, iDeltaQuarter);
            default:
               return quarterSubtracter(4, iYear, iDeltaQuarter); }
      }
   }
   
   /**
    * Wraps once into the previous year, e.g. quarter 1 of 2004 minus 2 gives 1 - 2 + 4 = 3, so
    * "3Q2003"; callers pass deltas of 1 or 2.
    */
   private String quarterSubtracter(int iQtr, int iYr, int iDelta){
      if (iQtr - iDelta > 0)
         return new Integer(iQtr - iDelta).toString() + "Q" + iYr;
      else 
         return new Integer(iQtr - iDelta + 4).toString() + "Q" + new Integer(iYr - 1);
   }
   
   public String getFixedReportColLabel(int iColIndex){
      return "labels";
	}
   
   /**
    * Takes a view column and checks the currency flag of the matching data-model column.
    */
   public boolean isColCurrency(int iCol){
      iCol = translateForHiddenCols(iCol);
      return ((StatReportColumn)getReportColumns(false).elementAt(iCol)).get_bIsCurrency();
   }
   
	/** gets the data value for the cell at (iRow, iCol). */
	public String getReportCellValue(int iRow, int iCol){
      // With periodic titles only, iRow picks a totals row offset, which already indexes the rows;
      // otherwise iRow goes through the hidden-row mapping.
      if (m_bShowPeriodicTitlesOnly)
         iRow = getPeriodicFixedCellTotalsOnlyRow(iRow);
      else
         iRow = translateForHiddenRows(iRow);
      // Columns are translated after rows; iRow is now a data-model offset.
      iCol = translateForHiddenCols(iCol);
      
		// The row type decides how the cell is filled; values in the cases below are read through
		// getReportCellFIXEDVAL with data-model offsets.
		StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(iRow);
      
      switch (oSRPR.get_eRowType()) {
			case 2: //blank line
				return "";
			case 3: {   //totals row
				Vector vValues = oSRPR.get_vRowValues();
            // Totals rows have no stored values until calculateTotals sums the rows above;
            // "error6" and "error7" mark a totals row that could not be summed or a column past
            // its values.
            if (vValues == null)
               calculateTotals(m_vReportRows, iRow);
            vValues = oSRPR.get_vRowValues();
            
            if (vValues == null)
               return "error6";
            if (iCol >= vValues.size())
               return "error7";
            
            // By default columns past 9 read column 17; for periodic, single-period or
            // non-time-limited queries the bounds become 7 and 12. The remap applies only with a
            // derived column and neither meta columns nor the collection view, e.g. default bounds
            // turn column 12 into 17.
            try {
               //without meta columns, the columns past the first ones map to the last derived column:
               int iFirstCols = 9;
               int iLastCol = 17;
               
               if (m_statResultFile.hasDerivedCol()) {
                  if ( getSavedQuery().get_eQueryType() == 2 || !getSavedQuery().isTwoPeriodQuery() ||
                         !getSavedQuery().get_bLimitByTime() ) {
                     iFirstCols = iFirstCols - 2;
                     iLastCol = iLastCol - 5; }

                  if (!m_statResultFile.showMetaColumns() && !m_bCollectionDisplayed && iCol > iFirstCols)
                     iCol = iLastCol;   }
            
               // A value that is not a Long, or a missing index, ends in the catch and shows as
               // empty.
               return ((Long)vValues.elementAt(iCol)).toString(); }
            catch( Exception e) { }
            return "";
         }
         
			// First-range collection row: column 0 shows the range label, with " ~" when
			// projecting by percent on range 1 of a two-period non-periodic query; column 1 the
			// range's payments as money; column 2 the count that the average type selects; column
			// 3 the average.
			case 4: {   //collection: first range
            switch (iCol){
               case 0: {
                  Vector v = getRangeStrings();
                  // The collection column's offsets are initialised here, in the column-0 cell,
                  // before the later columns read them.
                  m_oSRCCollect.initColumnOffsets();
                  if (m_oSRCCollect.get_eInflationType() == 3 &&
                        m_oSRCCollect.get_ePaymentRange() == 1 &&
                        getSavedQuery().isTwoPeriodQuery() && getSavedQuery().get_eQueryType() != 2)
                     return (String)v.elementAt(0) + " ~";
                  return (String)v.elementAt(0); }
					
					case 1:
						return StatResultReportPanel.formatAsMoney(getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer1()));
					
					case 2:{
						// An average type outside 1 to 4 leaves iCol at 2, so raw value column 2
						// is shown.
						switch (m_oSRCCollect.get_eAverageType()) {  
							case 1:
								iCol = m_oSRCCollect.getOffsetlRecsWPayPer1();
								break;						
							case 2:
								iCol = m_oSRCCollect.getOffsetlCOPIES();
								break;						
							case 3:
								iCol = m_oSRCCollect.getOffsetlPaidCopiesPer1();
								break;
							case 4:
								iCol = m_oSRCCollect.getOffsetlNumPayment1();
								break;
							default:
								break; }
						return getReportCellFIXEDVAL(iRow, iCol); }
						
					case 3: {
						long l1st;
						try {
							// Any failure inside the average math shows as "?".
							l1st = doMathAverage(true, iRow);
							return StatResultReportPanel.formatAsMoney( new Long(l1st).toString() );
						}
						catch( Exception e) { }
						return "?";
					}
						
					default:{
						return "coll 3"; }	
				}
         }
         
			// Projection row: column 1 shows the projected money amount, column 3 the projected
			// average, and column 2 stays blank.
			case 7: {   //projection
            double dMult, dFrac;
            switch (iCol){
               case 0: return m_String.getString("Future Projection");
					
					case 1:{
                  dMult = 1;
						try {
							double d2nd = m_oSRCCollect.doMathProject(false, 
								getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer1()), 
								getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer2()), 
								getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlEPRICEc()), 
								getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlCOPIESwp()) );
							// The projected amount is truncated to an int before money formatting.
							return StatResultReportPanel.formatAsMoney( new Integer(new Double(d2nd).intValue()).toString() );
						}
						catch( Exception e) { }
						return "?";
               }
					
					case 2: 
						return "";
					
					case 3: {
						long l1st, l2nd, lRet;
                  dMult = 1;
                  
						// Inflation type 3 raises the chosen range's average by the rate in
						// percent, e.g. average 2000 at rate 5 gives 2000 * 1.05 = 2100.
						if ( m_oSRCCollect.get_eInflationType() == 3 ) {
							try {
                        boolean bRange = m_oSRCCollect.get_ePaymentRange() == 1;
                        l1st = doMathAverage(bRange, iRow); }
							catch( Exception e) { return "?";  }
								
                     dMult = m_oSRCCollect.get_fInflationRate();
							lRet = (long)(l1st * (dMult/100 + 1));
                  } 
						else {
							try {
								l1st = doMathAverage(true, iRow);
								l2nd = doMathAverage(false, iRow);
							}
							catch( Exception e) { return "?";  }
							
							// Equal averages mean no change, so the second average is shown
							// directly.
							if (l1st == l2nd)
								return StatResultReportPanel.formatAsMoney( new Long(l2nd).toString() );
                  
							if (m_oSRCCollect.get_eInflationType() == 2)
								dMult = m_oSRCCollect.get_fInflationMultiplier();
                  
							// A zero first average would divide by zero, so it shows "?".
							if (l1st == 0)
								return "?";
							else
								dFrac = (((double)l2nd) / ((double)l1st)) - 1;
                  
							// The relative change, scaled by the multiplier, is applied again to
							// the second average, e.g. 1000 then 1100 with multiplier 1 gives
							// dFrac 0.1 and 1100 * 1.1 = 1210.
							lRet = (long)(l2nd * (1 + (dFrac * dMult)));
                  }
						
						// A zero projection is shown as "?", not as a zero amount.
						if (lRet == 0)
							return "?";
						else
							return StatResultReportPanel.formatAsMoney( new Long(lRet).toString() );
               }
					
					default:
                  return "coll 4"; }	
            
         }
         
			// Second-range collection row, mirroring the first-range row with period-2 offsets;
			// column offsets are not reinitialised here.
			case 5:   //collection: second range
				switch (iCol){
                  case 0: {
                     Vector v = getRangeStrings();
                     if (m_oSRCCollect.get_eInflationType() == 3 &&
                           m_oSRCCollect.get_ePaymentRange() == 2 &&
                           getSavedQuery().isTwoPeriodQuery() && getSavedQuery().get_eQueryType() != 2)
                        return (String)v.elementAt(1) + " ~";
                     return (String)v.elementAt(1); }
					
					case 1:
						return StatResultReportPanel.formatAsMoney(getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer2()));
					
					case 2: {
						switch (m_oSRCCollect.get_eAverageType()) {	
							case 1:
								iCol = m_oSRCCollect.getOffsetlRecsWPayPer2();
								break;						
							case 2:
								iCol = m_oSRCCollect.getOffsetlCOPIES();
								break;						
							case 3:
								iCol = m_oSRCCollect.getOffsetlPaidCopiesPer2();
								break;
							case 4:
								iCol = m_oSRCCollect.getOffsetlNumPayment2();
								break;							
							default:
								break; }
						return getReportCellFIXEDVAL(iRow, iCol); }
						
					case 3: {
						long l2nd;
						try {
							l2nd = doMathAverage(false, iRow);
							return StatResultReportPanel.formatAsMoney( l2nd + "" );
						} catch( Exception e) { }
						return "?";
					}
						
					default:{
						return "coll 3"; }
				}
				
			// Change row. Column 0 is labelled by inflation type, and an unknown type breaks out
			// to the projected percentage below. Column 1 always shows that percentage. Column 2
			// compares the counts chosen by the average type.
			case 6: {   //change between the two ranges
            switch (iCol){
               case 0: {
                  if (m_oSRCCollect.get_eInflationType() == 1)
                     return m_String.getString("Percentage Change");
                  else if (m_oSRCCollect.get_eInflationType() == 2)
                     return m_String.getString("Percent Chg * Rate");
						else if (m_oSRCCollect.get_eInflationType() == 3) {
                     boolean bAddTilde = getSavedQuery().isTwoPeriodQuery() && (getSavedQuery().get_eQueryType() != 2);
                     return m_String.getString("Project by Percent") + (bAddTilde ? " ~" : ""); }
                  break; }
					case 1: 
						break;
					case 2: 
						// With a multiplier or percent projection, the count comparison is left
						// blank.
						if (m_oSRCCollect.get_eInflationType() == 2 || 
						    m_oSRCCollect.get_eInflationType() == 3)
							return "";
	               // Average type 2 shows nothing, and types outside 1 to 4 fall through into
	               // column 3's comparison of the averages.
	               switch (m_oSRCCollect.get_eAverageType()){	
			            case 1:
				            return formatPercentage2(getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlRecsWPayPer1()),
								getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlRecsWPayPer2()));
			            case 2:
				            return "";
			            case 3:
                        return formatPercentage2(getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaidCopiesPer1()),
		  						getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaidCopiesPer2()));
			            case 4: 
                        return formatPercentage2(getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlNumPayment1()),
                           getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlNumPayment2()));
		               }
						//other average types: fall through and compare the two averages
					case 3: {
						// Percent projection shows the projected percentage; other inflation types
						// compare the two averages with the difference scaled by any multiplier.
						if (m_oSRCCollect.get_eInflationType() == 3) {
							double d1st;
							try {
			               d1st = m_oSRCCollect.doMathProject(true, 
			                  getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer1()),
			                  getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer2()),
			                  getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlEPRICEc()),
			                  getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlCOPIESwp()) );
				            return formatPercentage(d1st);
               } catch( Exception e) { return "?"; } }

						long lRange1, lRange2;
						try {
							lRange1 = doMathAverage(true, iRow);
							lRange2 = doMathAverage(false, iRow);
				   		return formatPercentage3( new Long(lRange1).toString(), new Long(lRange2).toString() ); }
						catch( Exception e) { return "?";  }
                  }
					
					default:{
						return "coll 3"; }
				}
				
				//first two columns without a label: show the projected percentage
				try {
					// Reached by column 1, and by column 0 when the inflation type is none of 1 to
					// 3.
					double d1st = m_oSRCCollect.doMathProject(true, 
						getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer1()),
						getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer2()),
						getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlEPRICEc()),
						getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlCOPIESwp()) );
					return formatPercentage(d1st);
				} catch( Exception e) { return "?"; }
         }
         
			// Data rows and other row types show their stored value for the column.
			default:
				return getReportCellFIXEDVAL(iRow, iCol);
      }
      
   }
	
	/**
	 * Gathers the eleven values of this row that the collection column's offsets point to and
	 * passes them to the column's average math; exceptions reach the caller, which shows "?".
	 */
	public long doMathAverage(boolean bRange1, int iRow) throws Exception{
		return m_oSRCCollect.doMathAverage(bRange1, 
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlRecCnt()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlNumPayment1()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer1()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlNumPayment2()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlPaymentsPer2()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlRecsWPayPer1()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlRecsWPayPer2()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlAvgPaidCopyPer1()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlAvgPaidCopyPer2()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlCOPIES()),
			getReportCellFIXEDVAL(iRow, m_oSRCCollect.getOffsetlCOPIESwp()) );
	}
	
	private String formatPercentage(double d){
		// Zero shows as "0%". Other values are cut, not rounded, after the first decimal, e.g.
		// 12.37 gives "12.3%".
		if ( d == 0 ) return "0%";
		
		String sOut = new Double(d).toString();
		sOut = sOut.substring(0, sOut.indexOf(".") + 2) + "%";
		
		return sOut;
	}
   
   //percentage change from s1 to s2, with s2 scaled by the inflation multiplier when that is used:
	private String formatPercentage2(String s1, String s2){
      // Both strings must parse as numbers, otherwise new Float throws.
      float f1 = new Float(s1).floatValue();
      float f2 = new Float(s2).floatValue();
			
		// No change gives "0%"; a zero base gives an empty cell when both are zero and "?"
		// otherwise.
		if( f1 == f2 ) return "0%";
			
		if( f1 == 0 )
			if (f2 == 0) return "";
				else return "?";
		
		double dMult = 1;
		
		if ( m_oSRCCollect.get_eInflationType() == 2 )
			dMult = m_oSRCCollect.get_fInflationMultiplier();
		
		// The multiplier scales the second value before the ratio, e.g. 200 to 250 gives (1.25 -
		// 1) * 100 = "25.0%", and with multiplier 2 gives "150.0%".
		float fDelta = (float)(((f2 * dMult/ f1) - 1) * 100);
		
		String sOut = new Float(fDelta).toString();
		sOut = sOut.substring(0, sOut.indexOf(".") + 2) + "%";
		
		return sOut;
	}
	
   //percentage change from s1 to s2, with the difference scaled by the inflation multiplier when that is used:
   private String formatPercentage3(String s1, String s2){
      float f1 = new Float(s1).floatValue();
      float f2 = new Float(s2).floatValue();
			
		if( f1 == f2 ) return "0%";
			
		if( f1 == 0 )
			if (f2 == 0) return ""; 
				else return "?";

		double dMult = 1;
		if ( m_oSRCCollect.get_eInflationType() == 2 )
			dMult = m_oSRCCollect.get_fInflationMultiplier();
			
		// Here the multiplier scales only the difference, e.g. 200 to 250 with multiplier 2 gives
		// 50 * 2 / 200 * 100 = "50.0%", unlike formatPercentage2.
		float fDelta = (float)(((f2-f1) * dMult/ f1) * 100);
		String sOut = new Float(fDelta).toString();
		sOut = sOut.substring(0, sOut.indexOf(".") + 2) + "%";
		
		return sOut;
	}
	
	/**
	 * Takes data-model offsets, with no hidden-row or hidden-column translation. Cached values are
	 * returned directly. Otherwise values are fetched from the result file by row id and cached on
	 * the row, and a totals row with no data of its own is summed. Missing values give an empty
	 * string.
	 */
	public String getReportCellFIXEDVAL(int iRow, int iCol){
		StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(iRow);
      
      //without meta columns, the columns past the first ones map to the last derived column:
      int iFirstCols = 9;
      int iLastCol = 17;
      
      // Same column remap as in the totals case of getReportCellValue, so raw and displayed
      // columns line up.
      if (m_statResultFile.hasDerivedCol()) {
         if ( getSavedQuery().get_eQueryType() == 2 || !getSavedQuery().isTwoPeriodQuery() ||
                !getSavedQuery().get_bLimitByTime() ) {
            iFirstCols = iFirstCols - 2;
            iLastCol = iLastCol - 5; }

         if (!m_statResultFile.showMetaColumns() && !m_bCollectionDisplayed && iCol > iFirstCols)
            iCol = iLastCol;   }


		// Row values already cached are used without another fetch.
		if (oSRPR.get_vRowValues() != null) {
			Vector vGet = oSRPR.get_vRowValues();
			
            if (vGet.isEmpty())
               return "";
			
			if (iCol >= vGet.size())
				return "";
			
			try {
				Long l = (Long)vGet.elementAt(iCol);
				return l.toString();  }
			catch( Exception e) { }
			return "";  }
        
		Vector vGet = m_statResultFile.getReportCellValue(oSRPR.get_idRow());
		// A totals row without values of its own is summed from the rows above; if nothing can be
		// summed its values stay null, and the read below ends in the catch and returns "".
		if ( oSRPR.get_eRowType() == 3 && (vGet == null || vGet.isEmpty()) )
			calculateTotals(m_vReportRows, iRow);
		else {
			if (vGet == null) {
				return "";  }
			// Caching the fetched vector on the row makes later cells of the same row skip the
			// fetch.
			oSRPR.set_vRowValues(vGet);
         if (vGet.isEmpty()) return ""; }
      
		try {
			Long l = (Long)oSRPR.get_vRowValues().elementAt(iCol);
			return l.toString();  }
		catch( Exception e) { }
		
		return "";  
	}
   
	/** sums the row values above the totals row at iIndex, back to the previous blank line, 
    * and stores them in the totals row */	
	private void calculateTotals(Vector vRows, int iIndex){
		StatReportPanelRow oSRPR;
		StatReportPanelRow oSRPRTotals = (StatReportPanelRow)vRows.elementAt(iIndex);
		Vector vTotals = null;
		long lTotal;
      int eQueryType = 0;
		
		// Starts at iIndex - 2, so the row directly above the totals row is not included; the walk
		// stops at a row of type 2 or at the first row.
		for (int i = iIndex - 2 ; i >= 0; i--) {
			oSRPR = (StatReportPanelRow)vRows.elementAt(i);
			if (oSRPR.get_eRowType() == 2) break;
			
			eQueryType = oSRPR.get_eQueryType();
			
			// Rows whose values were never loaded are fetched and cached here; rows with no values
			// are skipped.
			if (oSRPR.get_vRowValues() == null) {
				Vector vGet = m_statResultFile.getReportCellValue(oSRPR.get_idRow());
				if (vGet == null || vGet.isEmpty()) continue;
				oSRPR.set_vRowValues(vGet); 
            }
			
			// The first contributing row is cloned so that adding later rows does not change that
			// row's own cached values.
			if (vTotals == null)
				vTotals = (Vector)oSRPR.get_vRowValues().clone();  
			else {
				// Sums column by column over the first row's width; a column that fails for a row,
				// for example because that row is shorter, keeps its previous total.
				for (int j = 0; j < vTotals.size(); j++)
					try { lTotal = ((Long)vTotals.elementAt(j)).longValue() + ((Long)oSRPR.get_vRowValues().elementAt(j)).longValue();  
						  vTotals.set(j, new Long(lTotal));  }
					catch( Exception e) { } }
		
		}
		
		// If no row contributed, the totals row stays without values and callers show "error6" or
		// an empty cell.
		if (vTotals != null && vTotals.size() > 0) 
			oSRPRTotals.set_vRowValues(vTotals);
	}
   
   //Retrieves the text of the fixed cell (iRow, iCol), after translating for periodic totals
   //and hidden rows.
	public String getFixedReportCellValue(int iRow, int iCol){
      // Rows beyond the row count get the localised error text; rows pass through the same
      // translation as in getReportCellValue.
      if (iRow > getReportRows().size() ) return m_String.getString("error");
      if (m_bShowPeriodicTitlesOnly)
         iRow = getPeriodicFixedCellTotalsOnlyRow(iRow);
      
      else
         iRow = translateForHiddenRows(iRow);
      return getFixedReportCellValueSub(iRow, iCol);
	}
   
   /**
    * Takes a data-model offset. Fixed columns are numbered logically, 0 for time or field name, 1
    * for code or range and 2 for meaning or description; in the layouts that lack column 0 the
    * view column is shifted up.
    */
   public String getFixedReportCellValueSub(int iRow, int iCol){
      if (iRow >= m_vReportRows.size()) {
         System.out.println("StatResultModel.getFixedReportCellValueSub received iRow ( " + iRow + ") greater than vector size! (" +
                              m_vReportRows.size() + " - 2 )");
         return "error0"; }
      
      StatReportPanelRow oSRPR = (StatReportPanelRow)m_vReportRows.elementAt(iRow);
      
      // Periodic, all-fields and collection views show logical column 0; the others start at 1,
      // e.g. view column 0 of a field query shows the code.
      if (oSRPR.get_eQueryType() == 2 || m_bAllFieldsDisplayed || m_bCollectionDisplayed)
         ;
      else 
         iCol++;
      
      // Scattergram text is shown when no fixed field is selected, or for query type 3 when the
      // cached cross-tab type is 3.
      boolean bIsScatCol = (!m_statResultFile.get_bFldSelected())
                                          || (oSRPR.get_eQueryType() == 3
                                                 && m_eXTabType == 3);

		switch (oSRPR.get_eRowType()){
         // Blank lines show a time only in column 0: their own or, when the row above is a data
         // row with a time, that time, which is then cached on the blank line.
         case 2: {   //blank line
            if (iCol > 0)
               return "";
            if (oSRPR.get_sTime() != null)
               return oSRPR.get_sTime();
            StatReportPanelRow oSRPRMinus = (StatReportPanelRow)m_vReportRows.elementAt(iRow - 1);
            if (oSRPRMinus.get_eRowType() == 1 && oSRPRMinus.get_sTime() != null){
               oSRPR.set_sTime(oSRPRMinus.get_sTime());
               return oSRPRMinus.get_sTime(); }
            return "";
         }
         
			// Totals rows take the time from the row above and cache it. Column 1 shows "Totals:",
			// or in totals-only mode the time of the row two above.
			case 3: {   //totals row
				switch (iCol){
					case 0: 
                  if (oSRPR.get_sTime() != null) {
                     return oSRPR.get_sTime(); }
                  else {
                     StatReportPanelRow oSRPRMinus = (StatReportPanelRow)m_vReportRows.elementAt(iRow - 1);
                     oSRPR.set_sTime(oSRPRMinus.get_sTime());
                     if (oSRPRMinus.get_sTime() != null){
                        oSRPR.set_sTime(oSRPRMinus.get_sTime());
                        return oSRPRMinus.get_sTime(); } else
                        return ""; }
					
					case 1:	
						if (m_bShowPeriodicTitlesOnly){
                     StatReportPanelRow oSRPRMinus2 = (StatReportPanelRow)m_vReportRows.elementAt(iRow - 2);
                     if (oSRPRMinus2.get_sTime() != null)
                        return oSRPRMinus2.get_sTime();
                     else return ""; }
						else
                     return m_String.getString("Totals:"); 
					
					default: 
						return ""; 
         	}
         }
			
			default: {
            // Rows flagged as having blank fixed cells show nothing in any fixed column.
            if (oSRPR.isBlankFixedCells())
               return "";
            else {
               String sIntVal, sDesc = "";
               switch (iCol){
                  // All-fields and collection views show the row's field name, using the two-digit
                  // key, e.g. field 5 is looked up as "05".
                  case 0: {
                     if (m_bAllFieldsDisplayed || m_bCollectionDisplayed){
                        new String();
                        String sFld = String.valueOf(oSRPR.get_iRowFldNumber());
                        if (sFld.length() == 1)
                           sFld = "0" + sFld;
                        fixflds.getInstance();
                        String sFldName = fixflds.getName(sFld);
                        return sFldName; }
                     else
                        return oSRPR.get_sTime(); }
                  // Column 1 shows the scattergram range or the code, with the space and no-code
                  // markers replaced by labels.
                  case 1: 
                     if (bIsScatCol)
                        return oSRPR.get_sScatRange();
                     else {
                        if (oSRPR.get_sCode().equals("!!!!SpAcE"))
                           return "  " + m_statResultFile.getSpaceCodeLabel(new Integer(oSRPR.get_iRowFldNumber()).toString());
                        else if (oSRPR.get_sCode().equals("!!!!NoCoDe"))
                           return "  " + StatResultFile.NO_CODE;
                        else
                           return oSRPR.get_sCode(); } 
                     
                  case 2:
                     // The meaning is worked out once and cached on the row; later calls return it
                     // directly.
                     if (oSRPR.get_sMeaning() == null) { 
                        // The field number comes from the cross-tab Y field for query type 3, from
                        // the row itself in all-fields and collection views, and from the selected
                        // field otherwise; numbers below 1 give an empty cell except for query
                        // type 3.
                        if (oSRPR.get_eQueryType() == 3)
                           sIntVal = getXTabYFldNo();
                        else {
                           if (m_bAllFieldsDisplayed || m_bCollectionDisplayed){
                              new String();
                              sIntVal = String.valueOf(oSRPR.get_iRowFldNumber()); }
                           else {
                              sIntVal = new Integer(m_statResultFile.get_iSelectedFld()).toString(); }
                           if (new Integer(sIntVal).intValue() < 1)
                              return ""; }
                        if (sIntVal.length() == 1)
                           sIntVal = "0" + sIntVal;
                        
 								if (bIsScatCol)
									return oSRPR.get_sScatDescription();
								else {
                           boolean bIsDate = "dt".indexOf(fixflds.getInstance().getEntry(sIntVal).getType()) > -1;
                           if (sIntVal.length() == 1) sIntVal = "0" + sIntVal;                      
                           
                           String sCode = oSRPR.get_sCode();
                           // Tries the code, then the code with one and then two trailing spaces,
                           // e.g. "A", "A ", "A  "; the first description found is cached, with
                           // date fields storing the formatted code instead.
                           for (int i = 0; i < 3; i++){
                              sDesc = fixcodes.getInstance().getDescription(sIntVal, sCode);
                              if (sDesc != null && sDesc.length() != 0){
                                 if (bIsDate)
                                    oSRPR.set_sMeaning(StatResultModel.formatXDate(sCode));
                                 else
                                    oSRPR.set_sMeaning(sDesc);
                                 return oSRPR.get_sMeaning(); }
                              sCode += " ";
                           }
                        
                           sCode = oSRPR.get_sCode();
                           int iFixNum = new Integer(sIntVal).intValue();
                           
                           // No description: the quoted space code gets the space label; codes
                           // that may be invalid get the no-code label, the bad-code label when
                           // the field's code model lacks them, or a dash.
                           if (sCode.equals("' '"))
                              oSRPR.set_sMeaning(StatResultFile.SPACE_CODE);
                           else if (isInvalidCode(sCode, iFixNum)){
                              if (sCode.equals("!!!!NoCoDe"))
                                 oSRPR.set_sMeaning(StatResultFile.NO_CODE);
                              else {
                                 PopModel pm = fixcodes.getInstance().getModel(sIntVal);
                                 if ( pm != null && pm.getEntry(sCode) == null)
                                    oSRPR.set_sMeaning(StatResultFile.BAD_CODE);
                                 else 
                                    oSRPR.set_sMeaning("-"); }
                              return oSRPR.get_sMeaning(); }
                           // Codes that isInvalidCode never flags leave the meaning null here, so
                           // a dash is shown and the lookup is repeated on the next call.
                           return oSRPR.get_sMeaning() != null ? oSRPR.get_sMeaning() : "-";
                        }
						}  
                  return oSRPR.get_sMeaning();
                  
                  default: 
                     return "error 6"; }  }
				
         }   //end default
      }
      
	}
   
   //maps a visible row index to its offset in m_vReportRows
   private int translateForHiddenRows(int iRow){
      // Counts hidden rows while scanning until the visible index plus the hidden count reaches
      // the element offset. Example: visibility [yes, no, yes, yes] and visible row 1 ends at
      // offset 2. An index past the last visible row returns the row count.
      if (m_iInvisibleRows > 0){
         int iInvisible = 0;
         int iElement = 0;
         for (iElement = 0; iElement < m_vReportRows.size(); iElement++) {
            StatReportPanelRow oSRPR = (StatReportPanelRow)m_vReportRows.elementAt(iElement);
            if (!oSRPR.isVisible())
               iInvisible++;
            if (iRow + iInvisible == iElement) {
               return iElement; } }
         return iElement; }
         
      else
         return iRow;
   }
   
   /**
    * Returns the Y field number without zero padding; callers pad it to two digits.
    */
   private String getXTabYFldNo(){
      if (m_sXTabYFixedFld == null) {
         m_sXTabYFixedFld = new Integer(getSavedQuery().get_iXTabYField()).toString();
         m_eXTabType = getSavedQuery().get_eXTabType();
      }
      return m_sXTabYFixedFld;
   }
   
   /**
    * On first use makes sure a field is selected, records the offsets of all rows of type 3, and
    * preloads rows lacking values so totals and their times exist. Returns the offset of the
    * iRow-th totals row, or 0 when there are none.
    */
   private int getPeriodicFixedCellTotalsOnlyRow(int iRow){
      if (m_vTotalRowOffsets == null){
         if (m_statResultFile.get_iSelectedFld() == 0) {
            StatReportLine oSRL = (StatReportLine)getSelectValues().elementAt(0);
            m_statResultFile.set_iSelectedFld(oSRL.get_iFixedFld());     }

         m_vTotalRowOffsets = new Vector();
         if (m_vReportRows == null) m_vReportRows = m_statResultFile.getReportRows();
         for (int i = 0; i < m_vReportRows.size(); i++) {
            StatReportPanelRow oSRPR = (StatReportPanelRow)m_vReportRows.elementAt(i);
            if (oSRPR.get_vRowValues() == null){
               // Loading values first and then fixed column 0 also copies times onto blank and
               // totals rows from the row above, which the totals-only view shows.
               getReportCellFIXEDVAL(i, 0);
               getFixedReportCellValueSub(i, 0); }
            if (oSRPR.get_eRowType() == 3) 
               m_vTotalRowOffsets.add(new Integer(i)); }
         }
      if (m_vTotalRowOffsets.size() == 0) 
         return 0;
      else
         return ((Integer)m_vTotalRowOffsets.elementAt(iRow)).intValue();
   }
   
	/**
	 * Blank view returns an empty vector. Otherwise rows load once: an empty select list gives no
	 * rows, a first select line with idColumn 0 sets the selected field, and the display mode
	 * picks all-fields, collection or plain report rows.
	 */
	private synchronized Vector getReportRows(){
      if (m_bDisplayBlankView){
         if (m_vReportRows == null)
            return m_vReportRows = new Vector();
         else
            return m_vReportRows;
      } else {
         if (m_vReportRows == null) {
            if (m_vSelectRows == null || m_vSelectRows.isEmpty()) {
               if ( getSelectValues().isEmpty() ) {
                  return m_vReportRows = new Vector();
               } else {
                  StatReportLine oSRL = (StatReportLine)m_vSelectRows.elementAt(0);
                  if (oSRL.get_idColumn() == 0)
                     m_statResultFile.set_iSelectedFld(oSRL.get_iFixedFld()); } }
            
            if (m_bAllFieldsDisplayed)
               m_vReportRows = m_statResultFile.getAllFieldsRows();
            else if (m_bCollectionDisplayed) {
               // The collection column is created and loaded before the rows because
               // getCollectionRows builds them from it.
               m_oSRCCollect = new StatReportColumn(m_statResultFile, true, 2);
               m_oSRCCollect.loadFromSQL(0, 2);
               m_vReportRows = m_statResultFile.getCollectionRows(m_oSRCCollect); }
            else {
               m_vReportRows = m_statResultFile.getReportRows();
               addScatText(m_vReportRows); }
               
               // getNumberOfInvisibleRows calls back into this method; m_vReportRows is already
               // set and the lock is reentrant, so it just returns the new vector.
               m_iInvisibleRows = getNumberOfInvisibleRows();
            
            // Totals offsets depend on row positions, so they are rebuilt the next time they are
            // needed.
            m_vTotalRowOffsets = null;
         }
         return m_vReportRows;
      }
   }
   
	/**
	 * Only for a selected scattergram line (section not 0): data rows of type 1 get a range and
	 * description. Non-numeric codes get fixed texts or their own code, numeric codes are looked
	 * up in CATEGORY by scattergram id, category and section.
	 */
	void addScatText(Vector vRows){
		int idScat = m_statResultFile.get_idScat();
		if (m_selectedRptLine == null)
			return;
		if (m_selectedRptLine.get_iScatSection() == 0)
			return;

		Connection conMySQL = StatDatabase.getInstance().getConnection();

		for(int i = 0; i < vRows.size(); i++){
			StatReportPanelRow oSRPR = (StatReportPanelRow)vRows.elementAt(i);
			if (oSRPR.get_eRowType() == 1){
               
               // The parse only tests whether the code is numeric; non-numeric codes are handled
               // in the catch and skip the database lookup.
               try { new Integer(oSRPR.get_sCode()).intValue();
                  } catch (NumberFormatException e) { 
                     if (oSRPR.get_sCode() == null)
                        continue;
                     
                     if (oSRPR.get_sCode().equals("NoCall")) {
								oSRPR.set_sScatRange(m_String.getString("No Call"));
								oSRPR.set_sScatDescription(m_String.getString("No Call number found"));
								continue;  }
							if (oSRPR.get_sCode().equals("Gap")) {
								oSRPR.set_sScatRange(m_String.getString("Gap"));
								oSRPR.set_sScatDescription(m_String.getString("Call # not in table"));
								continue;  }
                     oSRPR.set_sScatRange(oSRPR.get_sCode());
                     continue; }
					
					String sSQL = "select sStartLetters, fStartNumbers, sEndLetters, fEndNumbers, sDescription from CATEGORY " +
								   "where idScat=" + "'" + idScat + "'" + " and idCategory=" + "'" + new Integer(oSRPR.get_sCode()).intValue() + "'"
								   + " and idSection=" + "'" + m_selectedRptLine.get_iScatSection() + "'";

					Statement stmt = null;
					try {
						stmt = conMySQL.createStatement();
						stmt.executeQuery(sSQL);
						ResultSet rSet = stmt.getResultSet();
						
						// If moving to the first result row throws, this row gets error labels and
						// the method returns, so later rows get no scattergram text; finally still
						// closes the statement.
						try { rSet.first(); }
						catch (SQLException E) { 
							oSRPR.set_sScatRange(m_String.getString("Scat error"));
							oSRPR.set_sScatDescription(m_String.getString("Scat error"));
							System.out.println("Empty row set in addScatText: " + sSQL);
							return; }

						String sF1, sF2, sL1, sL2, sRng, sDescription;
						
						sL1 = rSet.getString("sStartLetters"); if (sL1 == null) sL1 = "";
						sL2 = rSet.getString("sEndLetters"); if (sL2 == null) sL2 = "";
						// Numbers shed a trailing ".0", and a zero start shows as nothing after
						// letters or as "0" otherwise, e.g. "QA", 76.0, "QA", 77.5 gives
						// "QA76-QA77.5".
						sF1 = rSet.getFloat("fStartNumbers") + "";  
							if ( sF1.equals("0.0") ) {
								if ( sL1.length() > 0 ) { sF1 = ""; }
								else                    { sF1 = "0"; } }
							else if (sF1.endsWith(".0"))
								sF1 = sF1.substring(0, sF1.lastIndexOf(".0"));
						sF2 = rSet.getFloat("fEndNumbers") + "";  
							if ( sF2.equals("0.0") )
								sF2 = "";
							else if (sF2.endsWith(".0"))
								sF2 = sF2.substring(0, sF2.lastIndexOf(".0"));
                  
                  sRng = sL1 + sF1 + "-" + sL2 + sF2;
						sDescription = rSet.getString("sDescription");
                  
                  //further matching categories are marked with "+"
                  int iRow = 0;
                  while (rSet.next()){
                     if (iRow++ == 0) sRng += " +" ;
                     else sRng += "+"; }
                  
                  oSRPR.set_sScatRange(sRng);
                  oSRPR.set_sScatDescription(sDescription); }
                  
					catch( SQLException E) { 
                  // SQL errors are logged only when the top model is not already reporting a lost
                  // connection.
                  if (!StatTopModel.getInstance().dbConnectionError())
                     StatDatabase.getInstance().logSQLException("StatResultModel, addScatText: " + sSQL, E); }
					finally {
						if (stmt != null)
							try { stmt.close(); } catch (SQLException e) { } }
               } }
   }
   
   /**
    * Fires the row-hidden icon code whenever at least one row is hidden.
    */
   public int getNumberOfInvisibleRows(){
      int iInvisCnt = 0;
      for (int i = 0; i < getReportRows().size(); i++) {
         StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(i);
         if (!oSRPR.isVisible())
            iInvisCnt++; }
      if (iInvisCnt > 0)
         StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_ROW_HIDE);
      return iInvisCnt;  }
   
   /**
    * iRow is a visible index: the iRow-th visible row is marked hidden and counted, and the icon
    * fires only for the first hidden row. Returns false when there are fewer visible rows.
    */
   public boolean hideRow(int iRow){
      int iVisCnt = 0;
      
      for (int i = 0; i < getReportRows().size(); i++) {
         StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(i);
         
         if (oSRPR.isVisible() && iVisCnt == iRow) {
            markHiddenInDataRow(i);
            m_iInvisibleRows += 1;
            if (m_iInvisibleRows == 1)
               StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_ROW_HIDE); 
            return true; }   
         else if (oSRPR.isVisible())
            iVisCnt++; }
      
      return false; }
   
   /**
    * Reports whether the row after the given visible row is hidden, using the flag bits that
    * markHiddenInDataRow set. It walks back from the next row to the nearest row of type 1 or 4;
    * the distance j selects bit 1 << j, e.g. two rows back reads bit 4. Distances over 4 read as
    * not hidden.
    */
   public boolean isNextRowHidden(int iRow){
      if (m_bCollectionDisplayed)
         return isNextRowHiddenColl(iRow);
      
      int iRowTranslated = translateForHiddenRows(iRow);
      // The last row has no next row.
      if (iRowTranslated > getReportRows().size() - 2)
         return false;
      int j = 0;
      StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(iRowTranslated + 1);
      while (oSRPR.get_eRowType() != 1 && oSRPR.get_eRowType() != 4)
         oSRPR = (StatReportPanelRow)getReportRows().elementAt(iRowTranslated + 1 - ++j);
      
      switch (j) {
         case 0:
            return (oSRPR.get_eRowFormat() & 1) > 0;
         case 1:
            return (oSRPR.get_eRowFormat() & 2) > 0;
         case 2:
            return (oSRPR.get_eRowFormat() & 4) > 0;
         case 3:
            return (oSRPR.get_eRowFormat() & 8) > 0;
         case 4:
            return (oSRPR.get_eRowFormat() & 0x10) > 0;
         default:
            return false;
      }
   }
   
   /**
    * Collection rows of types 4 to 7 carry their own bits 1, 2, 4 and 8; any other next row is
    * checked through bit 0x10 on the row before it, which is where markHiddenInDataRowColl stores
    * it.
    */
   public boolean isNextRowHiddenColl(int iRow){
      int iRowTranslated = translateForHiddenRows(iRow);
      if (iRowTranslated > getReportRows().size() - 2)
         return false;
      int j = 0;
      StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(iRowTranslated + 1);
      
      switch (oSRPR.get_eRowType()){
         case 4:
            return (oSRPR.get_eRowCollHiding() & 1) > 0;

         case 5:
            return (oSRPR.get_eRowCollHiding() & 2) > 0;
   
         case 6:
            return (oSRPR.get_eRowCollHiding() & 4) > 0;
         
         case 7:
            return (oSRPR.get_eRowCollHiding() & 8) > 0;

         default:
            oSRPR = (StatReportPanelRow)getReportRows().elementAt(iRowTranslated);
            return (oSRPR.get_eRowCollHiding() & 0x10) > 0;

      }
   }
   
   /**
    * The last data-model column has no next column, so it reports false.
    */
   public boolean isNextColHidden(int iCol){
      int iColTranslated = translateForHiddenCols(iCol);
      if (iColTranslated > m_vRptCols.size() - 2)
         return false;
      if (((StatReportColumn)m_vRptCols.elementAt(iColTranslated + 1)).isVisible())
         return false;
      return true;  }
   
   /**
    * Marks the row hidden and records it on its owning data row, the nearest type 1 row at or
    * above it, as bit 1 << distance; distances above 4 are not recorded. The walk needs a type 1
    * row at or above the hidden row.
    */
   private void markHiddenInDataRow(int iOffset){
      int j = 0;
      if (m_bCollectionDisplayed){
         markHiddenInDataRowColl(iOffset);
         return; }
          
      StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(iOffset);
      oSRPR.setVisible(false);
      
      while (oSRPR.get_eRowType() != 1)
         oSRPR = (StatReportPanelRow)getReportRows().elementAt(iOffset - ++j);
      
       switch (j) {
         case 0:
            oSRPR.set_eRowFormat(oSRPR.get_eRowFormat() | 1);
            break;
         case 1:
            oSRPR.set_eRowFormat(oSRPR.get_eRowFormat() | 2);
            break;
         case 2:
            oSRPR.set_eRowFormat(oSRPR.get_eRowFormat() | 4);
            break;
         case 3:
            oSRPR.set_eRowFormat(oSRPR.get_eRowFormat() | 8);
            break;
         case 4:
            oSRPR.set_eRowFormat(oSRPR.get_eRowFormat() | 0x10);
            break;
         default:
            break; }  }

   /**
    * Collection rows flag themselves by type; other rows are recorded as bit 0x10 on the row
    * before them.
    */
   private void markHiddenInDataRowColl(int iOffset){
      StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(iOffset);
      oSRPR.setVisible(false);
      int eRCH = oSRPR.get_eRowCollHiding();
      
       switch (oSRPR.get_eRowType()) {
         case 4:
            oSRPR.set_eRowCollHiding(eRCH | 1);
            break;
         case 5:
            oSRPR.set_eRowCollHiding(eRCH | 2);
            break;
         case 6:
            oSRPR.set_eRowCollHiding(eRCH | 4);
            break;
         case 7:
            oSRPR.set_eRowCollHiding(eRCH | 8);
            break;
         default: {
            oSRPR = (StatReportPanelRow)getReportRows().elementAt(iOffset - 1);
            oSRPR.set_eRowCollHiding(oSRPR.get_eRowCollHiding() | 0x10); }}   }
   /**
    * Bit 1 of the column format marks a hidden cross-tab column.
    */
   public void markHiddenXTabColInDataRow(StatReportColumn oSRC){
      oSRC.set_eColumnFormat(oSRC.get_eColumnFormat() | 1); }
   
   /**
    * iCol is a view column; the first model column whose label equals its header text is hidden,
    * so with duplicate labels the first of them is hidden. Query type 3 also flags the column
    * format.
    */
   public boolean hideCol(int iCol){
      if (m_TableColumnModel == null)
         return false;
      
      TableColumn tc = m_TableColumnModel.getColumn(iCol);
      String sHeader = (String)tc.getHeaderValue();
      
      for (int i = 0; i < getNumberOfCols(); i++) {
         String sNice = getNiceReportColLabel(i);
         if (sNice.equals(sHeader)) {
            StatReportColumn oSRC = (StatReportColumn)getReportColumns(false).elementAt(translateForHiddenCols(i));
            oSRC.setVisible(false);
            if (getSavedQuery().get_eQueryType() == 3)
               markHiddenXTabColInDataRow(oSRC);
            StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_COL_HIDE);
            return true; } }
      
      return false; }   
   
   /**
    * Clears visibility and all stored hiding bits on every row and column, resets the count and
    * fires both unhide icon codes; always returns true.
    */
   public boolean unhideAll(){
      for (int i = 0; i < getReportRows().size(); i++) {
         StatReportPanelRow oSRPR = (StatReportPanelRow)getReportRows().elementAt(i);
         oSRPR.setVisible(true);
         oSRPR.set_eRowFormat(0);
         oSRPR.set_eRowCollHiding(0); }
      m_iInvisibleRows = 0;
      
      for (int i = 0; i < getReportColumns(false).size(); i++) {
         StatReportColumn oSRC = (StatReportColumn)getReportColumns(false).elementAt(i);
         oSRC.setVisible(true); }
      
      StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_ROW_UNHIDE);
      StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_COL_UNHIDE);
      
      return true; }

   /**
    * Snapshots the formats of all type 1 rows and, in the collection view, ORs the hiding bits of
    * types 4 to 6 into the next type 7 row. That combined value is also stored on the row.
    * Example: bits 1, 2, 0 and 8 give 11. Both lists are then written on a new thread with its own
    * connection.
    */
   void saveRowFormatting(){
      final List<RowFormat> formats = Lists.newArrayList();
      final List<RowFormat> collHidings = Lists.newArrayList();

      int eRowCollHiding = 0; // for accumulating values
      for (StatReportPanelRow row : (Vector<StatReportPanelRow>)getReportRows()) {
         if (row.get_eRowType() == 1){
            formats.add(RowFormat.from(row));
         }
         
         if (m_bCollectionDisplayed) {
            switch (row.get_eRowType()){
               case 4:
               case 5:
               case 6:
                  eRowCollHiding |= row.get_eRowCollHiding();
                  continue;
                  
               case 7:
                  eRowCollHiding |= row.get_eRowCollHiding();
                  row.set_eRowCollHiding(eRowCollHiding);
                  collHidings.add(RowFormat.from(row));
                  eRowCollHiding = 0;
                  continue;
               
               default:
                  continue;
            } } }

      // The snapshot lists are complete before the thread starts, and the connection is closed
      // even if a save throws.
      new Thread(new Runnable() {
         @Override
         public void run() {
            final MySQLConnect connect = new MySQLConnect("statistics");
            try {
               connect.openDatabase();
               Connection conn = connect.getConnection();
               saveRowFormats(conn, formats);
               saveRowCollHidings(conn, collHidings);
            } finally {
               connect.closeDatabase();
            } } }).start();
   }
   
   /**
    * Updates eRowFormat for each snapshot with one prepared statement; the first SQL failure ends
    * the loop and is logged unless a connection error is already shown.
    */
   private void saveRowFormats(Connection conn, List<RowFormat> formats) {
      PreparedStatement stmt = null;
      try {
         stmt = conn.prepareStatement("UPDATE VIEW_ROW SET eRowFormat = ? WHERE idRow = ?");
         for(RowFormat format : formats) {
            // Both values are bound as strings.
            stmt.setString(1, String.valueOf(format.format));
            stmt.setString(2, String.valueOf(format.id));
            stmt.executeUpdate(); } }
      
      catch( SQLException e) {
         if (!StatTopModel.getInstance().dbConnectionError())
            StatDatabase.getInstance().logSQLException ("StatResultModel.saveRowFormats() failed: " + e, e); }
      
      finally{
         if (stmt != null)
            try{
               stmt.close();
            } catch (SQLException e){
               e.printStackTrace();   }
      }
   }
   /**
    * Same pattern as saveRowFormats, writing eRowCollHiding instead.
    */
   private void saveRowCollHidings(Connection conn, List<RowFormat> collHidings) {
      PreparedStatement stmt = null;
      try {
         stmt = conn.prepareStatement("UPDATE VIEW_ROW SET eRowCollHiding = ? WHERE idRow = ?");
         for(RowFormat collHiding : collHidings) {
            stmt.setString(1, String.valueOf(collHiding.collHiding));
            stmt.setString(2, String.valueOf(collHiding.id));
            stmt.executeUpdate(); }
      }
      catch( SQLException e) {
         if (!StatTopModel.getInstance().dbConnectionError())
            StatDatabase.getInstance().logSQLException ("StatResultModel.saveRowCollHidings() failed: " + e, e); }
      
      finally{
         if (stmt != null)
            try{
               stmt.close();
            } catch (SQLException e){
               e.printStackTrace();   }
      }
   }

   /**
    * Immutable snapshot of a row's id, format and collection hiding bits, taken on the calling
    * thread so the save thread does not read the live rows.
    */
   private static class RowFormat {
      private final int id;
      private final int format;
      private final int collHiding;

      private static RowFormat from(StatReportPanelRow row) {
         return new RowFormat(row.get_idRow(), row.get_eRowFormat(), row.get_eRowCollHiding());
      }
      private RowFormat(int id, int format, int collHiding) {
         this.id = id;
         this.format = format;
         this.collHiding = collHiding; } }

	/**
	 * Sets nothing up; newResultFile must run before use, since the label table stays null until
	 * then.
	 */
	public StatResultModel() {  }

	/**
	 * Totals-only mode needs the option and query type 2; when it is on, the totals offsets are
	 * built straight away.
	 */
	public void getDisplayOptions(){
		loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
		m_bShowPeriodicTitlesOnly = userOpt.getBooleanValue(OptionKey.STAT_SHOW_PERIODIC_TITLES_ONLY) &&
                                       (m_statSavedQuery.get_eQueryType() == 2);
      if (m_bShowPeriodicTitlesOnly)
         getPeriodicFixedCellTotalsOnlyRow(0);
	}
   
   /**
    * Drops every cache tied to the previous file, including the static column list shared with
    * other instances. It fires both unhide icon codes and rebuilds the label table, which loads
    * the saved query.
    */
   public void newResultFile(StatResultFile oStatResultFile) {
		m_statResultFile = oStatResultFile;
		m_statSavedQuery = null;
		m_vDescStrings = null;
		m_vSelectRows = null;
      m_selectedRptLine = null;
		m_vRptCols = null;
		m_vReportRows = null;
      m_sXTabYFixedFld = null;
      m_iInvisibleRows = 0;
      m_bAllFieldsDisplayed = false;
      m_bCollectionDisplayed = false;
      
      StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_ROW_UNHIDE);
      StatTopModel.getInstance().fireIconChangeNeeded(CHG_ICON_COL_UNHIDE);
      
      setNiceColumnLabels();
	}
   
   public StatResultFile get_StatResultFile() {
		return m_statResultFile;
	}
   
  	/**
  	 * Returns the cached column list unless forced; the non-collection column set is loaded.
  	 */
  	public Vector getReportColumns(boolean bForceReload){
      if (bForceReload || m_vRptCols == null){
         m_vRptCols = m_statResultFile.getReportColumns(false); }
		return m_vRptCols;
	}
   
   public Vector getCollectionReportColumns(boolean bForceReload){
      if (bForceReload || m_vRptCols == null){
         m_vRptCols = m_statResultFile.getReportColumns(true); }
		return m_vRptCols;
	}
   
   public Vector getXTabReportColumns(){
      return m_statResultFile.getXTabData(2);
   }

	/**
	 * Selecting a cross-tab line (idColumn above 0) loads cross-tab data, stores field and column,
	 * and sets the line's scattergram section from the X or Y field by cross-tab type. Fixed-field
	 * lines store their field, and other lines store their agency and section. With
	 * bFireSelChanged the rows are reloaded and listeners notified.
	 */
	public void setFieldSelected(StatReportLine sRL, boolean bFireSelChanged){
      if (bFireSelChanged)
         m_vReportRows = null;
      getDisplayOptions();
      m_selectedRptLine = sRL;
      if (sRL.get_idColumn() > 0){
         m_statResultFile.getXTabData(3);
         m_statResultFile.set_iSelectedFld(sRL.get_iFixedFld());
         m_statResultFile.set_idColSelectedXTab(sRL.get_idColumn());
         switch (getSavedQuery().get_eXTabType()) {
            case 2: {
               sRL.set_iScatSection((getSavedQuery().get_iXTabXField()), false, 0); break; }
            case 3: {
               sRL.set_iScatSection((getSavedQuery().get_iXTabYField()), false, 0); break; } }
      } else
         if (sRL.get_bIsFixedFld()) {
            m_statResultFile.set_iSelectedFld(sRL.get_iFixedFld());
         } else {
            m_statResultFile.set_iAgency(sRL.get_iAgency());
            m_statResultFile.set_iSelectedFld(sRL.get_iScatSection()); }
      m_statResultFile.set_bFldSelected(sRL.get_bIsFixedFld());
      if (bFireSelChanged){
         getReportRows();
         m_iInvisibleRows = getNumberOfInvisibleRows();
         fireReportSelectionChanged(); } }
   
   public void setSelectedReport(StatReportLine sRL) {
      getDisplayOptions();
      m_selectedRptLine = sRL;
   }
	
   public void set_bIsXTabMoney(boolean b){
      m_bIsXTabMoney = b;
   }
   
   public boolean get_bIsXTabMoney(){
      return m_bIsXTabMoney;
   }
   
   /**
    * Entering blank view also drops the select list so it is loaded again when the view is left.
    */
   public void set_bDisplayBlankView(boolean b){
      m_bDisplayBlankView = b;
      if (m_bDisplayBlankView)
         clearSelectValues();
   }
   
   public void set_bAllFieldsDisplayed(boolean b){
      m_bAllFieldsDisplayed = b;
   }
   
   public void set_bCollectionDisplayed(boolean b){
      m_bCollectionDisplayed = b;
   }
   
   public boolean isAllFieldsDisplayed(){
      return m_bAllFieldsDisplayed;
   }
   
   public boolean isCollectionDisplayed(){
      return m_bCollectionDisplayed;
   }
   
	public String getDescription1() {
		return m_statResultFile.get_sDescription1();
	}
	
	public void setDescription1(String sDesc1) {
		m_statResultFile.set_sDescription1(sDesc1);

   }

   /**
    * Created once per result file from its saved-query id.
    */
   public StatSavedQuery getSavedQuery(){
      if (m_statSavedQuery == null)
         m_statSavedQuery = new StatSavedQuery(m_statResultFile.get_idSavedQuery(), true);
      return m_statSavedQuery;
   }
   
   /**
    * Fields rather than locals so the anonymous progress task can append to them; each export call
    * replaces both.
    */
   Vector m_vRow;
   Vector m_vReturned;

   /**
    * Builds the export as either a vector of row vectors or a vector of delimited strings: the
    * non-empty descriptions, a blank line, a header row and then one entry per table row. The data
    * rows are added by a task run through a ProgressDialog.
    */
   public Vector getDelimitedOutputVectorThreaded(Frame frame, boolean bVecOfV, String sDelimiter, String sTitle)
   {
      Vector vDescriptions = getDescription();
      
      String sOut = "";
      final int mi_iNumCols = getNumberOfCols();
      final String mi_sTitle = sTitle;
      final String mi_sDelimiter = sDelimiter;
      final boolean mi_bVecOfV = bVecOfV;
      m_vReturned = new Vector();
      m_vRow = new Vector();
      
      Enumeration enumV = vDescriptions.elements();
      while (enumV.hasMoreElements()){
         String sDesc = (String)enumV.nextElement();
         if (sDesc == null || sDesc.length() == 0)
            continue;
         if (bVecOfV){
            m_vRow.addElement( sDesc );
            m_vReturned.addElement( m_vRow );
            m_vRow = new Vector();
         } else
            m_vReturned.add(sDesc); }
         
      if (bVecOfV) {
         m_vRow.addElement("");
         m_vReturned.addElement( m_vRow );
         m_vRow = new Vector();
      } else {
         m_vReturned.add(""); }
   
		// In string mode fixed names are trimmed and each ends with the delimiter, while data
		// labels are joined without a trailing delimiter and are not trimmed.
		for(int i = 0; i < getNumberOfFixedCols(); i++) {
			if (bVecOfV) {
				m_vRow.addElement( getFixedColumnName(i).trim() );
			}else {
				sOut += getFixedColumnName(i).trim() + sDelimiter; } }
		
		for(int i = 0; i < mi_iNumCols; i++){
			if (bVecOfV) {
				m_vRow.addElement( getNiceReportColLabel(i).trim() );
			} else {
				sOut += getNiceReportColLabel(i) + ((i + 1 < mi_iNumCols) ? mi_sDelimiter : ""); }	}
		
		if (bVecOfV) {
			m_vReturned.addElement( m_vRow );
			m_vRow = new Vector();
		} else  {
			m_vReturned.add(sOut); }
		
		ProgressDialog.Task task = new ProgressDialog.Task() {

         @Override
			public int getMaximumValue() {
				return getNumberOfRows();   }
			@Override
			public Component getComponent() {
				return computil.getJLabel(mi_sTitle);   }
			@Override
			public void doTask() {
				String tmpString;
				for(int i = 0; i < getNumberOfRows(); i++) {
					String sOut = "";
					for(int j = 0; j < getNumberOfFixedCols(); j++) {
						tmpString = getFixedReportCellValue(i, j);
						if ( mi_bVecOfV ) {
							m_vRow.addElement(tmpString); }
						else {
							// Cells that contain the delimiter are wrapped in double quotes so
							// they stay one field.
							if ( tmpString.contains(mi_sDelimiter) )
								tmpString = "\"" + tmpString + "\""; 
							sOut += tmpString + mi_sDelimiter; } }
					
					for(int j = 0; j < mi_iNumCols; j++){
						String sElement = getReportCellValue(i, j);
						// Money columns, or every column of a cross-tab money line, are
						// reformatted through money; values that are not whole numbers stay as
						// they are.
						if ( (m_statSavedQuery.get_eQueryType() == 3 && m_selectedRptLine.get_bIsXTabMoney()) ||
								isColCurrency(j) ) {
									money moneyVal = new money();
									try {
										moneyVal.setValue(new Long(sElement).longValue());
										sElement = moneyVal.toString();  }
									catch( Exception e) { }
								}
								if (mi_bVecOfV) {
									m_vRow.addElement(sElement); }
								else {
									if ( sElement.contains(mi_sDelimiter) )
										sElement = "\"" + sElement + "\""; 
									sOut += sElement + (( j + 1 < mi_iNumCols ) ? mi_sDelimiter : ""); } }
						
						if (mi_bVecOfV) {
							m_vReturned.addElement(m_vRow);
							m_vRow = new Vector(); }
						else
							m_vReturned.add(sOut);
						// Advances the progress bar by one per exported row.
						incrementValue(1);
                  }
		   }
      };
		ProgressDialog d = new ProgressDialog(frame, m_String.getString("Assembling output file ... "), false );
		d.setTask(task);
		d.setSize(400, 80);
		d.getValue();
		d = null;
		
		return m_vReturned;
	}
	
   /**
    * One row for the column headers plus one per non-empty description, e.g. two filled
    * descriptions give 3.
    */
   public int getNumberOfTitleRows(){
      Vector vDescriptions = getDescription();
      int iRows = 1;
      Enumeration enumV = vDescriptions.elements();
      while (enumV.hasMoreElements()){
         String sDesc = (String)enumV.nextElement();
         if (sDesc == null || sDesc.length() == 0)
            continue;
         iRows++;
      }
      return iRows;
   }
   
	/**
	 * Query type 1 has 3 fixed columns in the all-fields and collection views, otherwise 2; type 2
	 * has 1 in totals-only mode, otherwise 3; any other type has 2.
	 */
	public int getNumberOfFixedCols(){
		
		switch (getSavedQuery().get_eQueryType()){
			case 1: {
            if (m_bAllFieldsDisplayed || m_bCollectionDisplayed)
               return 3;
				else 
					return 2;
         }
         
			case 2:
            if (m_bShowPeriodicTitlesOnly)
               return 1;   //one fixed col if only subtotals shown
            else
               return 3;
			
			default:
				return 2;	}
	}

	/**
	 * Header names are padded with two spaces on each side; scattergram selections use "Range" and
	 * "Description" instead of "Code" and "Meaning".
	 */
	public String getFixedColumnName(int iColIndex){
		
		switch (getSavedQuery().get_eQueryType()){
			case 2:{
				switch (iColIndex){
					case 0:
						return  "  " + m_String.getString("Time") + "  ";
					
					case 1:
						if (isSelectedLineAScat())
                     return  "  " + m_String.getString("Range") + "  ";
						else
							return  "  " + m_String.getString("Code") + "  ";
					
					case 2:
						if (isSelectedLineAScat())
                     return  "  " + m_String.getString("Description") + "  ";
						else
							return  "  " + m_String.getString("Meaning") + "  ";
					
					default: 
						return ""; }
         }
         
			case 1:
			case 3:{
				// The two-column layout shows code or range at index 0 and meaning or description
				// at any other index.
				if (!m_bAllFieldsDisplayed && !m_bCollectionDisplayed){
					if (iColIndex == 0){
						if (isSelectedLineAScat())
							return "  " + m_String.getString("Range") + "  ";
						else
							return "  " + m_String.getString("Code") + "  "; }
					if (isSelectedLineAScat())
						return "  " + m_String.getString("Description") + "  ";
					else
						return "  " + m_String.getString("Meaning") + "  "; }
						switch (iColIndex){
                     case 0:
                        return "  " + m_String.getString("Field") + "  ";
                     case 1:
                        if (isSelectedLineAScat())
                           return "  " + m_String.getString("Range") + "  ";
                        else
                           return "  " + m_String.getString("Code") + "  ";
							case 2:
                        if (isSelectedLineAScat())
                           return "  " + m_String.getString("Description") + "  ";
                        else
								return "  " + m_String.getString("Meaning") + "  ";
							default: 
								return ""; }
				}}
      return "";
	}
   
   /**
    * Selects the first select value without firing when nothing is selected; a non-zero section
    * marks a scattergram line.
    */
   private boolean isSelectedLineAScat(){
      if (m_selectedRptLine == null)
         setFieldSelected((StatReportLine)getSelectValues().elementAt(0), false);
		if (m_selectedRptLine.get_iScatSection() == 0)
         return false; 
      else
         return true; }
   
   public void setTableColumnModel(TableColumnModel tableColumnModel){
         m_TableColumnModel = tableColumnModel; 
   }
   
   /**
    * Returns false for the codes "multi", "none" and "-" and for any field number listed in
    * m_iNeverInvalidFix; true sends the caller to check the field's code model.
    */
   private boolean isInvalidCode(String sCode, int iFixNum){
      //these fixcodes can never have invalid codes, i.e. their model file content can safely simply be used 
      //as the description, avoiding the expense of the invalid search:
		if( sCode.equals("multi") || sCode.equals("none") || sCode.equals("-" ) ) 
         return false;
      for (int i = 0; i < m_iNeverInvalidFix.length; i++){
         if (m_iNeverInvalidFix[i] == iFixNum) 
            return false; }
      return true; }
   
   /**
    * StatEvent ids 10 to 12 and iiievent action ids 26 and 50 to 52 identify what changed to the
    * listeners.
    */
   public void fireResultFileSelectionChanged(){
      fireStat(new StatEvent(this, 10));  }
   public void fireReportSelectionChanged(){
      fireStat(new StatEvent(this, 11));  }
   public void fireDescription1Changed(){
      fireAction(26);  }
   public void fireReportBackgrndLoadDone(){
      fireAction(50);  }
   public void fireLoadingReport(){
      fireAction(51);  }
   public void fireSetSelection0(){
      fireAction(52);  }
   public void fireReportSQLQueried(){
      fireStat(new StatEvent(this, 12));  }
   
   public void addStatEventListener(StatEventListener listener) {
      m_ListenerList.add(StatEventListener.class, listener);  }
   public void removeStatEventListener(StatEventListener listener) {
      m_ListenerList.remove(StatEventListener.class, listener);  }
   protected void fireStat(StatEvent statEvent) {
      Object[] listeners = m_ListenerList.getListenerList();
      // Listener entries sit in type and listener pairs, walked from last to first.
      for (int i = listeners.length-2; i>=0; i-=2) {
         if (listeners[i]==StatEventListener.class) {
            ((StatEventListener)listeners[i+1]).StatAction(statEvent); } }  }
   
   public void addiiieventlistener(iiieventlistener l){
      m_ListenerList.add(iiieventlistener.class, l);  }
   public void removeiiieventlistener(iiieventlistener l){
      m_ListenerList.remove(iiieventlistener.class, l);  }
   
   public void fireAction(int nId){
      fireAction(nId,null);  }
   public void fireAction(int nId, Object Data){
      fireAction(nId,Data, null);  }
   public void fireAction(int nId, Object Data, AWTEvent e){
      iiievent event = new iiievent(this, nId, Data, e);
      fireAction(event);  }
   /**
    * Delivers the event to each iiieventlistener in the shared list, last added first.
    */
   public void fireAction(iiievent Action){
	   Object[] listeners = m_ListenerList.getListenerList();
      for (int i = listeners.length-2; i>=0; i-=2) {
         if (listeners[i]== iiieventlistener.class) {
            iiieventlistener l= (iiieventlistener)listeners[i+1];
            l.processiiievent(Action);  }  }  }
}
