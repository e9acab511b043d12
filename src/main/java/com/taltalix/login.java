package com.taltalix;

import com.taltalix.iiiuser.IIIUser;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

/**
 * This class maintains information about a user logged into the system.
 *
 */
public class login {
    /**
     * Created lazily by instance() and kept for the whole run. The server lookup in the
     * constructor therefore happens only once.
     */
    private static login instance = null;
    private String  username    = "";
    private String  statgroup   = "";
    private String  scopemask   = "";
    private String  scopemaskname = "";
    /**
     * Both slots stay -1, meaning "ignore", unless the server sends a usable kbdtimeout value.
     */
    private int[]   kbdTimeout  = new int[] {-1, -1};
    private String  language    = "eng";
    /**
     * The login's user record, read from the user service on first use.
     */
    private IIIUser iiiUser     = null;
    private final LoginPasswordSettings passwordSettings = new LoginPasswordSettings();

    private login() {
        // The username must be set before loadLoginInformation runs, because the userinfo request
        // is keyed on it.
        username = AppContext.getAppContext().getLogin();
        loadLoginInformation();
    }

    public static synchronized login instance() {
        if (instance == null)
            instance = new login();
        return instance;
    }

    /**
     * @return true once instance() has made the login
     */
    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public String getUsername() { return username; }

    /**
     * The login's user record, or null when the user service has none.
     */
    public synchronized IIIUser getIIIUser() {
        if (iiiUser == null) {
            try {
                iiiUser = user.getIIIUserManager().getIIIUserNoOption(username);
            }
            catch (Exception e) {
                System.err.println("login: could not read user " + username + ": " + e);
            }
        }
        return iiiUser;
    }

    /**
     * Forgets the user record, so the next getIIIUser() reads it again.
     */
    public synchronized void clearUser() {
        iiiUser = null;
    }

    /**
     * @return true when the login may only be used as a context (SDA) user
     */
    public boolean isSDAContextUser() {
        IIIUser u = getIIIUser();
        return u != null && Boolean.TRUE.equals(u.isContextOnly());
    }

    public String getUserGroupCode() {
        IIIUser u = getIIIUser();
        return (u != null) ? u.getUserGroupCode() : null;
    }

    /**
     * @return the login's system option group number, 0 when none is set
     */
    public int getOptionGroup() {
        IIIUser u = getIIIUser();
        Integer group = (u != null) ? u.getSystemOptionGroupCodeNum() : null;
        return (group != null) ? group.intValue() : 0;
    }

    /**
     * @return the location codes of the login
     */
    public Collection<String> getHomeLocationCodes() {
        IIIUser u = getIIIUser();
        return (u != null) ? u.getLocationCodes() : null;
    }

    /**
     * @return the name of the location group the login serves, "" when none is set
     */
    public String getLocationsServed() {
        IIIUser u = getIIIUser();
        final Integer port = (u != null) ? u.getLocationGroupPortNumber() : null;
        if (port == null)
            return "";
        return LocationsServed.forPortNumber(port.intValue())
            .map(LocationsServed.Entry::label)
            .orElse(String.valueOf(port));
    }

    public LoginPasswordSettings getLoginPasswordSettings() { return passwordSettings; }

    public String getStatgroup() { return statgroup; }

    /**
     * Returns an int[] that contains the keyboard timeout.
     * If the number is negative, then it should be treated as ignore.
     * The first value in the array is the warning timer. The second value in
     * the array is the disconnect timer.
     */
    public int[] getKeyboardTimeout() { return kbdTimeout; }

    public String getLanguage() { return language; }

    public String getScopemask() { return scopemask; }
    public String getScopemaskName() { return scopemaskname; }

    public boolean isScoped() {
        if (scopemask != null && scopemask.length() > 0)
            return true;
        return false;
    }

    /*
       Call the userinfo command
    */
    private synchronized void loadLoginInformation() {
        milproto mp = new milproto();
        mp.setLanguage("");
        milproto.Request req = new milproto.Request("userinfo");
        req.put("user", username);
        Map response = mp.sendGet(req);
        String status = (String)response.get("status");
        // A failed status is only logged. Each field below still changes only if its key is
        // present, and otherwise keeps its default.
        if (status == null || !status.equals("ok")) {
            System.err.println("userinfo:"+"Could not load information for "
                    +username);
        }
        String s = (String)response.get("statgroup");
        if (s != null) statgroup = s;

        s = (String)response.get("language");
        if (s != null) language = s;

        s = (String)response.get("scope");
        if (s != null) scopemask = s;

        s = (String)response.get("scopename");
        if (s != null) scopemaskname = s;

        s = (String)response.get("kbdtimeout");
        if (s != null && s.length() > 0) {
            // The value is "warning,extra". The second slot holds the total, so "300,60" gives
            // {300, 360}. A value with no comma is ignored.
            int index = s.indexOf(',');
            if (index > -1) {
                String warning = s.substring(0,index);
                String timeout = s.substring(index+1);
                try {
                    kbdTimeout[0]= Integer.parseInt(warning);
                    // If the warning parses but the second number does not, slot 0 is already set
                    // and slot 1 stays -1.
                    kbdTimeout[1] = kbdTimeout[0]+Integer.parseInt(timeout);
                }
                catch (NumberFormatException nfe) {
                }
            }
        }
    }

    /**
     * What the login's password expiry warning shows: whether to show it, the day the password
     * expires, how often it expires (days) and the date format of the applet.
     */
    public static class LoginPasswordSettings {
        private boolean  showWhenPasswordExpires = false;
        private Calendar passwordExpirationDay = null;
        private int      passwordExpirationFrequency = 0;
        private String   dateFormat = null;

        public boolean getShowWhenPasswordExpires() { return showWhenPasswordExpires; }
        public void setShowWhenPasswordExpires(boolean b) { showWhenPasswordExpires = b; }

        public Calendar getPasswordExpirationDay() { return passwordExpirationDay; }
        public void setPasswordExpirationDay(Calendar day) { passwordExpirationDay = day; }

        public int getPasswordExpirationFrequency() { return passwordExpirationFrequency; }
        public void setPasswordExpirationFrequency(int days) { passwordExpirationFrequency = days; }

        public String getDateFormat() { return dateFormat; }
        public void setDateFormat(String format) { dateFormat = format; }
    }
}
