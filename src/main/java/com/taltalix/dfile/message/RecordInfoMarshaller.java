/*
 * Converts RecordInfo objects to and from flat MessageBody entries whose keys share the given name
 * prefix, through one shared instance. Marshalling writes the record's display key, field group
 * tags, the non-null fixed fields under "fixnum.<n>", the field, prop and link string lists, the
 * hash result and the lock flags. For deleted records it also writes the deletion date in two
 * encodings. Unmarshalling first rebuilds the RecordId, then reads the fixnum entries using that
 * id's record type, and builds the RecordInfo with an okay status code.
 */
package com.taltalix.dfile.message;

import com.taltalix.dfile.DfileManager;
import com.taltalix.dfile.RecordInfo;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordType;
import com.taltalix.recordhash.legacy.GetHashResult;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class RecordInfoMarshaller extends ClassMarshallerBase<RecordInfo>
{
	private static RecordInfoMarshaller instance = new RecordInfoMarshaller();
	
	private RecordInfoMarshaller()
	{
		super(RecordInfo.class);
	}
	
	public static RecordInfoMarshaller getInstance()
	{
		return instance;
	}

	@Override
	public RecordInfo unmarshalClass(MessageBody body, String name) throws MessageException
	{
	     RecordId recordId;
	     try 
	     {
	        recordId = unmarshalRecordId(body, name);
	     }
	     catch (MessageException me)
	     {
	         // No usable record id: callers get null
	         return null; 
	     }
	     // The id must be built first because a fixnum only names a property relative to a record
	     // type.
	     Map<RecordPropertyId,String> fixfields = unmarshalRecordPropertyIds(recordId.getRecordType(), body, name);
	     String fieldGroupTags = body.getString(name+".fieldGroupTags", "");
	     List<String> varflds = body.getStrings(name+".fields");
	     List<String> props = body.getStrings(name+".props");
	     List<String> links = body.getStrings(name+".links");
         RecordInfo recordInfo = new RecordInfo(recordId, fixfields, fieldGroupTags, 
                                                varflds, props, links,
                                                DfileManager.ErrorCodes.WM_OKAY);
         // Lock flags that are absent from the body read as false.
         boolean isLocked = body.getBoolean(name+".isLocked",false);
         boolean wasLocked = body.getBoolean(name+".wasLocked",false);
         recordInfo.setLocked(isLocked);
         recordInfo.setWasLocked(wasLocked);
	     return recordInfo; 
	}

	@Override
	public void marshalClass(MessageBody body, String name, RecordInfo recordInfo) 
		throws MessageException 
	{
		RecordId recordId = recordInfo.getRecordId();
		Marshaller.Prefix prefix = new Marshaller.Prefix(name);

		body.setString(prefix.eval("recordKey.key"), recordId.toDisplayString());
		body.setString(prefix.eval("fieldGroupTags"), recordInfo.getFieldGroupTags());
		Map<RecordPropertyId,String> fixFields = recordInfo.getSerializedFixFields();
		for (Map.Entry<RecordPropertyId,String> fixField : fixFields.entrySet())
		{
            String fixValue = fixField.getValue();
            if (fixValue == null)
            {
                continue;
            }
			// Keys take the form name.fixnum.<n>, which is the prefix that
			// unmarshalRecordPropertyIds scans. Null values are skipped, so such properties are
			// absent from the body rather than stored empty.
			body.setString(name+".fixnum."+fixField.getKey().getFixnum(), fixValue);
		}
		body.setStrings(prefix.eval("fields"), recordInfo.getSerializedFields());
		body.setStrings(prefix.eval("props"), recordInfo.getSerializedProps());
		body.setStrings(prefix.eval("links"), recordInfo.getSerializedLinks());

		// The hash result goes through the generic marshaller under its own sub-prefix, so its
		// keys nest below gethashResult.
		marshal(body, prefix.eval("gethashResult"), recordInfo.getGetHashResult(), GetHashResult.class);
		body.setBoolean(prefix.eval("isLocked"), recordInfo.isLocked());
		body.setBoolean(prefix.eval("wasLocked"), recordInfo.wasLocked());

        // deletion date and packed recptr_location, only for deleted records
        Date deletionDate = recordInfo.getRecordId().getDeletionDate();
        if (deletionDate != null)
        {
            marshalDeletionDate(body, name, deletionDate);
        }
	}

    private void marshalDeletionDate(MessageBody body, String name, Date deletionDate)
    {
        // The exact instant is sent as epoch milliseconds, and the packed short below carries only
        // the calendar day.
        long millis = deletionDate.getTime();
        body.setLong(name+".deletionDate", 
                     millis);
        // Calendar.getInstance uses the default time zone, so the packed year, month and day are
        // the local date of the deletion instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.setTime(deletionDate);
        
        // Packs the date into 16 bits as 7 bits of year offset from 1950, then month 1 to 12, then
        // day. For example, 1 March 2000 gives (50<<9)|(3<<5)|1 = 25600+96+1 = 25697. The cast
        // keeps the low 16 bits, so year offsets of 64 and above come out negative.
        int iYear = calendar.get(Calendar.YEAR) - 1950; // 7 bits
        int iMonth = calendar.get(Calendar.MONTH) + 1;       // 4 bits
        int iDay = calendar.get(Calendar.DAY_OF_MONTH); // 5 bits
        
        short location = (short)((iYear << 9) | (iMonth << 5) | iDay);
        // Put the packed location string into recptr_location
        body.setString(name+".recptr_location", 
                       Short.toString(location));
    }

    private RecordType unmarshalRecordType(MessageBody request, String name)
            throws MessageException
    {
        // Only the first character of rectype is used as the type code. A missing or empty value
        // gives null.
        String sRectype = request.getString(name + ".rectype", "");
        RecordType rectype =
                (sRectype.length() > 0) ? RecordType.getByCode(sRectype
                        .charAt(0)) : null;
        return rectype;
    }

    private RecordId unmarshalRecordId(MessageBody request, String name)
            throws MessageException
    {
        // RecType
        RecordType rectype = unmarshalRecordType(request, name);
        if (rectype == null)
        {
            // marshalClass writes recordKey.key but no rectype, so its own output is read back
            // through this branch.
            String recordKeyString = request.getString(
                name + ".recordKey.key", null);
            if (recordKeyString == null)
            {
                throw new MessageException(106, "No record type specified");
            }
            return new RecordKey(recordKeyString).asId();
        }
        else
        {
            // A missing recnum defaults to -1 and a missing campus to null. Both are passed to
            // RecordId as they are.
            int recnum = request.getInt(name + ".recnum", -1);
            String campus = request.getString(name + ".campus", null);
            return new RecordId(rectype, recnum, campus);
        }
    }
    
    private Map<RecordPropertyId,String> unmarshalRecordPropertyIds(RecordType recType, MessageBody request, String name)
	{
        Map<String, Object> values = request.getScalarMap(name + ".fixnum.");
        Map<RecordPropertyId, String> fixflds = new EnumMap<RecordPropertyId, String>(
            RecordPropertyId.class);
        for (Map.Entry<String, Object> entry : values.entrySet())
        {
            String sFixnum = entry.getKey();
            String sValue = entry.getValue().toString();
            try
            {
                // Each key is the text after the fixnum prefix, so it must parse as an integer.
                // Otherwise the whole unmarshal fails with code 105.
                int fixNum = Integer.parseInt(sFixnum);
                RecordPropertyId key = RecordPropertyId.getByFixnum(recType,
                	fixNum);
                // Fixnums that the record type does not define are dropped without error.
                if (key != null)
                {
                    fixflds.put(key, sValue);
                }
            }
            catch (NumberFormatException e)
            {
                throw new MessageException(105, "Invalid value for " + sFixnum + ": "
                        + e.getMessage());
            }
        }
        return fixflds;
    }
}
