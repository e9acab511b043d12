package com.taltalix.common.webapps;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class validates the mfrpro.xml and category.xml (or SEARCH.xml) files for the
 * ResearchPro account specified.
 */
public class ResearchProXMLValidator {

    private Context m_context;
    private String m_sRProLiveDTD = null;
    private String m_sRProBetaDTD = null;
    /**
     * Local-mode notes accumulate here for the life of the instance and are never cleared.
     */
    private ArrayList<String> m_alErrors = new ArrayList<String>();

    /**
     * Supplies file access and message formatting to the validator.
     */
    public interface Context {
        public boolean fileExists (String sPath);
        public List readFile (String sPath);
        /**
         * When true, readFile returns a two-element list holding the status list and then the
         * content lines.
         */
        public boolean fileContentIncludesStatus();
        public String formatMessage (String sMessage, Object[] aParams);
    }

    public ResearchProXMLValidator (Context context) {
        m_context = context;
    }

    /**
     * Validates the mfrpro.xml and category.xml (or SEARCH.xml) files for the given account ID
     * in the directory named in the {sIIIDB}/data/webmaster.mf{live|beta}config.{accountID}.xml file.
     * @param sAccountID the account to check
     * @param sWebpac the host of the webapp installation serving the DTDs
     * @param sIIIDB the base path of the data directories
     * @param sKey selects the live or beta configuration
     * @param sMFRProDTDLevel the mfrpro_dtd_level EO value
     * @param bIsXRPro describes if the using xrpro or not
     * @param sXRProConnections used in refreshes
     * @param sXRProFree used in refreshes
     * @return the error lines, or an empty array if validation passed
     */
    public String[] validateXMLFilesForAccount (String sAccountID, String sWebpac,
                                                String sIIIDB, String sKey, 
                                                String sMFRProDTDLevel,
                                                boolean bIsXRPro, String sXRProConnections, String sXRProFree) {
        String[] asReturn = new String[] {};

        // FIrst check to see which webmaster file we're checking, live or beta
        String sLiveBeta = sKey.indexOf("live") > -1
                         ? "webmaster.mfliveconfig."
                         : "webmaster.mfbetaconfig." ;

        // Save off the sKey value so we can report it back in case of an error.
        String sFileWebmaster   = sLiveBeta + sAccountID + ".xml",
               sPathWebmaster   = sIIIDB + "/data/" + sFileWebmaster,
               sKeyError        = "sKey on entry is '" + sKey;

        sKey = processKeyFromWebapp (sKey, sMFRProDTDLevel);
        
        sKeyError += "', and after processing is '" + sKey + "'";

        // A missing webmaster file returns an empty array, the same result as a passed validation.
        if (!m_context.fileExists(sPathWebmaster)) {
            System.out.println ("No webmaster file exists for this account '" + sPathWebmaster + "'");
            return asReturn;
        }

        // Read the webmaster config file into memory
        List webmasterContent = m_context.readFile(sPathWebmaster),
             readStatus = (m_context.fileContentIncludesStatus())
                        ? (List) webmasterContent.get(0)
                        : webmasterContent;

        // Status-wrapped content holds the status list at index 0 and the lines at index 1. A
        // status that starts with "error" means the read failed.
        if (webmasterContent == null || ((String) readStatus.get(0)).startsWith ("error")) {
            System.out.println ("Unable to load '" + sPathWebmaster + "'");
            return asReturn;
        }

        System.out.println ("Loading 'webmaster' config file from '"
                          + sPathWebmaster + "'");

        // Find the DirName="..." entry
        Iterator iter = m_context.fileContentIncludesStatus()
                    ? ((List) webmasterContent.get(1)).iterator()
                    : webmasterContent.iterator();

        List lXML = new ArrayList();
        while (iter.hasNext()) {

            String sLine = (String) iter.next(),
                   sToken;

            // Parse the ".. DirName="overlay01" .."
            try {
                int iStart = sLine.indexOf ("DirName=");
                if (iStart < 0) continue;

                String sChunk = sLine.substring (iStart);

                // Splitting on quotes, DirName="overlay01" yields "DirName=" and then "overlay01".
                // A line with no quote after DirName= throws NoSuchElementException, which is
                // reported below as a parse failure.
                StringTokenizer st = new StringTokenizer (sChunk, "\"");
                sToken = st.nextToken();    // DirName=
                sToken = st.nextToken();    // overlay01

                // Both are reset for every DirName line, so when sIIIDB is null, readStatus stays
                // null and the file is reported as "Unable to load" rather than checked against
                // the previous file's status.
                readStatus = lXML = null;

                // sToken contains a something like "overlay01".  Read that directory's config file
                String[] asXMLFiles = (bIsXRPro)
                                    ? new String[] { "mfrpro", "category" }
                                    : new String[] { "mfrpro", "SEARCH"   } ;

                // Index 0 is always mfrpro and index 1 the category or SEARCH file. asRoots and
                // asNote rely on this order.
                for (int i = 0; i < asXMLFiles.length; i++) {
                    String sFileXML = "";
                    if (sIIIDB != null) {

                        // Read data/overlay11/category.xml
                        sFileXML = sIIIDB + "/" + sToken + "/" + asXMLFiles[i] + ".xml";

                        // A missing overlay file is skipped and does not count as a failure.
                        if (!m_context.fileExists(sFileXML)) continue;

                        lXML        = m_context.readFile(sFileXML);
                        readStatus  = (m_context.fileContentIncludesStatus())
                                    ? (List) lXML.get(0)
                                    : lXML;
                    }

                    if (readStatus != null && !((String) readStatus.get(0)).startsWith ("error")) {

                        // Append a DTD to the XML file before validating
                        // The first entry is for mfrpro, the second for category.xml
                        String[] asRoots = new String[] {
                            getDTDRootElement (sKey, sMFRProDTDLevel),
                            "ICE-CONFIG"
                        } ;

                        String[] asNote = new String[] {
                            "DTD MFRPro Overlay 1.0",
                            "DTD Muse SEARCH 1.0"
                        } ;

                        // get the current rpro dtd name
                        String sDTD = (i == 0)
                                    ? getRproDTDName (sKey, sMFRProDTDLevel)
                                    : asXMLFiles[i] + ".dtd" ;

                        // Replace category.dtd with SEARCH.dtd
                        if (sDTD.equals ("category.dtd"))   {sDTD = "SEARCH.dtd";}

                        // For the second file, category.dtd has already become SEARCH.dtd. Both
                        // XRPro and non-XRPro runs therefore validate it against SEARCH.dtd with
                        // root ICE-CONFIG.
                        String sDocType = " <!DOCTYPE " + asRoots[i]
                                        + " PUBLIC "
                                        + "        \"-//Innovative Interfaces Inc.//"
                                        + asNote[i] + "//EN\" "
                                        + "        \"http://" + sWebpac + "/dtd/" + sDTD + "\" > ";

                        List xmlContent = m_context.fileContentIncludesStatus()
                                        ? (List) lXML.get(1)
                                        : lXML;

                        asReturn = validateXMLFile (xmlContent, sAccountID, asXMLFiles[i] + ".xml", sDocType, sXRProConnections, sXRProFree);
                        // A single-entry result comes from the category.xml resource-limit check
                        // and is returned as is. A two-entry result comes from a parse or
                        // validation failure, and DTD and key diagnostics are appended to it.
                        if (asReturn.length > 0) {
                            if (asReturn.length == 1) {
                                return asReturn;
                    }

                            // Process array to add DTD info.
                            ArrayList<String> al = new ArrayList( Arrays.asList (asReturn));
                            al.add( "Failed to validate xml file: '" + sFileXML + "', " +
                                    "using dtd file: '" + "http://" + sWebpac + "/dtd/" + sDTD + "'");
                            al.add ("getRproDTDName( " + sKey + " ) = " +
                                    getRproDTDName (sKey, sMFRProDTDLevel));
                            al.add (sKeyError);

                            String[] saErrors = new String[al.size()];
                            return al.toArray(saErrors);
                        }
                    } else
                        System.out.println ("Unable to load '" + sToken + "/" + asXMLFiles[i] + ".xml'");
                }

                // Only the first line containing DirName= is ever processed; later lines are not
                // read. The result is that of the last file checked, so an empty array means every
                // existing file passed.
                return asReturn;

            } catch (Exception e) {
                System.out.println ("Unable to parse '" + sPathWebmaster + "'");
                return new String[] { "Unable to parse '" + sPathWebmaster + "': ", e.toString() };
            }
        }

        // This is reached only when no line contains DirName=.
        System.out.println ("Did not fid 'DirName' in  '" + sPathWebmaster + "'");
        return asReturn;
    }

    /**
     * Maps a key naming a DTD file to mfrpro-live or mfrpro-beta; other keys are returned unchanged.
     */
    private String processKeyFromWebapp (String sKey, String sMFRProDTDLevel) {

        // Keys that do not name a DTD pass through. A key beginning with the live DTD file name
        // maps to mfrpro-live, and any other DTD name maps to mfrpro-beta.
        if (sKey.indexOf(".dtd") < 0) return sKey;

        if (sKey.startsWith(getRproDTDName ("mfrpro-live", sMFRProDTDLevel)))
            return "mfrpro-live";
        else
            return "mfrpro-beta";
    }

    /**
     * Either gets the mfrpro DTD directly from the EO
     * mfrpro_dtd_level (if exists), or returns the default
     * mfrpro DTD filename.
     * @param sKey mfrpro-live or mfrpro-beta
     * @return the DTD filename to use
     */
    private String getRproDTDName (String sKey, String sMFRProDTDLevel) {


        // get the default dtd filename.

        final String sDefaultDTDForCurrentSourceDB = "mfrpro_1_0.dtd";

        if (sMFRProDTDLevel       == null ||
            sMFRProDTDLevel.length () == 0) {
            return sDefaultDTDForCurrentSourceDB;
        }

        // If the EO never mentions this key, the default is used without parsing or caching.
        if (sMFRProDTDLevel.indexOf (sKey) < 0) return sDefaultDTDForCurrentSourceDB;
        // The name is cached per instance after the first successful lookup. A different
        // sMFRProDTDLevel passed later to the same instance is not used for that key once it is
        // cached.
        if (sKey.indexOf ("live") >= 0 && m_sRProLiveDTD != null) return m_sRProLiveDTD;
        if (sKey.indexOf ("beta") >= 0 && m_sRProBetaDTD != null) return m_sRProBetaDTD;

        // Yes, the EO is mfrpro_dtd_level, and it is value is something like
        //
        //  mfrpro-beta: 1_0
        //  mfrpro-live: 1_5
        //
        String[] sTokens = sMFRProDTDLevel.split (";");
        // Entries are separated by ";" and must begin exactly with the key, so a space after ";"
        // prevents a match. For example, "mfrpro-beta:1_0;mfrpro-live:1_5" with key mfrpro-live
        // gives "mfrpro1_5.dtd".
        for (int i = 0; i < sTokens.length; i++) {

            String sToken = sTokens[i];
            if (sToken.startsWith(sKey)) {
                // sToken is '{sKey} : {value}
                int iColon = sToken.indexOf (':');
                if (iColon >= 1) {
                    // value_to_use is 'mfrpro{value}.dtd'
                    String sReturn = "mfrpro" + sToken.substring(iColon + 1).trim() + ".dtd";
                    System.out.println ("The setting of the mfrpro_dtd_level eo caused the '" + sReturn + "' " +
                                        "to be substituted for the default value of '" + sDefaultDTDForCurrentSourceDB + "'");
                    if (sKey.indexOf ("live") > -1)
                        m_sRProLiveDTD = sReturn;
                    else m_sRProBetaDTD = sReturn;
                    return sReturn;

                } else {
                    System.out.println ("ERROR: Malformed token in mfrpro_dtd_level EO was ignored.  The " +
                                        "token value was '" + sToken + "', eo value was '" + sMFRProDTDLevel + "'");
                }
            }
        }

        System.out.println ("INFO: The mfrpro_dtd_level EO had no matches.  The value was '" +
                            sMFRProDTDLevel + "', using the default dtd = '" + sDefaultDTDForCurrentSourceDB + "'");
        return sDefaultDTDForCurrentSourceDB;
    }

    /**
     * Gets the root element of the mfrpro file for the DTD in use.
     * @param sKey mfrpro-live or mfrpro-beta
     * @return III-CONFIG for mfrpro.dtd, otherwise MFRPRO
     */
    private String getDTDRootElement (String sKey, String sMFRProDTDLevel) {

        String sDTD = getRproDTDName (sKey, sMFRProDTDLevel);
        // Only an exact "mfrpro.dtd" uses III-CONFIG. The default mfrpro_1_0.dtd and any
        // EO-derived name give MFRPRO.
        if (sDTD.equals ("mfrpro.dtd")) {
            return "III-CONFIG";
        }
        return "MFRPRO";
    }

    private String[] validateXMLFile (
                                    List lXML,
                                    String sAccountID,
                                    String sFile,
                                    String sDocType,
									String sXRProConnections,
									String sXRProFree) {

        SAXBuilder saxBuilder = new SAXBuilder();

        // We need to append a DOCTYPE statement to the top of
        // the file string to attempt to validate it.
        boolean bDOCTYPEFound = false;
        // Only the first 25 lines are searched. A DOCTYPE further down leads to a second one being
        // inserted.
        for (int i = 0; i < lXML.size() && i < 25; i++) {
            if (((String) lXML.get(i)).indexOf ("<!DOCTYPE") > -1)
                bDOCTYPEFound = true;
        }

        StringBuffer sbXML = new StringBuffer();
        for (int i = 0; i < lXML.size(); i++) {
            // The DOCTYPE must follow the XML declaration, so it is placed right after the line
            // that holds it. Content without such a line gets no DOCTYPE.
            if (!bDOCTYPEFound && ((String) lXML.get(i)).indexOf ("<?xml version") > -1) {
                sbXML.append ((String) lXML.get(i));
                sbXML.append (sDocType);
            }
            else {
                sbXML.append ((String) lXML.get(i));
            }
        }

        StringReader reader = new StringReader( sbXML.toString() );
        Document oneResponseDocument = null;

        // Validation loads the DTD from the DOCTYPE system ID, so the webapp host must be
        // reachable over HTTP.
        saxBuilder.setValidation(true);

        try {
            oneResponseDocument = saxBuilder.build (reader);
            DocType docType = oneResponseDocument.getDocType();
            String systemID = docType.getSystemID();
            System.out.println("document for " + sAccountID + " passed validation against " + systemID);
            
           	// Do additional controls on category.xml
           	if ( sFile.equals( "category.xml") ) {

				// A local front-end call prefixes the limits with "local|", so
				// "local|acct1:50|acct2:20" becomes "acct1:50|acct2:20". Its result is discarded
				// and its messages are collected in m_alErrors instead. Exceptions from the
				// resource check land in the catch blocks below and are reported as validation
				// failures.
				if (sXRProConnections.startsWith("local")) {
					// Called from local front end
					checkForMaximumResources(oneResponseDocument, sAccountID, sXRProConnections.substring("local|".length()), sXRProFree, true);
					return new String[] {};
				} else {
					// Called from millennium refresh
					return checkForMaximumResources(oneResponseDocument, sAccountID, sXRProConnections, sXRProFree, false);
				}
			} else {
	           	return new String[] {};
	        }
        } catch( Exception e ) {
            String sError = m_context.formatMessage( "The XML file '%0' for account '%1' failed to validate and returned the error:  "
                                                         , new Object[] { sFile, sAccountID });
            System.out.println (sError + e.toString());

            return new String[] { sError, e.toString() };
            
        } catch( Error e ) {
            String sError = m_context.formatMessage( "The XML file '%0' for account '%1' failed to validate and returned the error:  "
                                                         , new Object[] { sFile, sAccountID });
            System.out.println (sError + e.toString());

            return new String[] { sError, e.toString() };
        } 
    }

	/**
	 * Check that the number of unique resources (non free) in the XML category file doesn't exceed the maximum for the account.
	 * @param document the parsed xml category file.
	 * @param sAccountID the account to check
	 * @param sXRProConnections the max unique resoures
	 * @param sXRProFree the labels used for the free resource tabs.
	 * @param local true when called from the local front end
	 * @return An array of error strings, as many as needed to display each line separately.
	 */
	private String[] checkForMaximumResources(Document document, String sAccountID, String sXRProConnections, String sXRProFree, boolean local) {

		Element root = document.getRootElement();
		List<Element> list = root.getChildren("MAP");
		Iterator<Element> iter = list.listIterator();

		Vector<String> vUnique = new Vector<String>();
		
		int iResource = 0, iUnique = 0, iDuplicates = 0, iFree = 0;			

		while (iter.hasNext()) {

			Element child = iter.next();
		
			List<Element> listLinks	= child.getChildren("LINK");
			Iterator<Element> iterLinks = listLinks.listIterator();
			
			while(iterLinks.hasNext()) {
				
				Element link = iterLinks.next();
				String sResource = link.getText();
					
				if (sResource == null) continue;
					
				// The duplicate test comes before the free test, but free resources are never
				// added to vUnique. Each repeat of a free resource is therefore counted as free
				// again, not as a duplicate.
				if (vUnique.contains(sResource) == true) {
					System.out.println("xrpro_connections check [" + ++iResource + "], Not unique: " + sResource);
					iDuplicates++;
				} else if (isResourceFree(sResource, sXRProFree, local) == true) {
					System.out.println("xrpro_connections check [" + ++iResource + "], Free: " + sResource);
					iFree++;
				} else {
					System.out.println("xrpro_connections check [" + ++iResource + "], Unique " + sResource);
					iUnique++;
					vUnique.add(sResource);
				}
			}
		}
		
		System.out.println("checkForMaximumResources used xrpro_free EO value: " + sXRProFree);
		System.out.println("checkForMaximumResources found " + iFree + " free, "  + iUnique + " unique, and " + iDuplicates + " duplicates out of "
				        + iResource + " resources.  So there are " + (iResource - iDuplicates - iFree) + " iii licensed resources in the site's category.xml.");
				        
		// Three characters is the shortest usable entry, such as "a:1". In local mode the check
		// carries on and records a note instead of stopping.
		if(sXRProConnections == null || sXRProConnections.length() < 3) {
			if (!local) return new String[] { "The xrpro_connections eo is not defined.  The refresh did not start." };
			m_alErrors.add ("The xrpro_connections eo is not defined.  If this had been a Millennium refresh, it would not have started");
		}
		String[] saAccountVals = null;
		int iMaxCount = -1;
		try {
			saAccountVals	= sXRProConnections.split("\\|");
			for(String sOneAccount : saAccountVals) {
				// This is a prefix match, and the first entry that begins with the account ID
				// wins. For example, ID "ab" matches "abc:5".
				if(sOneAccount.startsWith(sAccountID)) {
					String[] saAccount = sOneAccount.split(":");
					// A missing ":" or a non-numeric count throws, is swallowed, and leaves
					// iMaxCount at -1. A null sXRProConnections in local mode ends up here the
					// same way.
					iMaxCount = new Integer(saAccount[1]);
					break;
				}
			}
		} catch (Exception e) {
		}
		if(iMaxCount == -1) {
			if (!local) return new String[] { "The xrpro_connections eo is not defined correctly.  The refresh did not start." };
			m_alErrors.add ("The xrpro_connections eo is not defined correctly.  A Millennium refresh would not have started.");
		}

		// With iMaxCount still -1 this always reports too many resources, even for zero unique
		// resources. Only entries recorded in vUnique count, so free and repeated links never
		// count against the limit.
		if(iMaxCount < vUnique.size()) {
			String sError = m_context.formatMessage( "Your library is licensed to have %0 resources for your '%1' account, but there are %2 unique resources in your category.xml.  Please reduce the number of unique resources and try again."
							   , new Object[] { iMaxCount, sAccountID, vUnique.size() });
            System.out.println (sError);
            if (local) {
            	m_alErrors.add (m_context.formatMessage ("If Millennium:  Your library is licensed to have %0 resources for your '%1' account, but there are %2 unique resources in your category.xml.  Please reduce the number of unique resources and try again."
							   , new Object[] { iMaxCount, sAccountID, vUnique.size() }));            
            }
            return new String[] { sError };

	    } else

        System.out.println (m_context.formatMessage( "Your library is licensed to have %0 resources for your '%1' account, and there are %2 unique resources in your category.xml."
                           , new Object[] { iMaxCount, sAccountID, vUnique.size() }));

		return new String[] {};

    }

	/**
	 * Returns true is the specified resource is free and should therefore not be counted against the xrpro_connections limit.
	 */
	private boolean isResourceFree (String sResource, String sXRProFree, boolean local) {

		String[] saFree = sXRProFree.split("\\|");
		// String.split never returns null and returns an empty array only when the value is
		// nothing but separators. For example, "||" falls back to the default list.
		if (saFree == null | saFree.length == 0) {
			String sDef = "AltaVistaImages|Artcyclopedia|Bing|Google|GoogleImages|MillenniumXMLAVS|OpenDirectory|PUBMED|Yahoo|xMillenniumXMLx|xPubmedXMLx";
			saFree = sDef.split("\\|");
			m_alErrors.add ("Bad xrpro_free value '" + sXRProFree + "', using default " + sDef);
		}
		for (String sFree : saFree) {
			// Entries starting with "x" match any resource with that prefix
			if (sFree.startsWith("x") 
			&& 	sResource.startsWith(sFree)) {
				if (local)
					m_alErrors.add ("Free resource '" + sResource + "' was not counted against the xrpro_connections limit.");
				return true;
			}
			
			if (sFree.equals(sResource)) {
				if (local)
					m_alErrors.add ("Free resource '" + sResource + "' was not counted against the xrpro_connections limit.");
				return true;
			}

		}
		
		return false;

	}

    /**
     * This returns the live list, not a copy.
     */
    public List getLocalErrors () {
        return m_alErrors;
    }
}
