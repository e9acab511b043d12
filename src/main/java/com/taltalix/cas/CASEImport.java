/*
 * One import run, identified by ID and file name, that goes through the shared database. prepare()
 * sets the database up for the import, addDb adds entries under it, the count methods read the
 * new_journal and new_holding tables, and finish(success) closes the run. The stage string is set
 * only by package code.
 */
package com.taltalix.cas;

public
class CASEImport
    extends CASEObject
{

    private int m_nID;
    private String m_sFilename;
    private String m_sStage;


    CASEImport( CASEDatabase database,
                int id,
                String filename )
    {
        super( database );

        m_nID = id;
        m_sFilename = filename;
    }


    public
    int getID()
    {
        return m_nID;
    }

    public
    String getFilename()
    {
        return m_sFilename;
    }

    public
    String getStage()
    {
        return m_sStage;
    }

    void setStage( String s )
    {
        m_sStage = s;
    }


    public
    void prepare()
        throws CASEException
    {
        getDatabase().prepareImport();
    }

    
    /**
     * The provider name is first turned into a provider ID with findProviderID, and only then is
     * the entry added; the returned int is whatever addDb on the database returns.
     */
    public
    int addDb( String sProvider,
               String sDbID,
               String name,
               String adminName,
               String source
               )
        throws CASEException
    {
        CASEDatabase database = getDatabase();

        int providerID = database.findProviderID( sProvider );

        return database.addDb( this,
                               providerID,
                               sDbID,
                               name,
                               adminName,
                               source
                               );        
    }

    
    /**
     * This counts every row in the new_journal table, not only rows linked to this import.
     */
    public
    int getJournalCount()
        throws CASEException
    {
        return getDatabase().getRowCount( "new_journal" );
    }


    public
    int getHoldingCount()
        throws CASEException
    {
        return getDatabase().getRowCount( "new_holding" );
    }


    /**
     * The success flag goes straight to finishImport together with this import, so the database
     * decides how to end the run.
     */
    public
    void finish( boolean success )
        throws CASEException
    {
        getDatabase().finishImport( this, success );
    }

}
