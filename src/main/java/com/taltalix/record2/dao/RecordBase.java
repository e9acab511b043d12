/*
 * Core in-memory record identified by a RecordId. It keeps variable-length fields in per-tag
 * FieldGroupImpl objects, created on demand by getGroup, and offers tag and MARC-tag lookups that
 * return read-only views. Replace methods rebuild whole groups. The do* methods apply single
 * VarFieldChange deltas (order, update, insert, delete) to those groups. Leader and control fields
 * are held only for bib, holding and authority records, enforced on each access. Equality and
 * hashing depend only on the RecordId.
 */
package com.taltalix.record2.dao;

import com.google.common.base.Preconditions;
import com.taltalix.record2.ControlField;
import com.taltalix.record2.DeltaUtil;
import com.taltalix.record2.FieldGroup;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.TagSet;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldChange;
import com.taltalix.record2.VarFieldDelta;
import com.taltalix.util.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RecordBase {

	public Long id;
	private RecordKey recordKey;
	private RecordId recordId;
	/**
	 * Keyed by field group tag. Only the RecordId constructor creates this map, and after the
	 * no-arg constructor only the string-only MARC searches check it for null.
	 */
	private Map<Character, FieldGroupImpl> groups;
	private Date m_recordCreationDate;
	/**
	 * Holds at most one leader; a list is used so that no leader is simply an empty list.
	 */
	private List<LeaderField> leaderField = Lists.newLinkedList();
	private List<ControlField> controlFields = Lists.newArrayList();
	private Boolean suppressed;
	private Boolean recordSuppressed;
	protected static Logger logger = Logger.getLogger(RecordBase.class);

	RecordBase() {

	}

	/**
	 * The Inn-Reach check runs before the id is stored, so a record is never left holding an id
	 * that failed it.
	 */
	RecordBase(RecordId recId) {
		RecordImpl.checkInnReach(recId);
		recordId = recId;
		groups = new HashMap<>();
	}


	/**
	 * Builds a new RecordKey from the id on every call rather than using the recordKey field.
	 */
	public RecordKey getRecordKey() {
			return new RecordKey(recordId);
	}

	public RecordId getRecordId() {
		return recordId;
	}

	public FieldGroup findGroup(char tag) {
		return getGroup(tag, false);
	}

	/**
	 * Returns the first field of the tag's group, or null when the group is missing or has no
	 * fields.
	 */
	public VarField findField(char tag) {
		FieldGroup group = getGroup(tag, false);
		return (group != null && group.getFieldCount() > 0)
					? group.getFieldAt(0)
					: null;
	}

	/**
	 * Missing group yields the shared empty list. Otherwise the group's list is wrapped read-only,
	 * so callers must go through the group to change fields.
	 */
	public List<VarField> findFields(char tag) {
		FieldGroup group = getGroup(tag, false);
		List<VarField> fields = Collections.emptyList();
		if (group != null) {
			fields = group.asList();
			fields  = Collections.unmodifiableList(fields);
		}
		return fields;
	}

	/**
	 * One entry per existing group, including groups with no fields, which map to empty lists.
	 * Both the map and its lists are read-only.
	 */
	public Map<Character, List<VarField>> findAllFields() {
		Map<Character, List<VarField>> newMap = new HashMap<Character, List<VarField>>();
        for(Character key : groups.keySet()) {
                newMap.put(key, findFields(key));
        }
        return  Collections.unmodifiableMap(newMap);

	}

    /**
     * First match in group order. StringUtils.equals is null-safe, so a null marcTag matches a
     * MARC field whose MARC tag is also null.
     */
    public VarField findMarcField(char tag, String marcTag) {
        FieldGroup group = getGroup(tag, false);
        if (group == null || group.getFieldCount() == 0) {
            return null;
        }
        VarField foundFld = null;
        int cnt = group.getFieldCount();
        for (int i = 0; i < cnt; i++) {
            VarField fld = group.getFieldAt(i);
            if (fld != null && fld.isMarc()
                    && StringUtils.equals(fld.getMarcTag(), marcTag)) {
                foundFld = fld;
                break;
            }
        }
        return foundFld;
    }

	/**
	 * Scans every group in HashMap order, so when several groups hold the tag, which field is
	 * returned does not follow tag order. Unlike the tag-scoped variant, a null marcTag never
	 * matches here.
	 */
	public VarField findMarcField(String marcTag) {
	        VarField foundFld = null;
		if (groups == null || groups.isEmpty()) {
			return foundFld;
		}
		Collection<FieldGroupImpl> fgroups = groups.values();
		for (FieldGroupImpl group: fgroups) {
			if (group == null || group.getFieldCount() == 0) {
				continue;
			}
			int cnt = group.getFieldCount();
			for (int i = 0; i < cnt; i++) {
				VarField fld = group.getFieldAt(i);
				if (fld != null ) {
					String marcTagStr = fld.getMarcTag();
					if (fld.isMarc() && marcTagStr !=  null && marcTagStr.equals(marcTag)) {
						foundFld = fld;
		                    		return foundFld;
					}
				}
			}
		}
		return foundFld;
    	}

    /**
     * Keeps the matches in the group's field order; the result is read-only.
     */
    public List<VarField> findMarcFields(char tag, String marcTag) {
        FieldGroup group = getGroup(tag, false);
        if (group == null || group.getFieldCount() == 0) {
            return Collections.emptyList();
        }
        List<VarField> foundFlds = new ArrayList<VarField>(group.getFieldCount());
        int cnt = group.getFieldCount();
        for (int i = 0; i < cnt; i++) {
            VarField fld = group.getFieldAt(i);
            if (fld != null && fld.isMarc() && fld.getMarcTag().equals(marcTag)) {
                foundFlds.add(fld);
            }
        }
        foundFlds  = Collections.unmodifiableList(foundFlds);
        return foundFlds;
    }

    /**
     * Collects matches across all groups. Group order follows the HashMap, while fields within a
     * group keep their order. A null marcTag matches nothing.
     */
    public List<VarField> findMarcFields(String marcTag) {
	if (groups == null || groups.isEmpty()) {
		return Collections.emptyList();
	}
        Collection<FieldGroupImpl> fgroups = groups.values();
	List<VarField> foundFlds = new ArrayList<VarField>();
	for (FieldGroupImpl group : fgroups) {
		if (group == null) {
			continue;
		}
		int cnt = group.getFieldCount();
		for (int i = 0; i < cnt; i++) {
			VarField fld = group.getFieldAt(i);
			if (fld != null ) {
				String marcTagStr = fld.getMarcTag();
				if (fld.isMarc() && marcTagStr != null && marcTagStr.equals(marcTag)) {
					foundFlds.add(fld);
				}
			}
		}
	}
	foundFlds  = Collections.unmodifiableList(foundFlds);
	return foundFlds;
    }

	public VarField addField(char tag, String content) {
		FieldGroup group = getGroup(tag, true);
		return group.addField(FieldMetadata.create(tag), content);
	}

	/**
	 * The null check runs before getGroup, so invalid MARC metadata creates neither a field nor an
	 * empty group.
	 */
	public VarField addMarcField(char tag, String marcTag, char ind1, char ind2, String content) {
        FieldMetadata metadata = FieldMetadata.createMarc(tag, marcTag, ind1, ind2);
        if ( metadata == null) {
            return null;
        }
        FieldGroup group = getGroup(tag, true);
		return group.addField(metadata, content);
    }

	/**
	 * For each tag except '^', a group is created only when the new list is non-empty. An existing
	 * group whose tag is absent from the map is handed null. Example: tags {a,b}, map {a:[f1]}
	 * with no group b: group a ends up with [f1] and b is skipped.
	 */
	public void replaceFields(TagSet tags, Map<Character, List<VarField>> fieldsByTag) {
		Iterator<Character> i = tags.iterator();
		while (i.hasNext()) {
			Character tag = i.next();
			if (tag.equals('^')) continue;
			List<VarField> fields = fieldsByTag.get(tag);
            FieldGroup group = getGroup(tag, fields != null && !fields.isEmpty());
			if (group != null)
				group.replaceAll(fields);
		}
	}


	/**
	 * Key sets are copied so group changes made during the loops cannot disturb iteration.
	 * Existing tags missing from fieldsByTag get replaceAll(null). Tags that are new to the map
	 * get a group even when their list is empty.
	 */
	public void replaceAllFields(Map<Character, List<VarField>> fieldsByTag) {
		Set<Character> tags = new HashSet<Character>(groups.keySet());
		Set<Character> newTags = new HashSet<Character>(fieldsByTag.keySet());

		for (Character tag : tags) {
			FieldGroup group = getGroup(tag, false);
			if (group != null) {
                group.replaceAll(fieldsByTag.get(tag));
            }
			newTags.remove(tag);
		}
		for (Character tag : newTags) {
			List<VarField> fields = fieldsByTag.get(tag);
			FieldGroup group = getGroup(tag, true);
			group.replaceAll(fields);
		}
	}

	/**
	 * A created group is put in the map and linked back to this record before it is returned.
	 */
	private FieldGroupImpl getGroup(char tag, boolean create) {
		FieldGroupImpl group = groups.get(tag);
		if (group == null && create) {
			group = new FieldGroupImpl(tag);
			groups.put(tag, group);
			group.setRecord(this);
		}
		return group;
	}


	/**
	 * The owner check stops a group from another record that shares the tag from removing this
	 * record's group.
	 */
	void removeGroup(FieldGroupImpl group) {
		if (group.getRecord() == this)
			groups.remove(group.getTag());
	}


	public void setRecordCreationDate(Date recordCreationDate) {
		this.m_recordCreationDate  = recordCreationDate;

	}


	public Date getRecordCreationDate() {
		return  this.m_recordCreationDate  ;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	/**
	 * An unset flag reads as false; recordSuppressed below follows the same rule.
	 */
	public boolean isSuppressed() {
		if (this.suppressed == null) {
			return false;
		}
		return this.suppressed;
	}

	public void setRecordSuppressed(boolean suppressed) {
		this.recordSuppressed = suppressed;
	}

	public boolean isRecordSuppressed() {
		if (this.recordSuppressed == null) {
			return false;
		}
		return this.recordSuppressed;
	}

	/**
	 * Reports only the suppressed flag, not recordSuppressed.
	 */
	public Map<String, String> findAllProperties() {
		boolean value = isSuppressed();
		return Collections.singletonMap("@suppressed", Boolean.toString(value));
	}

	/**
	 * Throws IllegalArgumentException naming the record id for every other record type, so leader
	 * and control field accessors fail fast on items, patrons and similar records.
	 */
	private void checkLeaderType() {
		RecordType recType =  recordId.getRecordType();
		Preconditions.checkArgument(recType == RecordType.BIB || recType == RecordType.HOLDING || recType == RecordType.AUTHORITY,
			"%s is not a valid leader rec type.", recordId);
	}


	protected LeaderField getLeaderField() {
		checkLeaderType();
		return leaderField.size() == 0 ? null : leaderField.get(0);
	}

	protected void setLeaderField(LeaderField leader) {
		checkLeaderType();
		// Re-setting the same leader returns early and leaves the list unchanged.
		if (leaderField.size() > 0 && leaderField.get(0) == leader) {
			return;
		}

		// the list holds at most one leader; null leaves it empty
		leaderField.clear();
		if (leader != null) {

		    leaderField.add(leader);
		}
	}

	protected List<ControlField> getControlFields() {
		checkLeaderType();
		return controlFields;
	}

	protected void setControlFields(List<ControlField> fields) {
		checkLeaderType();
		// The identity check matters: without it, clear() would empty the very list about to be
		// copied. Entries are copied, so the caller's list is not kept.
		if (controlFields == fields) {
			return;
		}
		controlFields.clear();
		if (fields == null) {
			return;
		}
		for (ControlField child : fields) {
		    controlFields.add( child);
		}
	}

	/**
	 * Creates the group if it is missing. The position is found with indexOf, which uses equals.
	 * Example: the old field sits at index 2 and the delta occurrence is 0, so it is moved to 0;
	 * if it is already at index 0, nothing changes.
	 */
	public void doOrder(VarFieldChange change) {
		logger.info("doOrder:" + change);

        VarFieldDelta delta = change.getDelta();
		FieldGroup group = getGroup( delta.getFgt(), true );
        List<VarField> fields = group.asList();

        if ( fields.indexOf( change.getOldField() ) == delta.getOcc() ) {
            logger.debug( "Order is already correct: noop" );
        }
        else {
            // Move the field to the occurrence given by the delta.
            group.moveFieldTo( change.getOldField(), delta.getOcc() );
            logger.debug( "Moved field" );
        }
	}

	/**
	 * MARC metadata is used only when the delta's MARC tag is non-null and non-empty. With the
	 * same tag, the existing field object is changed in place. With a new tag, the field is
	 * removed from its old group by the database id taken from the delta id and then added as a
	 * new field at the delta occurrence in the target group.
	 */
	public void doUpdate(VarFieldChange change) {
		logger.info("doUpdate:" + change);

		VarFieldDelta delta = change.getDelta();
		VarFieldImpl field = (VarFieldImpl)change.getOldField();

		FieldMetadata metadata = (delta.getMarc() != null && !delta.getMarc().equals(""))
			? FieldMetadata.createMarc(delta.getFgt(), delta.getMarc(), delta.getInd1(), delta.getInd2() )
			: FieldMetadata.create(delta.getFgt());

		if ( delta.getFgt() == field.getTag() ) {

			// Tag hasn't changed: replace metadata and content to be consistent with delta.
			field.replace(metadata, delta.getContent());

		} else if ( delta.getFgt() != field.getTag() ) {

			// Tag changed: move the field to the other group by removing the old
			// field and adding a new one.

            FieldGroup group = getGroup( field.getTag() , false );
            if ( group != null )
            	group.removeField( DeltaUtil.getDbId(change.getDelta().getId()) );

            group = getGroup(  delta.getFgt(), true );
			group.addField( delta.getOcc(), metadata, delta.getContent());
		}
    }

	/**
	 * Unlike doUpdate, any non-null MARC tag, including an empty one, leads to MARC metadata.
	 * Returns the new field created in the tag's group, which is made if missing.
	 */
	public VarField doInsert(VarFieldChange change) {
		logger.info("doInsert:" + change);

		VarFieldDelta delta = change.getDelta();

		FieldMetadata metadata = delta.getMarc() == null
			? FieldMetadata.create(delta.getFgt())
			: FieldMetadata.createMarc(delta.getFgt(), delta.getMarc(), delta.getInd1(), delta.getInd2());

		FieldGroup group = getGroup( delta.getFgt(), true );
		return group.addField(delta.getOcc(), metadata, delta.getContent());
	}

	/**
	 * Does nothing when no group exists for the delta's tag.
	 */
	public void doDelete(VarFieldChange change) {
		logger.info("doDelete:" + change);

		FieldGroup group = getGroup( change.getDelta().getFgt(), false );
        if ( group != null  )
        	group.removeField(DeltaUtil.getDbId(change.getDelta().getId()));
	}


	@Override
	public boolean equals(Object obj) {
		// Any two RecordBase instances, even of different subclasses, are equal when their
		// RecordIds are equal.
		if (obj instanceof RecordBase) {
			return (( RecordBase)obj).getRecordId().equals(getRecordId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getRecordId().hashCode();
	}
}
