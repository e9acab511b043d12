/*
 * Each public handler reads its arguments from the request body, often through helpers that
 * unmarshal a record key or a session key, then calls the ProgramManager method of the same name.
 * Any result is written to the response body. The handlers share no state other than the manager
 * and the marshaller, so they can run in any order. The setters write nothing back, except
 * uploadSessionAttendances, which adds "error" only when the manager reports one.
 */
package com.taltalix.record2.program.service;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.program.CalendarEvent;
import com.taltalix.record2.program.CalendarSearchCriteria;
import com.taltalix.record2.program.ProgramManager;
import com.taltalix.record2.program.RegistrationKey;
import com.taltalix.record2.program.SessionAttendance;
import com.taltalix.record2.program.SessionKey;
import com.taltalix.record2.program.message.ProgramMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * The program registration service: a program's result exactness, a section session's attendance
 * and the program calendar, answered from the program manager for ClientProgramManager, through
 * the same marshaller and under the body keys it uses (a class's lowercased simple name, e.g.
 * "sessionkey", "set", "boolean").
 */
public class ProgramEndpoint extends BaseMessageEndpoint {
    private final ProgramManager manager;
    private final Marshaller marshaller = new ProgramMarshaller();

    public ProgramEndpoint(ProgramManager manager) {
        super(ServiceType.PROGRAM_REGISTRATION);
        this.manager = manager;
    }

    @Override
    public List<?> listServices() {
        return Lists.newArrayList(new Object[] { manager });
    }

    /**
     * Each call returns the same request body, so a handler can call this once for each field it
     * reads.
     */
    private static MessageBody in(MessageContext context) {
        return context.getRequest().getBody();
    }

    /**
     * The record key is read from "recordKey". The exactness and days-till-next-session handlers
     * use it.
     */
    private RecordKey recordKey(MessageContext context) throws MessageException {
        return marshaller.unmarshal(in(context), "recordKey", RecordKey.class);
    }

    /**
     * The session key is read from "sessionkey". All the session attendance handlers share it.
     */
    private SessionKey sessionKey(MessageContext context) throws MessageException {
        return marshaller.unmarshal(in(context), "sessionkey", SessionKey.class);
    }

    public void isRightResultExact(MessageContext context) throws MessageException {
        context.getResponse().getBody().setBoolean("result", manager.isRightResultExact(recordKey(context)));
    }

    public void setRightResultExact(MessageContext context) throws MessageException {
        // A request without "value" sets the flag to false.
        manager.setRightResultExact(recordKey(context), in(context).getBoolean("value", false));
    }

    public void getSessionAttendance(MessageContext context) throws MessageException {
        marshaller.marshalCollection(context.getResponse().getBody(), "set",
            manager.getSessionAttendance(sessionKey(context)), SessionAttendance.class);
    }

    public void setSessionAttendance(MessageContext context) throws MessageException {
        // The registration keys are copied into a LinkedHashSet, which drops duplicates and keeps
        // the order they had in the message. A missing "boolean" counts as false.
        manager.setSessionAttendance(sessionKey(context), new LinkedHashSet<RegistrationKey>(
            marshaller.unmarshalCollection(in(context), "set", RegistrationKey.class)),
            in(context).getBoolean("boolean", false));
    }

    public void setSessionAttendanceCount(MessageContext context) throws MessageException {
        // A request without "int" passes -1 to the manager.
        manager.setSessionAttendanceCount(sessionKey(context), in(context).getInt("int", -1));
    }

    public void setAttendanceTrackingMode(MessageContext context) throws MessageException {
        // A request without "string" passes null to the manager.
        manager.setAttendanceTrackingMode(sessionKey(context), in(context).getString("string", null));
    }

    public void findCalendarEvents(MessageContext context) throws MessageException {
        // The search criteria are read from "calendarsearchcriteria" and the matching events are
        // written under "calendarEvents".
        marshaller.marshalCollection(context.getResponse().getBody(), "calendarEvents",
            manager.findCalendarEvents(marshaller.unmarshal(in(context), "calendarsearchcriteria",
                CalendarSearchCriteria.class)), CalendarEvent.class);
    }

    public void findAllSessionAttendances(MessageContext context) throws MessageException {
        // A missing startIndex or pageSize is passed to the manager as 0.
        marshaller.marshalCollection(context.getResponse().getBody(), "attendances",
            manager.findAllSessionAttendances(in(context).getInt("startIndex", 0), in(context).getInt("pageSize", 0)),
            SessionAttendance.class);
    }

    public void uploadSessionAttendances(MessageContext context) throws MessageException {
        String error = manager.uploadSessionAttendances(
            marshaller.unmarshalCollection(in(context), "attendances", SessionAttendance.class));
        // A null result from the manager means success and leaves "error" out of the response.
        // Callers can therefore tell success by the absence of that key.
        if (error != null) {
            context.getResponse().getBody().setString("error", error);
        }
    }

    public void getDaysTillNextSession(MessageContext context) throws MessageException {
        // The manager's day count is written as an int under "days".
        context.getResponse().getBody().setInt("days", manager.getDaysTillNextSession(recordKey(context)));
    }
}
