package com.taltalix.record2.symposia;

/**
 * A search result record references a data record, keeping its
 * record number, position and title.
 */
public class DigitalItemKey
{
    /** the database record number */
    private int recordNumber;

    /** index into record sequence in a search; default is -1 (out of range)
     such that distinguish known behavior from error */
    private int position;

    /** title */
    private String title;

    /**
     * The title is empty, not null, and position is -1.
     */
    public DigitalItemKey(int recordNumber)
    {
      this(recordNumber, "");
    }

    public DigitalItemKey(int recordNumber, String title)
    {
        this.recordNumber = recordNumber;
        // -1 marks "no position known", apart from any real index.
        this.position = -1;
        this.title = title;
    }

    /**
     * Here the title defaults to empty, not null.
     */
    public DigitalItemKey(int recordNumber, int position)
    {
        this.recordNumber = recordNumber;
        this.position = position;
        this.title = "";
    }

    public DigitalItemKey(int recordNumber, int position, String title)
    {
        this.recordNumber = recordNumber;
        this.position = position;
        this.title = title;
    }

   /**
    * @return the database record number
    */
    public int getRecordNumber()
    {
        return recordNumber;
    }

   /**
    * @param i the database record number
    */
    public void setRecordNumber(int i)
    {
        recordNumber = i;
    }

   /**
    * @return the record title
    */
    public String getTitle()
    {
        return this.title;
    }

   /**
    * @param s the record title
    */
    public void setTitle(String s)
    {
        title = s;
    }

   /**
    * @return the record's position order
    */
    public Integer getPosition()
    {
        return this.position;
    }

   /**
    * @param i the record's position order
    */
    public void setPosition(int i)
    {
        position = i;
    }

    /**
     * Only the record number counts; position and title are ignored, so keys from different
     * searches for the same record are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)   // This isn't truly required, but could speed up comparisons
        {
            return true;
        }
        else if (obj instanceof DigitalItemKey)   // Instance-of checks for null too
        {
            final DigitalItemKey key = (DigitalItemKey) obj;
            return getRecordNumber() == key.getRecordNumber();
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return getRecordNumber();
    }

    @Override
    public String toString()
    {
        return new StringBuffer().
           append(getClass().getName()).
           append('[').
           append("recnum=").
           append(getRecordNumber()).
           append(",").
           append("title=").
           append(getTitle()).
           append(']').
           toString();
    }
}
