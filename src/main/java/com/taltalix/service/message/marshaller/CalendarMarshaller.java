package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Marshals a Calendar as its epoch milliseconds in decimal under the name, and its time zone id
 * under "<name>.tz".
 */
public class CalendarMarshaller extends ClassMarshallerAdapter<Calendar> {

  public CalendarMarshaller() {
    super(Calendar.class);
  }

  @Override
  public Calendar unmarshalClass(MessageBody body, String name) {
    Calendar c = null;
    // Absent or empty gives null; non-numeric text throws 106, as for dates.
    String sMillis = body.getString(name, "");
    if (sMillis.length() > 0) {
      long millis;
      try {
        millis = Long.parseLong(sMillis);
      } catch (NumberFormatException e) {
        throw new MessageException(106, "Invalid calendar '" + sMillis + "' for '" + name + "'");
      }
      String tz = body.getString(name + ".tz", "");
      c = (tz.length() > 0) ? Calendar.getInstance(TimeZone.getTimeZone(tz)) : Calendar.getInstance();
      c.setTimeInMillis(millis);
    }
    return c;
  }

  @Override
  public void marshalClass(MessageBody body, String name, Calendar c) {
    if (c != null) {
      body.setString(name, Long.toString(c.getTimeInMillis()));
      body.setString(name + ".tz", c.getTimeZone().getID());
    }
  }
}
