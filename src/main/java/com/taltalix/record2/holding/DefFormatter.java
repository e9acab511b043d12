/*
 * Converts holding field values between typed objects and the strings stored in MARC subfields,
 * choosing the conversion from the def's propertyClass. newInstance hands out one shared formatter
 * per def family. Box defs get a variant that prefixes box counts with the parent cardlink's link
 * count; cardlink defs get one that stores the Advanced flag as "A" or "S"; all other defs get the
 * plain formatter. A static flag set through setIsDfilesyncDashM changes parsing for every
 * instance, relaxing long-string and CurrentItem integer handling.
 */
package com.taltalix.record2.holding;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.recordproperty.RecordPropertyException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Formats and parses holding subfield values.
 */
public class DefFormatter<T> {
	private static final DefFormatter INSTANCE = new DefFormatter();
	
	/**
	 * Shared by all formatter instances; a change affects every later parse call.
	 */
	private static boolean isDfilesyncDashM;
	public static void setIsDfilesyncDashM(boolean b) {
		isDfilesyncDashM = b;
	}

	private DefFormatter() {
	};

	public static <T> DefFormatter<T> newInstance(Class<? extends HoldingInfoDef<T>> def) {
		if (def.equals(HoldingBoxDef.class)) {
			return (DefFormatter<T>) BoxDefFormatter.BOX_INSTANCE;
		} else if (def.equals(HoldingCardlinkDef.class)) {
			return (DefFormatter<T>) CardlinkDefFormatter.CARDLINK_INSTANCE;
		} else {
			return INSTANCE;
		}
	}

	/**
	 * A null value formats to null. Booleans become "1" or "0", the inverse of parse. RecordId and
	 * RecordKey values return display strings, and any other property class throws
	 * RecordPropertyException.
	 */
	public String format(HoldingInfoDef def, T owner, Object value) {
		if (value == null) {
			return null;
		}
		String rt = null;
		Class c = def.propertyClass();
		if (String.class.equals(c)) {
			rt = (String) value;
		} else if (Character.class.equals(c)) {
			rt = String.valueOf(value);
		} else if (Integer.class.equals(c)) {
			rt = String.valueOf(value);
		} else if (Boolean.class.equals(c)) {
			rt = ((Boolean) value) ? "1" : "0";
		} else if (Long.class.equals(c)) {
			rt = String.valueOf(value);
		} else if (RecordId.class.equals(c)) {
			return toDisplayString((RecordId) value);
		} else if (RecordKey.class.equals(c)) {
			return toDisplayString((RecordKey) value);
		} else {
			throw new RecordPropertyException("unregistered field type:" + c.getName());
		}
		return rt;
	}

	private String toDisplayString(RecordId itemId) {
		RecordId displayId = itemId;
		try{
			// The id is rebuilt through a RecordKey made from its numeric id; if that throws, the
			// original id is displayed instead.
			displayId = new RecordKey(itemId.getId().longValue()).asId();
		}catch(Exception ignore){}
		return displayId.toDisplayString();
	}
	
	private String toDisplayString(RecordKey key){
		try{
			// A key that cannot be converted formats as the empty string rather than throwing.
			return key.asId().toDisplayString();
		}catch(Exception ignore){
			return "";
		}
	}
		
	public Object parse(HoldingInfoDef def, T owner, String strValue) {
		Class<?> c = def.propertyClass();
		Object rt = null;
		if (String.class.equals(c)) {
			// In -m mode only, strings longer than 256 characters lose every space, carriage
			// return and line feed; shorter strings pass through unchanged.
			if (isDfilesyncDashM && strValue != null && strValue.length() > 256) {
				strValue = StringUtils.remove(strValue, ' ');
				strValue = StringUtils.remove(strValue, '\r');
				strValue = StringUtils.remove(strValue, '\n');
			}

			rt = strValue;
		} else if (Character.class.equals(c)) {
			// The value must be non-empty: an empty string throws StringIndexOutOfBoundsException,
			// and more than one character throws RecordPropertyException.
			rt = strValue.charAt(0);
			if (strValue.length() > 1) {
				throw new RecordPropertyException("1-character value too long:" + strValue);
			}
		} else if (Integer.class.equals(c)) {
			// CurrentItem falls back to 0 on unparsable input only in -m mode. Other cardlink defs
			// with isLimit true always fall back to 0. Everything else throws
			// NumberFormatException on input such as "" or "12a".
			if(def.equals(HoldingCardlinkDef.CurrentItem)) {
				if (isDfilesyncDashM) {
					rt = NumberUtils.toInt(strValue, 0);
				} else {
					rt = Integer.parseInt(strValue);
				}
			}else {
				boolean defaultToZero = false;
				if(def instanceof HoldingCardlinkDef ) {
					defaultToZero = ((HoldingCardlinkDef)def).isLimit();
				}
				if (defaultToZero) {
					rt = NumberUtils.toInt(strValue, 0);
				} else {
					rt = Integer.parseInt(strValue);
				}
			}

		} else if (Boolean.class.equals(c)) {
			// Only exactly "1" parses as true; "0", "", "true" and null all give false.
			rt = "1".equals(strValue);
		} else if (Long.class.equals(c)) {
			rt = Long.parseLong(strValue);
		} else if (RecordId.class.equals(c)) {
			// An empty string, or a key whose record number is 0, leaves rt null, so parse returns
			// null rather than an id.
			if (strValue.length() > 0) {
				RecordId id = new RecordKey(strValue).asId();
				if (id.getRecordNumber() != 0) {
					return id;
				}
			}
		} else if (RecordKey.class.equals(c)) {
			if (strValue.length() > 0) {
				RecordKey key = new RecordKey(strValue);

				if (key.getRecordNumber() != 0) {
					return key;
				}
			}
		} else {
			throw new RecordPropertyException("unregistered field type:" + c.getName());
		}
		return rt;
	}

	private static class BoxDefFormatter extends DefFormatter<HoldingBox> {
		private BoxDefFormatter() {
			super();
		}

		private static final BoxDefFormatter BOX_INSTANCE = new BoxDefFormatter();

		public Object parse(HoldingInfoDef def, HoldingBox owner, String strValue) {
			// Stored box counts look like "linkCount.count", so everything up to the first dot is
			// dropped: "3.12" parses as 12. A value with no dot becomes "", which Integer.parseInt
			// rejects.
			if (def == HoldingBoxDef.BoxCount || def == HoldingBoxDef.BoxCount_9) {
				strValue = StringUtils.substringAfter(strValue, ".");
			}
			return super.parse(def, owner, strValue);
		}

		public String format(HoldingInfoDef def, HoldingBox owner, Object value) {
			if (def == HoldingBoxDef.BoxCount || def == HoldingBoxDef.BoxCount_9) {
				StringBuilder sb = new StringBuilder();
				// The owner must have a cardlink: with link count 3 and value 12 this writes
				// "3.12".
				HoldingCardlink parent = owner.getHoldingCardlink();
				sb.append(parent.getLinkCount());
				sb.append('.');
				sb.append(value);
				return sb.toString();
			} else {
				return super.format(def, owner, value);
			}
		}
	}

	private static class CardlinkDefFormatter extends DefFormatter<HoldingCardlink> {
		private CardlinkDefFormatter() {
			super();
		}

		private static final CardlinkDefFormatter CARDLINK_INSTANCE = new CardlinkDefFormatter();

		public Object parse(HoldingInfoDef def, HoldingCardlink owner, String strValue) {
			if (def == HoldingCardlinkDef.Advanced) {
				// Anything other than exactly "A", including null, parses as false.
				return "A".equals(strValue);
			} else {
				return super.parse(def, owner, strValue);
			}
		}

		public String format(HoldingInfoDef def, HoldingCardlink owner, Object o) {
			if (def == HoldingCardlinkDef.Advanced) {
				if (o == null)
					return null;
				return ((Boolean) o) ? "A" : "S";
			}
			return super.format(def, owner, o);
		}
	}
}
