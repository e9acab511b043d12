package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.EOUtils;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/******************************************************************************
* Checks if AVS or Multilingual Searches are enabled
* 
* <p>throws 			no exceptions
* 
******************************************************************************/
public final class AWS  {
	/**
	 * Keyed weakly by context, so an entry lasts only while the context is strongly held
	 * elsewhere. Each context costs one aws_info request. Every access goes through a synchronized
	 * method because WeakHashMap is not thread-safe.
	 */
	static private Map CACHE = new WeakHashMap();

	private static int NONE = 0;
	private static int AVS = 1;
	private static int LUCENE = 2;
	


	/**************************************************************************
	 * do all of the AWS stuff get used.
	 * 
	 * <p>
	 * 
	 * @return true if AVS and/or MSearch used in the webpac
	 **************************************************************************/
	public static synchronized boolean isEnabled() {
		return isEnabled(ApplicationContext.Registry
			.lookup());
	}

	public static synchronized boolean isEnabled(ApplicationContext context) {
		Info info = getInfo(context);
		return info.isEnabled();
	}

	/**************************************************************************
	 * does the avs stuff get used.
	 * 
	 * <p>
	 * 
	 * @return true if AVS is used in the webpac
	 **************************************************************************/
	public static synchronized boolean isAVS(ApplicationContext context) {
		Info info = getInfo(context);
		return info.getType() == AVS;
	}

	/**************************************************************************
	 * does the Lucene stuff get used.
	 * 
	 * <p>
	 * 
	 * @return true if Lucene is used in the webpac
	 **************************************************************************/
	public static synchronized boolean isLucene(ApplicationContext context) {
		Info info = getInfo(context);
		return info.getType() == LUCENE;
	}	

	/**
	 * The first result for a context is cached for good, including the avs_enabled fallback with
	 * type 0. That type matches neither AVS nor LUCENE, so isAVS and isLucene both stay false for
	 * that context.
	 */
	protected static synchronized Info getInfo(ApplicationContext context) {
		Info info = (Info) CACHE.get(context);

		if (info == null) {
			boolean enabled = false;
			int nType = 0;
			Request req = new Request("aws_info");
			Response response = context.sendRequest(req);
			if (response.statusOK()) {
				// Only the exact lowercase string "true" enables. A missing key gives "" and so
				// false.
				enabled = response.getString("enabled", "").equals("true");
				nType = response.getInt("searchType", 0);
			} else{
				//fall back to the avs_enabled setting when aws_info is not answered
				enabled = EOUtils.getBoolean(context, "avs_enabled", false);
				nType = 0;
			}

			info = new Info(enabled, nType);
			CACHE.put(context, info);
		}

		return info;
	}

	/**
	 * AVS is checked before Lucene. For 5 Mar 2004 to 9 Apr 2004, AVS gives
	 * "[05/03/2004-09/04/2004]", with a missing side left empty, e.g. "[05/03/2004-]". Lucene
	 * gives "[20040305 20040409]", with a missing side becoming 16000000 or 21500000. Both dates
	 * null, or neither type, gives "".
	 */
	public static String getDateString(ApplicationContext context, Date dStart, Date dEnd) {
		if (isAVS(context)) {
			if (dStart==null&&dEnd==null) {
				return "";
			} else {
				// A new SimpleDateFormat per call, since instances are not thread-safe and this
				// method is not synchronized.
				DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				String sOut = new StringBuffer().append("[").append(dStart!=null?dateFormat.format(dStart):"")
												.append("-").append(dEnd!=null?dateFormat.format(dEnd):"")
												.append("]").toString();
				return sOut;
			}
		} else if (isLucene(context)) {
			if (dStart==null&&dEnd==null) {
				return "";
			} else {
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String sOut = new StringBuffer().append("[").append(dStart!=null?dateFormat.format(dStart):"16000000")
												.append(" ").append(dEnd!=null?dateFormat.format(dEnd):"21500000")
												.append("]").toString();
				return sOut;
			}
		}
		return "";
	}
	
	private static class Info {
		private boolean im_bEnabled = false;
		private int im_nType = 0;

		private Info(boolean bEnabled, int nType) {
			im_bEnabled = bEnabled;
			im_nType = nType;
		}

		public boolean isEnabled() {
			return im_bEnabled;
		}
		
		protected int getType() {
			return im_nType;
		}

	}
}
