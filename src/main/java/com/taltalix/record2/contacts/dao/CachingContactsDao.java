/*
 * Wraps the Hibernate contacts DAO with in-memory caches. Address styles and address types are
 * cached in maps from makeMap, which drop entries three minutes after they are written, apart from
 * the Windows case noted there. Phone types are kept in a single field whose age is checked on
 * each read. Lookups of a single type reuse the cached full lists and search them by code.
 */
package com.taltalix.record2.contacts.dao;

import com.google.common.cache.CacheBuilder;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.contacts.AddressStyle;
import com.taltalix.record2.contacts.AddressType;
import com.taltalix.record2.contacts.PhoneType;
import com.taltalix.record2.contacts.dao.hibernate.ContactsDaoHibernate;
import com.taltalix.util.Maps;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CachingContactsDao implements ContactsDao {

    /**
     * Three minutes expressed in milliseconds, used both for map expiry and for the phone-type age
     * check.
     */
    private static final long CACHE_TIME = TimeUnit.MINUTES.toMillis(3);
    private ContactsDaoHibernate dao;
    private Map<String, AddressStyle> styleMap = makeMap();
    private Map<RecordType, List<? extends AddressType>> addrTypeMap = makeMap();
    /**
     * Time of the last phone-type load. It starts at zero, so the first read counts as expired.
     */
    private long phoneLastChecked;
    private List<? extends PhoneType> phoneTypes;

    public CachingContactsDao(ContactsDaoHibernate dao) {
        this.dao = dao;
    }

    // On Windows a plain, non-expiring map is used unless "want_this" is set.
    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> makeMap() {
        if (File.separatorChar == '\\'
                && System.getProperty("want_this") == null) {
            return Maps.newHashMap();
        }
        return (Map<K, V>) CacheBuilder.newBuilder()
                .expireAfterWrite(CACHE_TIME, TimeUnit.MILLISECONDS)
                .build().asMap();
    }

    @Override
    public AddressStyle getAddressStyle(String code) {
        AddressStyle style = styleMap.get(code);
        if (style == null) {
            style = dao.getAddressStyle(code);
            styleMap.put(code, style);
        }
        return style;
    }

    @Override
    public AddressType getAddressType(RecordType recType, char code) {
        List<? extends AddressType> types = getAllAddressTypes(recType);

        return (AddressType) findCode(types, code);

    }

    /**
     * Linear scan that returns the first element whose code equals the given character, or null
     * when none does. Every element must be a ContactTypeBase, or the cast throws
     * ClassCastException.
     */
    private ContactTypeBase findCode(List types, char code) {
        for (Object o : types) {
            if (((ContactTypeBase) o).getCode() == code) {
                return (ContactTypeBase) o;
            }
        }
        return null;
    }

    @Override
    public List<? extends AddressType> getAllAddressTypes(RecordType recType) {
        List<? extends AddressType> types = addrTypeMap.get(recType);

        if (types == null) {
            types = dao.getAllAddressTypes(recType);
            addrTypeMap.put(recType, types);
        }

        return types;

    }

    @Override
    public PhoneType getPhoneType(char code) {
        List<? extends PhoneType> types = getAllPhoneTypes();
        return (PhoneType) findCode(types, code);
    }

    @Override
    public List<? extends PhoneType> getAllPhoneTypes() {
        List<? extends PhoneType> types = phoneTypes;

        // A stale list is discarded so that the next step reloads it. For example, a list loaded
        // at t = 1,000,000 ms is reused until t = 1,180,000 ms and reloaded after that.
        if (expired()) {
            types = null;
        }
        if (types == null) {
            types = dao.getAllPhoneTypes();
            phoneTypes = types;
            // The clock restarts only after a load, so each loaded list stays in use for a full
            // three minutes from that load.
            reset();
        }

        return types;
    }

    private boolean expired() {
        return System.currentTimeMillis() > phoneLastChecked + CACHE_TIME;
    }

    private void reset() {
        phoneLastChecked = System.currentTimeMillis();

    }

    @Override
    public <T> Collection<Address> getAllAddressForRecordKeys(
            Collection<RecordKey> recordKeys, char addrType,
            Class<T> implClass, RecordType recType) {
        return null;
    }

}
