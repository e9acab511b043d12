/*
 * Has the server pull metadata out of a PDF blob and copies it into the record's metadata model.
 * extractMetadata sends an extractMetadata request and reads back the text file named in the reply
 * as key and value lines. It collects those lines in a map and only then finds or adds the
 * record's metadata. updateMetadata walks the inherited property mappings and stores each value
 * found under its element name, converting the two date fields first.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.RemoteByteStream;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.dc.DCUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PDFMetadataExtractor extends BlobMetadataExtractor
{
	public PDFMetadataExtractor()
	{}

	//*****************************************************************
	// BlobMetadataExtractor interface
	//*****************************************************************

	public void extractMetadata(Record rec, DigitalItemBlob blob)
		throws DigitalItemBlob.ExtractException
	{
		Request req = new Request("blob");
		req.put("action", "extractMetadata");

		if (blob.getServerID() != null)
			req.put("filename", blob.getServerID());
		else
			req.put("id", blob.getBlobID());

		req.put("format", blob.getFormat());

		ApplicationContext context = rec.getManager().getApplicationContext();
		Response response = context.sendRequest(req);

		if (!response.statusOK())
			throw (new DigitalItemBlob.ExtractException(response.getString("message", "<no message>"), null));

		// An empty result means there is no output file; the method returns before the record's
		// metadata is touched or created.
		String fileID = response.getString("result", "");

		if (fileID.length() == 0)
			return;

		// process output text file

		Map fields = new HashMap();

		try
		{
			RemoteByteStream rbs = new RemoteByteStream(context, fileID);
			// The output file is only needed for this read, so closing the reader also deletes it
			// on the server.
			rbs.setDeleteOnClose(true);

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
					new BufferedInputStream(rbs, 1024), "UTF8"));

			try
			{
			String line;

			while ((line = reader.readLine()) != null)
			{
				// Lines are split at the first colon, so values may hold colons; lines without one
				// are skipped. For example, "Title: Annual report" gives key "title" and value
				// "Annual report".
				int index = line.indexOf(':');

				if (index <= -1)
					continue;

				String key = line.substring(0, index);
				String value = line.substring(index + 1).trim();

				// lower-case the key's first character
	
				if (key.length() > 0)
				{
					StringBuffer buf = new StringBuffer(key.length());
					buf.append(Character.toLowerCase(key.charAt(0)));
					buf.append(key.substring(1));
					key = buf.toString();
				}
	
				// Keys with empty values are not stored, and a later line with the same key
				// replaces the earlier value.
				if (value.length() > 0)
					fields.put(key, value);
			}

			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException exc)
		{
			throw (new DigitalItemBlob.ExtractException("couldn't extract", exc));
		}

		// get XML editor model from the record, creating it if necessary

		MetaData metadata = MetaData.getMetaData(rec);

		if (metadata == null)
			metadata = MetaData.addMetaData(rec, "DC");

		updateMetadata(metadata, fields);
	}

	//*****************************************************************
	// helper methods
	//*****************************************************************

	private void updateMetadata(MetaData metadata, Map fields)
		throws DigitalItemBlob.ExtractException
	{
		// get the XML editor model

		XMLEditorModel model = null;

		try
		{
			model = metadata.getModel();
		}
		catch (Exception exc)
		{
			throw (new DigitalItemBlob.ExtractException("couldn't create metadata", exc));
		}

		// Without a model the gathered fields are dropped and no error is raised.
		if (model == null)
			return;

		// loop through the property mappings

		int cnt = getMappingCount();

		for (int i = 0; i < cnt; ++i)
		{
			Mapping mapping = getMappingAt(i);

			String property = mapping.getPropertyName();
			// Property names must match the keys after their first letter was lowercased.
			String value = (String) fields.get(property);

			if (value == null)
				continue;

			// Only these two properties pass through DCUtils.convertDate; all other values are
			// stored exactly as read.
			if (property.equals("creationDate")
			|| property.equals("modDate"))
				value = DCUtils.convertDate(value);
	
			DCUtils.setProperty(model, mapping.getElementName(), value);
		}
	}
}
