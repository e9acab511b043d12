/*
 * Writes one client's CASE holdings update as a UTF-8 XML file, run as a task on its own thread.
 * run calls process, which opens the file given through setFile and builds a model from the build.
 * It applies each of the client's rules to that model, then walks the model's results. Consecutive
 * results sharing a database ID are grouped under one ServiceObject element, and a result matching
 * the one just written is skipped. Any throwable is kept as error text, and the owner's
 * setFinished is called in every case. setFile must be called before run, or the error becomes "No
 * output file specified".
 */
package com.taltalix.cas.server;

import com.taltalix.cas.CASEBuild;
import com.taltalix.cas.CASEClient;
import com.taltalix.cas.CASEException;
import com.taltalix.cas.CASEResult;
import com.taltalix.cas.CASERule;
import com.taltalix.metadata.XMLUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * A single worker thread for the CASE builder.
 */
class CASEBuilderWorker implements Runnable
{
  private CASEBuilder   m_owner;
  private int           m_nID;
  private CASEBuild     m_build;
  private File          m_file;
  /**
   * Text of the throwable that ended run; stays null when processing completes.
   */
  private String        m_sError;
  private String        m_sClientName;
  /**
   * Formats the header dates, in the client's time zone when one was given.
   */
  private DateFormat    m_dateFormat;
  /**
   * Host suffix used by rewriteURL; the empty string turns rewriting off.
   */
  private String        m_sURLRewrite;

  private Logger        m_logger;

  /**
   * Reads the client's web user, time zone and URL rewrite once, so later calls need not query the
   * client again. A null web user becomes "<unknown>", and a null rewrite becomes the empty
   * string.
   */
  CASEBuilderWorker(CASEBuilder owner,
                    int id,
                    CASEBuild build,
                    Logger logger)
  {
    m_owner  = owner;
    m_nID    = id;
    m_build  = build;

    m_logger = logger;

    CASEClient client = getBuild().getClient();

    m_sClientName = client.getWebUser();

    if (m_sClientName == null)
      m_sClientName = "<unknown>";

    m_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String timezoneID = client.getTimeZone();
    if (timezoneID != null && timezoneID.length() > 0)
    {
      // TimeZone.getTimeZone returns GMT rather than null for an unrecognized ID, so a bad ID
      // makes header dates GMT.
      TimeZone tz = TimeZone.getTimeZone(timezoneID);
      if (tz != null)
        m_dateFormat.setTimeZone(tz);
    }

    m_sURLRewrite = client.getURLRewrite();

    if (m_sURLRewrite == null)
      m_sURLRewrite = "";
  }

  public CASEBuilder getOwner()
  {
    return m_owner;
  }

  public int getID()
  {
    return m_nID;
  }

  public CASEBuild getBuild()
  {
    return m_build;
  }

  public String getClientName()
  {
    return m_sClientName;
  }

  public DateFormat getClientDateFormat()
  {
    return m_dateFormat;
  }

  public String getURLRewrite()
  {
    return m_sURLRewrite;
  }

  /**
   * The file and error are read and written under this object's lock, so another thread sees the
   * values set here.
   */
  public synchronized File getFile()
  {
    return m_file;
  }

  public synchronized void setFile(File f)
  {
    m_file = f;
  }

  public synchronized String getError()
  {
    return m_sError;
  }

  private synchronized void setError(String s)
  {
    m_sError = s;
  }

  private void process() throws CASEException
  {
    File file = getFile();

    if (file == null)
      throw new CASEException("No output file specified");
    
    BufferedWriter writer = null;
    CASEResult.Model model = null;

    try
    {
      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
    }
    catch (IOException e)
    {
      throw new CASEException("Couldn't open output file " + file.getAbsolutePath(), e);
    }

    try
    {
      CASEBuild build = getBuild();
      CASEClient client = build.getClient();
      List rules = client.getRules();

      // The model is named from the worker ID, e.g. worker 3 gives "casebuild3".
      model = build.createModel("casebuild" + getID());

      m_logger.finer("worker" + getID() + ":Applying " + rules.size() +
                      " rules for " + getClientName() + " ...");

      // Each rule adds its matches to the model; the list is raw and each element is cast to
      // CASERule.
      for (int i = 0, cnt = rules.size(); i < cnt; i++)
      {
        model.addResults((CASERule) rules.get(i));
      }

      m_logger.finer("worker" + getID() + ":Building for " + getClientName() + " ...");

      try
      {
        writeHeader(writer, build);

        StringBuffer sBuf = new StringBuffer();
        CASEResult lastResult = null;
        String sLastDbID = null;

        // Grouping assumes results with the same database ID are adjacent; an ID that appears in
        // two separate runs produces two ServiceObject elements.
        for (int i = 0, cnt = model.getResultCount(); i < cnt; i++)
        {
          CASEResult result = model.getResultAt(i);
          String sDbID = result.getDbID();

          // The first result always opens a group because sLastDbID starts null.
          if (sLastDbID == null || !sLastDbID.equals(sDbID))
          {
            if (sLastDbID != null)
              endDb(writer);

            startDb(writer, result);

            sLastDbID = sDbID;
            // Clearing lastResult makes sure the first result of each new database is always
            // written.
            lastResult = null;
          }

          // Only the previously written result is compared, so duplicates are dropped only when
          // they are adjacent.
          if (!resultEquals(result, lastResult))
          {
            writeResult(writer, result);
            lastResult = result;
          }
        }

        // With zero results no ServiceObject is written, only the header and footer.
        if (sLastDbID != null)
          endDb(writer);

        writeFooter(writer);
        writer.flush();
      }
      catch (IOException e)
      {
        throw new CASEException("Error updating output file", e);
      }

      m_logger.finer("worker" + getID() + ":Getting journal count for " + getClientName() + ".");

      // Reached only when every write succeeded; an IOException skips setting the journal count.
      build.setJournalCount(model.getJournalCount());

      m_logger.finer("worker" + getID() + ":Finished building for " + getClientName() + ".");
      }
    finally
    {
      // writer is never null here, because a failed open throws before this try is entered. Close
      // errors are ignored so they cannot hide an earlier exception.
      try
      {
        writer.close();
      }
      catch (IOException e)
      {
        /* Ignore this error */
      }

      // model stays null if createModel threw, so it is closed only when it was created.
      if (model != null)
        model.close();
    }
  }

  /**
   * Treats two results as equal when their journal IDs match and their start and end date strings
   * match, with null counted as empty. Title, URL and other fields are not compared, and a null b
   * is never equal.
   */
  private boolean resultEquals(CASEResult a, CASEResult b)
  {
    if (b == null)
      return false;

    if (a.getJournalID() != b.getJournalID())
      return false;

    String s1 = a.getStartDate();
    String s2 = b.getStartDate();

    if (s1 == null)
      s1 = "";

    if (s2 == null)
      s2 = "";

    if (!s1.equals(s2))
      return false;

    s1 = a.getEndDate();
    s2 = b.getEndDate();

    if (s1 == null)
      s1 = "";

    if (s2 == null)
      s2 = "";

    if (!s1.equals(s2))
      return false;

    /* At this point, we'll assume they're equal */
    return true;
  }

  /**
   * Header attribute values come from the build's date getters using the client's formatter;
   * unlike element values, they are written without character quoting.
   */
  private void writeHeader(BufferedWriter writer, CASEBuild build) throws IOException
  {
    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    writer.newLine();
    writer.newLine();
    writer.write("<ElectronicHoldingsUpdate>");
    writer.newLine();
    writer.write(" <Supplier>Acme Library Systems</Supplier>");
    writer.newLine();
    writer.write(" <CASE ");
    writer.write("created=\"");     writer.write(build.getCreateDate(getClientDateFormat()));
                                    writer.write("\" ");
    writer.write("requested=\"");   writer.write(build.getRequestDate(getClientDateFormat()));
                                    writer.write("\" ");
    writer.write("releaseDate=\""); writer.write(build.getReleaseDate(getClientDateFormat()));
                                    writer.write("\" ");
    writer.write("profileUpdated=\"");   writer.write(build.getProfileDate(getClientDateFormat()));
                                    writer.write("\"");
    writer.write("/>");
    writer.newLine();
  }

  /**
   * Opens a ServiceObject for a database; the provider and database ID are quoted for XML.
   */
  private void startDb(BufferedWriter writer, CASEResult result) throws CASEException, IOException
  {
    writer.write(" <ServiceObject>");
    writer.newLine();
    writer.write("  <ServiceIdentifier>");
    writer.newLine();
    writer.write("   <VendorId>");   writer.write(XMLUtils.quoteSpecialCharacters(result.getProvider()));     writer.write("</VendorId>");
    writer.newLine();
    writer.write("   <DatabaseId>"); writer.write(XMLUtils.quoteSpecialCharacters(result.getDbID()));     writer.write("</DatabaseId>");
    writer.newLine();
    writer.write("  </ServiceIdentifier>");
    writer.newLine();
  }

  private void endDb(BufferedWriter writer) throws IOException
  {
    writer.write(" </ServiceObject>");
    writer.newLine();
  }

  /**
   * Each field passes through writeElement, so null or empty fields produce no element.
   */
  private void writeResult(BufferedWriter writer, CASEResult result) throws IOException
  {
    writer.write("  <ObjectDescription>");
    writer.newLine();
    writeElement(writer, "Title", result.getTitle());
    writeElement(writer, "ISSN", result.getISSN());
    writeElement(writer, "ISBN",  result.getISBN());
    writeElement(writer, "EISSN", result.getEISSN());
    writeElement(writer, "ContentType", result.getContentType());
    writeDate(writer, "StartDate", result.getStartDate());
    writeDate(writer, "EndDate", result.getEndDate());
    writeElement(writer, "Embargo", result.getEmbargo());
    writeElement(writer, "URL", rewriteURL(result.getURL(), getURLRewrite()));
    writeElement(writer, "Holdings", result.getCoverage());
    writeElement(writer, "AltLookup", result.getJSID());
    writeEnum(writer, result.getEnumStart(), result.getEnumEnd());
    writer.write("  </ObjectDescription>");
    writer.newLine();
  }

  private static String rewriteURL(String sURL, String sURLRewrite)
  {
    if (sURLRewrite.length() == 0)
      return sURL;

    if (sURL != null && sURL.startsWith("http://"))
    {
      int start = "http://".length();
      int nColon = sURL.indexOf(':', start);
      int nSlash = sURL.indexOf('/', start);
      int hostEnd;

      // The colon ends the host when no slash comes before it. Otherwise the host runs to the first
      // slash, or to the end when there is none.
      if ((nColon > start) && ((nSlash < 0) || (nColon < nSlash)))
        hostEnd = nColon;
      else
        hostEnd = nSlash;

      String sHost;
      int port;

      // hostEnd is -1 when the URL has neither a port nor a path, so the host runs to the end.
      if (hostEnd > -1)
        sHost = sURL.substring(start, hostEnd);
      else
        sHost = sURL.substring(start);

      port = 80;

      String sRemainder;

      // A character other than a slash at hostEnd means it is the port colon.
      if ((hostEnd > -1) && (sURL.charAt(hostEnd) != '/'))
      {
        // A port that is not a number leaves the default 80 in place.
        int portEnd = sURL.indexOf('/', hostEnd);

        if (portEnd > 0)
        {
          String sPort = sURL.substring(hostEnd + 1, portEnd);
          try { port = Integer.parseInt(sPort); } catch (NumberFormatException e) { /* ignore errors */ }
          sRemainder = sURL.substring(portEnd);
        }
        else
        {
          try { port = Integer.parseInt(sURL.substring(hostEnd + 1)); } catch (NumberFormatException e) { /* ignore errors */ }
          sRemainder = "";
        }
      }
      else if (hostEnd > -1)
        sRemainder = sURL.substring(hostEnd);
      else
        sRemainder = "";

      StringBuffer buf = new StringBuffer();

      buf.append("http://");

      buf.append(String.valueOf((port == 80) ? 0 : port));
      buf.append('-');
      buf.append(sHost);
      buf.append('.');
      buf.append(sURLRewrite);
      buf.append(sRemainder);

      return buf.toString();
    }
    else
      return sURL;
  }

  /**
   * Turns a ten-character yyyy-MM-dd date into compact form, dropping zero parts. "2004-05-17"
   * gives "20040517", "2004-05-00" gives "200405" and "2004-00-00" gives "2004". Any other length
   * leaves value null, so no element is written.
   */
  private void writeDate(BufferedWriter writer, String name, String s) throws IOException
  {
    int len = (s != null) ? s.length() : 0;
    if (len == 0)
      return;

    if (s.equals("0000-00-00"))
      return;

    String value = null;

    if (len == 10)
    {
      if (s.endsWith("-00-00"))
        value = s.substring(0, 4);
      else if (s.endsWith("-00"))
        value = s.substring(0, 4) + s.substring(5, 7);
      else
        value = s.substring(0, 4) + s.substring(5, 7) + s.substring(8);
    }

    writeElement(writer, name, value);
  }

  /**
   * Start and end strings are lists of caption:value pairs joined by semicolons. Elements are
   * numbered by position in the start list, and each end is matched to a start by caption. Ends
   * whose caption has no start are dropped when starts exist. For example, start "vol:1;iss:2" and
   * end "vol:5" give EnumCaption1 vol, EnumStart1 1 and EnumEnd1 5, then EnumCaption2 iss and
   * EnumStart2 2.
   */
  private void writeEnum(BufferedWriter writer, String start, String end) throws IOException
  {
    EnumValue[] startEnum = EnumValue.createArray(start);
    EnumValue[] endEnum = EnumValue.createArray(end);

    if (startEnum.length == 0 && endEnum.length == 0)
      return;

    if (startEnum.length > 0)
    {
      for (int i = 0; i < startEnum.length; i++)
      {
        EnumValue e = startEnum[i];
        writeElement(writer, "EnumCaption" + (i + 1), e.getCaption());
        writeElement(writer, "EnumStart" + (i + 1), e.getValue());

        for (int j = 0; j < endEnum.length; j++)
        {
          EnumValue e2 = endEnum[j];

          if (e.getCaption().equals(e2.getCaption()))
          {
            writeElement(writer, "EnumEnd" + (i + 1), e2.getValue());
            break;
          }
        }
      }
    }
    else // no starts, so only the ends are written
    {
      for (int i = 0; i < endEnum.length; i++)
      {
        EnumValue e = endEnum[i];
        writeElement(writer, "EnumCaption" + (i + 1), e.getCaption());
        writeElement(writer, "EnumEnd" + (i + 1), e.getValue());
      }
    }
  }

  private static class EnumValue
  {
    private final static EnumValue[] EMPTY_ARRAY = new EnumValue[0];

    private String im_sCaption;
    private String im_sValue;

    /**
     * Splits at the first colon only, so "a:b:c" gives caption "a" and value "b:c". A token
     * without a colon has an empty value, which writeElement then omits.
     */
    private EnumValue(String s)
    {
      int index = s.indexOf(':');
      if (index > -1)
      {
        im_sCaption = s.substring(0, index);
        im_sValue = s.substring(index + 1);
      }
      else
      {
        im_sCaption = s;
        im_sValue = "";
      }
    }

    private static EnumValue[] createArray(String s)
    {
      if (s != null && s.length() != 0)
      {
        // String.split drops trailing empty tokens, but an inner empty token, as in "a;;b", yields
        // an entry with an empty caption.
        String[] tokens = s.split(";");
        EnumValue[] array = new EnumValue[tokens.length];

        for (int i = 0; i < tokens.length; i++)
          array[i] = new EnumValue(tokens[i]);
        return array;
      }
      else
        return EMPTY_ARRAY;
    }

    private String getCaption()
    {
      return im_sCaption;
    }

    private String getValue()
    {
      return im_sValue;
    }
  }

  /**
   * Writes one indented element only when the value is non-empty. The value is quoted for XML, but
   * the element name is written as given.
   */
  private void writeElement(BufferedWriter writer, String name, String value) throws IOException
  {
    if (value != null && value.length() != 0)
    {
      writer.write("   <");
      writer.write(name);
      writer.write(">");
      writer.write(XMLUtils.quoteSpecialCharacters(value));
      writer.write("</");
      writer.write(name);
      writer.write(">");
      writer.newLine();
    }
  }

  private void writeFooter(BufferedWriter writer) throws IOException
  {
    writer.write("</ElectronicHoldingsUpdate>");
    writer.newLine();
  }

  /**
   * Catching Throwable ensures setFinished runs even after an error, so the owner learns of every
   * worker's end.
   */
  public void run()
  {
    try
    {
      process();
    }
    catch (Throwable e)
    {
      setError(e.toString());
    }

    m_owner.setFinished(this);
  }

  public static void main(String[] args)
  {
    String sRewrite = "junk";

    String[] sURLs = { "http://ping/",
                       "http://ping:88/",
                       "http://ping/request",
                       "http://ping:88/request" };

    for (int i = 0; i < sURLs.length; i++)
      System.out.println(sURLs[i] + " = " + rewriteURL(sURLs[i], sRewrite));
  }
}
