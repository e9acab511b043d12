/*
 * Holds the database choice flags, the service manager and a JDBC connection for ERMCostPerUse.
 * The two flags are independent, so both can be true, and each reader decides which one takes
 * precedence. ERMCostPerUse runs its JDBC statements on its own connection field, not on the one
 * returned here.
 */
package com.taltalix.erm;

import com.taltalix.ermservice.ErmserviceManager;

import java.sql.Connection;

public class ERMDbConnection {
	private boolean m_fUseMysql;
	private boolean m_fUsePostgres;
	private ErmserviceManager m_ermMgr;
	private Connection m_dbConn;

	public ERMDbConnection(Connection mDbConn, ErmserviceManager ermMgr,
			boolean fUseMysql, boolean fUsePostgres){
		m_dbConn=mDbConn;
		m_fUseMysql=fUseMysql;
		m_fUsePostgres=fUsePostgres;
		m_ermMgr=ermMgr;
	}

	public boolean isUseMysql() {
		return m_fUseMysql;
	}

	public void setM_fUseMysql(boolean mFUseMysql) {
		m_fUseMysql = mFUseMysql;
	}

	public boolean isUsePostgres() {
		return m_fUsePostgres;
	}

	public void setM_fUsePostgres(boolean mFUsePostgres) {
		m_fUsePostgres = mFUsePostgres;
	}

	public ErmserviceManager getM_ermMgr() {
		return m_ermMgr;
	}

	public void setM_ermMgr(ErmserviceManager mErmMgr) {
		m_ermMgr = mErmMgr;
	}

	public Connection getM_dbConn() {
		return m_dbConn;
	}

	public void setM_dbConn(Connection mDbConn) {
		m_dbConn = mDbConn;
	}

}
