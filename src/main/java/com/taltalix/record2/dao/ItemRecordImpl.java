/*
 * Item record that keeps most of its values in the inherited property store, reading each through
 * a typed getter with a default and writing through the matching setter keyed by a
 * RecordPropertyId. A few values (the volume, last patron id, save note, old location and library
 * availability) live only in plain fields of this object. The OPAC message and the virtual type
 * share one stored property, and the record id's virtual flag decides which of the two it holds.
 * Reading the location can first clear it when a configuration entry and the inherit-location flag
 * are both set.
 */
package com.taltalix.record2.dao;

import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.ItemSaveNote;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VolumeRecord;

import java.math.BigDecimal;
import java.util.Date;

public class ItemRecordImpl extends RecordImpl implements ItemRecord {

    /**
     * These fields live on this object only and are not written through the property store;
     * availability starts out true.
     */
    private VolumeRecord volumeRecord;
    private RecordId lastPatronId;
    private ItemSaveNote saveNote;
    private String oldLocation;
    private boolean isAvailableAtLibrary = true;
    private RecordKey itemKey;

    /**
     * Both constructors call checkInnReach after the parent constructor, the no-id form with the
     * item record type and the other with the given id.
     */
    protected ItemRecordImpl() {
        super();
        checkInnReach(RecordType.ITEM);
    }

    ItemRecordImpl(RecordId recId) {
        super(recId);
        checkInnReach(recId);
    }

    @Override
    public RecordKey getItemKey() {
        return itemKey;
    }

    @Override
    public int getIcode1() {
        // An absent value reads as 0.
        return getRecnumProperty(RecordPropertyId.I_SCAT, 0);
    }

    @Override
    public void setIcode1(int n) {
        setRecnumProperty(RecordPropertyId.I_SCAT, n);
    }

    @Override
    public char getIcode2() {
        // An absent code reads as '-'.
        return getCharProperty(RecordPropertyId.I_ICODE, '-');
    }

    @Override
    public void setIcode2(char c) {
        setCharProperty(RecordPropertyId.I_ICODE, c);
    }

    @Override
    public short getItype() {
        // The stored int is narrowed to short, so a value such as 40000 comes back as -25536.
        return (short) getRecnumProperty(RecordPropertyId.I_I_TYPE, 0);
    }

    @Override
    public void setItype(short b) {
        setRecnumProperty(RecordPropertyId.I_I_TYPE, b);
    }

    @Override
    public String getLocation() {
            // Runs only when the lookup_location entry is exactly the string "true"; any other
            // value, including null, skips the clearing.
            if ("true".equals(ServiceConfig.EOs.getEO("lookup_location"))) {
                Boolean inheritLoc = getRecordProperty(RecordPropertyId.I_LOOKUPLOC, false);
                // When the item inherits its location, the stored location is blanked to an empty
                // string, so this getter writes to the record and returns "" from then on.
                if (inheritLoc) {
                    setStringProperty(RecordPropertyId.I_LOCATION, "");
                }
            }

        return getStringProperty(RecordPropertyId.I_LOCATION, "");
    }

    @Override
    public void setLocation(String s) {
        // Null is stored as is; other values lose surrounding whitespace, so " main " is stored as
        // "main".
        if (s != null) {
            s = s.trim();
        }
        setStringProperty(RecordPropertyId.I_LOCATION, s);
    }

    @Override
    public short getAgency() {
        return (short) getRecnumProperty(RecordPropertyId.I_AGENCY, 0);
    }

    @Override
    public void setAgency(short b) {
        setRecnumProperty(RecordPropertyId.I_AGENCY, b);
    }

    @Override
    public String getStatus() {
        // An absent status reads as "-".
        return getStringProperty(RecordPropertyId.I_ITEMSTAT, "-");
    }

    @Override
    public void setStatus(String s) {
        setStringProperty(RecordPropertyId.I_ITEMSTAT, s);
    }
     /**
      * Protected, so only subclasses and this package read the due date; an absent date gives
      * null.
      */
     protected Date getDueDate() {
        return getDateProperty(RecordPropertyId.I_DUEDATE, null);
    }



    @Override
    public BigDecimal getPrice() {
        // An absent price reads as a zero with scale one, 0.0.
        return getBigDecimalProperty(RecordPropertyId.I_PRICE, new BigDecimal("0.0"));
    }

    @Override
    public void setPrice(BigDecimal itemPrice) {
        setRecordProperty(RecordPropertyId.I_PRICE, itemPrice);
    }

    @Override
    public void setVolumeRecord(VolumeRecord volumeRecord) {
        this.volumeRecord = volumeRecord;
    }

    @Override
    public VolumeRecord getVolumeRecord() {
        return volumeRecord;
    }

    @Override
    public Boolean getInheritLoc() {
        // An absent flag reads as false; the same property drives the clearing in getLocation.
        return getRecordProperty(RecordPropertyId.I_LOOKUPLOC, false);
    }

    @Override
    public void setInheritLoc(Boolean inheritLoc) {
        // Setting this to true makes the next getLocation call blank the stored location whenever
        // lookup_location is "true".
        setRecordProperty(RecordPropertyId.I_LOOKUPLOC, inheritLoc);
    }

    /**
     * @return the isBibHold
     */
    @Override
    public Boolean getIsBibHold() {
        return getBooleanProperty(RecordPropertyId.I_BIB_HOLD);
    }

    @Override
    public void setIsBibHold(Boolean b) {
        setBooleanProperty(RecordPropertyId.I_BIB_HOLD, b);
    }

    @Override
    public Integer getCopyNum() {
        // Integer getters like this one pass no default, unlike the int and char getters above.
        return getIntegerProperty(RecordPropertyId.I_COPY_NUM);
    }

    @Override
    public void setCopyNum(Integer n) {
        setIntegerProperty(RecordPropertyId.I_COPY_NUM, n);
    }

    @Override
    public Integer getCheckoutStatisticGroupCodeNum() {
        return getIntegerProperty(RecordPropertyId.I_OUTLOC);
    }

    @Override
    public void setCheckoutStatisticGroupCodeNum(Integer n) {
        setIntegerProperty(RecordPropertyId.I_OUTLOC, n);
    }

    @Override
    public RecordId getLastPatronRecordId() {
        return lastPatronId;
    }

    @Override
    public void setLastPatronRecordId(RecordId id) {
        // Ids with a record number of zero or below are stored as null, so an id numbered 0 and a
        // null id both make getLastPatronRecordId return null.
        boolean invalid = id != null && id.getRecordNumber() <= 0;
        lastPatronId = invalid ? null : id;
    }

    @Override
    public Date getRecordLastUpdated() {
        return getDateProperty(RecordPropertyId.I_LASTUPDATEDATE);
    }

    @Override
    public void setRecordLastUpdated(Date d) {
        setDateProperty(RecordPropertyId.I_LASTUPDATEDATE, d);
    }

    @Override
    public Date getLastCheckinGmt() {
        return getDateProperty(RecordPropertyId.I_LCHKIN);
    }

    @Override
    public void setLastCheckinGmt(Date d) {
        setDateProperty(RecordPropertyId.I_LCHKIN, d);
    }

    @Override
    public Date getInventoryGmt() {
        return getDateProperty(RecordPropertyId.I_INVDATE);
    }

    @Override
    public void setInventoryGmt(Date d) {
        setDateProperty(RecordPropertyId.I_INVDATE, d);
    }

    @Override
    public Integer getCheckinStatisticGroupCodeNum() {
        return getIntegerProperty(RecordPropertyId.I_INLOC);
    }

    @Override
    public void setCheckinStatisticGroupCodeNum(Integer n) {
        setIntegerProperty(RecordPropertyId.I_INLOC, n);
    }

    @Override
    public Integer getUse3Count() {
        return getIntegerProperty(RecordPropertyId.I_USE3);
    }

    @Override
    public void setUse3Count(Integer n) {
        setIntegerProperty(RecordPropertyId.I_USE3, n);
    }

    @Override
    public Integer getCheckoutTotal() {
        return getIntegerProperty(RecordPropertyId.I_OUT_STAT);
    }

    @Override
    public void setCheckoutTotal(Integer n) {
        setIntegerProperty(RecordPropertyId.I_OUT_STAT, n);
    }

    @Override
    public Integer getRenewalTotal() {
        return getIntegerProperty(RecordPropertyId.I_REN_STAT);
    }

    @Override
    public void setRenewalTotal(Integer n) {
        setIntegerProperty(RecordPropertyId.I_REN_STAT, n);
    }

    @Override
    public Date getLastCheckoutGmt() {
        return getDateProperty(RecordPropertyId.I_LOUTDATE);
    }

    @Override
    public void setLastCheckoutGmt(Date d) {
        setDateProperty(RecordPropertyId.I_LOUTDATE, d);
    }

    @Override
    public Integer getInternalUseCount() {
        return getIntegerProperty(RecordPropertyId.I_INTUSECNT);
    }

    @Override
    public void setInternalUseCount(Integer n) {
        setIntegerProperty(RecordPropertyId.I_INTUSECNT, n);
    }

    @Override
    public Integer getCopyUseCount() {
        return getIntegerProperty(RecordPropertyId.I_COPUSECNT);
    }

    @Override
    public void setCopyUseCount(Integer n) {
        setIntegerProperty(RecordPropertyId.I_COPUSECNT, n);
    }

    @Override
    public Character getItemMessageCode() {
        return getCharProperty(RecordPropertyId.I_MESSAGE);
    }

    @Override
    public void setItemMessageCode(Character c) {
        setCharacterProperty(RecordPropertyId.I_MESSAGE, c);
    }

    @Override
    public Character getOpacMessageCode() {
        // Virtual records use I_OPACMSG for their virtual type instead, so this returns null for
        // them; getVirtualType is the mirror image.
        return !getRecordId().isVirtual() ? Character.valueOf(getCharProperty(RecordPropertyId.I_OPACMSG)) : null;
    }

    @Override
    public void setOpacMessageCode(Character c) {
        // Non-virtual records store the code; on a virtual record a null is ignored while any
        // other value throws, which keeps the shared property for the virtual type.
        if (!getRecordId().isVirtual()) {
            setCharacterProperty(RecordPropertyId.I_OPACMSG, c);
        }
        else if (c != null) {
            throw new IllegalArgumentException(this + " is a virtual record");
        }
    }

    @Override
    public Character getVirtualType() {
        // Returns the character stored under I_OPACMSG only for virtual records; non-virtual ones
        // yield null.
        return getRecordId().isVirtual() ? Character.valueOf(getCharProperty(RecordPropertyId.I_OPACMSG)) : null;
    }

    @Override
    public void setVirtualType(Character c) {
        // Only virtual records may store a type; on other records a null is a no-op and a non-null
        // value throws.
        if (getRecordId().isVirtual()) {
            setCharacterProperty(RecordPropertyId.I_OPACMSG, c);
        }
        else if (c != null) {
            throw new IllegalArgumentException(this + " is not a virtual record");
        }
    }

    @Override
    public Integer getYearToDateCheckoutTotal() {
        return getIntegerProperty(RecordPropertyId.I_YTDCIRC);
    }

    @Override
    public void setYearToDateCheckoutTotal(Integer n) {
        setIntegerProperty(RecordPropertyId.I_YTDCIRC, n);
    }

    @Override
    public Integer getLastYearToDateCheckoutTotal() {
        return getIntegerProperty(RecordPropertyId.I_2YRCIRC);
    }

    @Override
    public void setLastYearToDateCheckoutTotal(Integer n) {
        setIntegerProperty(RecordPropertyId.I_2YRCIRC, n);
    }

    @Override
    public Integer getVirtualItemCentralCodeNum() {
        return getIntegerProperty(RecordPropertyId.I_CENTRAL);
    }

    @Override
    public void setVirtualItemCentralCodeNum(Integer n) {
        setIntegerProperty(RecordPropertyId.I_CENTRAL, n);
    }

    @Override
    public Short getDistanceLearningStatus() {
        // An absent status reads as 0.
        return getRecordProperty(RecordPropertyId.I_IR_DLSS, (short)0);
    }

    @Override
    public void setDistanceLearningStatus(Short b) {
        setRecordProperty(RecordPropertyId.I_IR_DLSS, b);
    }

    @Override
    public Character getHoldingsCode() {
        Character c = getCharProperty(RecordPropertyId.I_HLDGTAG);
        // Only '6', '7' and '8' pass through; null or any other code, for example '9', is reported
        // as '6'. The stored value itself is left unchanged.
        if (c == null || "678".indexOf(c) < 0) {
            c = '6';
        }
        return c;
    }

    @Override
    public void setHoldingsCode(Character c) {
        setCharacterProperty(RecordPropertyId.I_HLDGTAG, c);
    }

    @Override
    public ItemSaveNote getItemSaveNote() {
        return saveNote;
    }

    @Override
    public void setItemSaveNote(ItemSaveNote note) {
        // The note is held by reference in this field; ItemSaveNoteImpl fixes its itype, location
        // and checkout total at construction.
        saveNote = note;
    }

    @Override
    public String getOldLocation() {
        return oldLocation;
    }

    @Override
    public void setOldLocation(String s) {
        oldLocation = s;
    }

    @Override
    public boolean getIsAvailableAtLibrary() {
        return isAvailableAtLibrary;
    }

    @Override
    public void setIsAvailableAtLibrary(boolean b) {
        isAvailableAtLibrary = b;
    }

    @Override
    public String getStickyStatus() {
        // Unlike getStatus, this default is null, so callers must handle a missing sticky status.
        return getStringProperty(RecordPropertyId.I_STICKYSTAT, null);
    }

    @Override
    public void setStickyStatus(String s) {
        setStringProperty(RecordPropertyId.I_STICKYSTAT, s);
    }

}
