/*
 * Serves an HTML page listing every file that a log4j FileAppender currently writes to, with its
 * size, and can show one of those files below the list. Only requests from a fixed set of remote
 * addresses or one address prefix are answered; any other caller gets a ServletException. Each
 * list entry links back to this servlet with its index in the sorted list. When the "file"
 * parameter holds a valid index, that file is written out line by line, with warning and error
 * entries in red. The list is rebuilt on every request, so an index stays meaningful only while
 * the set of appenders does not change.
 */
package com.taltalix.webapps.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public class LogViewerServlet extends HttpServlet 
{
	/**
	 * Anchored to the start of the line, so only lines that begin with a level name change the
	 * colour.
	 */
	protected static final Pattern LEVEL_PTN =
		Pattern.compile("^(DEBUG|ERROR|FATAL|INFO|WARN)");
	
	protected void doGet(HttpServletRequest request, 
			HttpServletResponse response) throws ServletException, IOException 
	{
		String remoteAddr = request.getRemoteAddr();
		// A null remote address fails this test and is refused like any other unknown caller.
		if ((remoteAddr != null) && 
			(remoteAddr.equals("127.0.0.1") || 
			 remoteAddr.equals("203.0.113.10") ||
			 remoteAddr.equals("203.0.113.20") ||
			 remoteAddr.startsWith("10.1.")))
		{
			PrintWriter writer = response.getWriter();
			
			startResponse(writer);
			
			writer.println("<h1>Log files</h1>");
			
			List<String> filenames = getLogFilenames();
			
			writer.println("<ul>");
			for (int i = 0; i < filenames.size(); i++)
			{
				String filename = filenames.get(i);
				// The link carries the list index rather than the file name, so the parameter can
				// only select one of the files listed here.
				writer.println(
					new StringBuilder().append("<li>")
						.append("<a href=").append('"')
						.append(request.getRequestURI()).append('?')
						.append("file=").append(i).append('"').append(">")
						.append(filename)
						.append("</a>")
						.append(" (").append(getFileSize(filename)).append(')')
						.append("</li>")
						.toString());
			}
			writer.println("</ul>");
			
			String s = request.getParameter("file");
			if (s != null)
			{
				// -1 marks an unparsable value, and the range check below rejects it, so a bad
				// parameter shows only the list.
				int i = -1;
				try { i = Integer.parseInt(s); }
				catch (NumberFormatException e) {}
			
				if ((i > -1) && (i < filenames.size()))
				{
					sendFile(writer, filenames.get(i));
				}
			}
			
			endResponse(writer);
			
			writer.flush();
		}
		else
		{
			throw new ServletException("Request not supported");
		}
	}

	
	protected List<String> getLogFilenames()
	{
		// A set, because several loggers can share one appender or file, and each file should be
		// listed once.
		Set<String> set = new HashSet<String>();
		
    	Enumeration enumLoggers = 
    		Logger.getRootLogger().getLoggerRepository().getCurrentLoggers();
    	while (enumLoggers.hasMoreElements())
    	{
    		Logger logger = (Logger)enumLoggers.nextElement();
    		Enumeration enumAppenders = logger.getAllAppenders();
    		while (enumAppenders.hasMoreElements())
    		{
        		Appender appender = (Appender)enumAppenders.nextElement();
        		if (appender instanceof FileAppender)
        		{
        			set.add(((FileAppender)appender).getFile());
        		}
    		}
    	}
    	
    	List<String> filenames = new ArrayList<String>(set);
    	// Sorting gives the same order on the listing request and the follow-up request, which
    	// keeps the indexes in the links pointing at the same files.
    	Collections.sort(filenames);
    	return filenames;
	}
	
	
	protected String getFileSize(String filename)
	{
		String s;
		long length = (new File(filename)).length();
		float kb = length / 1024.0F;
		// Worked example: 2,621,440 bytes gives 2560 Kb, which is above 1024, so the result is
		// "2.5 Mb"; 512 bytes gives "0.5 Kb".
		if (kb > 1024.0F)
		{
			float mb = kb / 1024.0F;
			s = round(mb, 2) + " Mb";
		}
		else
		{
			s = round(kb, 2) + " Kb";
		}
		return s;
	}
	
	
	protected static float round(float f, int places)
	{
		// Worked example: round(1.23456, 2) scales to 123.456, rounds to 123 and divides back to
		// 1.23, within float precision.
		float p = (float)Math.pow(10,places);
		
		f *= p;
		float tmp = Math.round(f);
		return tmp / p;
	}
	
	
	protected void startResponse(PrintWriter writer)
		throws IOException
	{
		writer.println("<html><body>");
	}


	protected void sendFile(PrintWriter writer, String filename)
		throws IOException
	{
		writer.println("<hr />");
		writer.println("<h2>" + filename + "</h2>");
		writer.println("<div style=\"font-family: monospace; font-size: smaller;\">");
		
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		
		String line;
		StringBuilder buf = new StringBuilder();
		// Kept across lines, so a line without a level prefix, such as a stack trace line, takes
		// the colour of the last line that had one.
		boolean error = false;
		while ((line = reader.readLine()) != null)
		{
			buf.setLength(0);
			
			Matcher m = LEVEL_PTN.matcher(line);
			if (m.find())
			{
				error = false;
				String level = m.group(1);
				error = level.equals("ERROR") || level.equals("WARN");
			}
			if (error) buf.append("<span style=\"color: red;\">");
			buf.append(escapeHtml(line));
			if (error) buf.append("</span>");
			buf.append("<br />");
			
			writer.println(buf.toString());
		}
		
		reader.close();
		
		writer.println("</div>");
	}
	
	
	// Log lines may contain request data, so markup characters are escaped
	private static String escapeHtml(String text)
	{
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	
	protected void endResponse(PrintWriter writer)
		throws IOException
	{
		writer.println("</body></html>");
	}
}
