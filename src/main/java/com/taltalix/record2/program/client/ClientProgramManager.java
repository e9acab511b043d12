/*
 * Implements ProgramManager on the client side by turning each call into a message to the program
 * registration service. Each method builds a request named after the operation with createRequest
 * and writes its arguments into the body, using either the shared ProgramMarshaller or the body's
 * typed setters. It then sends the request with sendRequest and reads any result back out of the
 * response body. Many argument and result keys come from getName, the lowercased simple class
 * name, so the service must use the same keys. getConflictingSections is not served and throws.
 */
package com.taltalix.record2.program.client;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.program.CalendarEvent;
import com.taltalix.record2.program.CalendarSearchCriteria;
import com.taltalix.record2.program.ProgramManager;
import com.taltalix.record2.program.RegistrationKey;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.record2.program.SessionKey;
import com.taltalix.record2.program.message.ProgramMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.Assert;

public class ClientProgramManager extends ClientSupport implements ProgramManager
{
    /**
     * Created once per instance and reused by every call to write arguments into request bodies
     * and read results out of responses.
     */
    private ProgramMarshaller marshaller = new ProgramMarshaller();

    @Override
    public boolean isEnabled()
    {
        // Defers to ClientSupport without adding any check of its own.
        return super.isEnabled();
    }

    @Override
    public boolean isRightResultExact(final RecordKey recordKey)
    {
        final Message request = createRequest("isRightResultExact");
        this.marshaller.marshal(request.getBody(), "recordKey", recordKey);
        final MessageBody response = sendRequest(request).getBody();
        // A response with no result field reads as false.
        return response.getBoolean("result", false);
    }

    @Override
    public void setRightResultExact(RecordKey recordKey, boolean value)
    {
        final Message request = createRequest("setRightResultExact");
        this.marshaller.marshal(request.getBody(), "recordKey", recordKey);
        request.getBody().setBoolean("value", value);
        // The response is ignored; the method returns once sendRequest does.
        this.sendRequest(request);
    }

    @Override
    protected ServiceType getServiceType()
    {
        // Names the service type this client reports to ClientSupport.
        return ServiceType.PROGRAM_REGISTRATION;
    }

    @Override
    public List<String> getConflictingSections(final String recordKey, final String metaSearchInterval, final int scanDirection)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Set<SessionAttendance> getSessionAttendance(final SessionKey sessionKey)
    {
        final Message request = createRequest("getSessionAttendance");
        // Through getName, the session key is written under "sessionkey" and the result is read
        // from "set".
        this.marshaller.marshal(request.getBody(), ClientProgramManager.getName(SessionKey.class), sessionKey, SessionKey.class);
        final Message response = sendRequest(request);
        final Collection<SessionAttendance> c = this.marshaller.unmarshalCollection(response.getBody(), ClientProgramManager.getName(Set.class), SessionAttendance.class);
        // Copying into a LinkedHashSet keeps the order the marshaller returned and drops any
        // duplicates.
        return new LinkedHashSet<SessionAttendance>(c);
    }

    @Override
    public void setSessionAttendance(final SessionKey sessionKey, final Set<RegistrationKey> registrationKeys, final boolean attended)
    {
        // Checked before any request is built, so a null set fails locally with an
        // IllegalArgumentException and no message is sent.
        Assert.notNull(registrationKeys, "registration keys cannot be null");

        final Message request = createRequest("setSessionAttendance");
        final MessageBody body = request.getBody();
        this.marshaller.marshal(body, ClientProgramManager.getName(SessionKey.class), sessionKey, SessionKey.class);
        this.marshaller.marshalCollection(body, ClientProgramManager.getName(Set.class), registrationKeys, RegistrationKey.class);
        // Stored under "boolean", the lowercased simple name of the primitive class.
        body.setBoolean(ClientProgramManager.getName(boolean.class), attended);
        sendRequest(request);
    }

    @Override
    public void setSessionAttendanceCount(SessionKey sessionKey, int totalAttended)
    {
        final Message request = createRequest("setSessionAttendanceCount");
        final MessageBody body = request.getBody();
        marshaller.marshal(body, ClientProgramManager.getName(SessionKey.class), sessionKey, SessionKey.class);
        // Stored under "int", following the same getName rule.
        body.setInt(ClientProgramManager.getName(int.class), totalAttended);
        sendRequest(request);
    }

    @Override
    public void setAttendanceTrackingMode(final SessionKey session, final String newTrackingMode)
    {
        final Message request = createRequest("setAttendanceTrackingMode");
        final MessageBody body = request.getBody();
        this.marshaller.marshal(body, ClientProgramManager.getName(SessionKey.class), session);
        // The new mode goes under the key "string"; the session key is marshalled without a class
        // argument, unlike the other session calls.
        body.setString(ClientProgramManager.getName(String.class), newTrackingMode);
        sendRequest(request);
    }

    /**
     * Turns a class into a message key: SessionKey.class gives "sessionkey" and Set.class gives
     * "set".
     */
    private static String getName(final Class<?> clazz)
    {
        return clazz.getSimpleName().toLowerCase();
    }

    @Override
    public List<CalendarEvent> findCalendarEvents(final CalendarSearchCriteria searchCriteria)
    {
        final Message request = createRequest("findCalendarEvents");
        this.marshaller.marshal(request.getBody(), ClientProgramManager.getName(CalendarSearchCriteria.class), searchCriteria, CalendarSearchCriteria.class);
        final Message response = sendRequest(request);
        // Results are read from the literal key "calendarEvents", not from a getName key, and then
        // copied into a new ArrayList.
        final Collection<CalendarEvent> calendarEvents = this.marshaller.unmarshalCollection(response.getBody(), "calendarEvents", CalendarEvent.class);
        return new ArrayList<CalendarEvent>(calendarEvents);
    }

    @Override
    public Collection<SessionAttendance> findAllSessionAttendances(final int startIndex, final int pageSize)
    {
    	final Message request = createRequest("findAllSessionAttendances");
    	// Paging values are sent as given, with no range check on this side.
    	request.getBody().setInt("startIndex", startIndex);
    	request.getBody().setInt("pageSize", pageSize);
    	
    	final Message response = sendRequest(request);
    	// The marshaller's collection is returned directly, without copying.
    	return this.marshaller.unmarshalCollection(response.getBody(), "attendances", SessionAttendance.class);
    }

    @Override
    public String uploadSessionAttendances(Collection<SessionAttendance> attendances)
    {
    	final Message request = createRequest("uploadSessionAttendances");
    	this.marshaller.marshalCollection(request.getBody(), "attendances", attendances, SessionAttendance.class);
    	
    	final Message response = sendRequest(request);
    	// Gives the service's error text, or null when the response carries none.
    	final String error = response.getBody().getString("error", null);
    	
    	return error;
    }
    
    @Override
    public int getDaysTillNextSession(RecordKey recordKey)
    {
        final Message request = createRequest("getDaysTillNextSession");
        this.marshaller.marshal(request.getBody(), "recordKey", recordKey);
        final Message response = this.sendRequest(request);
        // Returns -1 when the response has no days field.
        return response.getBody().getInt("days", -1);
    }
}
