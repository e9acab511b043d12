package com.taltalix.print_templates.jasper;

import com.taltalix.print_templates.datasource.DataSource;

import java.sql.Connection;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

/**
	This class represents a datasource for a JasperReports report.
	@see JasperDataSourceFactory
*/

public class JasperDataSource implements DataSource {

	/**
	 * Each constructor sets only one of dataSource and connection; the other stays null.
	 */
	private Object dataSource;
	private Connection connection;
	private Map parameters;

	/**
		Constructor.
		@param dataSource A JasperReport datasource.
		@param parameters Parameters to pass along with the datasource.
	*/
	JasperDataSource(JRDataSource dataSource, Map parameters) {
		this.dataSource = dataSource;
		this.parameters = parameters;
	}

	/**
		Constructor.
		@param connection A JDBC connection to be used as datasource.
		@param parameters Parameters to pass along with the datasource.
	*/
	JasperDataSource(Connection connection, Map parameters) {
		this.connection = connection;
		this.parameters = parameters;
	}

	/**
		Gets the data as required by the JasperReports API.
	*/
	public Object getData() {
		// Returns null for connection-backed instances and for the factory's whole-document XML
		// variant, which carries its data in the parameters instead.
		return dataSource;
	}

	/**
		Gets the JDBC connection.
		Returns <CODE>null</CODE> if the datasource contains data
		in other format than a connection.
	*/
	public Connection getConnection() {
		return connection;
	}

	/**
		Gets the parameters that should be passed along with the datasource.
		@return Parameters as a {@link java.util.Map}.
	*/
	public Map getParameters() {
		// Returns the same map that was passed in, so changes made by the caller after
		// construction are visible here.
		return parameters;
	}

}
