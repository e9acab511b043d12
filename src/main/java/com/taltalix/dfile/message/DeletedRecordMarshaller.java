package com.taltalix.dfile.message;

import com.taltalix.dfile.DeletedRecordResult;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sends record keys as well as dates and DeletedRecordResult values; it registers one
 * RecordKeyMarshaller at construction.
 */
public class DeletedRecordMarshaller extends DefaultMarshaller {
	
	public DeletedRecordMarshaller() {
		addMarshaller(new RecordKeyMarshaller(true));
	}
	
	/**
	 * Marshal date into a string of the format "yyyyMMddHHmmss"
	 * @param response	response body container
	 * @param name		name of property
	 * @param date		marshaled date
	 */
	public void marshalDate(MessageBody response, String name, Date date) {
		// A new SimpleDateFormat on each call because instances are not thread-safe. A null date
		// is written as "", which unmarshalDate reads back as null.
		DateFormat m_dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
		m_dateFmt.setLenient(false);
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
		return (dateText.length() > 0) ? parseDate(dateText): null;
	}

	public void marshalDeletedRecordResult(MessageBody response, DeletedRecordResult drr) {
		// Written as the enum ordinal, so reordering DeletedRecordResult constants changes the
		// meaning of values already in messages.
		response.setInt("deletedRecordResult", drr.ordinal());
	}
	
	public DeletedRecordResult unmarshalDeletedRecordResult(MessageBody response) {
		// A missing field reads as UNKNOWN_ERR.
		return DeletedRecordResult.getEnum(response.getInt("deletedRecordResult", DeletedRecordResult.UNKNOWN_ERR.ordinal()));
	}
	
	private Date parseDate(String dateText) {
		DateFormat m_dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
		// Non-lenient, so text such as "20240230120000" is rejected instead of rolling over into
		// March.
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
