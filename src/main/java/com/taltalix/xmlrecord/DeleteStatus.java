/*
 * Holds the mutable progress of a bulk delete: when it began, how many records it targets, which
 * record it has reached, the rows removed and a status message. The constructor fixes only the
 * target count and the start time, and callers update the rest through setters as the delete runs.
 */
package com.taltalix.xmlrecord;

import java.util.Date;

public class DeleteStatus {

    private boolean deleteComplete;
    /**
     * Taken when the object is built, not when the first row is removed, unless the setter
     * replaces it.
     */
    private Date deleteStartTime = new Date();
    private int totalRecordsToDeleteCount;
    private int currentRecordCount;
    private int rowsAffected;
    private String message;

    public DeleteStatus(int totalRecordsToDeleteCount) {
        this.totalRecordsToDeleteCount = totalRecordsToDeleteCount;
        this.deleteComplete = false;
        // Begins at 1 rather than 0; rowsAffected and message keep their defaults of 0 and null.
        this.currentRecordCount = 1;
    }

    public boolean isDeleteComplete() {
        return deleteComplete;
    }

    public void setDeleteComplete(boolean deleteComplete) {
        this.deleteComplete = deleteComplete;
    }

    public Date getDeleteStartTime() {
        return deleteStartTime;
    }

    public void setDeleteStartTime(Date deleteStartTime) {
        this.deleteStartTime = deleteStartTime;
    }

    public int getTotalRecordsToDeleteCount() {
        return totalRecordsToDeleteCount;
    }

    public void setTotalRecordsToDeleteCount(int totalRecordsToDeleteCount) {
        this.totalRecordsToDeleteCount = totalRecordsToDeleteCount;
    }

    public int getCurrentRecordCount() {
        return currentRecordCount;
    }

    public void setCurrentRecordCount(int currentRecordCount) {
        this.currentRecordCount = currentRecordCount;
    }

    public int getRowsAffected() {
        return rowsAffected;
    }

    public void setRowsAffected(int rowsAffected) {
        this.rowsAffected = rowsAffected;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
