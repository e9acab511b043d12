package com.taltalix.symposia;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

/**
 * Has the server extract the text from a digital item blob.
 * Returns null if the server doesn't report success.
 */

public class RemoteTextExtractor implements BlobTextExtractor
{
	public RemoteTextExtractor()
	{}

	//*****************************************************************
	// BlobTextExtractor interface
	//*****************************************************************

	public String extractText(ApplicationContext context, DigitalItemBlob blob)
	{
		Request req = new Request("blob");
		req.put("action", "extractText");

		// A blob already on the server is sent by file name; otherwise it is sent by blob ID.
		if (blob.getServerID() != null)
			req.put("filename", blob.getServerID());
		else
			req.put("id", blob.getBlobID());

		req.put("format", blob.getFormat());

		Response response = context.sendRequest(req);

		String textID = null;

		if (response.statusOK())
			textID = response.getString("result", null);

		// This is the server's "result" value as given. It is null on failure, and also when a
		// successful response has none.
		return (textID);
	}
}
