/*
 * Carries one patron's registration for a section through processing: the ids, requested spots,
 * payment details, the status and message set along the way, and the resulting seats. Each
 * constructor that takes arguments stamps the creation time and generates a request ID from the
 * patron and section ids. Equality and hashing use that ID, while ordering uses the creation time,
 * newest first.
 */
package com.taltalix.programreg.webapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegistrationRequest implements Serializable, Comparable<RegistrationRequest>{
    private int patronId;
    private int sectionId;
    private int spots;
    private String status;
    private String message;
    private String language;
    /**
     * Both counts start at 0 and change only through their setters.
     */
    private int registeredSeatCount = 0;
    private int waitlistedSeatCount = 0;
    private String requestID;
    private String patronEmail;
    private String paymentMethod;
    private String paymentNote;
    private List noteList;
    /**
     * Set by every constructor except the no-arg one, where it stays 0; compareTo and
     * RegistrationRequestComparator order requests by it.
     */
    private long creationTimeStamp;
    private long paymentTimeStamp;
    private String sessionId;
    /**
     * retry, rollback, reserve and update default to false and are only stored here; nothing in
     * this class acts on them.
     */
    private boolean retry;
    private boolean rollback;
    private boolean reserve;
    private boolean update;
    // by default registeredDate is null and onWaitList is false
    // such that this object represents a registered request unless otherwise stated
    private String registeredDate;
    private String referenceNumber;
    private String cost;

    // true if the registration/request is on the waitlist
    private boolean onWaitList;

    // collection of representing section patron registration(s)
    // which are "registered" by default
    private List<RegistrationBean> registeredSeats;
    /**
     * Map of response fields, stored and returned exactly as given.
     */
    private Map<String, String> response;

    /**
     * Leaves requestID null, so setRequestID must be called before equals or hashCode, since both
     * dereference it.
     */
    public RegistrationRequest() {

    }


    /**
     * The last argument is stored as the cost text. RegistrationIdGenerator builds the ID from the
     * hex local address, the time plus a counter, and hash codes of "patron-section"; for example,
     * patron 12 and section 7 give the name "12-7".
     */
    public RegistrationRequest(int sectId,
                               int patId,
                               int reqSpots,
                               String patronEmailAddress,
                               String payMethod,
                               String paymentNote,
                               List pymntNoteList,
                               String userLang,
                               String money) {
        this.patronId = patId;
        this.sectionId = sectId;
        this.spots = reqSpots;
        this.patronEmail = patronEmailAddress;
        this.paymentMethod = payMethod;
        this.paymentNote = paymentNote;
        this.noteList = pymntNoteList;
        this.language = userLang;
        this.cost = money;
        this.requestID = RegistrationIdGenerator.generate(Integer.toString(patronId), Integer.toString(sectionId));
        this.creationTimeStamp = System.currentTimeMillis();
    }


    /**
     * Takes a registration date and a waitlist flag instead of spots; the spots, email and payment
     * fields are left unset.
     */
    public RegistrationRequest(int sectId,
                               int patId,
                               String registrationDate,
                               boolean bWaitlist) {
        this.patronId = patId;
        this.sectionId = sectId;
        registeredDate = registrationDate;
        onWaitList = bWaitlist;
        setRequestID(RegistrationIdGenerator.generate(Integer.toString(patronId), Integer.toString(sectionId)));
        creationTimeStamp = System.currentTimeMillis();
    }


    /**
     * Works like the int version but parses the ids first, and non-numeric text throws
     * NumberFormatException. The raw strings feed the ID, so "012" parses to 12 while the ID is
     * still built from "012".
     */
    public RegistrationRequest(String sectId,
                               String patId,
                               String registrationDate,
                               boolean bWaitlist) {
        this.patronId = Integer.parseInt(patId);
        this.sectionId = Integer.parseInt(sectId);
        registeredDate = registrationDate;
        onWaitList = bWaitlist;
        setRequestID(RegistrationIdGenerator.generate(patId, sectId));
        creationTimeStamp = System.currentTimeMillis();
    }


    /**
     * Used when no payment details are given: the email is empty, the payment method is "none" and
     * the note list is a new empty list rather than null.
     */
    public RegistrationRequest(int sectId,
                               int patId,
                               int reqSpots) {
        this.patronId = patId;
        this.sectionId = sectId;
        this.spots = reqSpots;
        patronEmail = "";
        paymentMethod = "none";
        noteList = new ArrayList();
        setRequestID(RegistrationIdGenerator.generate(Integer.toString(patronId), Integer.toString(sectionId)));
        creationTimeStamp = System.currentTimeMillis();
    }


    /**
     * Null until setRegisteredSeats is called, because no constructor fills it.
     */
    public List<RegistrationBean> getRegisteredSeats() {
        return registeredSeats;
    }


    public void setRegisteredSeats(List<RegistrationBean> seats) {
        registeredSeats = seats;
    }


    public void setRequestID(String reqID) {
        requestID = reqID;
    }


    public String getRequestID() {
        return requestID;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }


    public long getPaymentTimeStamp() {
        return paymentTimeStamp;
    }


    public void setPaymentTimeStamp(long ts) {
        this.paymentTimeStamp = ts;
    }


    public String getRegisteredDate() {
        return registeredDate;
    }


    public void setRegisteredDate(String date) {
        registeredDate = date;
    }


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String id) {
        sessionId = id;
    }


    public String getReferenceNumber() {
        return referenceNumber;
    }


    public void setReferenceNumber(String num) {
        referenceNumber = num;
    }


    public boolean isOnWaitlist() {
        return onWaitList;
    }


    public void setRegisteredSeatCount(int r) {
        registeredSeatCount = r;
    }


    public void setWaitlistedSeatCount(int w) {
        waitlistedSeatCount = w;
    }


    public int getRegisteredSeatCount() {
        return registeredSeatCount;
    }


    public int getWaitlistedSeatCount() {
        return waitlistedSeatCount;
    }


    public void setPatronId(int patron) {
        this.patronId = patron;
    }


    public void setSectionId(int section) {
        this.sectionId = section;
    }


    public int getPatronId() {
        return patronId;
    }


    public int getSectionId() {
        return sectionId;
    }


    /**
     * Spots, email, payment method, payment note and note list have no setters, so only the
     * constructors give them values.
     */
    public int getSpots() {
        return spots;
    }


    public String getPatronEmail() {
        return patronEmail;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentNote() {
        return paymentNote;
    }
    
    public List getNoteList() {
        return noteList;
    }


    public String getStatus() {
        return status;
    }


    public void setStatus(String status) {
        this.status = status;
    }


    public String getLanguage() {
        return language;
    }


    public void setLanguage(String lang) {
        language = lang;
    }


    public String getMessage() {
        return message;
    }


    public void setMessage(String message) {
        this.message = message;
    }


    public boolean isRetry() {
        return retry;
    }


    public void setRetry(boolean tryAgain) {
        retry = tryAgain;
    }


    public boolean isRollback() {
        return rollback;
    }


    public void setRollback(boolean roll) {
        rollback = roll;
    }


    public boolean isReserve() {
        return reserve;
    }


    public void setReserve(boolean resv) {
        reserve = resv;
    }


    public Map<String, String> getResponse() {
        return response;
    }


    public void setResponse(Map<String, String> resp) {
        response = resp;
    }


    public String getCost() {
        return cost;
    }


    public void setCost(String cost) {
        this.cost = cost;
    }


    public void setUpdate(boolean update) {
        this.update = update;
    }


    public boolean isUpdate() {
        return update;
    }


    /**
     * Sorts by creation time in descending order: a request created at 2000 ms comes before one
     * created at 1000 ms, so this returns -1. Two requests stamped in the same millisecond compare
     * as 0 even though their IDs differ and equals treats them as different.
     */
    public int compareTo(RegistrationRequest o) {
        final long d1 = getCreationTimeStamp();
        final long d2 = o.getCreationTimeStamp();
        if (d1 == d2) {
            return 0;
        }
        if (d1 > d2) {
            return -1;
        } else {
            return 1;
        }
    }


    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RegistrationRequest)) {
            return false;
        }
        final RegistrationRequest result = (RegistrationRequest)o;
        // Requests with the same ID are equal whatever their other fields hold.
        return result.getRequestID().equals(requestID);
    }


    /**
     * Stays consistent with equals, which also depends only on requestID.
     */
    public int hashCode() {
        return requestID.hashCode() * 37;
    }
}
