/*
 * Acts as the remote client for location genrec entries, building GENREC requests tagged
 * "location" the same way as the braddr manager: operation name, marshalled arguments,
 * sendRequest, then one named response field. It overrides sendRequest so that a failed or
 * throwing call can be retried. When isMillenniumClient() is true, the user is asked through a
 * Swing dialog before each retry. When sendRequest ends with null, most operations return null
 * instead of reading a body. Copy, move, upload, the code-number and display-order lookups and the
 * code-number range query return null without sending a request.
 */
package com.taltalix.genrec.client;

import com.taltalix.genrec.GenrecEntryManager;
import com.taltalix.genrec.GenrecResult;
import com.taltalix.genrec.GenrecType;
import com.taltalix.genrec.LocationGenrecEntry;
import com.taltalix.genrec.LocationGenrecResult;
import com.taltalix.genrec.message.LocationGenrecEntryMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ClientLocationGenrecEntryManager extends ClientSupport implements GenrecEntryManager<LocationGenrecEntry> {

	public static final String GENREC_TYPE = "location";

	private LocationGenrecEntryMarshaller m_locationGenrecEntryMarshaller;
	/**
	 * These two statics are shared by every instance: clientTested flips to true after the first
	 * class probe, and isMillenniumClient then holds its answer.
	 */
	private static boolean clientTested = false;
	private static boolean isMillenniumClient;

	public ClientLocationGenrecEntryManager()
	{
		m_locationGenrecEntryMarshaller = new LocationGenrecEntryMarshaller();
	}

	public void setMarshaller(Marshaller m)
	{

	}

	@Override
	protected ServiceType getServiceType()
	{
		return ServiceType.GENREC;
	}

	@Override
	public GenrecResult<LocationGenrecEntry> copyGenrecEntry(LocationGenrecEntry from_entry, LocationGenrecEntry to_entry, boolean force)
	{
		return null;
	}

	@Override
	public LocationGenrecResult deleteGenrecEntry(LocationGenrecEntry entry, boolean force)
	{
		Message request = createRequest("deleteGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_locationGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "entry", entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		// A null response means sendRequest gave up. That happens after the user declined or ran
		// out of retries, or after a single failure outside that client; the caller then receives
		// null rather than a result.
		if(response == null)
			return null;
		return m_locationGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
	}


	@Override
	public LocationGenrecEntry findGenrecEntryByCode(String code) {
		Message request = createRequest("findGenrecEntryByCode");
		request.getBody().setString("type", GENREC_TYPE);
		request.getBody().setString("code", code);
		Message response = sendRequest(request);
		if(response == null)
			return null;
		return m_locationGenrecEntryMarshaller.unmarshalGenrecEntry(response.getBody(), "entry");
	}

	@Override
	public LocationGenrecEntry findGenrecEntryByCodeNum(int indx)
	{
		return null;
	}

	@Override
	public LocationGenrecEntry findGenrecEntryByDisplayOrder(int indx)
	{
		return null;
	}

	@Override
	public List<LocationGenrecEntry> getAllGenrecEntries()
	{
		Message request = createRequest("getAllGenrecEntries");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		if(response == null)
			return null;
		return new ArrayList<LocationGenrecEntry>(m_locationGenrecEntryMarshaller.unmarshalCollection(response.getBody(), "entries"));
	}

	@Override
	public Date getLastModified() {
		Message request = createRequest("getLastModified");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		if(response == null)
			return null;
		return m_locationGenrecEntryMarshaller.unmarshal(response.getBody(), "lastModified", Date.class);
	}

	@Override
	public GenrecType getType() {
		Message request = createRequest("getType");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		if(response == null)
			return null;
		return m_locationGenrecEntryMarshaller.unmarshal(response.getBody(), "type", GenrecType.class);
	}

	@Override
	public LocationGenrecResult insertGenrecEntry(LocationGenrecEntry entry, LocationGenrecEntry destination_entry, boolean force)
	{
		Message request = createRequest("insertGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_locationGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "entry", entry);
		m_locationGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "destination_entry", destination_entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		if(response!=null)
			return m_locationGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
		else
			return null;
	}

	@Override
	public LocationGenrecResult moveGenrecEntry(LocationGenrecEntry from_entry, LocationGenrecEntry to_entry, boolean force)
	{
		return null;
	}

	@Override
	public LocationGenrecResult persistGenrecEntry(LocationGenrecEntry entry, boolean force)
	{
		Message request = createRequest("persistGenrecEntry");
		request.getBody().setString("type", GENREC_TYPE);
		m_locationGenrecEntryMarshaller.marshalGenrecEntry(request.getBody(), "entry", entry);
		request.getBody().setBoolean("force", force);
		Message response = sendRequest(request);
		if(response!=null)
			return m_locationGenrecEntryMarshaller.unmarshalGenrecResult(response.getBody(), "result");
		else
			return null;
	}

	@Override
	public GenrecResult<LocationGenrecEntry> uploadAllGenrecEntries(Set<LocationGenrecEntry> entries, boolean force) {
		return null;
	}

	@Override
	public List<LocationGenrecEntry> getGenrecEntriesByCodeNumRange(int startCodeNum, int endCodeNum, int entriesLimit, int offset)
	{
		return null;
	}

	@Override
	public List<LocationGenrecEntry> getLightweightGenrecEntries()
	{
		Message request = createRequest("getLightweightGenrecEntries");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		if(response == null)
			return null;
		return	new ArrayList<LocationGenrecEntry>(m_locationGenrecEntryMarshaller.unmarshalCollection(response.getBody(), "entries"));
	}

	@Override
	public List<LocationGenrecEntry> getGenrecEntriesByCodeRange(String startCode, String endCode, int entriesLimit,int offset)
	{
		Message request = createRequest("getGenrecEntriesByCodeRange");
		request.getBody().setString("type", GENREC_TYPE);
		request.getBody().setString("startCode", startCode);
		request.getBody().setString("endCode", endCode);
		// The range bounds, limit and offset are passed through unchanged as body fields, with no
		// checking on this side.
		request.getBody().setInt("entriesLimit", entriesLimit);
		request.getBody().setInt("offset", offset);
		Message response = sendRequest(request);
		if(response == null)
			return null;
		return new ArrayList<LocationGenrecEntry>(m_locationGenrecEntryMarshaller.unmarshalCollection(response.getBody(), "entries"));
	}

	@Override
	public int getGenrecEntriesCount()
	{
		Message request = createRequest("getGenrecEntriesCount");
		request.getBody().setString("type", GENREC_TYPE);
		Message response = sendRequest(request);
		return m_locationGenrecEntryMarshaller.unmarshal(response.getBody(), "genrecEntriesCount", Integer.class);
	}


	/**************************************************
	 * Retries failed requests; inside the Millennium
	 * client the user is asked whether to retry
	 **************************************************/
	Object[] options = { "Yes", "No" };

	@Override
	public Message sendRequest(Message request)
	{
		int tries = 0;
		Message response = null;
		// A non-null response ends the loop and is returned. A null one either goes back round
		// through the continue in the retry branch or returns null.
		while(response == null)
		{
			try
			{
				response = super.sendRequest(request);
			}
			catch(Exception e)
			{
				// An exception from the underlying send is printed and treated the same as a null
				// response.
				e.printStackTrace();
			}
			if(response == null && isMillenniumClient())
			{
				JFrame f = new JFrame("Error");
				//Center the dialog
				f.pack();
				// The packed, empty frame is placed at the screen centre with a size of 0 by 0.
				// The option dialog is positioned relative to its parent, so it appears centred.
				Point p = getCenteredPoint(f);
				f.setBounds(p.x,p.y,0,0);
				f.setVisible(true);
				int n = -1;
				// Prompts appear only while tries is below 5. Once tries reaches 5, n stays -1 and
				// the method returns null, so there are at most six attempts and five prompts.
				if (tries < 5)
				{
					n = JOptionPane.showOptionDialog(f,
							"Dataservice connection error"+ "\n"+ "Would you like to retry? " ,
							"Error",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null, options, options[0]);
				}
				f.setVisible(false);
				f.dispose();
				// Index 1 of options is "No", so only that button stops retrying. Closing the
				// dialog returns JOptionPane.CLOSED_OPTION (-1), which counts as a retry.
				if(tries < 5 && n != 1)
				{
					tries++;
					continue;
				}
				return null;
			}
			// Outside that client a failed attempt is not retried: the first null response ends
			// the call.
			if(response == null)
				return null;
		}
		return response;
	}

	private final static Point getCenteredPoint(Component c)
	{
		Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		// Example: on a 1920 by 1080 screen, a 200 by 100 component gets the point (860, 490). A
		// component larger than the screen gives negative coordinates.
		return new Point((screenSize.width - c.getWidth()) / 2,
                         (screenSize.height - c.getHeight()) / 2);
	}

	/**
	 * The result depends on whether com.taltalix.AppContext can be loaded. It is computed on the first
	 * call and cached in the static fields after that.
	 */
	private static boolean isMillenniumClient()
	{
		if(!clientTested)
		{
			try
			{
				// Class.forName also initializes the class when it is found, so its static
				// initializers run during this probe.
				Class.forName("com.taltalix.AppContext");
				isMillenniumClient = true;
			}
			catch(ClassNotFoundException e)
			{
				isMillenniumClient = false;
			}
			clientTested = true;
		}
		return isMillenniumClient;
	}
}
