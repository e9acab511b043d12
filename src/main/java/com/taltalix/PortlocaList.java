package com.taltalix;

import com.taltalix.branch.LocationGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The purpose of this singleton is to maintain the portlocas on the client.
 * The portlocas are built from the location groups of the branch manager.
 * 
 */

public class PortlocaList implements Comparator {
    /**
     * Keyed by Integer port number. Two groups with the same port number keep only the one put
     * last.
     */
    private Hashtable m_Portlocas;

    private static PortlocaList m_SingleInstance;

    /**
     * Entry class to represent an individual portloca reocrd
     */
    public static class Entry {
        private int im_nNum;
        private String im_sDesc;
        private String im_sShortName;
        private Entry(String sNum, String sDescription) {
            try {
                im_nNum =Integer.parseInt(sNum);               
            } catch (NumberFormatException e) {
                // -1 marks a number that does not parse. initialize() always passes
                // String.valueOf(int), so that path never produces -1.
                im_nNum=-1;
            }
            im_sDesc = sDescription;

            // short name is at most the first 8 characters of the description
            if (im_sDesc.length()>8) {
                im_sShortName = im_sDesc.substring(0,8);
            } else {
                im_sShortName = im_sDesc;
            }
        }

        public int getNum() {
            return im_nNum;
        }
        public String getDescription() {
            return im_sDesc;
        }
        public String getShortName() {
            return im_sShortName;
        }
    }

    /**
     * Creates a new instance of PortlocaList. This is intended to be a singleton class.
     * The caller should obtain a reference to this class by calling the getInstance() method.
     */
    private PortlocaList() {
        // The map is built only here, so it reflects the location groups as they were when
        // getInstance() was first called.
        initialize();
    }

    private void initialize() {
        m_Portlocas = new Hashtable();
        List<LocationGroup> groups = user.getBranchManager().getAllLocationGroups();
        // With no groups the map stays empty, and getPortlocas() returns an empty Vector.
        if (groups == null || groups.isEmpty()){
        	return;
        }
        // With no language set, "eng" is used.
        String lang = (AppContext.getAppContext().getLanguage()!=null)?AppContext.getAppContext().getLanguage():"eng";
        for (Iterator<LocationGroup> iter = groups.iterator(); iter.hasNext();) {
        	LocationGroup group = iter.next();
        	int number = group.getPortNumber();
			String description = "";
			Map map = group.getNames();
			// Uses the name for the current language, else the English name. If neither exists the
			// description is "", and so is the short name.
			if(map.get(lang)!=null){
				description = (String)map.get(lang);
			}else if(!lang.equals("eng") && map.get("eng")!=null){//in case a particular translation is missing
				description = (String)map.get("eng");
			}
            Entry cPort = new Entry(String.valueOf(number), description);
            m_Portlocas.put(new Integer(number), cPort);
        }
    }

    /**
     * Get the sole instance of this object.
     */
    public static synchronized PortlocaList getInstance() {
        if (m_SingleInstance == null) {
            m_SingleInstance = new PortlocaList();
        }
        return m_SingleInstance;
    }

    public Entry getEntry(int num) {
        return getEntry(new Integer(num));
    }
    public Entry getEntry (Integer num) {
        // null if no portloca has this number
        return (Entry)m_Portlocas.get(num);
    }

    // orders entries by portloca number
    public int compare(Object o1, Object o2) {
        if (o1 instanceof Entry && o2 instanceof Entry) {
            return ((Entry)o1).getNum() - ((Entry)o2).getNum();
        }
        return -1;  // just in case we get garbage in
    }

    public Vector getPortlocas() {
        // A new Vector on each call, sorted by ascending number. PortlocaSelector relies on this
        // order to map combo indexes back to entries.
        Vector v = new Vector(m_Portlocas.values());
        Collections.sort(v, this);
        return v;
    }


}
