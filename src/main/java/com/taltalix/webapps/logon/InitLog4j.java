/*
 * Configures log4j from every file in the web app's WEB-INF directory whose name ends in
 * log4j.xml, and runs a background sweep that deletes old dated .txt log files. init first calls
 * initForWebApp, which calls initLog4j for each matching file. initLog4j reads a path segment from
 * JNDI into mfrproContextPathSegment, rewrites relative appender File params to absolute paths
 * under the logs directory, and hands the edited DOM to log4j. The timer task then uses the same
 * field to pick which logs directory to clean. Because of this, configuration must run before the
 * timer is scheduled.
 */
package com.taltalix.webapps.logon;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Configures log4j from the log4j.xml files in the webapp's WEB-INF directory
 * and periodically deletes old dated log files.
 */
public class InitLog4j extends HttpServlet
{
  /**
   * Daemon timer that runs the log cleanup. destroy cancels it and sets it to null.
   */
  private Timer timer;
  private TimerTask timerTask;
  /**
   * Created in init and used only by the single timer thread, so parses never run concurrently.
   */
  private SimpleDateFormat dateFormatter = null;
  /**
   * Stays null unless the JNDI URL path, after its first four characters, starts with "/mfrpro".
   * Once set, it moves both the configured log paths and the cleanup directory under
   * catalina.base/unpack<segment>/logs.
   */
  String mfrproContextPathSegment = null;


  //--------------------------------------------------------------------------------
  public void init()
  {
    ServletContext sc = getServletContext();

    String fileDateFormat = "yyyy-MM-dd";

    dateFormatter = new SimpleDateFormat(fileDateFormat);

    // Runs before the timer is created so mfrproContextPathSegment is already settled when the
    // first sweep looks at it. The empty prefix means appender files go straight into the logs
    // directory.
    initForWebApp(sc, "");

    timerTask = new TimerTask()
    {
      public void run()
      {
        // Without catalina.base there is no base for the logs directory, so this run is skipped
        // and the next scheduled run tries again.
        String catbase = System.getProperty("catalina.base");
        if(catbase == null)
        {
          System.out.println("InitLog4j ERROR: catalina.base is null");
          return;
        }

        // The whole sweep holds the System.out monitor, so its println output is not interleaved
        // with other code that locks System.out.
        synchronized(System.out)
        {
          File dir = null;

          if(mfrproContextPathSegment == null)
          {
            dir = new File(catbase + "/logs");
          }
          else
          {
            dir = new File(catbase + "/unpack" + mfrproContextPathSegment + "/logs");
          }

          // Only .txt files are candidates, so the configuration files and other non-.txt files in
          // the logs directory are never deleted.
          File[] files = dir.listFiles(
            new FileFilter()
            {
              public boolean accept(File path)
              {
                if(path.getName().endsWith(".txt"))
                {
                  return(true);
                }
                return(false);
              }
            }
          );

          // listFiles returns null when the directory does not exist or cannot be read.
          if(files == null)
          {
            return;
          }

          Calendar cal = Calendar.getInstance();

          // This is the current time minus 24 hours. A file dated yesterday parses to midnight of
          // that day, which is earlier than this instant, so it is deleted. Only files dated today
          // are kept.
          cal.add(Calendar.DATE, -1);

          Date yesterday = cal.getTime();

          for(int i = 0; i < files.length; i++)
          {
            // l is 14, the length of a date plus ".txt". Names of 14 characters or fewer are never
            // examined.
            int l = "yyyy-MM-dd.txt".length();

            if(files[i].getName().length() > l)
            {
              int f = files[i].getName().length() - l;

              // This takes the ten characters just before ".txt". For a 20-character name, f is 6
              // and substring(6, 16) is read as the date.
              String s = files[i].getName().substring(f, f+10);

              // With a ParsePosition, parse returns null on failure instead of throwing, so names
              // whose ten characters are not a date are skipped.
              Date d = dateFormatter.parse(s, new ParsePosition(0));

              // Files without a date before ".txt" are left alone
              if(d != null && d.before(yesterday))
              {
                System.out.println("Log file is old, deleting " + files[i]);
                files[i].delete();
              }
            }
          }
        }
      }
    };

    // Runs as a daemon thread so the timer never keeps the JVM alive on its own.
    timer = new Timer(true);

    // The first sweep runs after 1,000 ms. After that it repeats every 60*60*10*1000 = 36,000,000
    // ms, which is every 10 hours.
    timer.schedule(timerTask, 1*1000, 60*60*10*1000);
  }

  //--------------------------------------------------------------------------------
  public void destroy()
  {
    if(timer != null)
    {
      // Stops future sweeps when the servlet is taken out of service. Setting the field to null
      // makes a second destroy harmless.
      timer.cancel();
      timer = null;
    }
    super.destroy();
  }

  //--------------------------------------------------------------------------------
  public void initForWebApp(ServletContext servletContext, String prefix)

  {
    // The logs directory is built under catalina.base, so without it no configuration is
    // attempted.
    String catbase = System.getProperty("catalina.base");

    if(catbase == null)
    {
      System.out.println("InitLog4j ERROR: catalina.base is null");
      return;
    }


    // getRealPath maps the web app root to a directory on disk, and the configuration files are
    // looked for in its WEB-INF subdirectory.
    String path = servletContext.getRealPath("/") + "/WEB-INF";
    
    File dir = new File(path);
    
    File[] files = dir.listFiles(
            
      new FileFilter()
      {
        public boolean accept(File path)
        {
          // This matches any name that ends in log4j.xml, so both "log4j.xml" and "x-log4j.xml"
          // are configured.
          if(path.getName().endsWith("log4j.xml"))
          {
            return(true);
          }
          return(false);
        }
      }
    );
    
    // listFiles returns null when WEB-INF is missing or unreadable. In that case log4j is left as
    // it was.
    if(files == null)
    {
      System.out.println("log4j has not been configured");
      return;
    }
    
    for(int i = 0; i < files.length; i++)
    {
      // Files are configured one after another, in the order listFiles returned them.
      initLog4j(catbase, servletContext, files[i], prefix);
    }
  }

  //--------------------------------------------------------------------------------
  private void initLog4j(String catbase,
                          ServletContext servletContext,
                          File log4jFile,
                          String prefix)
  {
    // A file can disappear between the directory listing and this point, so it is checked again.
    if(!log4jFile.exists())
    {
      System.out.println("log4j has not been configured for " + log4jFile.getPath());
      return;
    }

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db;

    Document xmlDocument;

    try
    {
      db = dbf.newDocumentBuilder();
      xmlDocument = null;
    }
    catch(ParserConfigurationException ex)
    {
      System.out.println("WebSelectInit: ParserConfigurationException Unable to parse log4j.xml file " +
                         log4jFile.getPath());
      System.out.println(ex.getMessage());
      ex.printStackTrace(System.out);
      return;
    }

    try
    {
      // A parse failure only skips this file. Other files are still configured.
      xmlDocument = db.parse(log4jFile);
    }
    catch(SAXException ex)
    {
      System.out.println("WebSelectInit: SAXException Unable to parse log4j.xml file" + log4jFile.getPath());
      System.out.println(ex.getMessage());
      ex.printStackTrace(System.out);
      return;
    }
    catch(IOException ex)
    {
     System.out.println("WebSelectInit: IOException Unable to parse log4j.xml file" + log4jFile.getPath());
     System.out.println(ex.getMessage());
     ex.printStackTrace(System.out);
     return;
    }

    Element element = xmlDocument.getDocumentElement();

    try
    {
      InitialContext initialContext = new InitialContext();
      Context environmentContext = (Context)initialContext.lookup("java:comp/env");

      // The looked-up value supplies the context path segment that decides the logs directory.
      String sURLPath = (String)environmentContext.lookup("iii." + "ce" + ".urlpath");

      // This drops the first four characters of the looked-up URL path. Only the rest is tested
      // for the "/mfrpro" prefix.
      String contextPathSegment = sURLPath.substring(4);

      if(contextPathSegment.startsWith("/mfrpro"))
      {
        mfrproContextPathSegment = contextPathSegment;
      }
    }
    catch(NamingException e)
    {
      // If the lookup fails, the field keeps its previous value, so the default catalina.base/logs
      // directory is used unless an earlier file set it.
      System.out.println(e);
    }

    String prependPath = null;

    if(mfrproContextPathSegment == null)
    {
      // With the empty prefix from init, a relative value "app.log" resolves to
      // catalina.base/logs/app.log.
      prependPath = catbase + "/logs/" + prefix;
    }
    else 
    {
      prependPath = catbase + "/unpack" + mfrproContextPathSegment + "/logs/" + prefix;
    }

    // Relative "File" params of the appenders are resolved against prependPath
    NodeList nodeList = element.getElementsByTagName("appender");


    for(int i = 0; i < nodeList.getLength(); i++)
    {
      Node nList = nodeList.item(i);

      NodeList childNodes = nList.getChildNodes();

      for(int j = 0; j < childNodes.getLength(); j++)
      {
        Node n = childNodes.item(j);

        if(n.getNodeName().equals("param"))
        {
          // <param name="File" value="..." />

          NamedNodeMap nnm = n.getAttributes();

          Node attrValue = null;
          boolean fileParam = false;

          // Attribute order is not fixed, so all attributes are scanned before deciding. Only a
          // param that has both name="File" and a value attribute is rewritten.
          for(int k = 0; k < nnm.getLength(); k++)
          {
            Node attr = nnm.item(k);

            if(attr.getNodeName().equals("name") && attr.getNodeValue().equals("File"))
            {
              fileParam = true;
            }

            if(attr.getNodeName().equals("value"))
            {
              attrValue = attr;
            }
          }

          if(fileParam && attrValue != null)
          {
            String v = attrValue.getNodeValue();

            File f = new File(v);
            // Absolute paths are kept as they are. Only relative ones are placed under
            // prependPath.
            if(!f.isAbsolute())
            {
              f = new File(prependPath, v);
            }
            String absPath = f.getAbsolutePath();

            if(File.separatorChar != '/')
            {
              // On platforms whose separator is not '/', backslashes are turned into '/' so the
              // value stored in the XML uses forward slashes.
              absPath = absPath.replace(File.separatorChar, '/');
            }

            // This edits only the parsed DOM in memory. The log4j.xml file on disk is not changed.
            attrValue.setNodeValue(absPath);

          }
        }
      }
    }

    // log4j is configured from the edited element, so appenders open the rewritten absolute paths.
    DOMConfigurator.configure(element);
    System.out.println("configured log4j for " + log4jFile.getPath());
    
  }


}
