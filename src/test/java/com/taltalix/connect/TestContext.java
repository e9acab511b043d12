/*
 * A test ApplicationContext that never opens a connection. All three send methods go through
 * answer, which records the request in sent and returns the lines that reply registered for its
 * target, or a bare status=ok reply. The other getters return fixed values, and the context is its
 * own ResourceLookup.
 */
package com.taltalix.connect;

import com.taltalix.common.record.RecordManager;
import com.taltalix.resources.AbstractStringsResource;
import com.taltalix.resources.EOResource;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FixCodesResource;
import com.taltalix.resources.MessagesResource;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.resources.ResourceLookup;
import com.taltalix.resources.StringsResource;
import com.taltalix.resources.shared.SharedResourceLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Test fixture: an application context whose server answers each target with the reply lines
 * set for it (protocol.md §3), or with status=ok alone.
 */
public class TestContext implements ApplicationContext, ResourceLookup
{
   /**
    * Keyed by target, so a later reply for the same target replaces the earlier lines.
    */
   private final Map<String, List<String>> replies = new HashMap<String, List<String>>();
   /** Every request sent, in order. */
   public final List<Request> sent = new ArrayList<Request>();
   /**
    * An anonymous subclass over an empty map, with nothing overridden.
    */
   private final StringsResource strings = new AbstractStringsResource(new HashMap()) { };

   /** Answers target with begin=, the given lines and end=. */
   public TestContext reply(String target, String... lines)
   {
      // Callers give only the inner key=value lines, so reply("x") with none answers begin= and
      // end= alone.
      List<String> l = new ArrayList<String>();
      l.add("begin=");
      for (String s : lines)
         l.add(s);
      l.add("end=");
      replies.put(target, l);
      // Returned so that several reply calls can be chained.
      return this;
   }

   private Response answer(Request req)
   {
      // Recorded before the lookup, so requests that get the default answer are in sent too.
      sent.add(req);
      List<String> lines = replies.get(req.getTarget());
      return Response.create(lines != null ? lines : java.util.Arrays.asList("begin=", "status=ok", "end="));
   }

   public Response sendRequest(Request req) { return answer(req); }
   public Response sendDataRequest(Request req) { return answer(req); }
   public Response sendSecureDataRequest(Request req) { return answer(req); }

   public SystemType getSystemType() { return SystemType.SIERRA; }
   public String getHost() { return "localhost"; }
   public int getDataPort() { return 4600; }
   public String getProgramName() { return "sierra"; }
   public String getContextID() { return "test"; }
   public String getDatabase() { return "test"; }
   public String getRelease() { return ""; }
   public String getLanguage() { return "eng"; }
   public int getAcctunit() { return 1; }
   public com.taltalix.moneyfmt getLocalMoneyFormat() { return new com.taltalix.moneyfmt(",.2$"); }
   /**
    * UTC, so time conversions in tests do not depend on the machine's zone.
    */
   public TimeZone getClientTimeZone() { return TimeZone.getTimeZone("UTC"); }
   public String getDataUrlContext() { return null; }
   public ResourceLookup getResourceLookup() { return this; }
   public RecordManager getRecordManager() { return null; }

   // strings hold no translations; the other resources are the client's own, loaded from the replies
   public StringsResource getStringsResource() { return strings; }
   public MessagesResource getMessagesResource() { return shared().getMessagesResource(); }
   public EOResource getEOResource() { return shared().getEOResource(); }
   public RecordTypeResource getRecordTypeResource() { return shared().getRecordTypeResource(); }
   public FieldsResource getFieldsResource() { return shared().getFieldsResource(); }
   public FixCodesResource getFixCodesResource() { return shared().getFixCodesResource(); }

   /**
    * Each resource getter asks SharedResourceLookup again, passing this context.
    */
   private ResourceLookup shared() { return SharedResourceLookup.getResourceLookup(this); }
}
