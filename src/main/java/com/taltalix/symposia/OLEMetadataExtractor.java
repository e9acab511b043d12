/*
 * Copies document properties from an OLE file blob into a record's metadata model. extractMetadata
 * finds or adds the record's metadata and gets its XML editor model. It then streams the blob from
 * the server through a POIFSReader, which hands the named property set stream to an Extractor. The
 * Extractor walks the inherited property mappings, looks each one up in the SummaryInformation
 * set, turns it into text and stores it under the mapping's element name.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.RemoteByteStream;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.dc.DCUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

public class OLEMetadataExtractor extends BlobMetadataExtractor
{
	public OLEMetadataExtractor()
	{}

	//*****************************************************************
	// BlobMetadataExtractor interface
	//*****************************************************************

	public void extractMetadata(Record rec, DigitalItemBlob blob)
		throws DigitalItemBlob.ExtractException
	{
		ApplicationContext context = rec.getManager().getApplicationContext();

		// get XML editor model from the record, creating it if necessary

		MetaData metadata = MetaData.getMetaData(rec);

		// A record with no metadata yet gets a new "DC" one, so extraction always has a target to
		// write into.
		if (metadata == null)
			metadata = MetaData.addMetaData(rec, "DC");

		XMLEditorModel model = null;

		try
		{
			model = metadata.getModel();
		}
		catch (Exception exc)
		{
			throw (new DigitalItemBlob.ExtractException("couldn't create metadata", exc));
		}

		// With no model there is nowhere to store properties, so the method returns quietly
		// without reading the blob.
		if (model == null)
			return;

		// extract requested properties from OLE file

		try
		{
			RemoteByteStream rbs = new RemoteByteStream(context, blob.getServerID());

			// The blob's server file must outlive this read, so closing the stream must not delete
			// it.
			rbs.setDeleteOnClose(false);

			InputStream in = new BufferedInputStream(rbs, 16384);
			POIFSReader reader = new POIFSReader();

			// Only the stream with this name reaches the Extractor; every other stream in the file
			// is ignored.
			reader.registerListener(new Extractor(model), "\005SummaryInformation");
			reader.read(in);
		}
		catch (Exception exc)
		{
			throw (new DigitalItemBlob.ExtractException("couldn't extract", exc));
		}
	}

	//*****************************************************************
	// private class
	//*****************************************************************

	private class Extractor implements POIFSReaderListener
	{
		private XMLEditorModel im_model;

		private Extractor(XMLEditorModel model)
		{
			im_model = model;
		}

		public void processPOIFSReaderEvent(POIFSReaderEvent e)
		{
			// get SummaryInformation set for OLE document

			SummaryInformation si = null;

			try
			{
				// The cast assumes the registered stream is a summary information set; any failure
				// here is reported with the stream's path and name.
				si = (SummaryInformation) PropertySetFactory.create(e.getStream());
			}
			catch (Exception exc)
			{
				throw (new DigitalItemBlob.ExtractException(
					"Property set stream \""
					+ e.getPath()
					+ e.getName()
					+ "\""
					, exc));
			}

			if (si == null)
				return;

			// extract properties, inserting them into the metadata

			int cnt = getMappingCount();

			for (int i = 0; i < cnt; ++i)
			{
				Mapping mapping = getMappingAt(i);

				String property = mapping.getPropertyName();
				Object value = getProperty(si, property);

				if (value == null)
					continue;

				String text;

				if (value instanceof Date)
				{
					Date date = (Date) value;

					// getYear counts from 1900, so dates in 1900 or earlier are dropped: a date in
					// 1899 gives -1 and is skipped, while one in 1901 gives 1 and is kept.
					if (date.getYear() <= 0)
						continue;

					// Dates are written as year-month-day, so 2 March 2001 becomes 2001-03-02.
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

					try
					{
						text = fmt.format(date);
					}
					catch (Exception exc)
					{
						text = value.toString();
					}
				}
				else
				{
					text = value.toString();
				}

				// Empty texts are skipped, and no setProperty call is made for them.
				if (text.length() > 0)
				{
					String elementName = mapping.getElementName();
					DCUtils.setProperty(im_model, elementName, text);
				}
			}
		}

		/**
		 * A null or unknown name yields null, which makes the caller skip that mapping; names must
		 * match exactly, case included.
		 */
		private Object getProperty(SummaryInformation si, String name)
		{
			if (name == null)
				return null;

			if (name.equals("title"))
			{
				return si.getTitle();
			}

			else if (name.equals("author"))
			{
				return si.getAuthor();
			}

			else if (name.equals("subject"))
			{
				return si.getSubject();
			}

			else if (name.equals("keywords"))
			{
				return si.getKeywords();
			}

			else if (name.equals("comments"))
			{
				return si.getComments();
			}

			else if (name.equals("createDateTime"))
			{
				return si.getCreateDateTime();
			}

			else if (name.equals("lastSaveDateTime"))
			{
				return si.getLastSaveDateTime();
			}

			else if (name.equals("applicationName"))
			{
				return si.getApplicationName();
			}

			else
			{
				return null;
			}
		}
	}
}
