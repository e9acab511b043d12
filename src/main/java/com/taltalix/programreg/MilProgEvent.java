/*
 * Carries an integer action code, an optional RecordID and an optional data object from a source
 * to MilProgListener implementations. The static constants are the values used as the code,
 * grouped in ranges: 1-5, 101-104, the 200s and the 500s. Each constructor sets the code, and some
 * also set the record and the data.
 */
package com.taltalix.programreg;

import com.taltalix.record.RecordID;

import java.util.EventObject;

public class MilProgEvent extends EventObject {

	/**
	 * Action code, expected to be one of the constants below; getID returns it.
	 */
	protected int id;
	protected RecordID m_RecordID;
	/**
	 * Stays null unless a constructor taking Data is used; m_RecordID is likewise null unless a
	 * RecordID is passed in.
	 */
	protected Object m_Data = null;
	
	public final static int SUBMITPATRONONFLY = 1;
	public final static int LAUNCHPATRONONFLY = 2;
	public final static int ABORTPATRONONFLY  = 3;
	public final static int UPDATEPICTURE     = 4;
    public final static int UPDATESIGNATURE   = 5;
	
    public final static int GOODPATRONSCAN    = 101;
    public final static int BADBARCODESCAN    = 102;
    public final static int ADDRECENTPATRON   = 103;
    public final static int SCANPATRON        = 104;

    public final static int CLEARPANELS       = 200;
    
    public final static int PLAYSOUND         = 203;
    
    
    public final static int UPDATEBRIEFPATRON = 204;
    public final static int UPDATEBRIEFPATRONVIEWONLY = 205;
    public final static int SCANBARCODEPANELFOCUS = 206;

    
    public final static int BROWSEACTION = 500;
    public final static int BROWSESTART = 502;
    public final static int BROWSEQUIT = 503;
    
	public MilProgEvent(Object source, int id) {
		super(source);
		this.id = id;
	}
	
	public MilProgEvent(Object source, int id, Object Data) {
		super(source);
		this.id = id;
		m_Data = Data;
	}
	
	public MilProgEvent(Object source, int id, RecordID recID) {
		super(source);
		this.id = id;
		m_RecordID = recID;
	}

        public MilProgEvent(Object source, int id, RecordID recID, Object Data) {
		super(source);
		this.id = id;
		m_RecordID = recID;
		m_Data = Data;
	}
        
	public int getID() {
		return id;
	}
	
	public Object getData() {
		return m_Data;
	}
	
	public RecordID getRecordID() {
		return m_RecordID;
	}

        /**
         * Empty here; the class is not final, so a subclass can override it to release what it
         * holds.
         */
        public void prepareForGc() {}
}
