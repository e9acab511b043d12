package com.taltalix.print_templates.datasource;

import java.sql.Connection;
import java.util.Map;

/**
 * Interface for a report data source.
 *
 *
 */
public interface DataSource
{
	/**
	 * The returned type is up to the implementation, so callers must know which factory created
	 * the source.
	 */
	public Object getData();
	
	public Connection getConnection();
	
	public Map getParameters();
}
