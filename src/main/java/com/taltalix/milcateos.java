package com.taltalix;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The milcateos class holds the "cateos" table loaded from the server.
*/
public class milcateos {

    private static Hashtable m_hEos ;
    private static milcateos m_instance ;

    /**
     * Every instance reads the same static table. The table is fetched once, with the first
     * instance (so main can set up the context first). If the response is not a Hashtable, the
     * cast fails.
     */
    public static milcateos getInstance() {
        if (m_instance == null) {
            milproto m = new milproto(1) ;
            milproto.Request req = new milproto.Request("cateos");
            m_hEos = (Hashtable)m.sendGet(req) ;
            m_instance = new milcateos() ;
        }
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
        mildebug.iiistart(args);
        getInstance().dump() ;
    }

}
