/*
 * Reads dfile service requests and writes responses, with record identity under the top-level keys
 * "rectype", "recnum" and "campus" and fixed-field values under keys that start with "fixnum.".
 * The constructor registers class marshallers with the DefaultMarshaller base, including bean
 * marshallers with named collection properties, DeltaResultMarshaller and
 * MultiRecordInfoMarshaller, so those types can be handled. Property values are parsed by one
 * shared RecordPropertyParser, with the type taken from a RecordPropertyTypeLookup that callers
 * can replace. marshalRecordInfo and unmarshalRecordInfo write and read the same flat layout.
 * Dates travel as yyyyMMddHHmmss strings, with an empty string standing for null.
 */
package com.taltalix.dfile.message;

import com.taltalix.dfile.DfileManager;
import com.taltalix.dfile.MultiRecordStatusRequest;
import com.taltalix.dfile.NewRecordField;
import com.taltalix.dfile.RecordDelta;
import com.taltalix.dfile.RecordInfo;
import com.taltalix.dfile.RecordNew;
import com.taltalix.record2.MarcLabelType;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordMetadataCampus;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordPropertyTypeLookup;
import com.taltalix.record2.RecordSpec;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SimpleRecordPropertyTypeLookup;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldDelta;
import com.taltalix.record2.VarFieldType;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordRangeMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.recordhash.message.GetHashResultMarshaller;
import com.taltalix.recordproperty.RecordPropertyException;
import com.taltalix.recordproperty.RecordPropertyParser;
import com.taltalix.recordproperty.RecordPropertyType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DfileMarshaller extends DefaultMarshaller {
	/**
	 * Created once in the constructor and used by both unmarshalPropertyValue and
	 * unmarshalPropertyValues.
	 */
	private RecordPropertyParser m_propertyParser;
	/**
	 * The default type source; setRecordPropertyTypeLookup replaces it for every later property
	 * parse.
	 */
	private RecordPropertyTypeLookup typeLookup = new SimpleRecordPropertyTypeLookup();
	
	public DfileMarshaller() {
		m_propertyParser = new RecordPropertyParser();
		// RecordSpec gets a default of true for includeErrorStubs, and its properties field is
		// handled as a collection.
		BeanMarshaller<RecordSpec> specMarshaller = BeanMarshaller.create(RecordSpec.class);
		specMarshaller.addDefaultValue("includeErrorStubs", true);
		specMarshaller.addCollectionProperty("properties");

		addMarshaller(RecordRangeMarshaller.getServerSideMarshaller());
		addMarshaller(RecordTypeMarshaller.INSTANCE);
		addMarshaller(specMarshaller);
		addMarshaller(new RecordKeyMarshaller(true));
		addMarshaller(RecordInfoMarshaller.getInstance());
		addMarshaller(BeanMarshaller.create(VarFieldDelta.class));
		addMarshaller(BeanMarshaller.create(VarFieldType.class));
		addMarshaller(BeanMarshaller.create(MarcLabelType.class));
		addMarshaller(BeanMarshaller.create(RecordId.class));
		addMarshaller(BeanMarshaller.create(MultiRecordStatusRequest.class).addCollectionProperties());
		addMarshaller(new RecordStatusMarshaller());
		addMarshaller(BeanMarshaller.create(VarFieldData.class));
		addMarshaller(GetHashResultMarshaller.getInstance());
		// RecordNew, RecordDelta and NewRecordField each name their list-valued properties here so
		// the bean marshaller handles them as collections.
		BeanMarshaller<RecordNew> recordNewMarshaller = BeanMarshaller.create(RecordNew.class);
		recordNewMarshaller.addCollectionProperty("fields");
		addMarshaller(recordNewMarshaller);
		BeanMarshaller<RecordDelta> recordDeltaMarshaller = BeanMarshaller.create(RecordDelta.class);
		recordDeltaMarshaller.addCollectionProperty("varflds");
		recordDeltaMarshaller.addCollectionProperty("links");
		addMarshaller(recordDeltaMarshaller);
		BeanMarshaller<NewRecordField> newRecordFieldMarshaller = BeanMarshaller.create(NewRecordField.class);
		newRecordFieldMarshaller.addCollectionProperty("fields");
		addMarshaller(newRecordFieldMarshaller);
		addMarshaller(new DeltaResultMarshaller());
		addMarshaller(BeanMarshaller.create(RecordMetadataCampus.class));
		// The MultiRecordInfoMarshaller constructor is protected, so it is reachable here only
		// because both classes share a package.
		addMarshaller(new MultiRecordInfoMarshaller());
	}
 
	
	/**
	 * Set the source of RecordPropertyType instances for values.
	 * @param lookup the new lookup strategy
	 */
	public void setRecordPropertyTypeLookup(RecordPropertyTypeLookup lookup) {
		// Only parses done after this call use the new lookup; values already parsed are
		// unchanged.
		typeLookup = lookup;
	}
	
	
	/**
	 * Marshal date into a string of the format "yyyyMMddHHmmss"
	 * @param response	response body container
	 * @param name		name of property
	 * @param date		marshaled date
	 */
	public void marshalDate(MessageBody response, String name, Date date) {
		// A new SimpleDateFormat is built on each call because instances of that class are not
		// thread-safe. setLenient affects only parsing, not this format call.
		DateFormat m_dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
		m_dateFmt.setLenient(false);
		// A null date becomes an empty string, which unmarshalDate turns back into null.
		response.setString(name, (date != null) ? m_dateFmt.format(date) : "");
	}
	
	/**
	 * Parse a date from the message. Format should be "yyyyMMddHHmmss"
	 * @param response	the message body
	 * @param name		name of date property
	 * @return	the unmarshaled date or null if not specified 
	 */
	public Date unmarshalDate(MessageBody response, String name) {
		String dateText = response.getString(name,  "");
		// An absent or empty value gives null. Any other text goes to parseDate, which throws
		// MessageException 105 if the text does not parse.
		return (dateText.length() > 0) ? parseDate(dateText): null;
	}

	
	
	public RecordType unmarshalRecordType(MessageBody request) throws MessageException {
		String sRectype = request.getString("rectype", "");
		// Only the first character is used as the type code, so "bx" is looked up as 'b'. An empty
		// or absent value gives null.
		RecordType rectype = (sRectype.length() > 0) ? RecordType.getByCode(sRectype.charAt(0)) : null; 
		return rectype;
	}

	public RecordId unmarshalRecordId(MessageBody request) throws MessageException {
		
		RecordType rectype = unmarshalRecordType(request);
		// Without a record type there is no id, so this fails with code 106. unmarshalRecordInfo
		// catches that failure.
		if (rectype == null) 
			throw new MessageException(106, "No record type specified"); 
			
		// An absent record number becomes -1 and is passed on without a check; campus may be null.
		int recnum = request.getInt("recnum", -1);
		
		String campus = request.getString("campus", null);
		
		return new RecordId(rectype, recnum, campus);
	}
	
	public RecordPropertyId unmarshalRecordPropertyId(MessageBody request) throws MessageException {
		// Unlike unmarshalRecordId, a null record type is not rejected here and is passed straight
		// to getByFixnum. An absent fixnum becomes -1.
		RecordType rectype = unmarshalRecordType(request);
		int fixnum = request.getInt("fixnum", -1);
		RecordPropertyId propId = RecordPropertyId.getByFixnum(rectype, fixnum);
		return propId;
	}
	
	public Object unmarshalPropertyValue(
			MessageBody request, RecordPropertyId propId) throws MessageException {

		// An absent value is parsed as an empty string against the property's default, and parser
		// failures become MessageException 105.
		String sValue = request.getString("value", "");
		try {
			return m_propertyParser.parse(typeLookup.typeFor(propId), sValue, propId.getDefaultValue());
		} catch (RecordPropertyException e) {
			throw new MessageException(105, e.getMessage());
		}
	}

	/**
	 * Unmarshal a map of record property ids to values in request arguments starting with "fixnum." followed by 
	 * the fixfield number. 
	 * 
	 * @param request
	 * @return a map of fix-field ids to parsed values
	 * @throws MessageException if an invalid value is passed
	 */
	public Map<RecordPropertyId, Object> unmarshalPropertyValues(MessageBody request) {
		// The record type may be null here, and each fixnum is looked up against it.
		RecordType rectype = unmarshalRecordType(request);
		 
		// Unmarshal fixed fields...
		Map<String, Object> values = request.getScalarMap("fixnum.");
		// In the EnumMap, iteration follows RecordPropertyId order, and a second entry for the
		// same id replaces the first.
		EnumMap<RecordPropertyId, Object> valuesById = new EnumMap<RecordPropertyId, Object>(RecordPropertyId.class); 
		for(String sFixnum:values.keySet()) {
			Object value = values.get(sFixnum);
			
			// A null value is passed to the parser as null, so the property's default value can
			// apply.
			String sValue = (value != null) ? value.toString() : null;
			try {
				// A non-numeric suffix after "fixnum." becomes MessageException 105. A number that
				// has no property for this record type is skipped without error.
				RecordPropertyId propId = RecordPropertyId.getByFixnum(rectype, Integer.parseInt(sFixnum));
				if(propId == null) {
					continue;
				}
				RecordPropertyType propType = typeLookup.typeFor(propId);
				valuesById.put(propId, m_propertyParser.parse(propType, sValue, propId.getDefaultValue()));
			}
			catch (NumberFormatException e) {
				throw new MessageException(105, "Invalid value for " + sFixnum + ": " + e.getMessage()); 
			} catch (RecordPropertyException e) {
				throw new MessageException(105, "Invalid value for " + sFixnum + " (" + sValue + "): " + e.getMessage());
			}
		}
		return valuesById;
	}

	
	/**
	 * Unmarshal a map of fixfield numbers to values in request arguments starting with "fixnum." followed 
	 * by the fixfield number. 
	 * 
	 * @param request
	 * @return a map of fixfield numbers to string values
	 * @throws MessageException if an invalid fixfield number is passed
	 */
	public Map<Integer, String> unmarshalFixflds(MessageBody request) {
		// Unmarshal fixed fields...
		Map<String, Object> values = request.getScalarMap("fixnum.");
		// The TreeMap keeps fixfield numbers in ascending order. Keys "083" and "83" both parse to
		// 83, so only one of their values is kept.
		Map<Integer, String> fixflds = new TreeMap<Integer, String>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String sFixnum = entry.getKey();
			String sValue = entry.getValue().toString(); 
			
			try {
				fixflds.put(Integer.parseInt(sFixnum), sValue);
			}
			catch (NumberFormatException e) {
				throw new MessageException(105, "Invalid value for " + sFixnum + ": " + e.getMessage()); 
			}
		}
		
		return fixflds;
	}
	
	public Map<RecordPropertyId, String> unmarshalRecordPropertyIds (
			RecordType recType, MessageBody request) 
	{
		// Unmarshal fixed fields...
		Map<String, Object> values = request.getScalarMap("fixnum.");
		Map<RecordPropertyId, String> fixflds = 
			new EnumMap<RecordPropertyId, String>(RecordPropertyId.class);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String sFixnum = entry.getKey();
			String sValue = entry.getValue().toString(); 
			
			try {
				int fixNum = Integer.parseInt(sFixnum);
				// Fixnums that have no property for recType are dropped, while non-numeric ones
				// fail with code 105.
				RecordPropertyId key = RecordPropertyId.getByFixnum(recType, fixNum);
				if (key != null)
					fixflds.put(key, sValue);
			}
			catch (NumberFormatException e) {
				throw new MessageException(105, "Invalid value for " + sFixnum + ": " + e.getMessage()); 
			}
		}
		
		return fixflds;
	}

	
	/**
	 * Writes the flat layout that unmarshalRecordInfo reads: id keys, fieldGroupTags, one
	 * "fixnum.N" string per fixed field that has a value, and the fields, props and links string
	 * lists.
	 */
	public void marshalRecordInfo(MessageBody response, RecordInfo recordInfo) {
		RecordId recordId = recordInfo.getRecordId(); 
		response.setString("rectype", recordId.getRecordType().getCodeStr());
		response.setInt("recnum", recordId.getRecordNumber());
		response.setString("campus", recordId.getCampusCode());
		response.setString("fieldGroupTags", recordInfo.getFieldGroupTags());
		
		// Marshal fixfields using string representations
		Map<RecordPropertyId, String> fixFields = recordInfo.getSerializedFixFields();
		for (Map.Entry<RecordPropertyId, String> fixField : fixFields.entrySet())  {
			String fieldValue = fixField.getValue();
			// A null fixed-field value writes no key, so the reader sees that field as absent.
			if (fieldValue == null)
				continue;
			
			// The "fixnum." prefix matches the one unmarshalRecordPropertyIds reads back.
			response.setString("fixnum." + fixField.getKey().getFixnum(), fieldValue);
		}

		response.setStrings("fields", recordInfo.getSerializedFields());
		response.setStrings("props",  recordInfo.getSerializedProps());
		response.setStrings("links",  recordInfo.getSerializedLinks());
		
		// The deletion date goes out only as recptr_location, and unmarshalRecordInfo does not
		// read it.
		Date deletionDate = recordInfo.getRecordId().getDeletionDate();
		if(deletionDate != null) {
			// Pack the deletion date into a short: years since 1950, then month, then day
			Calendar calendar = Calendar.getInstance();
			calendar.setLenient(false);
			calendar.setTime(deletionDate);
			// Subtraction binds tighter than the shift, so this is (year - 1950) << 9. With a year
			// offset of 40, month value 6 and day 15, the parts are 20480, 192 and 15, which
			// combine to 20687. Year offsets of 64 or more reach bit 15, so the short and its
			// string are negative.
			int iYear = calendar.get(Calendar.YEAR) - 1950 << 9; // year from bit 9 up
			// Calendar.MONTH counts from zero, so adding 1 gives 1 to 12 in bits 5 to 8.
			int iMonth = (calendar.get(Calendar.MONTH)+1) << 5;	// month is 4 bits.
			// The day of month, 1 to 31, fills bits 0 to 4 without overlapping the month bits.
			int iDay = calendar.get(Calendar.DAY_OF_MONTH);		// day is 5 bits
			short location = (short)(iYear | iMonth | iDay);
			response.setString("recptr_location", Short.toString(location));
		}
	}
	
	public RecordInfo unmarshalRecordInfo(MessageBody response) {
		RecordId recordId;
		try {
			// A request with no record type makes this method return null instead of throwing.
			recordId = unmarshalRecordId(response);
		} catch (MessageException me) {
			return null;
		}
		Map<RecordPropertyId, String> fixfields = 
			unmarshalRecordPropertyIds(recordId.getRecordType(), response);
		List<String> varflds = response.getStrings("fields");
		List<String> properties = response.getStrings("props");
		List<String> links = response.getStrings("links");
		// An absent fieldGroupTags value becomes an empty string, while absent lists come back as
		// whatever getStrings returns.
		String fieldGroupTags = response.getString("fieldGroupTags", "");
		// The status is always WM_OKAY, because no status is read from the message.
		RecordInfo recordInfo = new RecordInfo(recordId, 
				fixfields,
				fieldGroupTags,
				varflds,
				properties,
				links,
				DfileManager.ErrorCodes.WM_OKAY);  
		return recordInfo;
	}
	
	
	private Date parseDate(String dateText) {
		// Non-lenient parsing rejects out-of-range fields, such as a month of 13, instead of
		// rolling them over. DateFormat.parse may stop before the end of the text, so trailing
		// characters are not rejected.
		DateFormat m_dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
		m_dateFmt.setLenient(false);
		Date date = null;

		try {
			date = m_dateFmt.parse(dateText);
		}
		catch (ParseException e) {
			// unable to parse the date -- this is a bad date specification
			throw new MessageException(105, "Invalid date " + dateText + ": " + e.getMessage());
		}
		
		return date;
	}
}
