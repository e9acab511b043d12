/*
 * Static helper that decides which genrec tables go through DataService and links them to the UI.
 * Table names are matched against fixed strings. Every name except transitboxes is also gated by a
 * flag read from EOFactory on first use and then kept in static fields. A matching name yields a
 * new DSGenrecable handler on each call, and the location lookups and cache clearing go through
 * that handler. The class also maps GenrecResult statuses to DSGenrecable codes, picks localized
 * error and prompt text through milstring, and shows Swing dialogs for connection errors, one of
 * which ends the process.
 */
package com.taltalix.genrec;

import com.taltalix.EOFactory;
import com.taltalix.genrec.braddr.BraddrGenrecable;
import com.taltalix.genrec.colagency.CriteriaGenrecable;
import com.taltalix.genrec.location.LocationGenrecable;
import com.taltalix.milstring;
import com.taltalix.transitbox.TransitBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/*
 * This class provides a unified entry point to get information from DataService about whether a certain table is
 * "DSGenrecable".
 */
public class DSGenrecUtil {

    /**
     * The three flags are filled together by loadDPEOs; read them only through the isDS accessors,
     * which load them first.
     */
    private static boolean m_DSBraddrEnabled;

    private static boolean m_DSLocationEnabled;

    private static boolean m_DSColagencyEnabled;

    /**
     * Becomes true at the end of loadDPEOs; after that the flags are not reloaded.
     */
    private static boolean inited = false;

    private static milstring m_String = milstring.getInstance();

    /**
     * Button labels for showRetryOption. They are not passed through milstring, and their order
     * fixes the index the dialog returns.
     */
    public static Object[] options = { "Yes", "No" };

    /**
     * Braddr and location default to off unless configured. Colagency is on when system_style is
     * missing or equals sierra.
     */
    private static void loadDPEOs() {
        // :DSBRADDR_SUPPORT: DS replacement for the column "braddr" in table dp2009
        m_DSBraddrEnabled = EOFactory.getEOBoolean("dp2009_dsbraddr", false);

        // Location table replacement
        m_DSLocationEnabled = EOFactory.getEOBoolean("dp2009c_dslocation", false);

        // DSCOLAGENCY_SUPPORT:
        m_DSColagencyEnabled = EOFactory.getEOString("system_style", "sierra").equals("sierra");

        inited = true;
    }

    /**
     * Each of the three accessors loads all the flags on first use, so whichever one runs first
     * loads the others too.
     */
    private static boolean isDSBraddrEnabled() {
        if (!inited) {
            loadDPEOs();
        }
        return m_DSBraddrEnabled;
    }

    private static boolean isDSLocationEnabled() {
        if (!inited) {
            loadDPEOs();
        }
        return m_DSLocationEnabled;
    }

    private static boolean isDSColagencyEnabled() {
        if (!inited) {
            loadDPEOs();
        }
        return m_DSColagencyEnabled;
    }

    /**
     * Judge if given filename is a DSGenrecable.
     * 
     * @return <code>true</code> if filname is a DSGenrecable.
     */
    public static boolean isDSGenrecable(String filename) {
        if (filename == null) {
            return false;
        }

        // The match is case-sensitive. transitboxes always qualifies; the other three names
        // qualify only while their flag is on, so braddr with dp2009_dsbraddr false returns false.
        if (filename.equals("transitboxes")) {
            return true;
        } else if (filename.equals("braddr") && isDSBraddrEnabled()) {
            return true;
        } else if (filename.equals("branches") && isDSLocationEnabled()) {
            return true;
        } else if (filename.equals("colagency") && isDSColagencyEnabled()) {
            return true;
        }

        return false;
    }

    /*
     * Get the DSGenrecable object of the given filename.
     */
    public static DSGenrecable getDSGenrecable(String filename) {
        if (filename == null) {
            return null;
        }

        // Uses the same names and flags as isDSGenrecable, so the two must stay in step. A new
        // handler object is created on every call.
        if (filename.equals("transitboxes")) {
            return new TransitBox();
        } else if (filename.equals("braddr") && isDSBraddrEnabled()) {
            return new BraddrGenrecable();
        } else if (filename.equals("branches") && isDSLocationEnabled()) {
            return new LocationGenrecable();
        } else if (filename.equals("colagency") && isDSColagencyEnabled()) {
            return new CriteriaGenrecable();
        }

        return null;
    }

    /*
     * Convert GenrecResult into DSGenrecable result.
     */
    public static int genrecResultToGenrecableResult(GenrecResult result) {
        // Sometimes result will be null
        if (result == null) {
            return DSGenrecable.CONNECTION_ERROR;
        }
        // Prints every status to standard output before mapping it.
        System.out.println("result status is: " + result.getStatus());
        // Unlisted statuses fall to FAILED, for example INVALID_PARAMETER (4) and INVALID_INDEX
        // (5). By contrast, ENTRY_EXIST (6) becomes DUPLICATE (-1).
        switch (result.getStatus()) {
        case GenrecResult.ACTION_SUCCEED:
            return DSGenrecable.OK;

        case GenrecResult.ACTION_FAILED:
            return DSGenrecable.FAILED;

        case GenrecResult.DATA_NOT_UP_TO_DATE:
            return DSGenrecable.DATA_NOT_UP_DATE;

        case GenrecResult.NO_SUCH_ENTRY:
            return DSGenrecable.NO_SUCH_ENTRY;

        case GenrecResult.ENTRY_EXIST:
            return DSGenrecable.DUPLICATE;

        case GenrecResult.CONNECTION_ERROR:
            return DSGenrecable.CONNECTION_ERROR;
        case GenrecResult.INVALID_PARAMETER_CODE:
            return DSGenrecable.INVALID_PARAMETER_CODE;
        default:
            return DSGenrecable.FAILED;
        }
    }

    /**
     * Only branches with the location flag on allows reads without locking; every other name, null
     * included, returns false.
     */
    public static boolean getAllowReadWithoutLocking(String filename) {
        if (filename == null) {
            return false;
        }

        if (filename.equals("branches") && isDSLocationEnabled()) {
            return true;
        }

        return false;
    }

    /**
     * Same condition as getAllowReadWithoutLocking.
     */
    public static boolean getAllowRefresh(String filename) {
        if (filename == null) {
            return false;
        }

        if (filename.equals("branches") && isDSLocationEnabled()) {
            return true;
        }

        return false;
    }

    public static void getLocationInfo(List<String> codes, List<String> desc) {
        // For branches, getDSGenrecable returns either a LocationGenrecable or null, so the cast
        // cannot fail. A null handler or null lists make this call do nothing.
        LocationGenrecable dsg = (LocationGenrecable)getDSGenrecable("branches");
        if (dsg != null && codes != null && desc != null) {
            dsg.getLocationInfo(codes, desc);
        }
    }

    /**
     * Returns null while the location flag is off.
     */
    public static Date getLocationRetrievedTime() {
        LocationGenrecable dsg = (LocationGenrecable)getDSGenrecable("branches");
        if (dsg != null) {
            return dsg.getLocationRetrievedTime();
        }
        return null;
    }

    /**
     * Unlike the other filename methods, this one has no null check, so a null filename throws
     * NullPointerException.
     */
    public static Date getLastModifiedTime(String filename) {
        if (filename.equals("branches") && isDSLocationEnabled()) {
            LocationGenrecable dsg = (LocationGenrecable)getDSGenrecable("branches");
            if (dsg != null) {
                return dsg.getLocationLastModifiedTime();
            }
        }

        return null;
    }

    /**
     * Does nothing while the location flag is off.
     */
    public static void clearCachedLocations() {
        if (isDSLocationEnabled()) {
            LocationGenrecable dsg = (LocationGenrecable)getDSGenrecable("branches");
            if (dsg != null) {
                dsg.clearCachedLocationEntries();
            }
        }
    }

    /**
     * Codes without their own text fall to the generic Dataservice error message, for example
     * FAILED (0) and CONNECTION_ERROR (-5).
     */
    public static String getGenrecErrorMessage(int errorNum) {
        switch (errorNum) {
        case DSGenrecable.INVALID_PARAMETER_CODE:
            return m_String.getString("Could not save table changes.");

        case DSGenrecable.PATRONS_ATTACHED:
            return m_String.getString("There are still patrons associated with this setting");

        case DSGenrecable.NO_SUCH_ENTRY:
            return m_String.getString("No such entry in database");

        case DSGenrecable.ITEMS_ATTACHED:
            return m_String.getString("There are still items attached to this box");

        case DSGenrecable.DATA_NOT_UP_DATE:
            return m_String.getString("Entry is changed after last time it is retrieved ");

        case DSGenrecable.DUPLICATE: // same as case GenrecResult.ENTRY_EXIST:
            return m_String.getString("Duplicate entry exists");

        default:
            return m_String.getString("Dataservice error");
        }
    }

    /**
     * Maps an action code from 10 to 16 to its confirmation question; any other value gets the
     * generic text.
     */
    public static String getPromptMessage(int action) {
        String promptMsg = "";
        switch (action) {
        case DSGenrecable.INSERT:
            promptMsg = m_String.getString("Are you sure you want to insert the new entry? ");
            break;
        case DSGenrecable.APPEND:
            promptMsg = m_String.getString("Are you sure you want to append to table? ");
            break;
        case DSGenrecable.SAVE:
            promptMsg = m_String.getString("Are you sure you want to save the changes? ");
            break;
        case DSGenrecable.DELETE:
            promptMsg = m_String.getString("Are you sure you want to delete it? ");
            break;
        case DSGenrecable.MOVE:
            promptMsg = m_String.getString("Are you sure you want to move the entries? ");
            break;
        case DSGenrecable.COPY:
            promptMsg = m_String.getString("Are you sure you want to copy the entries? ");
            break;
        case DSGenrecable.CREATE:
            promptMsg = m_String.getString("Do you want to create an new entry? ");
            break;
        default:
            promptMsg = m_String.getString("Are you sure? ");
            break;
        }
        return promptMsg;
    }

    /**
     * Gives the top-left corner that centres c on the default screen size. For example, a 200x100
     * component on a 1920x1080 screen gives (860, 490), and a component larger than the screen
     * gives negative coordinates.
     */
    public static final Point getCenteredPoint(Component c) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        return new Point((screenSize.width - c.getWidth()) / 2, (screenSize.height - c.getHeight()) / 2);
    }

    public static void showDataserviceError() {
        // Packs an empty frame and places it centred with zero size, so the dialog gets a centred
        // owner.
        JFrame f = new JFrame("Error");
        f.pack();
        Point p = getCenteredPoint(f);
        f.setBounds(p.x, p.y, 0, 0);
        f.setVisible(true);
        JOptionPane.showMessageDialog(f, m_String.getString("Dataservice connection error\nPlease contact Innovative. "),
                "Error", JOptionPane.ERROR_MESSAGE);
        System.out.println("!!!terminate client!!!");
        // System.exit(0) ends the process once the dialog closes, so control never returns to the
        // caller.
        System.exit(0);
    }

    public static int showRetryOption() {
        JFrame f = new JFrame("Error");
        f.pack();
        Point p = getCenteredPoint(f);
        f.setBounds(p.x, p.y, 0, 0);
        f.setVisible(true);

        // Returns 0 for Yes, 1 for No and JOptionPane.CLOSED_OPTION (-1) if the dialog is closed
        // without a choice. Unlike in showDataserviceError, the frame is then hidden and disposed.
        int n = JOptionPane.showOptionDialog(f, m_String.getString("Dataservice connection error\nWould you like to retry? "),
                "Error", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

        f.setVisible(false);
        f.dispose();

        return n;
    }
}
