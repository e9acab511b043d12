/*
 * Reruns the log4j setup on every GET request. Unless the purge.logs init parameter is "false", it
 * also starts a daemon timer that deletes old date-stamped .txt files from catalina.base/logs.
 * With purging on, init requires that logging was already set up, which the listener is expected
 * to have done. destroy cancels the timer.
 */
package com.taltalix.webapps.logging;

import com.taltalix.logging.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitLog4jServlet extends HttpServlet {

	private final static String mCatbase = System.getProperty("catalina.base");
	
	private SimpleDateFormat mDateFormatter = null;
	
    private LoggerFactory mLogFactory = LoggerFactory.getInstance();
    private InitLog4j mLog = InitLog4j.getInstance();

    private Timer mPurgeTimer = null;
	 
	public boolean isPurgeLogs(){
	    String value = getServletConfig().getInitParameter("purge.logs");
		// Any value other than exactly "false", including a missing parameter, turns purging on.
		return "false".equals(value) ? false : true;
	}
    
	/**
	 * Each GET reconfigures logging and answers with plain text saying whether that worked.
	 */
	protected void doGet(HttpServletRequest request,HttpServletResponse response) 
	throws ServletException,IOException {
		
	    PrintWriter pWriter = response.getWriter();
	    
	    if(mLogFactory.getAppLogger().isDebugEnabled()){
	        mLogFactory.getAppLogger().debug("InitLog4jServlet.doGet: running refresh");
	    }
		if(refresh()){
		    if(mLogFactory.getAppLogger().isInfoEnabled()){
		        mLogFactory.getAppLogger().info("InitLog4jServlet.doGet: Log4j refreshed");
		    }
			pWriter.write("Log4j refreshed");
		}else{
		    mLogFactory.getAppLogger().error("InitLog4jServlet.doGet: Log4j NOT refreshed");
			pWriter.write("Log4j NOT refreshed");
		}
		pWriter.flush();
	}
	
	protected boolean refresh(){
	    
		return mLog.refresh(getServletContext().getRealPath("/"));
    }
	
	public void init() throws ServletException {

	    String fileDateFormat = "yyyy-MM-dd";
        this.mDateFormatter = new SimpleDateFormat(fileDateFormat);
	    
        if(mLogFactory.getAppLogger().isDebugEnabled()){
            mLogFactory.getAppLogger().debug("InitLog4jServlet.init: path " + getServletContext().getRealPath("/"));    
	    }
        
        if(isPurgeLogs()){        
	        boolean fTimer= setupPurgeTimer();
	        if(!fTimer){
	            mLogFactory.getAppLogger().error("InitLog4jServlet.init: Purge Timer is not configured");   
	        }
        	// The timer is started before this check and cancelled again on failure, so a failed
        	// init leaves no timer running.
        	if (!mLog.isInitialized()) {
        		cancelPurgeTimer();
        		throw new ServletException("logging system is not initialized");
        	}
	    }else{
	        mLogFactory.getAppLogger().info("InitLog4jServlet.init: Purge Timer disbaled");   
	    }	    
	}

	
	protected boolean setupPurgeTimer(){
	    
	    mLogFactory.getAppLogger().info("InitLog4jServlet.setPurgeTimer: Initializing");    
	    
		TimerTask timerTask = new TimerTask() {

			public void run() {
				if (mCatbase == null) {
	               mLogFactory.getAppLogger().error("InitLog4jServlet.setupPurgeTimer: catalina.base is null");
					return;
				}
			
				synchronized (System.out) {
					File dir = new File( mCatbase + "/logs");
					
					File[] files = dir.listFiles( new FileFilter() {
						public boolean accept(File path) {
							if (path.getName().endsWith(".txt")) {
								return true;
							}
							return false;
						}
					});
					if (files == null)
						return;
	
					Calendar cal = Calendar.getInstance();
					// The cutoff is this moment minus one day, while file dates parse to midnight.
					// At noon on day D, a file dated D-1 is before the noon cutoff of D-1 and is
					// deleted, but a file dated D is kept.
					cal.add(Calendar.DATE, -1);
					Date yesterday = cal.getTime();
	
					for (int i = 0; i < files.length; i++) {
  
                        // the file name ends with a date followed by ".txt"
                        int l = "yyyy-MM-dd.txt".length();
                        // The name must be longer than 14 characters. The 10 characters before
                        // ".txt" are parsed as yyyy-MM-dd, as in "app.yyyy-MM-dd.txt". If they do
                        // not parse, d is null and the file stays.
                        if (files[i].getName().length() > l) {
                            int f = files[i].getName().length() - l;
                            String s = files[i].getName().substring(f, f + 10);
                            Date d = mDateFormatter.parse(s, new ParsePosition(0));
                            if (d != null && d.before(yesterday)) {
                        		if(mLogFactory.getAppLogger().isInfoEnabled()) {
                                		mLogFactory.getAppLogger().info("InitLog4jServlet.setPurgeTimer: " + "Log file is old, deleting " + files[i]);
                        		}
                                files[i].delete();
                            }
                        }
					}
				}
			}
		};
	
		// Runs on a daemon thread, first after 10 seconds and then every 36,000,000 ms, which is
		// 10 hours.
		Timer timer = new Timer(true);
		timer.schedule(timerTask, 10000, 36000000);
		mPurgeTimer = timer;
	
		return true;
	}

	/**
	 * Stops the purge timer so its thread does not outlive the servlet.
	 */
	public void destroy() {
		cancelPurgeTimer();
		super.destroy();
	}

	private void cancelPurgeTimer() {
		if (mPurgeTimer != null) {
			mPurgeTimer.cancel();
			mPurgeTimer = null;
		}
	}

}
