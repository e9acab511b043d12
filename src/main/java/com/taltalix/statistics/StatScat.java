/*
 * Reads section table names from the SECTION table through the shared StatDatabase connection,
 * either for the scat whose rows sort first or for a given scat id, and returns them in idSection
 * order as a Vector. One instance is shared through a static reference that getInstance creates on
 * first use. Empty results and query failures both yield null, and a failure is logged only when
 * StatTopModel reports no connection error.
 */
package com.taltalix.statistics;

import com.taltalix.AppContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class StatScat
{
	private Vector m_vScat = null;
	private static StatScat m_instance;

	/**
	 * Each construction overwrites the shared instance, so getInstance then returns the newest
	 * object and its cache.
	 */
	public StatScat()
	{
		m_instance = this;
	}
	
	public static StatScat getInstance()
	{
		if (m_instance == null)
			m_instance = new StatScat();
			
		return m_instance;
	}

	/**
	 * Takes the idScat of the first row when sorted by sTableName and then idScat, both
	 * descending, and then loads that scat's section names. A filled list is cached in m_vScat and
	 * returned later without querying, but a null result is not cached, so the next call queries
	 * again.
	 */
	public Vector getLastestScatSections()
	{
		ResultSet rSet = null;
		Statement stmt = null;
		
		if (m_vScat != null)
			return m_vScat;
		Connection conMySQL = StatDatabase.getInstance().getConnection();
		String sSQL = "select idScat from SECTION order by sTableName DESC, idScat DESC";
		int idScat;
		try
		{
			stmt = conMySQL.createStatement();
			stmt.executeQuery(sSQL);
			rSet = stmt.getResultSet();
			// No SECTION rows at all means there is no scat to report.
			boolean bFirst = rSet.first();
			if ( bFirst == false) return null;

			idScat = rSet.getInt("idScat");
		}
		catch(SQLException E)
		{
			if (StatTopModel.getInstance().dbConnectionError() == true) return null;
			StatDatabase.getInstance().logSQLException("StatScat, getLastestScatSections1: "+sSQL, E);
			return null;
		}
		finally
		{

			if (rSet != null)
				try{rSet.close();}catch(SQLException e){e.printStackTrace();}
			if (stmt != null)
			try{stmt.close();}catch(SQLException e){e.printStackTrace();}
			rSet = null;
			stmt = null;
		}
		// Ids below one are treated as no scat.
		if (idScat < 1) return null;
		sSQL = "select sTableName from SECTION where idScat='" + idScat + "'  order by idSection";
		try
		{
			stmt = conMySQL.createStatement();
			stmt.executeQuery(sSQL);
			rSet = stmt.getResultSet();
			boolean bFirst = rSet.first();
			if ( bFirst == false) return null;

			//Cache the sections of the scat
			//so that if the vector is non null then we don't have to search again.
			m_vScat = new Vector();
			do
			{
				m_vScat.add( rSet.getString("sTableName") );
			}while (rSet.next());

			return m_vScat;
		}
		catch(SQLException E)
		{
			if (StatTopModel.getInstance().dbConnectionError() == true) return null;
			StatDatabase.getInstance().logSQLException("StatScat, getLastestScatSections2: "+sSQL, E);
			return null;
		}
		finally
		{
			if (rSet != null)
				try{rSet.close();}catch(SQLException e){e.printStackTrace();}
			if (stmt != null)
				try{stmt.close();}catch(SQLException e){e.printStackTrace();}
		}
	}

	//Slightly modified copy of getLastestScatSections, returning section names in the current language.
	public Vector getScatSections(int idScat)
	{
		ResultSet rSet = null;
		Statement stmt = null;

		Connection conMySQL = StatDatabase.getInstance().getConnection();
		String sSQL = "select sTableName from SECTION where idScat='" + idScat + "'  order by idSection";
		try
		{
			stmt = conMySQL.createStatement();
			stmt.executeQuery(sSQL);
			rSet = stmt.getResultSet();
			boolean bFirst = rSet.first();
			if ( bFirst == false) return null;

			// Unlike getLastestScatSections, this list is rebuilt on every call and never cached.
			Vector vSections = new Vector();

			String sLanguage = AppContext.getAppContext().getLanguage();
			do
			{
				String sSectionName = rSet.getString("sTableName");
				int iOffsLang   = sSectionName.indexOf("|" + sLanguage);
				int iOffs1stPipe = sSectionName.indexOf("|");
				// The translation starts after the pipe, the language code and the following pipe,
				// hence the +2, and it ends at the next pipe. With language en,
				// Books|DATA|en|Tomes|| gives start 14 and end 19, so Tomes is added; with
				// language fr the code is not found and Books is added.
				int iOffsEndPipe = iOffsLang > 0 ? sSectionName.indexOf("|",iOffsLang + sLanguage.length() + 2) : 0;

				//Section name templates to avoid.
				//SectionName
				//SectionName|DATA|LANGUAGECODE|translation for this section in lang code string||  *Avoid - the most likely scenario.
				//SectionName|LANG|Language code|otherinfo|...      *Avoid - (unlikely case, (LANG must have gotten section trailer row)).

				if (iOffs1stPipe < 0)				//Non piped name (most likely case)
					vSections.add (sSectionName);
				else if (iOffsLang < 0)			//If no currentLang, then remove pipes and vars
					vSections.add (sSectionName.substring(0, iOffs1stPipe));
				else
				{
					// With no closing pipe, the translation runs to the end of the string.
					if (iOffsEndPipe <= 0) iOffsEndPipe = sSectionName.length();
					vSections.add (sSectionName.substring(iOffsLang + sLanguage.length() + 2, iOffsEndPipe));
				}


			}while (rSet.next());

			return vSections;
		}
		catch(SQLException E)
		{
			if (StatTopModel.getInstance().dbConnectionError() == true) return null;
			StatDatabase.getInstance().logSQLException("StatScat, getLastestScatSections2: "+sSQL, E);
			return null;
		}
		finally
		{
			if (rSet != null)
				try{rSet.close();}catch(SQLException e){e.printStackTrace();}
			if (stmt != null)
				try{stmt.close();}catch(SQLException e){e.printStackTrace();}
		}
	}

}
