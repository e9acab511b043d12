/*
 * Wraps a RecordBase and passes field lookup, field edits, suppression flags and identity queries
 * through to it, while also keeping typed record properties in an EnumMap. Property reads split in
 * two: ids in the info set are worked out from the RecordBase and its RecordId, and all other ids
 * are read from the map. Property writes check that the id belongs to the record's type and that
 * the value's class fits. Some ids are also copied onto the RecordId, and every value is stored in
 * the map. The protected typed getters and setters are thin wrappers over that one pair of
 * methods.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.FieldGroup;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.TagSet;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldChange;
import com.taltalix.recordproperty.RecordPropertyException;
import com.taltalix.recordproperty.RecordPropertyType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class RecordImpl implements Record
{
	/**
	 * Returned by getId and assigned by the package-private setId; it plays no part in equals or
	 * hashCode, which use the RecordId instead.
	 */
	public Long  id;

	private RecordKey recordKey;

	/**
	 * Backing store for the record id, suppression flags, creation date and fields; nearly every
	 * method below dereferences it, so it must be set by the RecordId constructor or by
	 * setRecordBase before use.
	 */
	private RecordBase record;

	/**
	 * For ids outside recInfo this map is the only source getRecordProperty reads;
	 * setRecordProperty writes every accepted id here, including those it also copies onto the
	 * RecordId.
	 */
	private EnumMap<RecordPropertyId, Object> properties = new EnumMap<RecordPropertyId, Object>(RecordPropertyId.class);

	protected static Logger logger = Logger.getLogger(RecordImpl.class);

	/**
	 * Leaves record null, so setRecordBase has to run before any method that reads through it.
	 */
	protected RecordImpl()
	{
	}

	/**
	 * Starts from a fresh RecordBase for recId; RecordImplFactory reaches this constructor
	 * reflectively and may then replace the base with one loaded from the database.
	 */
	protected RecordImpl(RecordId recId)
	{
		record = new RecordBase(recId);
	}


	@Override
	public RecordKey getRecord2Key()
	{
		// Reads the key held by the RecordBase, not the recordKey field of this class.
		return record.getRecordKey();
	}

	@Override
	public RecordId getRecordId()
	{
		return record.getRecordId();
	}

	@Override
	public RecordType getRecordType()
	{
		return getRecordId().getRecordType();
	}

	@Override
	public int getRecordNumber()
	{
		return getRecordId().getRecordNumber();
	}

	@Override
	public boolean isSuppressed()
	{
		return record.isSuppressed();
	}

	public boolean isRecordSuppressed()
	{
		return record.isRecordSuppressed();
	}

	/**
	 * Null counts as false. Both suppression flags on the base are set, whereas
	 * setRecordSuppressed changes only the record-level flag, so after that call isSuppressed and
	 * isRecordSuppressed can disagree.
	 */
	@Override
	public void setSuppressed(Boolean bSuppressed)
	{
		if (bSuppressed == null)
			bSuppressed = false;

		record.setSuppressed(bSuppressed);
		record.setRecordSuppressed(bSuppressed);
	}

	public void setRecordSuppressed(Boolean bSuppressed)
	{
		if (bSuppressed == null)
			bSuppressed = false;

		record.setRecordSuppressed(bSuppressed);
	}

	/**
	 * Ids whose values are derived from the RecordBase or RecordId instead of the properties map;
	 * fetched once, when the class loads.
	 */
	private static Set<RecordPropertyId> recInfo = RecordPropertyId.getInfoProperties();

	/**
	 * E is an unchecked cast, so a caller that expects the wrong type gets a ClassCastException
	 * where the result is used, not here. Ids in recInfo are answered from the RecordBase and
	 * RecordId below. dflt only takes effect on some paths: a null map value, or a null CREATED,
	 * UPDATED or PDATE date.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <E> E getRecordProperty(RecordPropertyId id, E dflt)
	{
		if (!recInfo.contains(id))
		{
			Object value = properties.get(id);
			return value != null ? (E) value : dflt;
		}

		if (id == RecordPropertyId.CREATED)
		{
			Date recordCreationDate = record.getRecordCreationDate();
			record.setRecordCreationDate(recordCreationDate);
			return recordCreationDate != null ? (E) recordCreationDate : dflt;
		}
		else if (id == RecordPropertyId.AGENCY)
		{
			// dflt is ignored here: a non-virtual id always reports agency 1, and only a virtual
			// id reports the agency number stored on its RecordId, boxed as a Short.
			if (!getRecordId().isVirtual())
				return (E) Short.valueOf((short) 1);
			else
				return (E) Short.valueOf(record.getRecordId().getAgencyNum());
		}
		else if (id == RecordPropertyId.REVISIONS)
		{
			return (E) Integer.valueOf((record.getRecordId().getNumRevisions()));
		}
		else if (id == RecordPropertyId.UPDATED)
		{
			E date = (E) record.getRecordId().getRecordLastUpdated();
			return date == null ? dflt : date;
		}
		else if (id == RecordPropertyId.PDATE)
		{
			E date = (E) record.getRecordId().getPreviousLastUpdated();
			return date == null ? dflt : date;
		}
		else if (id == RecordPropertyId.RECTYPE)
		{
			// RECTYPE and RECNUM come back as strings; for example, record number 1024 yields
			// "1024", not an Integer.
			return (E) record.getRecordId().getRecordType().getCodeStr();
		}
		else if (id == RecordPropertyId.RECNUM)
		{
			return (E) Integer.toString(record.getRecordId().getRecordNumber());
		}

		// An info id that matches none of the branches above yields null rather than dflt.
		return null;
	}

	@Override
	public void setRecordProperty(RecordPropertyId id, Object value)
	{
		if (logger.isTraceEnabled())
			logger.trace("setRecordProperty " + record.getRecordId() + ":"+ id + ":" + value);

		// Rejects ids not defined for this record's type before any state is touched, so a failed
		// call changes nothing.
		if (!RecordPropertyId.getIdsByRectype(getRecordType()).contains(id))
		{
			throw new RecordPropertyException("Record type "+getRecordType().name()+" does not contain the fixnum"+id.getFixnum()+" property!");
		}

		RecordPropertyType propType = id.getType();
		// A null value always passes this check, and an id whose type is null accepts a value of
		// any class.
		if (value != null && propType != null && !propType.getValueClass().isAssignableFrom(value.getClass()))
		{
			throw new RecordPropertyException("Value of type "+value.getClass().getName()+" cannot be " +
							"assigned to property "+id.name()+" (requires "+propType.getValueClass().getName()+")");
		}

		if (id == RecordPropertyId.CREATED)
		{
			record.setRecordCreationDate((Date) value);
			record.getRecordId().setRecordCreationDate((Date) value);
		}
		else if (id == RecordPropertyId.AGENCY)
		{
			// AGENCY is written as an Integer and narrowed to short, while getRecordProperty hands
			// it back as a Short.
			record.getRecordId().setAgencyNum(((Integer) value).shortValue());
		}
		else if (id == RecordPropertyId.REVISIONS)
		{
			record.getRecordId().setNumRevisions((Integer) value);
		}
		else if (id == RecordPropertyId.UPDATED)
		{
			record.getRecordId().setRecordLastUpdated((Date) value);
		}
		else if (id == RecordPropertyId.PDATE)
		{
			record.getRecordId().setPreviousLastUpdated((Date) value);
		}

		// For ids in recInfo, getRecordProperty ignores this copy and reads the RecordBase, so the
		// stored value here is seen only through containsRecordProperty.
		properties.put(id, value);
	}


	/**
	 * This and the following lookup, add and replace methods forward straight to the RecordBase,
	 * with no checks of their own.
	 */
	@Override
	public FieldGroup findGroup(char tag)
	{
		return record.findGroup(tag);
	}

	@Override
	public VarField findField(char tag)
	{
		return record.findField(tag);
	}

	@Override
	public List<VarField> findFields(char tag)
	{
		return record.findFields(tag);
	}

	@Override
	public Map<Character, List<VarField>> findAllFields()
	{
		return record.findAllFields();
	}

	@Override
	public VarField findMarcField(char tag, String marcTag)
	{
		return record.findMarcField(tag, marcTag);
	}

	@Override
	public VarField findMarcField(String marcTag)
	{
		return record.findMarcField(marcTag);
	}

	@Override
	public List<VarField> findMarcFields(char tag, String marcTag)
	{
		return record.findMarcFields(tag, marcTag);
	}

	@Override
	public List<VarField> findMarcFields(String marcTag)
	{
		return record.findMarcFields(marcTag);
	}


	@Override
	public Map<String, String> findAllProperties()
	{
		return record.findAllProperties();
	}


	@Override
	public VarField addField(char tag, String content)
	{
		return record.addField(tag, content);
	}

	@Override
	public VarField addMarcField(char tag, String marcTag, char ind1, char ind2, String content)
	{
		return record.addMarcField(tag, marcTag, ind1, ind2, content);
	}

	@Override
	public void replaceFields(TagSet tags, Map<Character, List<VarField>> fields)
	{
		record.replaceFields(tags, fields);
	}

	@Override
	public void replaceAllFields(Map<Character, List<VarField>> fields)
	{
		record.replaceAllFields(fields);
	}

	/**
	 * Applies changes in iteration order by action code: 0 inserts, 1 updates, 2 deletes and 3
	 * reorders. Any other code is skipped silently. Only inserted fields are collected into the
	 * returned collection, so an update-only batch returns an empty collection.
	 */
	@Override
	public Collection<VarField> replaceChanges(Collection<VarFieldChange> changes)
	{
		logger.info("replace deltas " + changes);
		Collection<VarField> newFlds = new ArrayList<VarField>();
		for (VarFieldChange change : changes)
		{
			if (change.getDelta().getAction() == 2)
				doDelete(change);
			else if (change.getDelta().getAction() == 0)
				newFlds.add(doInsert(change));
			else if (change.getDelta().getAction() == 1)
				doUpdate(change);
			else if (change.getDelta().getAction() == 3)
				doOrder(change);
		}

		return newFlds;
	}

	public void doUpdate(VarFieldChange change)
	{
		record.doUpdate(change);
	}

	public VarField doInsert(VarFieldChange change)
	{
		return record.doInsert(change);
	}

	public void doDelete(VarFieldChange change)
	{
		record.doDelete(change);
	}

	public void doOrder(VarFieldChange change)
	{
		record.doOrder(change);
	}

	/**
	 * Takes the other record's last-updated date as is; if that date is null, this record's
	 * last-updated date becomes null too, unless this record is new.
	 */
	@Override
	public void updateDates(Record recordWithDate)
	{
		updateDates(recordWithDate.getRecordId().getRecordLastUpdated());
	}

	@Override
	public void updateDates(Date date)
	{
		// New records are left without dates. Otherwise the current last-updated date moves to
		// previous before the new one is written; doing this in the other order would lose the old
		// value. For example, last=Mon with date=Tue gives previous=Mon and last=Tue.
		if (isNew())
			return;

		RecordId recordId = record.getRecordId();
		recordId.setPreviousLastUpdated(recordId.getRecordLastUpdated());
		recordId.setRecordLastUpdated(date);
	}

	/**
	 *	New records do NOT have a last updated date set.
	 *	@return true if this is a "new" record
	 */
	@Override
	public boolean isNew()
	{
		// Whenever PersistentRecordLoader._threadCreate() returns false, no record counts as new,
		// whatever its dates; only when it returns true does a missing last-updated date decide
		// the answer.
		if (!PersistentRecordLoader._threadCreate())
			return false;

		return getRecordId().getRecordLastUpdated() == null;
	}

	/**
	 * Checks only the properties map, so ids answered from the RecordBase report false unless they
	 * were also set through setRecordProperty.
	 */
	protected boolean containsRecordProperty(RecordPropertyId propId)
	{
		return properties.containsKey(propId);
	}

	protected String getStringProperty(RecordPropertyId propId, String dflt)
	{
		return getRecordProperty(propId, dflt);
	}

	protected void setStringProperty(RecordPropertyId propId, String value)
	{
		setRecordProperty(propId, value);
	}

	/**
	 * The boxed default fixes E for the unboxing call; a stored value of another class throws
	 * ClassCastException when shortValue is invoked.
	 */
	protected short getShortProperty(RecordPropertyId propId)
	{
		return getRecordProperty(propId, (short)0).shortValue();
	}

	protected short getShortProperty(RecordPropertyId propId, short dflt)
	{
		return getRecordProperty(propId, dflt).shortValue();
	}

	protected void setShortProperty(RecordPropertyId propId, short value)
	{
		setRecordProperty(propId, value);
	}

	protected boolean getBooleanProperty(RecordPropertyId propId, boolean dflt)
	{
		return getRecordProperty(propId, dflt).booleanValue();
	}

	protected boolean getBooleanProperty(RecordPropertyId propId)
	{
		return getRecordProperty(propId, false).booleanValue();
	}

	protected void setBooleanProperty(RecordPropertyId propId, Boolean val)
	{
		setRecordProperty(propId, val);
	}

	protected char getCharProperty(RecordPropertyId propId, char dflt)
	{
		return getRecordProperty(propId, dflt).charValue();
	}

	protected char getCharProperty(RecordPropertyId propId)
	{
		return getRecordProperty(propId, ' ').charValue();
	}

	protected void setCharProperty(RecordPropertyId propId, char value)
	{
		setRecordProperty(propId, value);
	}

	/**
	 * Null is stored as a space, which matches the default getCharProperty uses.
	 */
	protected void setCharacterProperty(RecordPropertyId propId, Character value)
	{
		setRecordProperty(propId, value == null ? ' ': value.charValue());
	}

	/**
	 * Expects an Integer-valued property; RECNUM is returned by getRecordProperty as a String and
	 * would fail the cast at intValue.
	 */
	protected int getRecnumProperty(RecordPropertyId propId, int dflt)
	{
		return getRecordProperty(propId, dflt).intValue();
	}

	protected int getIntegerProperty(RecordPropertyId propId, int dflt)
	{
		return getRecnumProperty(propId, dflt);
	}

	protected int getIntegerProperty(RecordPropertyId propId)
	{
		return getRecnumProperty(propId, 0);
	}

	protected void setRecnumProperty(RecordPropertyId propId, int value)
	{
		setRecordProperty(propId, new Integer(value));
	}

	/**
	 * Null is stored as 0, the same value getIntegerProperty returns when nothing is set.
	 */
	protected void setIntegerProperty(RecordPropertyId propId, Integer value)
	{
		setRecnumProperty(propId, value == null ? 0: value.intValue());
	}

	protected Date getDateProperty(RecordPropertyId propId, Date dflt)
	{
		return getRecordProperty(propId, dflt);
	}

	protected Date getDateProperty(RecordPropertyId propId)
	{
		return getRecordProperty(propId, null);
	}

	/**
	 * When a current date exists, that Date object is changed in place, so every other holder of
	 * it sees the new time. When none exists, a copy of value is stored, so later changes to the
	 * caller's Date do not reach the record. A null value stores null.
	 */
	protected void setDateProperty(RecordPropertyId propId, Date value)
	{
		Date currentDate = getRecordProperty(propId, null);
		Date newDate =  currentDate;

		if ((value != null) && (currentDate != null))
		{
			newDate.setTime(value.getTime()) ;
		}
		else if ((value != null) && (currentDate == null))
		{
			newDate = new Date(value.getTime());
		}
		else if (value == null)
		{
			newDate = null;
		}

		setRecordProperty(propId, newDate);
	}

	protected BigDecimal getBigDecimalProperty(RecordPropertyId propId, BigDecimal dflt)
	{
		return getRecordProperty(propId, dflt);
	}

	/**
	 * One shared instance serves every call because BigDecimal is immutable; its scale is 1, so
	 * equals against BigDecimal.ZERO is false, while compareTo gives 0.
	 */
	private static final BigDecimal defaultBigDecimal = new BigDecimal("0.0");
	protected BigDecimal getBigDecimalProperty(RecordPropertyId propId)
	{
		return getRecordProperty(propId, defaultBigDecimal);
	}

	protected void setBigDecimalProperty(RecordPropertyId propId, BigDecimal value)
	{
		setRecordProperty(propId, value);
	}



	/**
	 * The $ anchor limits removal to the trailing run of characters 0x00 to 0x20, which covers
	 * space and the control characters; for example, " ab \t\n" becomes " ab", keeping leading
	 * whitespace. A null src returns null.
	 */
	private static final Pattern whitespace = Pattern.compile("[\\x00-\\x20]+$");
	public static String rtrim(String src)
	{
		return (src == null) ? null :
		whitespace.matcher(src).replaceAll("");
	}


	/**
	 * Does nothing until a RecordImplValidator has been constructed, because validate checks that
	 * validator's initialized flag first.
	 */
	static void checkInnReach(RecordType recType)
	{
		RecordImplValidator.validate(recType);
	}

	static void checkInnReach(RecordId recId)
	{
		RecordImplValidator.validate(recId);
	}

	@Override
	public Long getId()
	{
	    return id;
	}

	void setId(Long n)
	{
	    id = n;
	}

	public RecordBase getRecordBase()
	{
		return record;
	}

	void setRecordBase(RecordBase record)
	{
		this.record = record;
	}


	/**
	 * Compares RecordIds only, so two instances with equal ids are equal even if they belong to
	 * different subclasses or hold different fields; hashCode hashes the same id so the two
	 * methods stay consistent.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof RecordImpl)
			return ((RecordImpl) obj).getRecordId().equals(getRecordId());

		return false;
	}

	@Override
	public int hashCode()
	{
		return getRecordId().hashCode();
	}

	@Override
	public String toString()
	{
		// Type and number are appended with no separator; for example, a type that prints as BIB
		// with number 1024 gives "...[BIB1024]".
		StringBuffer buf = new StringBuffer();
		buf.append(getClass().getName());
		buf.append('[');
		buf.append(getRecordType());
		buf.append(getRecordNumber());
		buf.append(']');
		return buf.toString();
	}
}
