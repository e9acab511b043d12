package com.taltalix.summit;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.summit.message.SummitMarshaller;

/** The server's time info, as the Create Lists date columns read it through the summit time call. */
public class SummitMarshallerTest
{
   @Test
   public void timeInfoComesBackFromTheReplyBlob()
   {
      MessageBody body = new Message.BasicMessageBody();
      new SummitMarshaller().marshalReturnValue(body,
            new TimeInfo(new Date(0L), new Date(1000L), "CET", "Central European Time").setJavaTimeZoneId("Europe/Paris"));

      TimeInfo info = new SummitMarshaller().unmarshalReturnValue(body);
      assertEquals("Europe/Paris", info.getJavaTimeZoneId());
      assertEquals(new Date(1000L), info.getJavaTime());
   }
}
