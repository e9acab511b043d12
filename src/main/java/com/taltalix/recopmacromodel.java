package com.taltalix;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A named macro holding an ordered list of field operations. It is saved and restored as
 * newline-separated text.
 */
public class recopmacromodel {

    public static String DEFAULTNAME = "_rec_op_/1/2/3";

    private String m_sMacroName = "";

    private Vector m_vFldopmodels = new Vector();

    //
    // setMacro()
    // Set the value of the macro name and macro contents
    //
    public boolean setMacro(String sMacro) {
        // Format: the first line is '1' plus the name, and each further line is '0' plus a field
        // op's proto string. StringTokenizer skips empty lines, so charAt(0) always has a
        // character. An empty string throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(sMacro, "\n");

        // First record item is always the macro name
        // which begins with the character '1'
        String sHeader = st.nextToken();
        // A rejected header leaves the name and list unchanged.
        if (sHeader.charAt(0) != '1') {
            return false;
        }
        m_sMacroName = sHeader.substring(1);
        m_vFldopmodels.clear();

        while (st.hasMoreElements()) {
            String sFldop = st.nextToken();
            // Stops at the first bad line and returns false. Operations parsed before it stay in
            // the list.
            if (sFldop.charAt(0) != '0') {
                return false;
            }
            m_vFldopmodels.add(
                new fldopmodel(sFldop.substring(1)));
        }
        return true;
    }

    //
    // addFldop()
    // Method to add a field op to the end of this macro
    //
    public void addFldop(fldopmodel Fldop) {
        m_vFldopmodels.add(Fldop);
    }

    //
    // addFldopAt()
    // Method to add a field op on to the object at the indicated position
    //
    public void addFldopAt(fldopmodel Fldop, int nPos) {
        m_vFldopmodels.insertElementAt(Fldop, nPos);
    }

    //
    // removeFldopAt()
    // Method to remove a particular macro command at the indicated position
    //
    public void removeFldopAt(int nPos) {
        m_vFldopmodels.removeElementAt(nPos);
    }

    //
    // clearFldops()
    // Method to empty this macro object
    //
    public void clearFldops() {
        m_vFldopmodels.clear();
    }

    //
    // numFldops()
    // Method to return the number of field operations
    //
    public int numFldops() {
        return m_vFldopmodels.size();
    }

    //
    // getFldopAt()
    // Method to return the field operation at the position indicate
    //
    public fldopmodel getFldopAt(int nPos) {
        return (fldopmodel) m_vFldopmodels.elementAt(nPos);
    }

    //
    // getFldopmodels()
    // Method to return a vector of the field operation elements
    //
    public Vector getFldopmodels() {
        // Returns the live list, so callers' changes alter this macro.
        return m_vFldopmodels;
    }

    //
    // setMacroName()
    // Set the name of this macro
    //
    public void setMacroName(String sMacroName) {
        m_sMacroName = sMacroName;
    }

    //
    // getMacroName()
    // Method to return the name of this macro
    //
    public String getMacroName() {
        if (m_sMacroName.length() == 0) {
            // An empty name is replaced by DEFAULTNAME and stored.
            m_sMacroName = DEFAULTNAME;
        }
        return m_sMacroName;
    }

    //
    // getFldopProtoVector()
    // Method to return a Vector containing the Field Operation items
    // information in a String format
    //
    public Vector getFldopProtoVector() {
        Vector vReturnVal = new Vector();
        int i = 0;
        while (i < m_vFldopmodels.size()) {
            fldopmodel Fldopmodel =
                (fldopmodel) m_vFldopmodels.get(i++);
System.out.println("proto string " + Fldopmodel.toProtoString());
            vReturnVal.addElement(Fldopmodel.toProtoString());
        }
        return vReturnVal;
    }

    //
    // toByteStream()
    // Method to return a copy of the macro as a byte array.  This byte array
    // is capable of being restored via the setMacro() function.
    //
    public byte[] toByteStream() {
        // Writes the same layout that setMacro reads. getBytes uses the platform default charset.
        int i = 0;
        // Convert the macro name and the macro items to a string buffer
        StringBuffer sBuffer = new StringBuffer("1" + m_sMacroName);
        while (i < m_vFldopmodels.size()) {
            fldopmodel Fldopmodel =
                (fldopmodel) m_vFldopmodels.get(i++);
            sBuffer.append("\n0");
            sBuffer.append(Fldopmodel.toProtoString());
        }
System.out.println("Saving...\n" + sBuffer.toString());
        // Return a byte array equivalent of the string buffer
        return sBuffer.toString().getBytes();
    }
}
