/*
 * Holds one row of a hold report: a record ID with one warning code, type and message, the
 * record's call number and volume statement, and whether the hold can be placed. It also holds
 * display data that is set later: description, holds count, table row and the empty-row flag.
 * Identity rests only on record ID and warning code, so reports for one record that differ only in
 * warning code are distinct. The table model uses such reports as hash keys when it groups rows
 * for sorting. A report flagged empty shows blanks in most columns but keeps its record ID and
 * description.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class HoldItemReport {
    private final RecordID recId;
    private final Integer warningCode;
    private final String warningType;
    private final Boolean isOverridden;

    private final String callNumber;
    private final String volumeStatement;
    /**
     * Final and created empty in the constructor; callers fill it through getUserPromptResult,
     * which returns this same set.
     */
    private final Set<mesglist> userPromptResult;
    private final String messageResponse;
    /**
     * Not final, so the description can be replaced after construction; the table shows it even on
     * empty rows.
     */
    private String description;
    private Boolean isHoldCanBePlaced;
    /**
     * Null until setHoldsNumber is called; the table shows a null count as a blank cell.
     */
    private Integer holdsNumber;
    /**
     * Starts false in the constructor; set true for continuation rows that show only a description
     * under the preceding report of the same record.
     */
    private Boolean isItAnEmptyReport;
    private Integer tableRowNumber;

    public HoldItemReport(RecordID recId,
                          Integer warningCode,
                          String warningType,
                          Boolean isOverridden,
                          String callNumber,
                          String volumeStatement,
                          String description,
                          String messageResponse,
                          Boolean isHoldCanBePlaced) {
        this.recId = recId;
        this.warningCode = warningCode;
        this.warningType = warningType;
        this.isOverridden = isOverridden;
        this.callNumber = callNumber;
        this.volumeStatement = volumeStatement;
        this.description = description;
        this.messageResponse = messageResponse;
        this.isHoldCanBePlaced = isHoldCanBePlaced;
        this.isItAnEmptyReport = false;
        this.userPromptResult = new HashSet<>();
    }

    public RecordID getRecId() {
        return recId;
    }

    public Integer getWarningCode() {
        return warningCode;
    }

    public String getWarningType() {
        return warningType;
    }

    public boolean isOverridden() {
        return isOverridden;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getVolumeStatement() {
        return volumeStatement;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessageResponse() {
        return messageResponse;
    }

    public Boolean isHoldCanBePlaced() {
        return isHoldCanBePlaced;
    }

    public Integer getHoldsNumber() {
        return this.holdsNumber;
    }

    public void setHoldsNumber(Integer holdsNumber) {
        this.holdsNumber = holdsNumber;
    }

    /**
     * Returns the same field as isHoldCanBePlaced().
     */
    public Boolean getHoldCanBePlaced() {
        return isHoldCanBePlaced;
    }

    public void setHoldCanBePlaced(Boolean holdCanBePlaced) {
        isHoldCanBePlaced = holdCanBePlaced;
    }

    public Boolean getIsItAnEmptyReport() {
        return isItAnEmptyReport;
    }

    public void setIsItAnEmptyReport(Boolean itAnEmptyReport) {
        isItAnEmptyReport = itAnEmptyReport;
    }

    public Integer getTableRowNumber() {
        return tableRowNumber;
    }

    public void setTableRowNumber(Integer tableRowNumber) {
        this.tableRowNumber = tableRowNumber;
    }

    public Set<mesglist> getUserPromptResult() {
        return userPromptResult;
    }

    /**
     * Compares only record ID and warning code; description, result flag and the other mutable
     * fields do not count, so changing them on a report used as a hash key leaves its place
     * unchanged.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HoldItemReport that = (HoldItemReport) o;
        return getRecId().equals(that.getRecId()) && getWarningCode().equals(that.getWarningCode());
    }

    /**
     * Built from the same two fields as equals, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getRecId(), getWarningCode());
    }

    @Override
    public String toString() {
        return "HoldItemReport{" +
                "recId=" + recId +
                ", warningCode=" + warningCode +
                ", warningType='" + warningType + '\'' +
                ", isOverridden=" + isOverridden +
                ", description='" + description + '\'' +
                ", messageResponse='" + messageResponse + '\'' +
                ", isHoldCanBePlaced=" + isHoldCanBePlaced +
                ", isItAnEmptyReport=" + isItAnEmptyReport +
                ", userPromptResult=" + userPromptResult +
                ", tableRowNumber=" + tableRowNumber +
                '}';
    }
}
