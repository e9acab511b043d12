package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cached user table loaded from the server on first getInstance(). refresh() drops it so the next
 * call reloads it.
 */
public final class usertab {

    private static usertab Instance;

    private Map m_entries;
    private Set m_hStatGroups = new TreeSet();

    private usertab() {
        m_entries = new Hashtable();

        // Add an entry for the "System" user.
        usertabentry entry = usertabentry.getSystemEntry();
        // System is added before the server lists are read, so it is present even when those lists
        // are missing or differ in size.
        m_entries.put(entry.getUserName(), entry);

        Map response = null;
        milproto.Request req =
            new milproto.Request("get_usertab_and_milopt_info");
        response = new milproto(0).sendGet(req);

        List usertabList = (List) response.get("userlist");
        List miloptList  = (List) response.get("userlist_options");

        // The two lists are paired by index. Any mismatch keeps only the System entry.
        if (usertabList == null || miloptList == null || usertabList.size() != miloptList.size())
            return;

        int cnt = usertabList.size();
        for (int i = 0; i < cnt; i++) {
            String sUserTabLine = (String) usertabList.get(i);
            String sMilOptLine  = (String) miloptList.get(i);
            if (sUserTabLine == null || sMilOptLine == null) continue;
            // Option lines hold "user:manager" flags. For example, "true:false" sets only the user
            // option. Lines with fewer than two fields skip that user.
            String[] sMilOptBools= sMilOptLine.split(":");
            if (sMilOptBools.length< 2) continue;
            boolean bHasUserOpt  = sMilOptBools[0] != null && sMilOptBools[0].equals("true");
            boolean bHasManagerOpt  = sMilOptBools[1] != null && sMilOptBools[1].equals("true");

            entry = usertabentry.createEntry(sUserTabLine, true, bHasUserOpt, bHasManagerOpt);
            if (entry != null) {
                m_entries.put(entry.getUserName(), entry);
                parseStatGroup(m_hStatGroups, entry.getStatGroup());
            }
        }
    }

    /**
     * Adds group numbers from a list such as "1,3-5", which gives 1, 3, 4 and 5. An empty string
     * adds 0. Reversed ranges add nothing. Tokens that are not numbers, such as "-3" or "a", are
     * skipped.
     */
    private static void parseStatGroup(Collection groups, String sGroups) {
        // sGroups is a number or a list of numbers/ranges separated by commas
        // an empty list is treated as 0
        if (sGroups == null) {
            return;
        }
        if (sGroups.length() == 0) {
        	groups.add(new Integer(0));
        }

        String[] tokens = sGroups.split(",");
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() != 0) {
                int index = tokens[i].indexOf("-");
                if (index > -1) {
                    // This is a range.
                    String sStart = tokens[i].substring(0, index);
                    String sEnd = tokens[i].substring(index + 1);
                    try {
                        int start = Integer.parseInt(sStart);
                        int end = Integer.parseInt(sEnd);
                        // Walk through the range.
                        for (int j = start; j <= end; j++) {
                            groups.add(new Integer(j));
                        }
                    } catch (NumberFormatException e) {}
                } else {
                    // Not a range, should be just one number.
                	try {
                		groups.add(Integer.valueOf(tokens[i]));
                	}catch (NumberFormatException e){
                		// Not a number; skip it
                	}
                }
            }
        }
    }

    public static usertab getInstance() {
        if (Instance == null) Instance = new usertab();
        return Instance;

    }

    public static void refresh() {
        Instance = null;
    }

    public Set getStatGroups() { return m_hStatGroups; }

	public List getUsers (boolean unlimited) {
        List tempEntries = new ArrayList(m_entries.values());
        ArrayList entries = new ArrayList();
        usertabentry systemEntry = null;

        // Filter out users in the unlimited group (unless requested) or without "mil" in their command.
        for (int n = tempEntries.size() - 1; n >= 0; n--) {
            usertabentry entry = (usertabentry) tempEntries.get(n);
            if ((unlimited || !LoginPwdExpire.UNLIMITED.equals(entry.getGroup()))
                && (entry.getCommand() == null || entry.getCommand().toLowerCase().indexOf("mil") != -1)) {
                // Put the System user at the head of the list
                if (entry.getUserName().equals("System"))
                    systemEntry = entry;
                else
                    entries.add(entry);
            }
        }

		// Sort everything else.
		Collections.sort (entries, new EntryComparator ());
		// System is placed at the head after sorting, so it always comes first.
		if (systemEntry != null)
		    entries.add (0, systemEntry);
		return entries;
	}

	public usertabentry getEntry( String username ) {
		return (usertabentry) m_entries.get(username);
	}

	private static class EntryComparator implements Comparator {
		public int compare (Object o1, Object o2) {
			String s1, s2;

			try {
				s1 = ((usertabentry) o1).getUserName();
				s2 = ((usertabentry) o2).getUserName();
			} catch (ClassCastException e) {
			// Objects that are not entries are compared by their toString() values.
			s1 = o1.toString();
			s2 = o2.toString();
			}
				// Names are compared ignoring case.
				return s1.toLowerCase().compareTo(s2.toLowerCase());
			}
	}

    // Nothing to release
    public void prepareForGc(){

    }

    /**
     * Finds usernames configured for the specified context. If the context is the
     * default context, usernames from usertab lines with an empty DB field are
     * included as well. Usernames from lines whose DB field equals the context's
     * database are always included. Usernames from the UNLIMITED group or that
     * are associating to IGROUP lines are excluded.
     *
     * @param context  the context to find usernames for.
     * @return a new List of the usernames found.
     */
	public static List findUsernames(ApplicationContext context) {
		String database = context.getDatabase();
        ApplicationContext dfltContext = ApplicationContext.Registry.lookup();
        // The context counts as default when its database matches the one registered as default.
        boolean isDefault = dfltContext != null && dfltContext.getDatabase().equals(database);
        List usernames = new ArrayList();

        Request req = new Request("get_usertab_and_milopt_info");
        Response response = context.sendDataRequest(req);
        List lines = response.getList("userlist");
        if (lines != null) {
            // First, process IGROUP lines. Remember the group names.
            Set igroups = new HashSet();
            // IGROUP names are collected first, so a user line is excluded even if its IGROUP line
            // comes later.
            for (int cnt = lines.size(), i = 0; i < cnt; i++) {
                String s = (String) lines.get(i);
                if (s.startsWith("IGROUP")) {
                    String[] tokens = s.split(":");
                    if (tokens.length > 2) igroups.add(tokens[2]);
                }
            }
            // Next, process usertab lines. Add usernames from lines with the
            // correct group and DB fields. The first character of the lines
            // is a colon, so tokens[1] is the username.
           for (int cnt = lines.size(), i = 0; i < cnt; i++) {
                String s = (String) lines.get(i);
                if (s.length() > 0 && s.charAt(0) == ':') {
                    String[] tokens = s.split(":");
                    // Field 1 is the username, field 8 the DB and field 9 the group. split drops
                    // trailing empty fields, so a line whose group and later fields are empty
                    // yields too few tokens and is skipped.
                    if (tokens.length > 9) {
                        String group = tokens[9];
                        // Exclude usernames in the UNLIMITED group and
                        // those that associate to IGROUP lines.
                        if (group.length() != 0 && !group.equals("UNLIMITED") && !igroups.contains(group)) {
                            String db = tokens[8];
                            // An empty DB field matches only the default context.
                            if ((isDefault && db.length() == 0) || db.equals(database))
                                usernames.add(tokens[1]);
                        }
                    }
                }
            }
        }
        return usernames;
	}
}
