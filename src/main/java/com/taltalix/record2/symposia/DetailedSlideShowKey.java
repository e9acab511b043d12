package com.taltalix.record2.symposia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
* The detailed SlideShowKey includes more information for display
*/
public class DetailedSlideShowKey extends SlideShowKey
{
   /** description of the slide show */
   private String desc;
   /** the last date this slide show be modified */
   private Date lastUpdateDate;
   /** the date this slide show been created */
   private Date creationDate;
   /** number of keys in this slide show */
   private int itemNumber;
   /** number of invisible items in this slide show */
   private int invisible_itemNumber;
   /** list of external blobs */
   private List<SlideShowBlobBrowseEntry> blobs;
   
   /**
    * The primitive id is boxed for the SlideShowKey constructor.
    */
   public DetailedSlideShowKey(long id, String title)
   {
      super(Long.valueOf(id), title);
   }
   
   /**
    * set slide show description
    * @param _desc description
    */
   public void setDesc(String _desc)
   {
      desc = _desc;
   }
   
   /** 
    * @return slide show description
    */
   public String getDesc()
   {
      return desc;
   }
   
   /** 
    * @param date the date that the slide show has been last updated. 
    */
   public void setLastUpdateDate(Date date)
   {
      lastUpdateDate = date;
   }
   
   /** 
    * set the creation date of this slide show
    * 
    * @param date
    */
   public void setCreationDate(Date date)
   {
      creationDate = date;
   }
   
   /**
    * get the creation date of this slide show
    */
   public Date getCreationDate()
   {
      return creationDate;
   }
   
   /**
    * get the creation date of this item that can be directed displayed to user
    */
   public String getDisplayCreationDate()
   {
       // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
       // output is the full English month name, a two-digit day and a four-digit year. It throws
       // NullPointerException when creationDate was never set.
       SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
       String dateCreated = formatter.format(creationDate);
       return dateCreated;
   }
   
   /**
    * @return the date the slide show is last updated
    */
   public Date getLastUpdateDate()
   {
      return lastUpdateDate;
   }

  /**
   * get the last update date of this item that can be directly displayed to user
   */
  public String getDisplayLastUpdateDate()
  {
      // Same format and null rule as getDisplayCreationDate, applied to lastUpdateDate.
      SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
      String dateUpdated = formatter.format(lastUpdateDate);
      return dateUpdated;
  }

   
   /**
    * @return number of items inside the slide show
    */
   public int getItemNumber()
   {
      return itemNumber;
   }
   
   /**
    * 
    * @param _number number of items inside the slide show
    */
   public void setItemNumber(int _number)
   {
      itemNumber = _number;
   }
   
   /**
    * @return number of invisible items inside the slide show
    */
   public int getInvisible_itemNumber()
   {
      return invisible_itemNumber;
   }
   /**
    * @param _number number of invisible items inside the slide show
    */
   public void setInvisible_itemNumber(int _number)
   {
      invisible_itemNumber = _number;
   }
   
    /**
    * @param entries blob browse entries of the slide show
    */
   public void setBlobBrowseEntry(List<SlideShowBlobBrowseEntry> entries)
   {
      // The list is stored as given; later changes by the caller show through.
      blobs = entries;
   }
   
   /**
    * @return blob browse entries of the slide show
    */
   public List<SlideShowBlobBrowseEntry> getBlobBrowseEntry()
   {
      return blobs;
   }
   
   /**
    * Uses the default locale in numeric MM/dd/yyyy form. It fails when creationDate is unset, so
    * set it before logging.
    */
   @Override
   public String toString()
   {
      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
      String dateCreated = formatter.format(getCreationDate());
      return new StringBuffer().
         append(getClass().getName()).
         append('[').
         append("id=").
         append(getId()).
         append(",").
         append("title=").
         append(getTitle()).
         append(" ,item number=").
         append(getItemNumber()).
         append(" ,creation date = " + dateCreated).
         append(']').
         toString();
   }
}
