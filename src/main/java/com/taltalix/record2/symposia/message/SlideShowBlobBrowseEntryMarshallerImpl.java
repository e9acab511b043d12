/*
 * Copies the twelve fields of a SlideShowBlobBrowseEntry to and from MessageBody keys made of an
 * optional prefix, a dot and the field name. Reading never returns null, because each key falls
 * back to a default: an empty message gives zero ids and order, empty strings, deleted false and
 * downloadable true. Writing skips only a null entry. Otherwise it sets all twelve keys without
 * checking the values, using the same key names and numeric widths the reader expects.
 */
package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.SlideShowBlobBrowseEntry;
import com.taltalix.service.message.MessageBody;

public class SlideShowBlobBrowseEntryMarshallerImpl implements
		SlideShowBlobBrowseEntryMarshaller {

	public SlideShowBlobBrowseEntry unmarshalSlideShowBlobBrowseEntry(
			MessageBody msg, String prefix) {
		StringBuffer key = new StringBuffer();
		// The prefix slide.entries.0 gives keys such as slide.entries.0.blobid, and a null or
		// empty prefix gives bare keys.
		if (prefix != null && prefix.length() > 0)
			key.append(prefix).append('.');
		int baseLength = key.length();

		// The entry is created before any key is read, so a message without these keys still
		// yields a default-filled entry rather than null.
		SlideShowBlobBrowseEntry ssbbEntry = new SlideShowBlobBrowseEntry();

		//first get the entry id
		key.setLength(baseLength);
		// The id is a long while digitalitemid and order are ints, and the marshal method writes
		// each one with the matching setLong or setInt.
		long id = msg.getLong(key.append("id").toString(), 0L);
		ssbbEntry.setId(id);
		
		key.setLength(baseLength);
		int digitalitemid = msg.getInt(key.append("digitalitemid").toString(), 0);
		ssbbEntry.setDigitalItemRecNo(digitalitemid);
		
		key.setLength(baseLength);
		String blobid = msg.getString(key.append("blobid").toString(), "");
		ssbbEntry.setBlobid(blobid);
		
		key.setLength(baseLength);
		String filename = msg.getString(key.append("filename").toString(), "");
		ssbbEntry.setFilename(filename);
		
		key.setLength(baseLength);
		String format = msg.getString(key.append("format").toString(), "");
		ssbbEntry.setFormat(format);
		
		key.setLength(baseLength);
		String itemTitle = msg.getString(key.append("itemTitle").toString(), "");
		ssbbEntry.setDigitalItemTitle(itemTitle);
		
		key.setLength(baseLength);
		String collTitle = msg.getString(key.append("collTitle").toString(), "");
		ssbbEntry.setCollectionTitle(collTitle);
		
		key.setLength(baseLength);
		int order = msg.getInt(key.append("order").toString(), 0);
		ssbbEntry.setOrder(order);
		
		key.setLength(baseLength);
		boolean deleted = msg.getBoolean(key.append("deleted").toString(), false);
		ssbbEntry.setDeleted(deleted);
		
		key.setLength(baseLength);
		// Unlike deleted, downloadable defaults to true when the key is absent.
		boolean downloadable = msg.getBoolean(key.append("downloadable").toString(), true);
		ssbbEntry.setDownloadable(downloadable);
		
		key.setLength(baseLength);
		String date = msg.getString(key.append("date").toString(), "");
		ssbbEntry.setDate(date);
		
		key.setLength(baseLength);
		String creator = msg.getString(key.append("creator").toString(), "");
		ssbbEntry.setCreator(creator);

		return ssbbEntry;
	}

	public void marshalSlideShowBlobBrowseEntry(MessageBody msg, String prefix,
			SlideShowBlobBrowseEntry ssbbEntry) {
		// A null entry writes nothing, so a later read under this prefix sees only defaults.
		if (ssbbEntry == null)
			return;

		StringBuffer key = new StringBuffer();
		if (prefix != null && prefix.length() > 0)
			key.append(prefix).append('.');
		int baseLength = key.length();

		key.setLength(baseLength);
		msg.setLong(key.append("id").toString(), ssbbEntry.getId());
				
		key.setLength(baseLength);
		msg.setInt(key.append("digitalitemid").toString(), ssbbEntry.getDigitalItemRecNo());
		
		key.setLength(baseLength);
		msg.setString(key.append("blobid").toString(), ssbbEntry.getBlobid());
		
		key.setLength(baseLength);
		msg.setString(key.append("filename").toString(), ssbbEntry.getFilename());

		key.setLength(baseLength);
		msg.setString(key.append("format").toString(), ssbbEntry.getFormat());

		key.setLength(baseLength);
		msg.setString(key.append("itemTitle").toString(), ssbbEntry.getDigitalItemTitle());

		key.setLength(baseLength);
		msg.setString(key.append("collTitle").toString(), ssbbEntry.getCollectionTitle());
		
		key.setLength(baseLength);
		msg.setInt(key.append("order").toString(), ssbbEntry.getOrder());

		key.setLength(baseLength);
		msg.setBoolean(key.append("deleted").toString(), ssbbEntry.getDeleted());
		
		key.setLength(baseLength);
		msg.setBoolean(key.append("downloadable").toString(), ssbbEntry.getDownloadable());
		
		key.setLength(baseLength);
		msg.setString(key.append("date").toString(), ssbbEntry.getDate());
		
		key.setLength(baseLength);
		msg.setString(key.append("creator").toString(), ssbbEntry.getCreator());
		
	}

}
