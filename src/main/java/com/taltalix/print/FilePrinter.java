/*
 * Writes documents to a named file on the server, keeping the file name as this printer's external
 * name. select asks the user for the name, print calls select only when no name is set, and
 * addAuxPrinterInfo builds the request's name value from the server's printer path and that name.
 */
package com.taltalix.print;

import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import javax.print.Doc;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FilePrinter extends ServerPrinter {
    FilePrinter(int nID, String sServerID, String sDeviceType,
        String sDescription, String sUserType, int nMaxColumns,
        int nMaxLines, String sPrinterID) {
        super(nID, sServerID, sDeviceType, sDescription, sUserType,
            nMaxColumns, nMaxLines, sPrinterID);
    }

    /**
     * True only for a non-null, non-empty external name.
     */
    public boolean hasFilename() {
        String extName = getExternalName();
        return extName != null && extName.length() > 0;
    }

    /**
     * The file name doubles as the destination.
     */
    public String getDestination(milprinter mp) {
        return getExternalName();
    }

    public void setDestination(milprinter mp, String s) {
        setExternalName(s);
    }

    public boolean canIgnoreSelect(Doc doc) {
        return false;
    }

    /**
     * Shows a file-name dialog prefilled with the current name. For user types other than "i",
     * input is limited to letters, digits, '-', '_' and '.', and leading dots are stripped.
     * Cancelling keeps the old name, and the result is true whenever a non-empty name is stored
     * afterwards.
     */
    public boolean select(milprinter mp, Doc doc, boolean check) {
        iiitextfield fld = new iiitextfield();
        if (!getUserType().equals("i")) {
            fld.setAcceptKeys(
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.");
        }
        milmsgbox dlg = new milmsgbox("Input", milmsgbox.PLAIN_DIALOG);
        dlg.addOptButton(doc != null ? "&Print" : "&OK");
        dlg.addOptButton("&Cancel");
        dlg.addMessage(milstring.getInstance().getString("File name:"));
        dlg.addObjElement(fld);
        String extName = getExternalName();
        if (extName != null && extName.length() > 0) {
            fld.setText(extName);
        }
        Integer response = (Integer) dlg.showDialog(mp.getParent());
        if (response.intValue() == 0) {
            extName = fld.getText();
            if (!getUserType().equals("i")) {
                // Example: "..log" becomes "log", while "." or ".." is reduced to a single dot and
                // returns false without changing the stored name.
                while(extName.startsWith(".")) {
                    if (extName.length() > 1) {
                        extName = extName.substring(1);
                    } else {
                        return false;
                    }
                }
            }
            setExternalName(extName);
        }
        extName = getExternalName();
        return extName != null && extName.length() > 0;

    }

    public boolean print(milprinter mp, Doc doc) {
        if (!hasFilename()) {
            if (!select(mp, doc, true))   {
                return false;
            }
            mp.setPrinter(this, true);
        }
        return super.print(mp, doc);
    }

    public void addDisplayInfo(milprinter mp, JPanel p) {
        p.add(computil.getJLabel("Filename:"), new iiigbc(0, 1));
        p.add(new JLabel(getExternalName()), new iiigbc(1, 1));
    }

    /**
     * Example: path "/spool" and name "out" give "/spool/out.p"; with no name, the result is "
     * /spool/NONE.p" with a leading space. A null path or the string "null" yields just the name,
     * or " NONE".
     */
    protected void addAuxPrinterInfo(milprinter mp, milproto.Request req) {
        StringBuffer buf = new StringBuffer();
        String extName = getExternalName();
        boolean hasExtName = extName != null && extName.length() > 0;
        if (!hasExtName) {
            buf.append(" ");
        }
        String printPath = milstdprotocol.getPrinterPath(
                                    getServerID());
        if (printPath != null && !printPath.equals("null")) {
            buf.append(printPath);
            if (!printPath.endsWith("/")) {
                buf.append("/");
            }
            buf.append(hasExtName ? extName : "NONE");
            buf.append(".p");
        } else {
            buf.append(hasExtName ? extName : "NONE");
        }
        req.put("name", buf.toString());
    }
}
