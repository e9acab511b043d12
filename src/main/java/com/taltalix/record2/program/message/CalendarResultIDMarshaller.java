/*
 * Writes a CalendarResultID as two string entries, its section ID and session content, under a
 * caller-given key prefix, and reads them back into a new CalendarResultID.
 * CalendarEventMarshaller uses it for the event's nested result ID.
 */
package com.taltalix.record2.program.message;

import com.taltalix.record2.program.CalendarResultID;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

public class CalendarResultIDMarshaller extends ClassMarshallerAdapter<CalendarResultID>
{

    public CalendarResultIDMarshaller()
    {
        super(CalendarResultID.class);
    }

    @Override
    public void marshalClass(MessageBody msg,
                             String key,
                             CalendarResultID calendarResultId)
                                             throws MessageException
    {
        // With key "evt.result.id" these land at "evt.result.id.section.id" and
        // "evt.result.id.session.content".
        msg.setString(key + ".section.id", calendarResultId.getSectionID());
        msg.setString(key + ".session.content", calendarResultId.getSessionContent());
    }

    @Override
    public CalendarResultID unmarshalClass(MessageBody msg,
                                          String key)
                                         throws MessageException
    {
        // Missing entries are read as "", so a message lacking either entry still yields a
        // CalendarResultID.
        String sectionID = msg.getString(key + ".section.id", "");
        String sessionContent = msg.getString(key + ".session.content", "");

        return new CalendarResultID(sectionID, sessionContent);
    }
}
