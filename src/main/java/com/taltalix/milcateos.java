package com.taltalix;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The milcateos class holds the "cateos" table loaded from the server.
*/
public class milcateos {

    private static final Hashtable m_hEos ;
    private static milcateos m_instance ;

    static {
        // The table is fetched once, when the class loads. If the response is not a Hashtable, the
        // cast fails and the class cannot initialize.
        milproto m = new milproto(1) ;
        milproto.Request req = new milproto.Request("cateos");
        m_hEos = (Hashtable)m.sendGet(req) ;
    }

    /**
     * Every instance reads the same static table.
     */
    public static milcateos getInstance() {
        if (m_instance == null)
            m_instance = new milcateos() ;
        return m_instance ;
    }

    public Object get(String sKey) {
        return m_hEos.get(sKey) ;
    }

    public boolean hasMilcatExport() {
        return true ;
    }

    public void dump() {
        System.out.println("milcateos = {") ;
        for (Enumeration e = m_hEos.keys() ; e.hasMoreElements() ;) {
            final Object x = e.nextElement() ;
            System.out.println(" { key=\"" + x + "\", value=\"" + m_hEos.get(x) + "\" }") ;
        }
        System.out.println("}") ;
    }

    public static void main(String[] args) {
        getInstance().dump() ;
    }

}
