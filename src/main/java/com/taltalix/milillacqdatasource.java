/*
 * Holds the settings of one acquisition method in an iiidatasource, keyed by the string constants
 * declared here, and passes get, put, clear and key listing straight through to that store. The
 * constructor seeds the connection keys with empty strings. addAllOCLC, updateISO and
 * updateISOEmail each copy one fixed group of keys from another instance and leave every other key
 * as it was. clone gives the copy its own cloned store, so later puts on either instance do not
 * land in the other's store.
 */
package com.taltalix;

import java.util.Set;

public class milillacqdatasource implements Cloneable
{
		public static final String ACQ_METHOD = "acq_method";		// database string rep. of the acq. method
		public static final String ACQ_METHOD_INDEX = "acq_method_id";	// index into the iiitable table for a particular 
								// acq. method
		public static final String ACQ_NAME = "acq_name";		// name of the acq. method
		public static final String ACQ_PATRON = "acq_patron_rec";	// patron record number for the *a
		public static final String OCLC_ADDRESS = "addr";			// OCLC server address
		public static final String OCLC_PORT = "port";			// Port used to connect to the OCLC server
		public static final String OCLC_SYMBOL = "isym";		// Initiating symbol used in the request to the server
		public static final String OCLC_AUTH_CODE = "auth";		// Authorization code used in request to the server
		public static final String OCLC_PASSWORD = "pswd";		// Password used in the request to the server
		public static final String ARTEMAIL_CODE = "artemail_code";
		public static final String ARTEMAIL_PSWD = "artemail_pswd";
		public static final String ISO_ADDR = "iso_addr";
		public static final String ISO_PORT = "iso_port";
		public static final String ISO_REQUESTOR = "iso_requestor";
		public static final String ISO_RESPONDER = "iso_responder";
		public static final String ISO_AUTH = "iso_auth";
		public static final String ISO_PSWD = "iso_pswd";
		public static final String ISO_NAME = "iso_name";
		public static final String ISOEMAIL_ADDR = "isoemail_addr";
		public static final String ISOEMAIL_REQUESTER = "isoemail_requester";
		public static final String ISOEMAIL_RESPONDER = "isoemail_responder";
		public static final String ISOEMAIL_NAME = "isoemail_name";
		public static final String EMAIL_SUPPLIER = "email_supplier";
		/**
		 * The single store behind every accessor; nothing else is kept per instance.
		 */
		private iiidatasource m_DataSource = new iiidatasource();

		/**
		 * Seeds each key from ACQ_METHOD_INDEX through ISOEMAIL_NAME with an empty string so those
		 * keys exist before any value is set; ACQ_METHOD, ACQ_PATRON and EMAIL_SUPPLIER are not
		 * seeded here.
		 */
		public milillacqdatasource()
		{
			m_DataSource.put(ACQ_METHOD_INDEX, "");
			m_DataSource.put(ACQ_NAME, "");
			m_DataSource.put(OCLC_ADDRESS, "");
			m_DataSource.put(OCLC_PORT, "");
			m_DataSource.put(OCLC_SYMBOL, "");
			m_DataSource.put(OCLC_AUTH_CODE, "");
			m_DataSource.put(OCLC_PASSWORD, "");
			m_DataSource.put(ARTEMAIL_CODE, "");
			m_DataSource.put(ARTEMAIL_PSWD, "");
			m_DataSource.put(ISO_ADDR,"");
			m_DataSource.put(ISO_PORT,"");
			m_DataSource.put(ISO_REQUESTOR,"");
			m_DataSource.put(ISO_RESPONDER,"");
			m_DataSource.put(ISO_AUTH,"");
			m_DataSource.put(ISO_PSWD,"");
			m_DataSource.put(ISO_NAME,"");
			m_DataSource.put(ISOEMAIL_ADDR,"");
			m_DataSource.put(ISOEMAIL_REQUESTER,"");
			m_DataSource.put(ISOEMAIL_RESPONDER,"");
			m_DataSource.put(ISOEMAIL_NAME,"");

		}

		public Object get(String sKey)
		{
			return m_DataSource.get(sKey);
		}

		/**
		 * Returns whatever the wrapped store's put returns for this key.
		 */
		public Object put(String sKey, Object oValue)
		{
			return m_DataSource.put(sKey, oValue);
		}

		public void clear()
		{
			m_DataSource.clear();
		}

		/**
		 * Updates only the necessary OCLC information from another data source.
		 */
		public void addAllOCLC(milillacqdatasource acqDataSource)
		{
			// A null source leaves this instance unchanged; otherwise the five OCLC keys take the
			// source's values, whatever they hold, while the acquisition name and the ISO groups
			// keep theirs.
			if (acqDataSource != null)
			{
				put(OCLC_ADDRESS, acqDataSource.get(OCLC_ADDRESS));
				put(OCLC_PORT, acqDataSource.get(OCLC_PORT));
				put(OCLC_SYMBOL, acqDataSource.get(OCLC_SYMBOL));
				put(OCLC_AUTH_CODE, acqDataSource.get(OCLC_AUTH_CODE));
				put(OCLC_PASSWORD, acqDataSource.get(OCLC_PASSWORD));
			}
		}

		/**
		 * Copies the seven ISO connection keys (address, port, requestor, responder, auth,
		 * password, name); a null argument is ignored.
		 */
		public void updateISO(milillacqdatasource ds)
		{
			if(ds != null)
			{
				put (ISO_ADDR,ds.get(ISO_ADDR));
				put (ISO_PORT,ds.get(ISO_PORT));
				put (ISO_REQUESTOR,ds.get(ISO_REQUESTOR));
				put (ISO_RESPONDER,ds.get(ISO_RESPONDER));
				put (ISO_AUTH,ds.get(ISO_AUTH));
				put (ISO_PSWD,ds.get(ISO_PSWD));
				put (ISO_NAME,ds.get(ISO_NAME));
			}
		}

		/**
		 * Copies the four ISO e-mail keys in the same way; a null argument is ignored.
		 */
		public void updateISOEmail(milillacqdatasource ds)
		{
			if(ds != null)
			{
				put (ISOEMAIL_ADDR,ds.get(ISOEMAIL_ADDR));
				put (ISOEMAIL_REQUESTER,ds.get(ISOEMAIL_REQUESTER));
				put (ISOEMAIL_RESPONDER,ds.get(ISOEMAIL_RESPONDER));
				put (ISOEMAIL_NAME,ds.get(ISOEMAIL_NAME));
			}
		}


		/**
		 * Merges another store's entries into this one through iiidatasource.addAll.
		 */
		public void addAll(iiidatasource otherDataSource)
		{
			m_DataSource.addAll(otherDataSource);
		}

		public Set keySet()
		{
			return m_DataSource.keySet();
		}

		public synchronized Object clone()
		{
			milillacqdatasource ds = null;
			try {
				// Object.clone copies field references, so both instances share one store until
				// the next line replaces the copy's store with a clone.
				ds = (milillacqdatasource)super.clone();
				if (ds.m_DataSource != null)
					ds.m_DataSource = (iiidatasource)ds.m_DataSource.clone();
			} catch(CloneNotSupportedException cns) {
				cns.printStackTrace();
			}
			return ds;
		}
}
