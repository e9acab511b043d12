/*
 * Answers whether a set of changed field tags on a record includes any tag that carries a record
 * link. At class load, one shared instance reflects over its nested mapper classes and
 * instantiates each concrete one. For every record type a mapper applies to, it stores that
 * mapper's tags as a per-type string and remembers the mapper. containsLinkTag checks the
 * universal '^' tag first, then the token's per-type string, then that type's mapper for
 * conditional tags. The BIB and ITEM mappers depend on SystemFlavor, so the tables reflect the
 * flavor at class initialization.
 */
package com.taltalix.record2.dao.util;

import com.taltalix.record2.RecordFieldId;
import com.taltalix.record2.RecordToken;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SystemFlavor;
import com.taltalix.record2.TagSet;
import com.taltalix.util.Maps;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * Defines, per record type, the field tags that carry record links.
 */
public class LinkTagMap {
	/**
	 * Built in the static initializer, where checked reflection exceptions are wrapped as
	 * unchecked; any failure leaves LinkTagMap unable to initialize.
	 */
	private static final LinkTagMap INSTANCE;
	static {
		try {
			INSTANCE = new LinkTagMap();
			INSTANCE.buildTagSets();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean containsLinkTag(RecordToken recToken, TagSet tagSet) {
		// '^' is tested directly because a type's stored string may have been replaced by a later
		// mapper's tags, which no longer include it.
		if (tagSet.contains('^')) {
			return true;
		}
		RecordType recType = recToken.getRecordType();
		// Never null: BasicLinkMapper applies to every type and is registered first, so a type
		// with no other mapper keeps the string "^".
		String linkTags = INSTANCE.recLinkTags.get(recType);
		for (int i = 0, n = linkTags.length(); i < n; ++i) {
			if (tagSet.contains(linkTags.charAt(i)))
				return true;
		}
		// Every type has a mapper, at least BasicLinkMapper, but only ItemLinkMapper adds a real
		// check; the others inherit DefaultMapper and return false.
		LinkMapper mapper = INSTANCE.mappers.get(recType);
		if (mapper != null) {
			return mapper.containsLinkTag(recToken, tagSet);
		}
		return false;
	}

	private Map<RecordType, String> recLinkTags = Maps.newEnumMap(RecordType.class);
	private Map<RecordType, LinkMapper> mappers = Maps.newEnumMap(RecordType.class);

	private LinkTagMap() {
	};

	/**
	 * BasicLinkMapper goes first so that type-specific mappers overwrite its entries. Interfaces
	 * and the abstract DefaultMapper are skipped because newInstance cannot instantiate them.
	 */
	private void buildTagSets() throws Exception {
		addFieldIds(BasicLinkMapper.class);
		for (Class<?> member : LinkTagMap.class.getDeclaredClasses()) {
			if (!member.isInterface() && !member.equals(BasicLinkMapper.class) && !member.equals(DefaultMapper.class)) {
				addFieldIds(member);
			}
		}
	}

	private void addFieldIds(Class<?> clazz)
		throws Exception {
		// The map is fresh for each mapper class, and recLinkTags.put replaces any earlier string.
		// A type therefore ends with only the last applicable mapper's tags: outside InnReach,
		// ITEM goes from "^" to the course-id tag plus '4'.
		Map<RecordType, Collection<Character>> tagMap = Maps.newEnumMap(RecordType.class);
		LinkMapper mapper = (LinkMapper) clazz.newInstance();
		for (RecordType recType : RecordType.values()) {
			if (mapper.applies(recType)) {
				if (!tagMap.containsKey(recType)) {
					tagMap.put(recType, new HashSet<Character>());
				}
				mapper.addTags(tagMap.get(recType));
				mappers.put(recType, mapper);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<RecordType, Collection<Character>> entry : tagMap.entrySet()) {
			RecordType key = entry.getKey();
			Collection<Character> value = entry.getValue();
			// The builder is reused and cleared for each type. HashSet order makes the character
			// order arbitrary, which is harmless because each character is tested on its own.
			sb.setLength(0);
			for (Character c : value) {
				sb.append(c);
			}
			recLinkTags.put(key, sb.toString());
		}
	}

	interface LinkMapper {
		boolean applies(RecordType type);

		void addTags(Collection<Character> tags);

		boolean containsLinkTag(RecordToken recToken, TagSet tagSet);
	}

	static abstract class DefaultMapper implements LinkMapper {
		public boolean containsLinkTag(RecordToken recToken, TagSet tagSet) {
			return false;
		}
	}

	static class BasicLinkMapper extends DefaultMapper implements LinkMapper {
		public boolean applies(RecordType type) {
			return true;
		}

		public void addTags(Collection<Character> tags) {
			tags.add('^');
		}
	}

	static class CourseLinkMapper extends DefaultMapper implements LinkMapper {
		public boolean applies(RecordType type) {
			return type == RecordType.COURSE;
		}

		public void addTags(Collection<Character> tags) {
			tags.add('9');
		}
	}

	static class BibLinkMapper extends DefaultMapper implements LinkMapper {
		public boolean applies(RecordType type) {
			return RecordType.BIB == type && SystemFlavor.isInnReach();
		}

		public void addTags(Collection<Character> tags) {
			tags.add('7');
		}
	}

	static class ItemLinkMapper extends DefaultMapper implements LinkMapper {
		public boolean applies(RecordType recType) {
			return RecordType.ITEM == recType && !SystemFlavor.isInnReach();
		}

		public void addTags(Collection<Character> tags) {
			tags.add(RecordFieldId.I_COURSE_ID.getTag());
			tags.add('4');
		}

		public boolean containsLinkTag(RecordToken recToken, TagSet tagSet) {
			// Field '8' counts as a link only on records whose token has a non-empty campus code;
			// getCampusCode must not return null here.
			if (recToken.getCampusCode().length() > 0) {
				return tagSet.contains('8');
			} else {
				return false;
			}
		}
	}

	static class SectionLinkMapper extends DefaultMapper implements LinkMapper {
		public boolean applies(RecordType recType) {
			return RecordType.SECTION == recType;
		}

		public void addTags(Collection<Character> tags) {
			tags.add('3');
			tags.add('4');
		}
	}

	static class InstLinkMapper extends DefaultMapper implements LinkMapper {
		public boolean applies(RecordType type) {
			return RecordType.ITEM == type && SystemFlavor.isInnReach();
		}

		public void addTags(Collection<Character> tags) {
			tags.add('i');
			tags.add('c');
			tags.add('o');
			tags.add('r');
		}
	}

	static class CommunityLinkMapper extends DefaultMapper implements LinkMapper {
		private static final char READER_TAG = '1';

		public boolean applies(RecordType type) {
			return RecordType.COMMUNITY == type;
		}

		public void addTags(Collection<Character> tags) {
			tags.add(READER_TAG);
		}
	}

	static class PatronLinkMapper extends DefaultMapper implements LinkMapper {
		public boolean applies(RecordType type) {
			return RecordType.PATRON == type;
		}

		public void addTags(Collection<Character> tags) {
			tags.add('4');
			tags.add('5');
		}
	}
}
