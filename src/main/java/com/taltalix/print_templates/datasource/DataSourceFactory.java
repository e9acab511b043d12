package com.taltalix.print_templates.datasource;

import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.jasper.JasperDataSourceFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Abstract factory for creating data source.
 *
 *
 */
public abstract class DataSourceFactory
{
	/**
	 * Returns an instance of an empty data source.
	 * @param parameters the parameters to add.
	 * @return an instance of an empty data source.
	 */
	public abstract DataSource getEmptyDataSource(Map parameters);
	
	/**
	 * Returns an instance of a data source with the specified form stream and parameters.
	 * @param formStream the report form stream.
	 * @param imagesDirectory a directory for where images may be located.
	 * @param parameters the parameters to add.
	 * @return an instance of a data source with the specified form stream and parameters.
	 */
	public abstract DataSource getDataSource(InputStream formStream, String imagesDirectory, Map parameters);
	
	/**
	 * Returns an instance of a data source with the specified database connection and parameters.
	 * @param connection the database connection.
	 * @param parameters the parameters to add.
	 * @return an instance of a data source with the specified database connection and parameters.
	 */
	public abstract DataSource getDataSource(Connection connection, Map parameters);
	
	/**
	 * Returns an instance of a data source with the specified bean and parameters.
	 * @param bean the bean.
	 * @param parameters the parameters to add.
	 * @return an instance of a data source with the specified bean and parameters.
	 */
	public abstract DataSource getDataSource(Map bean, Map parameters);
	
	/**
	 * Returns an instance of a data source with the specified bean and parameters.
	 * @param beans an array of beans.
	 * @param parameters the parameters to add.
	 * @return an instance of a data source with the specified bean and parameters.
	 */
	public abstract DataSource getDataSource(Map[] beans, Map parameters);
	
	/**
	 * Returns an instance of a data source with the specified bean and parameters.
	 * @param beans a collection of beans.
	 * @param parameters the parameters to add.
	 * @return an instance of a data source with the specified bean and parameters.
	 */
	public abstract DataSource getDataSource(List<Map> beans, Map parameters);
	
	/**
	 * Returns an instance of a data source with the specified table model and parameters.
	 * @param tableModel the tableModel.
	 * @param parameters the parameters to add.
	 * @return an instance of a data source with the specified table model and parameters.
	 */
	public abstract DataSource getDataSource(TableModel tableModel, Map parameters);
	
	/**
	 * Returns an instance of a data source for container dispositions.
	 * @param containers a list of maps of field names to their binary contents.
	 * @param parameters parameters for the generated document.
	 * @return an instance of a data source for container dispositions.
	 */
	public abstract DataSource getCustomDataSource(List<Map<String, byte[]>> containers, Map parameters);
	
	/**
	 * Same as {@link DataSourceFactory#getCustomDataSource(List, Map)} except this is used
	 * when fields do not change per iteration, but rather only per document.
	 * 
	 * @param beans the per-iteration field maps.
	 * @param commonFields the fields shared by the whole document.
	 * @param imageDirectory a directory for where images may be located.
	 * @param parameters parameters for the generated document.
	 * @return an instance of a data source with the specified fields and parameters.
	 */
	public abstract DataSource getCustomDataSourceWithCommonFields(List<Map<String, byte[]>> beans, Map<String, byte[]> commonFields, String imageDirectory, Map parameters);
	
	/**
	 * Returns the implementation of a data source factory.
	 * @return the implementation of a data source factory.
	 */
	public static final DataSourceFactory getImplementation()
	{
		// The engine name comes from configuration and must match exactly, including case.
		String engineName = PrintTemplatesUtils.getPtEngineEOValue();
		
		// A null engine name throws NullPointerException here rather than reaching the null
		// return.
		if (engineName.equals("JasperReports"))
			return JasperDataSourceFactory.getInstance();
		
		// Any engine other than JasperReports yields null, so callers must check the result before
		// creating data sources.
		return null;
	}
}
