/*
 * Keeps one pop-up model of codes and descriptions for each fixnum, built from a server reply and
 * held in a lazily created singleton that ResourceManager loads through PROXY, with disk caching
 * allowed. loadFixcodes reads the comma-separated fixnum list and builds each fixnum's model from
 * one of three sources: a code list given directly, a list named by a shared prefix, or a paged
 * NDX model. Codes that come through a named list are space-padded to the field length. getModel,
 * getDescription, isValid and isValidated only read the map. The reload methods rebuild the whole
 * map, or refill the fund or vendor message model in place.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.genrec.DSGenrecUtil;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class fixcodes implements Resource {
	/**
	 * ResourceManager uses this proxy: getLocalName picks the cache file name, and download builds
	 * a fresh instance by querying the server.
	 */
	public static Resource.Proxy PROXY = new FixcodesProxy();

	/**
	 * The trailing space is part of the key, and fixcodesearchfield.removeNone matches it exactly.
	 */
	public static final String KEY_NONE = "none ";
	public static final String KEY_NONE_DESC = "";
	public static final String VALUE_NONE = "     ";
    public static final String KEY_NONE_LOCATION = "No limit";
    public static final String KEY_NONE_LOCATION_DESC = "";
	public static final int MAX_FIXCODE_FIELDS = 255;

	private static fixcodes m_instance;

	/**
	 * Maps a fixnum string to its Entry; loadFixcodes replaces the whole table, and
	 * reloadFundCodes puts a fresh fund entry under "12".
	 */
	private Hashtable m_entries;

	private static Logger logger = Logger.getLogger("com.taltalix.fixcodes");

	private fixcodes() {
		loadFixcodes();
	}
	/**
	 * Not synchronized; the first call fixes the instance that all later callers share.
	 */
	public static fixcodes getInstance(){
		if (m_instance == null) {
			m_instance = (fixcodes) ResourceManager.getInstance().load(PROXY);
		}
		return m_instance;
	}

	private static class FixcodesProxy extends Resource.Proxy {
		public String getLogicalName() {
			return "fixcodes";
		}
		public String getLocalName() {
			// An acctunit of 7 gives fixcodes7.ser, so each accounting unit caches separately, and
			// zero or below falls back to fixcodes.ser.
			int acctunit = AppContext.getAppContext().getAcctunit();
			if (acctunit > 0) {
				return "fixcodes" + acctunit + ".ser";
			} else {
				return "fixcodes.ser";
			}
		}
		public Resource download() {
			return new fixcodes();
		}
	}

	private void loadFixcodes() {
		loadFixcodes(false);
	}
	private void loadFixcodes(boolean reload) {
		m_entries = new Hashtable(101);
		boolean bVendIIIRec = EOFactory.getEOBoolean("vendor_is_iiirecord", false);
		milproto.Request req = new milproto.Request("fixcodes");
		req.putAcctunit();
		Map map = milproto.getDataConnection().sendGet(req);
		String fixnums = (String)map.get("fixnums");

		iiitok tokens = new iiitok(fixnums, ",");
		while (tokens.hasMoreTokens()) {
			String ndxFilename = "";
			String fixnum = tokens.nextToken();
			// This value is either a String naming another key prefix, whose codes and descs lists
			// are then read, or the code List itself.
			Object fixcode = map.get(fixnum + "codes");
			List codes = null, descs = null;
			if (fixcode instanceof String) {
				ndxFilename = (String)fixcode;
				if (ndxFilename.equals("branches") && DSGenrecUtil.isDSGenrecable(ndxFilename)) {
					// Branch codes and descriptions come from the location info.
					codes = new ArrayList(); descs = new ArrayList();
					DSGenrecUtil.getLocationInfo(codes,descs);
				}
				else {
					codes = (List) map.get(ndxFilename + "codes");
					descs = (List) map.get(ndxFilename + "descs");
				}
			} else {
				codes = (List) fixcode;
				descs = (List) map.get(fixnum + "descs");
			}

			// If the code and description counts differ, the fixnum is skipped and gets no entry,
			// so getModel returns null for it.
			if (codes != null && codes.size() != descs.size()) {
				System.err.println("fixcodes: codes != descs for " + fixnum + "!");
				continue;
			}

			Entry entry = null;
			DefaultPopModel model = null;
			// Paged models are used only when no code list came back: vendors needs the
			// vendor_is_iiirecord flag, and a failure is logged and leaves the fixnum out.
			if (codes == null && bVendIIIRec && ndxFilename.equals("vendors")) {
				try {
					entry = new PagedEntryImpl(3);
					model = (DefaultPopModel) entry.getModel();
				}
				catch (Throwable t) {
					logger.error("Failed to load vendors: " + t, t);
				}
			}
			else if (codes == null && ndxFilename.equals("contact")) {
				entry = new PagedEntryImpl(10);
				model = (DefaultPopModel) entry.getModel();
			} else {
				// Every other case, including a fixnum with no codes, gets an in-memory model,
				// empty if codes is null.
				model = new DefaultPopModel(101);
				entry = new EntryImpl(model);
			}

			if (entry != null && model != null) {
				m_entries.put(fixnum, entry);
				if (isAllowNone(fixnum))
					model.put(KEY_NONE, KEY_NONE_DESC);
				if (isCaseSensitive(fixnum))
					model.setIgnoreCase(false);

				char spaces[] = null;
				// Padding applies only to codes reached through a named list; codes given directly
				// under the fixnum are stored as sent.
				if (ndxFilename.length() > 0) {
					spaces = new char[fixflds.getLength(fixnum)];
					for (int i = 0, len = spaces.length; i < len; i++)
						spaces[i] = ' ';
				}
				for (int i = 0;  codes != null && i < codes.size(); ++i) {
					String sCode = (String) codes.get(i);
					int codeLen = sCode.length();

					// If we have a list of spaces, pad the code with spaces
					// up to the field's length
					if (spaces != null && codeLen < spaces.length) {
						// For a field length of 5, the code "AB" becomes "AB   "; codes already as
						// long as the field are stored unchanged.
						char ca[] = new char[spaces.length];
						System.arraycopy(spaces, 0, ca, 0, spaces.length);
						System.arraycopy(sCode.toCharArray(), 0, ca, 0, codeLen);
						sCode = new String(ca, 0, ca.length);
					}
					model.put(sCode, descs.get(i));
				}
			}
		}
		// now clear out any cached backoffice info
		DSGenrecUtil.clearCachedLocations();
	}

	public void reloadFixcodes() {
		loadFixcodes(true);
	}
	/**
	 * Fetches the getfbalfile table over the permanent connection and rebuilds the fund model
	 * under fixnum "12", with the none entry first.
	 */
	public void reloadFundCodes() {
		milproto proto = milproto.getPermanentConnection();
		milproto.Request req = new milproto.Request("getfbalfile");
		req.putAcctunit();
		Map response = proto.sendGet(req);

		miltablemodel fundTableModel = new miltablemodel((Hashtable)response);
		String fundCodeFixnum = "12";
		Entry fundEntry = (Entry)m_entries.get(fundCodeFixnum);

		if ( fundEntry == null) {
			fundEntry = new EntryImpl( new DefaultPopModel(101));
		}
		DefaultPopModel fundPopModel = (DefaultPopModel) fundEntry.getModel();
		int codeCol = fundTableModel.findColumn("code");
		int descripCol = fundTableModel.findColumn("descrip");
		// If the code or descrip column is missing, the current fund model is left as it was and
		// no entry is stored.
		if ( codeCol < 0 || descripCol < 0) {
			// bad data
			return;
		}
		m_entries.put(fundCodeFixnum, fundEntry);
		fundPopModel.clear();
		fundPopModel.put(KEY_NONE, KEY_NONE_DESC);
		// Rows are sorted on the code column before being copied in.
		fundTableModel.sortModel(codeCol);
		for ( int i = 0; i < fundTableModel.getRowCount(); i++) {
			fundPopModel.put(fundTableModel.getValueAt(i, codeCol), fundTableModel.getValueAt(i, descripCol));
		}
	}

	/**
	 * Each code serves as its own description; nothing happens if fixnum "155" has no entry.
	 */
	public void reloadVendorMessageCodes(Vector codes)
	{
		Entry vmsgEntry = (Entry)m_entries.get("155");
		if ( vmsgEntry == null)
			return;
		DefaultPopModel vmsgPopModel = (DefaultPopModel) vmsgEntry.getModel();
		vmsgPopModel.clear();
		for( int i=0; i<codes.size(); i++)
			vmsgPopModel.put( codes.elementAt(i), codes.elementAt(i));
	}

	public boolean allowsCaching() {
		return true;	// Allow disk caching
	}
	public PopModel getModel(FieldSpec.Fix spec) {
		return getModel(FieldUtils.getFixnumStr(spec.getFixnum()));
	}
	public PopModel getModel(fixflds.Entry entry) {
		return getModel(entry.getNum());
	}
	/**
	 * Returns null for a fixnum that was never loaded or was skipped for mismatched lists.
	 */
	public PopModel getModel(String fixnum) {
		Entry entry = (Entry)m_entries.get(fixnum);
		return entry != null ? entry.getModel() : null;
	}
	public static final boolean isValidated(fixflds.Entry entry) {
		fixcodes fc = fixcodes.getInstance();
		return fc.getEntry(entry.getNum()) != null;
	}
	/**
	 * A field with no model accepts any value; otherwise the value must be a key in the model.
	 */
	public static final boolean isValid(FieldSpec.Fix spec, String value) {
		PopModel pm = fixcodes.getInstance().getModel(spec);
		return pm == null || pm.getEntry(value) != null;
	}
	public String getDescription(String fixnum, String sCode) {
        String desc = "";
        fixflds.Entry f = fixflds.getInstance().getEntry(fixnum);
        if (f != null){
            desc = getDescription(f, sCode);
        }
        return desc;
	}
	public String getDescription(fixflds.Entry ffEntry, String sCode) {
	String code = sCode;
    PopModel model = getModel(ffEntry);

    // Types l, m and n are padded the same way as at load, so "X" in a length-4 field is looked up
    // as "X   ".
    if ("lmn".indexOf(ffEntry.getType()) > -1) {
        int length = fixflds.getLength(ffEntry);
        if (length > sCode.length()) {
            char ca[] = new char[length];
            for (int i = 0; i < length; i++)
                ca[i] = ' ';
            System.arraycopy(sCode.toCharArray(), 0, ca, 0, sCode.length());
            code = new String(ca, 0, ca.length);
        }
    }

		// A blank code skips the model and falls through to date formatting, so a blank 'd' field
		// still goes to datefield.
		if (model != null && code != null && code.trim().length() > 0) {
			return model.getDescription(code);
		}

		char type = ffEntry.getType();
		switch (type) {
			case 'd':
			case 'h':
			case 't':
				// Types d, h and t are formatted by datefield, with the flag true for type 'h' or
				// fixnum "65"; every other type yields "".
				return datefield.formatDisplay(code, (type == 'h' || ffEntry.getNum().equals("65")));
		}
		return "";
	}
	private Entry getEntry(String fixnum) {
		return (Entry) m_entries.get(fixnum);
	}
	/**
	 * Only fields of type 'm' or 'n' get the none entry at load.
	 */
	private static boolean isAllowNone(String sFixnum) {
		int nType = fixflds.getType(sFixnum);
		return (nType == 'm' || nType == 'n');
	}
    private static boolean isCaseSensitive(String fixnum) {

        // Only fixnum "273" keeps case-sensitive matching; every other model keeps its default.
        if (fixnum.equals("273")) { 
            return true;
        }
        return false;
    }

	private interface Entry extends Serializable {
		public PopModel getModel();
	}

	private static class EntryImpl extends DefaultPopModel implements Entry {
		private PopModel im_model;
		private EntryImpl(PopModel model) {
			im_model = model;
		}
		public PopModel getModel() {
			return im_model;
		}
	}

	private static class PagedEntryImpl implements Entry {
		/**
		 * Only the NDX file number is serialized; readObject gets the model again from
		 * PagedNDXPopModel.getInstance.
		 */
		private transient PagedNDXPopModel im_model;
		private PagedEntryImpl(int filenum) {
			im_model = PagedNDXPopModel.getInstance(filenum);
		}
		public PopModel getModel() {
			return im_model;
		}
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeInt(im_model.getNDXFileNum());
		}
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			int filenum = in.readInt();
			im_model = PagedNDXPopModel.getInstance(filenum);
		}
	}
}
