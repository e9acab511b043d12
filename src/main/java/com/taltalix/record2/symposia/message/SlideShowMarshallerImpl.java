/*
 * Converts a DetailedSlideShowKey, with its dates and its list of browse entries, to and from
 * MessageBody keys under a prefix. Scalar fields use prefix-dot-name keys built in one reused
 * StringBuffer, dates pass through an MM/dd/yyyy formatter, and each entry is handed to a
 * SlideShowBlobBrowseEntryMarshallerImpl. The entry count is stored under
 * prefix.blobbrowseentry.cnt, and the entries themselves sit under prefix.entries.0,
 * prefix.entries.1 and so on. Both methods use these same key shapes.
 */
package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.DetailedSlideShowKey;
import com.taltalix.record2.symposia.SlideShowBlobBrowseEntry;
import com.taltalix.service.message.MessageBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlideShowMarshallerImpl implements SlideShowMarshaller {

	/**
	 * Dates keep only month, day and year, so any time of day is lost on a round trip through the
	 * message.
	 */
	SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
	private SlideShowBlobBrowseEntryMarshaller m_slideShowBlobBrowseEntry = new SlideShowBlobBrowseEntryMarshallerImpl();

	public DetailedSlideShowKey unmarshalSlideShow(MessageBody msg,
			String prefix) {
		StringBuffer key = new StringBuffer();
		if (prefix != null && prefix.length() > 0)
			key.append(prefix).append('.');
		int baseLength = key.length();

		// first get the slideshow id and title
		key.setLength(baseLength);
		long id = msg.getLong(key.append("id").toString(), 0L);
		key.setLength(baseLength);
		String title = msg.getString(key.append("title").toString(),
				"");

		// The id and title are read first because the constructor takes them; missing keys give 0
		// and an empty title.
		DetailedSlideShowKey slideshowKey = new DetailedSlideShowKey(id, title);

		key.setLength(baseLength);
		String desc = msg.getString(key.append("desc")
				.toString(), "");
		slideshowKey.setDesc(desc);

		key.setLength(baseLength);
		int itemNumber = msg
				.getInt(key.append("itemNum").toString(), 0);
		slideshowKey.setItemNumber(itemNumber);
		
		key.setLength(baseLength);
		int tempInvisible = msg
				.getInt(key.append("invisible_itemNumber").toString(), 0);
		slideshowKey.setInvisible_itemNumber(tempInvisible);

		key.setLength(baseLength);
		String date = msg.getString(key.append(
				"date_created").toString(), "");
		Date inputDate = null;
		// A missing date reads as an empty string, which SimpleDateFormat cannot parse, so the
		// catch turns it into a null creation date.
		try {
			inputDate = dateFormatter.parse(date);
		} catch (ParseException e) {
			inputDate = null;
		}
		slideshowKey.setCreationDate(inputDate);

		key.setLength(baseLength);
		date = msg.getString(key.append(
				"date_updated").toString(), "");
		inputDate = null;
		try {
			inputDate = dateFormatter.parse(date);
		} catch (ParseException e) {
			inputDate = null;
		}
		slideshowKey.setLastUpdateDate(inputDate);

		key.setLength(baseLength);
		// The count key is built from prefix directly: with prefix show it is
		// show.blobbrowseentry.cnt, and a missing count gives 0 and an empty list.
		int cnt = msg.getInt(new StringBuffer().append(prefix)
				.append('.').append("blobbrowseentry").append('.').append("cnt").toString(), 0);
		List<SlideShowBlobBrowseEntry> blobBrowseEntries = new ArrayList<SlideShowBlobBrowseEntry>(cnt);
		for (int i = 0; i < cnt; i++) {
			// Entry i is read from prefix.entries.i, such as show.entries.2, which is the index
			// marshalSlideShow gives the i-th list element, so list order is kept.
			SlideShowBlobBrowseEntry ssbEntry = m_slideShowBlobBrowseEntry.unmarshalSlideShowBlobBrowseEntry(msg, prefix + ".entries." + i);
			if (slideshowKey != null)
				blobBrowseEntries.add(ssbEntry);
		}

		slideshowKey.setBlobBrowseEntry(blobBrowseEntries);

		return slideshowKey;
	}

	public void marshalSlideShow(MessageBody msg, String prefix,
			DetailedSlideShowKey slideshow) {
		if (slideshow == null)
			return;

		StringBuffer key = new StringBuffer();
		if (prefix != null && prefix.length() > 0)
			key.append(prefix).append('.');
		int baseLength = key.length();

		key.setLength(baseLength);
		msg.setLong(key.append("id").toString(), slideshow.getId());

		key.setLength(baseLength);
		msg.setString(key.append("title").toString(), slideshow
				.getTitle());

		key.setLength(baseLength);
		// The description is written only when non-null, and unmarshalSlideShow reads a missing
		// one as an empty string.
		if (slideshow.getDesc() != null)
			msg.setString(key.append("desc").toString(),
					slideshow.getDesc());

		key.setLength(baseLength);
		msg.setInt(key.append("itemNum").toString(), slideshow.getItemNumber());

		key.setLength(baseLength);
		msg.setInt(key.append("invisible_itemNumber").toString(), slideshow.getInvisible_itemNumber());
		
		//now add the date created and date updated info
		key.setLength(baseLength);
		String date = dateFormatter.format(slideshow.getCreationDate());
		msg.setString(key.append("date_created").toString(),
				date);
		
		key.setLength(baseLength);
		date = dateFormatter.format(slideshow.getLastUpdateDate());
		msg.setString(key.append("date_updated").toString(),
				date);
		
		// The list size is written first so the reader knows how many indexed entries to fetch.
		int cnt = slideshow.getBlobBrowseEntry().size();
		key.setLength(baseLength);
		msg.setInt(prefix + ".blobbrowseentry.cnt", cnt);
		int i = 0;
		List<SlideShowBlobBrowseEntry> blobsEntries = slideshow.getBlobBrowseEntry();
				
		for(SlideShowBlobBrowseEntry blobenrty : blobsEntries) {
			
			m_slideShowBlobBrowseEntry.marshalSlideShowBlobBrowseEntry(msg, 
					prefix + ".entries." + i,
					blobenrty);
			i++;
		}

	}

}
