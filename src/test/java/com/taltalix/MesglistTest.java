package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/** Server prompts: the mesglist block of a reply as milproto reads it (protocol.md §2 example 5, §3). */
public class MesglistTest
{
   @Test
   public void replyMessageListBecomesPrompts()
   {
      Hashtable reply = milproto.convertLines(Arrays.asList("begin=", "status=warning",
            "mesglist=__mesglistbegin__",
            "12|WARNING|0|p|Hold|Item is on hold\u0002Place anyway?",
            "13|CHOICE|1||Pickup|Choose a site|Main|Branch",
            "__mesglistend__", "end="));
      assertEquals("warning", reply.get("status"));
      List prompts = (List) reply.get("mesglist");
      assertEquals(2, prompts.size());

      mesglist warning = (mesglist) prompts.get(0);
      assertEquals(12, warning.getID());
      assertEquals("WARNING", warning.getType());
      assertTrue(warning.isPersistent());
      assertEquals(Arrays.asList("Item is on hold", "Place anyway?"), warning.getMessages());
      // the answer sent back before any prompt is "<id>|"
      assertEquals("12|", warning.toString());

      mesglist choice = (mesglist) prompts.get(1);
      assertEquals(13, choice.getID());
      assertEquals("CHOICE", choice.getType());
      assertFalse(choice.isPersistent());
      assertEquals(Arrays.asList("Choose a site"), choice.getMessages());
   }

   @Test
   public void shortOrBadLinesStillParse()
   {
      mesglist m = new mesglist("x|REMINDER");
      assertEquals(-1, m.getID());
      assertEquals("REMINDER", m.getType());
      assertEquals("", new mesglist("").getType());
   }
}
