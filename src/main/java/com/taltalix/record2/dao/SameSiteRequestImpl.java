/*
 * Represents a same-site request that links a patron (the parent) to an item (the child). The
 * public constructor checks both record keys and at once resolves each one to a database hash id
 * through the Record2Dao hash DAO; an instance built with the no-argument constructor fills those
 * ids lazily on first use. The status is stored as an int code. A single "dl" value is routed into
 * one of two fields depending on whether the current status is IRCHECKOUT, so the status should be
 * set before that value is written or read. Equality depends only on the two record keys.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SameSiteRequest;
import com.taltalix.record2.SameSiteStatus;
import com.taltalix.record2.VirtualPatronInfo;
import com.taltalix.util.DateUtil;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.util.Assert;

/**
 * SameSiteRequest implementation.
 *
 */
public class SameSiteRequestImpl implements SameSiteRequest
{
   // ------------------ Fields ---------------------------
   
   private Long id;
   private Long patronId;
   private Long itemId;
   private RecordKey patronKey;
   private RecordKey itemKey;
   private int patronsPositionInItem;
   private int statusCode;
   private Date lastUpdated;
   private int dlPickupLocationCode; // used while status is IRCHECKOUT
   private Integer dlRecordKey; // used for all other statuses
   private String patronAgencyCode;
   private String centralSiteCode;
   
   
   // ------------------ Constructors ---------------------------
   
   SameSiteRequestImpl()
   {}
   
   /**
    * Each Spring Assert.isTrue throws IllegalArgumentException when its check fails, so only
    * non-virtual patron and item keys are accepted. Because the setters compute the hash ids,
    * building an instance already queries the hash DAO.
    */
   public SameSiteRequestImpl(RecordKey item, RecordKey patron)
   {
      Assert.isTrue(!patron.isVirtual());
      Assert.isTrue(patron.getRecordType() == RecordType.PATRON);
      Assert.isTrue(!item.isVirtual());
      Assert.isTrue(item.getRecordType() == RecordType.ITEM);
      setParentRecordKey(patron);
      setChildRecordKey(item);
   }
   
   
   // ------------------ Public Instance Methods ---------------------------
   
   public Long getId()
   {
      return id;
   }
   
   public RecordType getParentType()
   {
      // The types are fixed, whatever keys are stored.
      return RecordType.PATRON;
   }
   
   public RecordType getChildType()
   {
      return RecordType.ITEM;
   }
   
   public Long getParentHash()
   {
      // A null id means the instance was not built through the public constructor; the first call
      // looks up the hash, and later calls return the cached value.
      if(patronId == null)
         patronId = getDbId(getParentRecordKey());
      return patronId;
   }
   
   public Long getChildHash()
   {
      if(itemId == null)
         itemId = getDbId(getChildRecordKey());
      return itemId;
   }

   /**
    * @deprecated Not used; always returns 0.
    */
   @Deprecated
   public int getPositionInParent()
   {
      return 0;
   }

   /**
    * @deprecated Not used; does nothing.
    */
   @Deprecated
   public void setPositionInParent(Integer pos)
   {
   }

   public int getPositionInChild()
   {
      return patronsPositionInItem;
   }

   public void setPositionInChild(int n)
   {
      patronsPositionInItem = n;
   }

   public RecordKey getParentRecordKey()
   {
      return patronKey;
   }
   
   private void setParentRecordKey(RecordKey k)
   {
      patronKey = k;
      patronId = getDbId(k);
   }
   
   public RecordKey getChildRecordKey()
   {
      return itemKey;
   }

   private void setChildRecordKey(RecordKey k)
   {
      itemKey = k;
      itemId = getDbId(k);
   }
   
   /**
    * Delegates to the singleton Record2Dao's hash DAO; the primitive result is autoboxed into the
    * Long id fields.
    */
   private long getDbId(RecordKey k)
   {
      return Record2Dao.getInstance().getRecordHashDao().getHash(k);
   }

   public SameSiteStatus getStatus()
   {
      return SameSiteStatus.fromCode(statusCode);
   }

   public void setStatus(SameSiteStatus s)
   {
      statusCode = s.getCode();
   }

   public Date getLastUpdated()
   {
      return lastUpdated;
   }

   public void setLastUpdated(Date d)
   {
      lastUpdated = DateUtil.toDate(d);
   }

   public int getDlPickupCodeKey()
   {
      // For example, with status IRCHECKOUT this returns dlPickupLocationCode; with any other
      // status it unboxes dlRecordKey, which therefore must have been set.
      if(before901Tx())
         return dlPickupLocationCode;
      else
         return dlRecordKey;
   }

   public void setDlPickupCodeKey(int n)
   {
      // The write goes to the field chosen by the current status. If the status changes
      // afterwards, the getter reads the other field and will not see this value.
      if(before901Tx())
         dlPickupLocationCode = n;
      else
         dlRecordKey = n;
   }
   
   private boolean before901Tx()
   {
      // This is true only for IRCHECKOUT; every other status, including one decoded from an unset
      // code, counts as false.
      return getStatus() == SameSiteStatus.IRCHECKOUT;
   }

   public String getCentralSiteCode()
   {
      return centralSiteCode;
   }
   
   public void setCentralSiteCode(String s)
   {
      centralSiteCode = s;
   }

   public String getPatronAgencyCode()
   {
      return patronAgencyCode;
   }

   public void setPatronAgencyCode(String s)
   {
      patronAgencyCode = s;
   }

   public String getLinkType()
   {
      return "same_site_request";
   }

   public VirtualPatronInfo getVirtualPatronInfo()
   {
      // This always throws, whatever the state of the instance.
      throw new UnsupportedOperationException();
   }
   
   
   // ------------------ Object Method Overrides ---------------------------
   
   @Override
   public boolean equals(Object o)
   {
      // The check is against the interface, so a request from another SameSiteRequest
      // implementation can be equal to this one.
      if(!(o instanceof SameSiteRequest))
         return false;
      SameSiteRequest other = (SameSiteRequest) o;

      // Both record keys must match; the status, dates and codes are ignored.
      return ( other.getChildRecordKey().equals(getChildRecordKey()) && other.getParentRecordKey().equals(getParentRecordKey()) );
   }
   
   @Override
   public int hashCode()
   {
      // The hash uses only the patron's record number, so requests by one patron for different
      // items share a hash value.
      return getParentRecordKey().getRecordNumber();
   }

   @Override
   public String toString()
   {
      return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
   }
}
