/*
 * Models a local bib that ties a virtual record number and campus code to the key of a non-virtual
 * institution record, along with an ownership level, an agency-model flag and a contribution code.
 * newInstance is the public way to build one and checks the virtuality of both tokens first.
 * getRecordKey rebuilds a LOCALBIB RecordKey from recordNum and campusCode on each call. equals
 * and hashCode both derive from that key, so two instances with the same number and campus are
 * equal whatever their id.
 */
package com.taltalix.record2.dao;

import com.google.common.base.Objects;
import com.taltalix.record2.LocalBib;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.util.Assert;

public class LocalBibImpl 
implements LocalBib {
    
    //-------------------------------------------------------------------------
    //
    // Members
    //
    //-------------------------------------------------------------------------

    private Long 
    id;
    
    /**
     * Held as a long although RecordKey takes an int; getRecordKey narrows it.
     */
    private long
    recordNum;
    
    private String
    campusCode;
    
    private RecordKey 
    instKey;
    
    private Integer 
    ownershipLevelNum;
    
    private Boolean
    agencyModel;

    private Character contributionCode;

    //-------------------------------------------------------------------------
    //
    // Constructors
    //
    //-------------------------------------------------------------------------    

    protected LocalBibImpl() { }
    
    public static LocalBib newInstance(
            RecordToken localBibToken, RecordToken instToken) {
        // Spring's Assert.isTrue throws IllegalArgumentException on false: the local bib token
        // must be virtual and the institution token must not be.
        Assert.isTrue(localBibToken.isVirtual());
        Assert.isTrue(!instToken.isVirtual());
        LocalBibImpl localBib = new LocalBibImpl();
        // Only the number and campus of the local token are kept; the institution token is turned
        // into a RecordKey right away.
        localBib.recordNum    = localBibToken.getRecordNumber();
        localBib.campusCode   = localBibToken.getCampusCode();
        localBib.instKey      = RecordKey.fromToken(instToken);
        return localBib;
    }
    
    //-------------------------------------------------------------------------
    //
    // Methods
    //
    //-------------------------------------------------------------------------

    @Override
    public Long getId() { return id; }
    private void setId(Long id) { this.id = id; }    
       
    /**
     * For example, recordNum 2000000000 fits Integer.MAX_VALUE (2147483647) and is cast directly,
     * while 3000000000 is passed through hashToRecordNumber.
     */
    @Override
    public RecordKey getRecordKey() {
        // Record numbers beyond the int range are hashed down to fit the key
        int iRecNum = (recordNum > Integer.MAX_VALUE
        ? RecordKey.hashToRecordNumber(recordNum) : (int) recordNum);
        // campusCode is only set by newInstance, so an instance built by the protected constructor
        // without a campus fails this assert, and so do equals and hashCode, which call this
        // method.
        Assert.isTrue(StringUtils.isNotEmpty(campusCode));
        return new RecordKey(RecordType.LOCALBIB, iRecNum, campusCode);
    }
    
    @Override
    public RecordKey getInstKey() { return instKey; }
    
    @Override
    public OwnershipLevel getOwnershipLevel() {
        // Passes the raw stored code, which is null until setOwnershipLevel has run.
        return LocalBib.OwnershipLevel.getByCode(ownershipLevelNum);
    }
    
    @Override
    public void setOwnershipLevel(OwnershipLevel ol) {
        // Stores the enum's code rather than the enum. A null argument throws NullPointerException
        // here.
        ownershipLevelNum = ol.getCode();
    }
    
    @Override
    public Boolean isAgencyModel() {
        // An unset or null flag reads as FALSE. Because the fallback is never null, firstNonNull
        // always returns a value.
        return Objects.firstNonNull(agencyModel, Boolean.FALSE);
    }
    
    @Override
    public void setAgencyModel(Boolean flag) {
        agencyModel = flag;
    }

    @Override
    public Character getContributionCode() {
        return contributionCode;
    }

    @Override
    public void setContributionCode(Character code) {
        contributionCode = code;
    }

    /**
     * Object comparison is done via the record key.
     */

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LocalBib)) {
            return false;
        }
        LocalBib other = (LocalBib) o;
        // Both sides rebuild their keys, so comparing against a LocalBib without a campus code
        // throws rather than returning false.
        return other.getRecordKey().equals(getRecordKey());
    }
    
    /**
     * The object's hash code is the same as the hash code of the key.
     */
    
    @Override
    public int hashCode() {
        // Matches equals by using the same key; id and the other fields play no part.
        return getRecordKey().hashCode();
    }

    @Override
    public String toString() {
        // Reflection lists every field, including id and the institution key.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
    }

}
