/*
 * Flattens a CalendarEvent into flat message entries whose names all begin with a caller-given key
 * prefix, and rebuilds an equivalent CalendarEventImpl from those entries. marshalClass writes
 * each property under a dotted suffix, and unmarshalClass reads the same suffixes back with
 * defaults, so the two suffix lists must stay identical. The nested result ID and event type are
 * delegated to a CalendarResultIDMarshaller and an EnumMarshaller held in fields, each under its
 * own sub-prefix. With key "evt", the program ID lands at "evt.program.id" and the result ID's
 * section at "evt.result.id.section.id".
 */
package com.taltalix.record2.program.message;

import com.taltalix.record2.program.CalendarEvent;
import com.taltalix.record2.program.CalendarEventImpl;
import com.taltalix.record2.program.CalendarEventType;
import com.taltalix.record2.program.CalendarResultID;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;
import com.taltalix.service.message.marshaller.EnumMarshaller;

import java.util.Date;

public class CalendarEventMarshaller extends ClassMarshallerAdapter<CalendarEvent>
{


    /**
     * Writes and reads the section UID under the ".result.id" sub-prefix, so its entries sit
     * beside, not over, this event's own ".section.id" and ".session.content" entries.
     */
    private CalendarResultIDMarshaller calendarResultIDMarshaller = new CalendarResultIDMarshaller();
    /**
     * Handles the event type enum under the ".event.type" sub-prefix in both directions.
     */
    private EnumMarshaller<CalendarEventType> calendarEventTypeMarshaller =
                                                        new EnumMarshaller<CalendarEventType>(CalendarEventType.class);

    /**
     * Registers CalendarEvent as the class this marshaller handles.
     */
    public CalendarEventMarshaller()
    {
        super(CalendarEvent.class);
    }

    /**
     * Expects a non-null event whose session start and end dates are non-null, since getTime is
     * called on both directly; the registration open date alone may be null.
     */
    @Override
    public void marshalClass(MessageBody msg,
                             String key,
                             CalendarEvent calEvent)
                                             throws MessageException
    {
        msg.setString(key + ".program.id", calEvent.getProgramID());
        msg.setString(key + ".section.id", calEvent.getSectionID());
        msg.setString(key + ".program.name", calEvent.getProgramName());
        msg.setString(key + ".program.desc", calEvent.getProgramDesc());
        msg.setString(key + ".program.type.code", calEvent.getProgramTypeCode());
        msg.setString(key + ".program.type.desc", calEvent.getProgramTypeDesc());
        msg.setString(key + ".program.note", calEvent.getProgramNote());
        msg.setString(key + ".section.status", calEvent.getSectionStatus());
        msg.setString(key + ".section.status.message", calEvent.getSectionStatusMessage());
        msg.setString(key + ".section.location.code", calEvent.getSectionLocationCode());
        msg.setString(key + ".section.location.desc", calEvent.getSectionLocationDesc());
        msg.setString(key + ".section.location", calEvent.getSectionLocation());
        msg.setString(key + ".section.series", calEvent.getSectionSeries());
        msg.setString(key + ".instructor", calEvent.getInstructor());
        msg.setString(key + ".section.note", calEvent.getSectionNote());
        // Counts are written as ints and read back with 0 as the default when absent.
        msg.setInt(key + ".section.max.registrations", calEvent.getMaxRegistrations());
        msg.setInt(key + ".section.current.registrations", calEvent.getCurrentRegistrations());
        msg.setInt(key + ".section.current.waitlists", calEvent.getCurrentWaitlists());
        Date regOpenDate = calEvent.getRegOpenDate();
        // A null registration open date is sent as 0, so after a round trip it comes back as new
        // Date(0) rather than null.
        msg.setLong(key + ".section.reg.open.date", (regOpenDate != null? regOpenDate.getTime(): 0));
        msg.setString(key + ".session.content", calEvent.getSessionContent());
        msg.setInt(key + ".session.duration", calEvent.getSessionDuration());
        msg.setLong(key + ".start.date", calEvent.getSessionStartDate().getTime());
        msg.setLong(key + ".end.date", calEvent.getSessionEndDate().getTime());
        msg.setString(key + ".image.url", calEvent.getImageURL());
        msg.setString(key + ".thumbnail.url", calEvent.getThumbnailURL());
        // The nested marshallers run last; entry order does not matter because reading is by name.
        calendarResultIDMarshaller.marshalClass(msg, key + ".result.id", calEvent.getSectionUID());
        calendarEventTypeMarshaller.marshalClass(msg, key + ".event.type", calEvent.getCalendarEventType());
    }

    /**
     * Each read supplies a default, so a message missing an entry still yields an event: strings
     * become "", numbers 0, and dates become new Date(0).
     */
    @Override
    public CalendarEvent unmarshalClass(MessageBody msg,
                                          String key)
                                         throws MessageException
    {
        String programID = msg.getString(key + ".program.id", "");
        String sectionID = msg.getString(key + ".section.id", "");
        String programName = msg.getString(key + ".program.name", "");
        String programDesc = msg.getString(key + ".program.desc", "");
        String programTypeCode = msg.getString(key + ".program.type.code", "");
        String programTypeDesc = msg.getString(key + ".program.type.desc", "");
        String programNote = msg.getString(key + ".program.note", "");
        String sectionStatus = msg.getString(key + ".section.status", "");
        String sectionStatusMessage = msg.getString(key + ".section.status.message", "");
        String locationCode = msg.getString(key + ".section.location.code", "");
        String locationDesc = msg.getString(key + ".section.location.desc", "");
        String location = msg.getString(key + ".section.location", "");
        String sectionSeries = msg.getString(key + ".section.series", "");
        String instructor = msg.getString(key + ".instructor", "");
        String sectionNote = msg.getString(key + ".section.note", "");
        int maxRegistrations = msg.getInt(key + ".section.max.registrations", 0);
        int currentRegistrations = msg.getInt(key + ".section.current.registrations", 0);
        int currentWaitlists = msg.getInt(key + ".section.current.waitlists", 0);
        Date regOpenDate = new Date(msg.getLong(key + ".section.reg.open.date", 0));
        String sessionContent = msg.getString(key + ".session.content", "");
        // The int read is boxed into an Integer here; an absent entry gives 0.
        Integer sessionDuration = msg.getInt(key + ".session.duration", 0);
        Date startDate = new Date(msg.getLong(key + ".start.date", 0));
        Date endDate = new Date(msg.getLong(key + ".end.date", 0));
        String imageURL = msg.getString(key + ".image.url", "");
        String thumbnailURL = msg.getString(key + ".thumbnail.url", "");
        // Both nested values are rebuilt by the same marshaller objects that wrote them, using the
        // same sub-prefixes.
        CalendarResultID calendarResultID = calendarResultIDMarshaller.unmarshalClass(msg, key + ".result.id");
        CalendarEventType calendarEventType = calendarEventTypeMarshaller.unmarshalClass(msg, key + ".event.type");

        // Arguments are positional and follow the constructor's order, not the reading order
        // above; for example sectionID is the seventh argument, after programNote, so adding a
        // field means checking both lists.
        CalendarEvent calendarEvent = new CalendarEventImpl(
                                                                programID,
                                                                programName,
                                                                programDesc,
                                                                programTypeCode,
                                                                programTypeDesc,
                                                                programNote,
                                                                sectionID,
                                                                locationCode,
                                                                locationDesc,
                                                                location,
                                                                sectionSeries,
                                                                instructor,
                                                                sectionNote,
                                                                thumbnailURL,
                                                                imageURL,
                                                                sessionContent,
                                                                sessionDuration,
                                                                startDate,
                                                                endDate,
                                                                calendarResultID,
                                                                calendarEventType,
                                                                sectionStatus,
                                                                sectionStatusMessage,
                                                                maxRegistrations,
                                                                currentRegistrations,
                                                                currentWaitlists,
                                                                regOpenDate);

        return calendarEvent;

    }
}
