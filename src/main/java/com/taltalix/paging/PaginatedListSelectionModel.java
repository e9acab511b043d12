/*
 * Selection model that stores the selection in actual (whole-list) indices while callers pass
 * page-relative ones. Each standard call adds the paging model's offset going in and subtracts it
 * coming out; the WithoutOffset variants use actual indices as given. With no model set the offset
 * is 0, so it behaves like a plain DefaultListSelectionModel.
 */
package com.taltalix.paging;

import javax.swing.DefaultListSelectionModel;

public class PaginatedListSelectionModel extends DefaultListSelectionModel {
    private PaginatedModel model;

    public PaginatedListSelectionModel() {
    }

    public PaginatedListSelectionModel(PaginatedModel model) {
        this.model = model;
    }

    public void setModel(PaginatedModel model) {
        this.model = model;
    }

    /**
     * In single-selection mode, adding replaces the selection. The call is routed to the
     * overridden setSelectionInterval, which applies the offset exactly once; with offset 20,
     * index 3 is stored as 23.
     */
    @Override
    public void addSelectionInterval(int index0, int index1) {
        if (getSelectionMode() == SINGLE_SELECTION) {
            setSelectionInterval(index0, index1);
            return;
        }
        super.addSelectionInterval(index0 + getOffset(), index1 + getOffset());
    }

    public void addSelectionIntervalWithoutOffset(int index0, int index1) {
        if (getSelectionMode() == SINGLE_SELECTION) {
            setSelectionIntervalWithoutOffset(index0, index1);
            return;
        }
        super.addSelectionInterval(index0, index1);
    }

    @Override
    public void removeSelectionInterval(int index0, int index1) {
        super.removeSelectionInterval(index0 + getOffset(), index1 + getOffset());
    }

    public void removeSelectionIntervalWithoutOffset(int index0, int index1) {
        super.removeSelectionInterval(index0, index1);
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        super.setSelectionInterval(index0 + getOffset(), index1 + getOffset());
    }

    public void setSelectionIntervalWithoutOffset(int index0, int index1) {
        super.setSelectionInterval(index0, index1);
    }

    @Override
    public boolean isSelectedIndex(int index) {
        return super.isSelectedIndex(index + getOffset());
    }

    public boolean isSelectedIndexWithoutOffset(int index) {
        return super.isSelectedIndex(index);
    }

    @Override
    public void insertIndexInterval(int index, int length, boolean before) {
        super.insertIndexInterval(index + getOffset(), length, before);
    }

    @Override
    public void removeIndexInterval(int index0, int index1) {
        super.removeIndexInterval(index0 + getOffset(), index1 + getOffset());
    }

    /**
     * Calls super with the stored min and max indices, so no offset is applied a second time.
     */
    @Override
    public void clearSelection() {
        super.removeSelectionInterval(getMinSelectionIndex(), getMaxSelectionIndex());
    }

    /**
     * A value of -1 means "none" and passes through unchanged in both directions. Otherwise the
     * offset is subtracted, so a stored 23 with offset 20 reads back as 3.
     */
    @Override
    public int getAnchorSelectionIndex() {
        int anchorIndex = super.getAnchorSelectionIndex();
        return anchorIndex > -1 ? anchorIndex - getOffset() : -1;
    }

    @Override
    public void setAnchorSelectionIndex(int anchorIndex) {
        super.setAnchorSelectionIndex(anchorIndex == -1 ? -1 : anchorIndex + getOffset());
    }

    @Override
    public int getLeadSelectionIndex() {
        int leadIndex = super.getLeadSelectionIndex();
        return leadIndex > -1 ? leadIndex - getOffset() : -1;
    }

    @Override
    public void setLeadSelectionIndex(int leadIndex) {
        super.setLeadSelectionIndex(leadIndex == -1 ? -1 : leadIndex + getOffset());
    }

    @Override
    public void moveLeadSelectionIndex(int leadIndex) {
        super.moveLeadSelectionIndex(leadIndex == -1 ? -1 : leadIndex + getOffset());
    }

    /**
     * The offset is read from the model on every call, so after a page change the same relative
     * index refers to a different stored row.
     */
    private int getOffset() {
        return model != null ? model.getOffset() : 0;
    }
}
