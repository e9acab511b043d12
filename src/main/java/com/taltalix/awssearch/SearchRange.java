package com.taltalix.awssearch;

/**
 * Range of Search Contents
 */
public class SearchRange {
    /**
     * An end of -1 means no upper limit. The constructor turns any lower end into this value.
     */
    static final int UNBOUNDED = -1;
    
    private int start;
    private int end;
    
    /**
     * Create a unbounded range with just the start defined.
     * @param start starting position
     */
    public SearchRange(int start) {
        this(start, UNBOUNDED);
    }
    
    /**
     * Create a search range.
     * @param start starting position, inclusive.
     * @param end ending position, inclusive.
     */
    public SearchRange(int start, int end) {
        this.start = start;
        this.end = (end<UNBOUNDED) ? UNBOUNDED : end;
        // An end before the start is raised to it, so (10, 4) becomes the single offset 10. Start
        // is never checked.
        if ( (this.end > UNBOUNDED) && (this.start > this.end) ) {
            this.end = this.start;
        }
    }
  
    /**
     * Get the starting offset
     * @return starting offset
     */
    public int getStart() {
        return start;
    }
    
    /**
     * Get the ending offset
     * @return ending offset
     */
    public int getEnd() {
        return end;
    }

    /**
     * Set the end offset of an existing range.
     * 
     * <p>The setting of the end makes it possible to override a range
     * by searching for more than a page.</p> 
     */
    public void setEnd(int end) {
        // Stored as given, without the constructor's clamping. A range (10, 20) after setEnd(4)
        // contains no offset.
        this.end = end;
    }

    /**
     * Does this SearchRange have a specified end to it?
     * @return true if this is a fully specified range.
     */
    public boolean isBounded() {
        return end>UNBOUNDED;
    }
    
    /**
     * Does this SearchRange contain the specified offset?
     * @param offs offset to check
     * @return true if this SearchRange includes the offset
     */
    public boolean contains(int offs) {
        // Both ends are inclusive. An unbounded range holds every offset from start upward.
        return (offs >= start) && (!isBounded() || offs <= end);
    }
    
    /**
     * Check for object equality. 
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof SearchRange) {
            SearchRange range = (SearchRange)obj;
            return (getStart() == range.getStart()) && (getEnd() == range.getEnd());
        } else {
            return false;
        }
    }
    
    /**
     * Hash code is a function of the start and end values.
     */
    public int hashCode() {
        // Start 10 and end 19 hash to 10 + 437 = 447.
        return getStart() + 23*getEnd();
    }
    
    /**
     * Return a string implementation of the range.
     */
    @Override
    public String toString() {
        return getClass().getName() + '[' + getStart() + '-' + (isBounded() ? String.valueOf(getEnd()) : "") + ']';
    }
}
