/*
 * One routing entry of a holding record: the copy it applies to, its priority and display order, a
 * patron-routing flag, and the patron record id or route file code. The owning holding is exposed
 * only as a RecordKey.
 */
package com.taltalix.record2;

public interface HoldingRoute {

    Long getId();

    int getCopyNum();

    void setCopyNum(int copyNum);

    int getDisplayOrder();

    void setDisplayOrder(int displayOrder);

    Integer getFieldPosition();

    void setFieldPosition(Integer fieldPosition);

    boolean isPatronRouting();

    void setPatronRouting(boolean patronRouting);

    int getPriority();

    void setPriority(int priority);

    RecordId getPatronRecordId();

    void setPatronRecordId(RecordId patronRecordId);

    Integer getRouteFileCodeNum();

    void setRouteFileCodeNum(Integer routeFileCodeNum);
    
    String getInitials();

    void setInitials(String initials);

    RecordKey getHoldingRecordKey();

}
