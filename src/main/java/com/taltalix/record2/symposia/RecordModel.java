/*
 * Abstract base for record display data. The record number is fixed at construction, while the
 * text fields, notes and item count are set afterwards. The display getters pass the abstract and
 * synopsis through RecordModelUtil.truncateLongURL.
 */
package com.taltalix.record2.symposia;

import java.util.ArrayList;
import java.util.List;

/**
 * The data necessary to display basic information about a record. Setters are
 * provided for the editable fields.
 */
public abstract class RecordModel {

    private int recordNumber;

    private String title;
    private String image;
    
    private String _abstract;
  
    private String synopsis;

    /**
     * Starts empty and never holds null, because addNote skips nulls. getNotes returns this live
     * list.
     */
    private List<String> notes;
    /**
     * Set only through setTotalItems and defaults to 0.
     */
    private int m_total_item;
    
    protected RecordModel(int recordNumber) {
        this.recordNumber = recordNumber;
        this.notes = new ArrayList<String>();
    }

    public int getRecordNumber() {
        return this.recordNumber;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }    
    
    public String getAbstract() {
        return this._abstract;
    }

    public void setAbstract(String _abstract) {
        this._abstract = _abstract;
    }

    public String getSynopsis() {
        return this.synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }
    
    /**
     * Bare URLs become links, or the text of the first existing link is shortened. A null abstract
     * returns null.
     */
    public String getShowAbstract() {
    	return RecordModelUtil.truncateLongURL(this._abstract);
    }
    
    public String getShowSynopsis() {
    	return RecordModelUtil.truncateLongURL(this.synopsis);
    }    

    public List<String> getNotes() {
        return this.notes;
    }

    public void addNote(String note) {
        if (null != note) {
            this.notes.add(note);
        }
    }
    
    public int getTotalItems() {
    	return m_total_item;
    }
    
    public void setTotalItems(int totalItems) {
    	m_total_item = totalItems;
    }
}
