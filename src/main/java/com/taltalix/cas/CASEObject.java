/*
 * The base class for every record here; it holds the one database object that subclasses use for
 * all lookups and writes. NameProxy pairs any such record with a display string, and its toString
 * returns that string.
 */
package com.taltalix.cas;

public
class CASEObject
{
    /**
     * Set once in the constructor and never replaced, so every lookup a subclass makes goes to
     * this database.
     */
    private CASEDatabase m_database;


    protected
    CASEObject( CASEDatabase database )
    {
        m_database = database;
    }


    protected
    CASEDatabase getDatabase()
    {
        return m_database;
    }


    public
    NameProxy createNameProxy( String name )
    {
        return new NameProxy( this, name );
    }
    

    /**
     * Keeps the record and its label together, so code that shows the label can still get back the
     * record it came from with getTarget.
     */
    public static
    class NameProxy
    {
        private CASEObject im_target;
        private String im_sName;

        
        public
        NameProxy( CASEObject target,
                   String name )
        {
            im_target = target;
            im_sName = name;
        }

        public
        CASEObject
        getTarget()
        {
            return im_target;
        }

        
        public
        String
        getName()
        {
            return im_sName;
        }

        public
        String
        toString()
        {
            return getName();
        }
    }
    
}
