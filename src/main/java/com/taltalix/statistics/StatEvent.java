/*
 * An event object carrying an integer identifier from the constants below, an optional data
 * payload and a consumed flag. The source is kept by EventObject. Identifiers are grouped by
 * numeric range: selection and list changes, tab and card switches, report-file messages, query
 * and field type changes, cursor state, and loading. Once set, the consumed flag lets one handler
 * mark the event as handled.
 */
package com.taltalix.statistics;

import java.util.EventObject;

/**
 * Statistics event carrying an identifier and optional data.
 */
public class StatEvent extends EventObject {
    // Member variables.
    protected int m_Id;
    protected Object m_Data;
    /**
     * Starts false; consume() sets it and no method here clears it, so once consumed the event
     * stays consumed for every later reader.
     */
    protected boolean m_bConsumed = false;

    // Event identifiers.
    public static final int RES_FILE_SELECT_CHGD          = 10;
    public static final int REPORT_SELECT_CHANGED    = 11;
    public static final int REPORT_SQL_QUERY         = 12;
    public static final int QUERY_LIST_CHANGED       = 13;
    public static final int LOADING_SQ_MESSAGE_TRAY = 14;
    public static final int CLEAR_SQ_MESSAGE_TRAY   = 15;
    public static final int RESULTS_FILE_LIST_CHGD = 16;
    public static final int CHG_TO_CHOOSE_TAB = 20;
    public static final int CHG_TO_RES_TAB = 21;
    public static final int CHG_TO_TABBED = 22;
    public static final int CHG_TO_RESULT_VIEW = 23;
    public static final int CHG_TO_ERROR_CARD = 24;
    public static final int CHG_TO_SETUP_CARD = 25;
    public static final int UPDATE_DESCRIPTION_1 = 26;

    //Messages for Report File
    public static final int LOADING_RF_MESSAGE_TRAY       = 27;
    public static final int CLEAR_RF_MESSAGE_TRAY    = 28;

    public static final int CHG_QUERY_TYPE = 30;
    public static final int CHG_FLD_TYPE   = 31;

    public static final int BUSY_CURSOR = 40;
    public static final int UNBUSY_CURSOR = 41;
    public static final int BACKGRND_LOAD_DONE = 50;
    public static final int LOADING_REPORT = 51;
    public static final int SET_SELECTION_0 = 52;
    public static final int CHANGE_HIDE_ICON = 60;

    //Constructors
    public StatEvent(Object source, int id) {
    	// m_Data stays null here, so getData() returns null for events built with this
    	// constructor; EventObject rejects a null source with IllegalArgumentException.
    	super(source);
        m_Id = id;
    }

    public StatEvent(Object source, int id, Object data){
    	super(source);
        m_Id = id;
        m_Data = data;
    }

    // Accessors.
    public int getId(){ return(m_Id); }
    public Object getData(){ return(m_Data); }
    public void consume(){ m_bConsumed = true; }
    public boolean isConsumed(){ return(m_bConsumed); }
}
