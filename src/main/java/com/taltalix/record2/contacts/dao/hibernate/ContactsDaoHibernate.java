/*
 * Looks up contact code tables (address styles, per-record-type address types and phone types) and
 * address rows, using Hibernate criteria on the session supplied by the base class. Each code
 * lookup filters on a "code" property with manual flush mode, so the query does not first flush
 * pending session changes. The address type class is chosen per record type from ADDR_TYPES.
 * getAllAddressForRecordKeys first resolves the address type, then selects rows of the given class
 * for those keys and that type, ordered by displayOrder.
 */
package com.taltalix.record2.contacts.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.contacts.AddressStyle;
import com.taltalix.record2.contacts.AddressType;
import com.taltalix.record2.contacts.PhoneType;
import com.taltalix.record2.contacts.dao.ContactRecordAddressType;
import com.taltalix.record2.contacts.dao.ContactsDao;
import com.taltalix.record2.contacts.dao.HoldingAddressType;
import com.taltalix.record2.contacts.dao.OrderAddressType;
import com.taltalix.record2.contacts.dao.PatronAddressType;
import com.taltalix.record2.contacts.dao.PatronPhoneType;
import com.taltalix.record2.contacts.dao.VendorAddressType;
import com.taltalix.util.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.Assert;

public class ContactsDaoHibernate extends DaoHibernateBase implements
		ContactsDao {

	private static final Logger logger = Logger
			.getLogger(ContactsDaoHibernate.class);
	
	/**
	 * Record types missing from this enum map get null here; getAllAddressTypes rejects that case
	 * with an assertion, but getAddressType passes the null class straight on.
	 */
	private static final Map<RecordType, Class<? extends AddressType>> ADDR_TYPES = Maps.newEnumMap(RecordType.class);
	
	static {
		ADDR_TYPES.put(RecordType.PATRON, PatronAddressType.class);
		ADDR_TYPES.put(RecordType.VENDOR, VendorAddressType.class);
		ADDR_TYPES.put(RecordType.ORDER, OrderAddressType.class);
		ADDR_TYPES.put(RecordType.HOLDING, HoldingAddressType.class);
		ADDR_TYPES.put(RecordType.CONTACT, ContactRecordAddressType.class);
	}

	@Override
	public AddressStyle getAddressStyle(String code) {
		return getByCode(AddressStyle.class, code);
	}

	/**
	 * Returns the one row whose code equals the argument, or null when none matches; Hibernate's
	 * uniqueResult throws if more than one row matches.
	 */
	private <E> E getByCode(Class<E> clazz, Object code) {
		Criteria c = getSession().createCriteria(clazz)
				.add(Restrictions.eq("code", code))
				.setFlushMode(FlushMode.MANUAL);
		return clazz.cast(c.uniqueResult());
	}

	@Override
	public AddressType getAddressType(RecordType recType, char code) {
		// The char code is autoboxed to a Character before being compared with the code property.
		return getByCode(ADDR_TYPES.get(recType), code);
	}

	@Override
	public List<? extends AddressType> getAllAddressTypes(RecordType recType) {
		Class<? extends AddressType> clazz = ADDR_TYPES.get(recType);
		// Fails with IllegalArgumentException for a record type that has no address type class in
		// ADDR_TYPES.
		Assert.notNull(clazz);
		return getAllContactTypes(clazz);
	}

	@Override
	public PhoneType getPhoneType(char code) {
		return getByCode(PatronPhoneType.class, code);
	}

	private <T> List<T> getAllContactTypes(Class<T> implClass) {
		Criteria c = getSession().createCriteria(implClass)
				.setFlushMode(FlushMode.MANUAL);
		List<T> list = c.list();
		// An empty table is only logged as a warning; the empty list is still returned.
		if (list.size() == 0) {
			logger.warn("no contact type codes found for "
					+ implClass.getName());
		}

		return list;
	}

	@Override
	public List<? extends PhoneType> getAllPhoneTypes() {
		return getAllContactTypes(PatronPhoneType.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Collection<Address> getAllAddressForRecordKeys(
			Collection<RecordKey> recordKeys, char addrType,
			Class<T> implClass, RecordType recType) {

		Criteria c = null;
		AddressType at = getAddressType(recType, addrType);
		Collection<Address> addressKeys = new ArrayList<Address>();
		String key = "";
		// Chooses the key property to match on from the record type, for example HOLDING gives
		// "holdingKey"; every type not named here, ORDER included, falls through to "orderKey".
		if (recType == RecordType.PATRON) {
			key = "patronKey";
		} else if (recType == RecordType.HOLDING) {
			key = "holdingKey";
		} else if (recType == RecordType.VENDOR) {
			key = "vendorKey";
		} else if (recType == RecordType.CONTACT) {
			key = "contactKey";
		} else {
			key = "orderKey";
		}
		c = getSession().createCriteria(implClass)
				.add(Restrictions.eq("addressType", at))
				.add(Restrictions.in(key, recordKeys))
				.addOrder(Order.asc("displayOrder"));

		// The raw list from the criteria is copied into a new ArrayList, which the method's
		// unchecked suppression covers.
		addressKeys.addAll(c.list());
		return addressKeys;
	}

}
