/*
 * Wraps a MatchDataProxy to answer questions about coverage loads: which load sources are offered,
 * load parameters, totals, result pages, update times, and partially updated or stale entries.
 * Feature flags are read once from EO settings in the constructor. Most queries first pick a login
 * name: the fixed "autocase" login when the source is CASE and the has_autocase setting is true
 * for the current affiliation, otherwise the logged-in user's name. The proxy, affiliation and
 * autocase setting are static, so each new instance overwrites them for all instances, and close
 * clears the shared proxy.
 */
package com.taltalix.erm.coverageload;

import com.taltalix.EOFactory;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.CoverageLoadType;
import com.taltalix.erm.MatchDataProxy;
import com.taltalix.login;
import com.taltalix.milstring;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CoverageLoadResults {
   
   public static final int PAGE_SIZE = 1000; 
   
   private static final String HAS_TEXTTOHOLD = "has_text2hold";
   private static final String HAS_WEBBRIDGE = "has_webbridge";
   private static final String HAS_PATHFINDER_PRO = "has_ppro";
   private static final String HAS_WEBBRIDGE_LR = "has_wblr";
   private static final String HAS_ERM    = "has_erm";
   private static final String HAS_AUTOKB = "has_autokb";
   private static final String HAS_CASE   = "has_case_coverage";
   private static final String HAS_AUTOCASE = "has_autocase";
   private static final String AUTOCASE_LOGIN = "autocase";
   private static final String DEFAULT = "default";
   private static CoverageLoadResults m_Instance;  
   private boolean m_bHasTextToHold;
   private boolean m_bHasWebbridge;
   private boolean m_bHasERM;
   private boolean m_bHasCase;
   private boolean m_bHasAutoKB;
   private static MatchDataProxy m_MatchDataProxy; 
   private static String m_sHasAutoCASEEOValue = null;
   private static String m_sAffiliation = null;
   
   private static milstring m_String = milstring.getInstance();


   public CoverageLoadResults(MatchDataProxy matchDataProxy) {
      m_bHasTextToHold = EOFactory.getEOBoolean(HAS_TEXTTOHOLD,false);
      // Any one of the three web bridge flags counts, and hasERM then ORs this result with the ERM
      // and text-to-hold flags.
      m_bHasWebbridge = EOFactory.getEOBoolean(HAS_WEBBRIDGE,false) 
                        || EOFactory.getEOBoolean(HAS_PATHFINDER_PRO,false) 
                        || EOFactory.getEOBoolean(HAS_WEBBRIDGE_LR,false);
      m_bHasERM      = EOFactory.getEOBoolean(HAS_ERM,false);
      m_bHasCase     = EOFactory.getEOBoolean(HAS_CASE,false);
      m_bHasAutoKB   = EOFactory.getEOBoolean(HAS_AUTOKB,false);    
      // Defaults to an empty string, which hasAutoCASE treats as a value with no pairs, so the
      // result is false.
      m_sHasAutoCASEEOValue     = EOFactory.getEOString(HAS_AUTOCASE,"");
     
      m_MatchDataProxy = matchDataProxy;
      m_sAffiliation = matchDataProxy.getAffiliation();
      // A failed refresh is printed to standard error and swallowed, so construction still
      // succeeds.
      try {
          m_MatchDataProxy.refreshConnection();
      }
      catch (SQLException ex) {
          System.err.println("Exception refreshing connection");
      }
   }
      
    /**
     * hasAutoCASE()
     * Parses the has_autocase EO value, a colon-separated list of affiliation=value pairs.
     * The affiliation names are compared case-insensitively to the current affiliation
     * ("default" when none is set); the value of the first match is returned.
     * @return boolean result true or false
     * */ 

    private boolean hasAutoCASE( )
    {
        boolean bHasAutoCASE = false; 
        // Null and a single space are rejected up front; any other value without a matching pair
        // also ends in false.
        if(null != m_sHasAutoCASEEOValue && !m_sHasAutoCASEEOValue.equals(" ")) 
        {
            StringTokenizer st = new StringTokenizer(m_sHasAutoCASEEOValue,":");
        
            // A missing affiliation is replaced in the shared static field, so later calls and
            // other instances also see "default".
            if ( null == m_sAffiliation ) {
                m_sAffiliation = DEFAULT;
            }

            if(st.countTokens() < 1 )
            {
                return bHasAutoCASE;
            }
            else
            {
                int i = 0;
                while( st.hasMoreTokens())
                {
                    String nextToken = st.nextToken();
                    nextToken = nextToken.trim();
                    // Only the pair as a whole is trimmed, so spaces around "=" stay in the name
                    // or value; for example "main = true" has the name "main " and the value "
                    // true", which does not parse as true.
                    StringTokenizer st2 = new StringTokenizer(nextToken,"=");
                    // Tokens with no "=" are skipped, and in a token with more than one "=", such
                    // as "a=true=x", only the second piece is read as the value.
                    if( st2.countTokens() >= 2 )
                    {
                        String sNextAffiliate = st2.nextToken();
                        //compare the passed affiliation name to the next name in the list
                        if(m_sAffiliation.equalsIgnoreCase(sNextAffiliate))
                        {
                            String sValue = st2.nextToken();
                            // Boolean(String) is true only for "true" in any letter case; any
                            // other text gives false.
                            Boolean bValue = new Boolean(sValue);
                            bHasAutoCASE = bValue.booleanValue();
                            return bHasAutoCASE;
                        }                                              
                    }                
                    i++;
                }
                return bHasAutoCASE;      
            }
        }
        return bHasAutoCASE;        
    }
    
   public Object[] getSourceList(){
      // Sources are added in a fixed order of CASE, KB, then non-CASE, each rebuilt with a
      // localized description; with none of the flags set the array is empty.
      List aLoadSource = new ArrayList();
      if (m_bHasCase){
         CoverageLoadSource i18nCase = new CoverageLoadSource(CoverageLoadSource.CASE.getName(),m_String.getString(CoverageLoadSource.CASE.getDescription()),CoverageLoadSource.CASE.getSQLValue());
         aLoadSource.add(i18nCase);
      }
      if (m_bHasAutoKB){
         CoverageLoadSource kbSource = new CoverageLoadSource(CoverageLoadSource.KB.getName(),m_String.getString(CoverageLoadSource.KB.getDescription()),CoverageLoadSource.KB.getSQLValue());
         aLoadSource.add(kbSource);
      }
      // Non-CASE is offered whenever hasERM is true, that is, when ERM, any web bridge flag or
      // text-to-hold is set.
      if (hasERM()){
          CoverageLoadSource i18nNon_case = new CoverageLoadSource(CoverageLoadSource.NON_CASE.getName(),m_String.getString(CoverageLoadSource.NON_CASE.getDescription()),CoverageLoadSource.NON_CASE.getSQLValue());
         aLoadSource.add(i18nNon_case);
      }
      return aLoadSource.toArray();
   }
       
   public String [] getLoadParameterInfo(CoverageLoadSource loadSource, CoverageLoadType loadType){
      String sLoginName = null;
      // Sources are compared by their toString text rather than by identity. CASE loads use the
      // fixed autocase login when autocase is on for this affiliation, and every other case uses
      // the current user's name; the same choice is repeated in the other per-login queries below.
      if( hasAutoCASE( ) && (loadSource.toString().equals((CoverageLoadSource.CASE).toString()) ) )
      {
          sLoginName = AUTOCASE_LOGIN;
      }
      else
      {
          sLoginName = login.instance().getUsername();
      }
      String [] resultArray =   m_MatchDataProxy.getLoadParameterInfo(loadSource, loadType,sLoginName); 
      // A null from the proxy becomes four empty strings, so callers can index the array without a
      // null check.
      if (resultArray == null){
         return new String [] {"","","",""};
      }
      else{
         // The first element is cut down to its last path part, so "/loads/case.txt" becomes
         // "case.txt".
         File file = new File(resultArray[0]);
         resultArray[0] = file.getName();
         return resultArray;
      }
   }     
   
   public boolean removeStaleEntries(String sProvider, long lUpdateTime){
     return  m_MatchDataProxy.removeStaleEntries(sProvider,lUpdateTime);
   }
   
   public List getAllPartiallyUpdatedEntries (CoverageLoadSource loadSource, long lUpdateTime){
      return m_MatchDataProxy.getAllPartiallyUpdatedEntries(loadSource, lUpdateTime);
   }
   public List getPartiallyUpdatedResources (CoverageLoadSource loadSource, long lUpdateTime){
      return m_MatchDataProxy.getPartiallyUpdatedProviders(loadSource, lUpdateTime);
   }
   public List getPartiallyUpdatedEntries(CoverageLoadSource loadSource, String sProvider, long lUpdateTime){
      return m_MatchDataProxy.getPartiallyUpdatedEntries(loadSource,sProvider, lUpdateTime);   
   }
   
   public long getLoadUpdateTime(CoverageLoadSource loadSource,CoverageLoadType loadType){
      String sLoginName = null;
      if( hasAutoCASE( ) && (loadSource.toString().equals((CoverageLoadSource.CASE).toString()) ) )
      {
          sLoginName = AUTOCASE_LOGIN;
      }
      else
      {
          sLoginName = login.instance().getUsername();
      }
      return m_MatchDataProxy.getLoadUpdateTime(loadSource, loadType, sLoginName);
      
   }
   public int getLoadParameterTotal(CoverageLoadSource loadSource, CoverageLoadType loadType){
      String sLoginName = null;
      if( hasAutoCASE( ) && (loadSource.toString().equals((CoverageLoadSource.CASE).toString()) ) )
      {
          sLoginName = AUTOCASE_LOGIN;
      }
      else
      {
          sLoginName = login.instance().getUsername();
      }
      // Differs from getLoadResultsTotal only in passing true rather than false as the third
      // argument to getLoadTotal.
      return m_MatchDataProxy.getLoadTotal(loadSource, loadType,true,sLoginName);
   }

   public int getLoadResultsTotal(CoverageLoadSource loadSource){
      // Passes a null load type through to the proxy.
      return getLoadResultsTotal(loadSource,null);
   }
   
   public int getLoadResultsTotal(CoverageLoadSource loadSource, CoverageLoadType loadType){
      String sLoginName = null;
      if( hasAutoCASE( ) && (loadSource.toString().equals((CoverageLoadSource.CASE).toString()) ) )
      {
          sLoginName = AUTOCASE_LOGIN;
      }
      else
      {
          sLoginName = login.instance().getUsername();
      }
      return m_MatchDataProxy.getLoadTotal(loadSource, loadType,false,sLoginName);
   }

   public ArrayList getResultsData(CoverageLoadSource loadSource, CoverageLoadType loadType,int nStart,int nSize , String sSortBy, boolean bAscending){
      String sLoginName = null;
      if( hasAutoCASE( ) && (loadSource.toString().equals((CoverageLoadSource.CASE).toString()) ) )
      {
          sLoginName = AUTOCASE_LOGIN;
      }
      else
      {
          sLoginName = login.instance().getUsername();
      }
      return m_MatchDataProxy.getResultsData(loadSource, loadType,nStart,nSize,sSortBy,bAscending,sLoginName);
   } 
   
   public boolean loadInProgress(CoverageLoadSource loadSource, CoverageLoadType loadType)
   {
      String sLoginName = null;
      if( hasAutoCASE( ) && (loadSource.toString().equals((CoverageLoadSource.CASE).toString()) ) )
      {
          sLoginName = AUTOCASE_LOGIN;
      }
      else
      {
          sLoginName = login.instance().getUsername();
      }     
      return m_MatchDataProxy.loadInProgress(loadSource,loadType,sLoginName);
   }
   
   public List getResourcesNotUpdated(long lUpdateTime){
      return m_MatchDataProxy.getProvidersNotUpdated(lUpdateTime);
   }

   public long getCurrentTime(){
      return m_MatchDataProxy.getCurrentTime();
   }
   
   public boolean hasCASE(){
     return m_bHasCase;
   }
  
   public boolean hasERM(){
     return (m_bHasERM || m_bHasWebbridge || m_bHasTextToHold);
   }

   public boolean hasAutoKB(){
     return m_bHasAutoKB;
   } 
   
   public void close(){
      // Clears the shared static proxy, so the proxy-backed methods on any instance throw
      // NullPointerException until a new instance is constructed.
      m_MatchDataProxy = null;
   }
}
