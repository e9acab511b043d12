/*
 * Groups a transit box record, its status, the source location name and the destination location
 * name and code into one Serializable value object. The constructor fills all five fields, and
 * setters can later replace every field except the destination code, which keeps its constructed
 * value. Getters return the stored references as they are, with no copying or null checks.
 */
package com.taltalix.transitbox;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A stub implementation of <code>TransitBoxInfo</code>.
 */
public class TransitBoxInfoStub implements TransitBoxInfo, Serializable {
	
	private String fromLocationName;
	private String toLocationName;
	private String toLocationCode;
	private TransitBoxRecord transitBoxRecord;
	private TransitBoxStatus transitBoxStatus;
	
	/**
	 * The parameter order is source name, destination code, destination name, record, status; both
	 * destination values are Strings, so swapping them still compiles.
	 */
	public TransitBoxInfoStub(String fromLocationName, String toLocationCode, String toLocationName, TransitBoxRecord transitBox, TransitBoxStatus transitBoxStatus) {
		this.fromLocationName = fromLocationName;
		this.toLocationCode = toLocationCode;
		this.toLocationName = toLocationName;
		this.transitBoxRecord = transitBox;
		this.transitBoxStatus = transitBoxStatus;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxInfo#getFromLocationName()
	 */
	public String getFromLocationName() {
		return fromLocationName;
	}
	
	public void setFromLocationName(String name) {
		this.fromLocationName = name;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxInfo#getToLocationCode()
	 */
	public String getToLocationCode() {
		return toLocationCode;
	}

	
	/**
	 * @see com.taltalix.transitbox.TransitBoxInfo#getToLocationName()
	 */
	public String getToLocationName() {
		return toLocationName;
	}
	
	public void setToLocationName(String name) {
		this.toLocationName = name;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxInfo#getTransitBoxRecord()
	 */
	public TransitBoxRecord getTransitBoxRecord() {
		return transitBoxRecord;
	}
	
	public void setTransitBoxRecord(TransitBoxRecord transitBox) {
		this.transitBoxRecord = transitBox;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxInfo#getTransitBoxStatus()
	 */
	public TransitBoxStatus getTransitBoxStatus() {
		return transitBoxStatus;
	}
	
	public void setTransitBoxStatus (TransitBoxStatus transitBoxStatus) {
		this.transitBoxStatus = transitBoxStatus;
	}
	
	
	//no fields are written or read during serialization
    private void writeObject( ObjectOutputStream out )
            throws IOException
    {}

    /**
     * Neither method calls the default stream methods, so a deserialized copy has all five fields
     * null and a receiver cannot rely on any of them.
     */
    private void readObject( ObjectInputStream in )
            throws IOException, ClassNotFoundException
    {}
}
