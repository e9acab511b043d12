/*
 * Common address implementation, attached to a record of type T through RecordAttribute. Its
 * setters clean each structured line by stripping leading and trailing spaces and commas. After
 * stripping, addr2, addr3 and village become null when nothing is left, while the other lines keep
 * an empty string. The raw address is stored unchanged. Subclasses for each record kind supply the
 * record key.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.contacts.AddressStyle;
import com.taltalix.record2.contacts.AddressType;
import com.taltalix.record2.dao.RecordAttribute;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class AddressBase<T extends Record> extends RecordAttribute<T>
        implements Address {
    private AddressStyle addressStyle;
    private AddressType addressType;

    private String addr1;
    private String addr2;
    private String addr3;
    private String village;
    private String city;
    private String region;
    private String postalCode;
    private String country;
    private String rawAddress;

    /**
     * Package-private no-argument constructor, usable only from this package, unlike the public
     * one that takes the owning record.
     */
    AddressBase() {
    }

    public AddressBase(T record) {
        super(record);
    }

    @Override
    public AddressType getAddressType() {
        return addressType;
    }

    @Override
    public void setAddressType(AddressType addrType) {
        addressType = addrType;
    }

    @Override
    public AddressStyle getAddressStyle() {
        return addressStyle;
    }

    @Override
    public void setAddressStyle(AddressStyle addressStyle) {
        this.addressStyle = addressStyle;
    }

    @Override
    public String getAddr1() {
        return addr1;
    }

    @Override
    public void setAddr1(String addr1) {
        this.addr1 = stripSpaceComma(addr1);
    }

    @Override
    public String getAddr2() {
        return addr2;
    }

    @Override
    public void setAddr2(String addr2) {
        this.addr2 = stripSpaceCommaToNull(addr2);
    }

    @Override
    public String getAddr3() {
        return addr3;
    }

    @Override
    public void setAddr3(String addr3) {
        this.addr3 = stripSpaceCommaToNull(addr3);
    }

    @Override
    public String getVillage() {
        return village;
    }

    @Override
    public void setVillage(String village) {
        this.village = stripSpaceCommaToNull(village);
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setCity(String city) {
        this.city = stripSpaceComma(city);
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public void setRegion(String region) {
        this.region = stripSpaceComma(region);
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        this.postalCode = stripSpaceComma(postalCode);
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = stripSpaceComma(country);
    }

    @Override
    public String getRawAddress() {
        return rawAddress;
    }

    @Override
    public void setRawAddress(String rawAddress) {
        // Stored exactly as given, with no stripping, so it keeps the punctuation of the input.
        this.rawAddress = rawAddress;
    }

    /**
     * Strips only from the ends: " ,12 High St, " becomes "12 High St", while inner commas and
     * spaces stay. Null passes through as null.
     */
    private String stripSpaceComma(String value) {
        return value == null ? null : StringUtils.strip(value, " ,");
    }

    /**
     * Same stripping, but an input made only of spaces and commas, such as " , ", ends up null
     * instead of an empty string.
     */
    private String stripSpaceCommaToNull(String value) {
        if (value != null) {
            value = StringUtils.strip(value, " ,");
            if (value.isEmpty()) {
                value = null;
            }
        }
        return value;
    }

    @Override
    public String toString() {
        // Lists this object's fields by reflection and leaves out the style and type objects.
        ReflectionToStringBuilder sb = new ReflectionToStringBuilder(this,
                ToStringStyle.SHORT_PREFIX_STYLE);
        sb.setExcludeFieldNames(
                new String[] { "addressStyle", "addressType" });
        return sb.toString();
    }

    @Override
    public RecordKey getRecordKey() {
        return null;
    }

}
