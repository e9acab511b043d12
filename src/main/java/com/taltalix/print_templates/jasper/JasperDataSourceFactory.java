package com.taltalix.print_templates.jasper;

import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.util.JRXmlUtils;

/**
	A factory to create {@link DataSource} objects for JasperReports.
	This class is a singleton.
*/

public class JasperDataSourceFactory extends DataSourceFactory {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static DataSourceFactory instance = null;

	private JasperDataSourceFactory() {}


	/**
		Creates a datasource with the same, complete data in all report pages.
		@param parameters Parameters to pass along with the datasource.
	*/
	public DataSource getEmptyDataSource(Map parameters) {
		return new JasperDataSource(new JREmptyDataSource(), parameters);
	}

	/**
		Creates a datasource based on an XML document.
		@param in An InputStream with the (well formed) XML document.
		@param select Additional XPath 1.0 selection. <B>Pass a
					<CODE>null</CODE> value if you want to select the full XML
					document.</B>
		@param parameters Parameters to pass along with the datasource.
					<I>(The parameters related to the conversion XML
					data-to-String (XML_DATE_PATTERN, XML_NUMBER_PATTERN,
					XML_LOCALE and REPORT_LOCALE) are set by this method.
					See {@link com.taltalix.print_templates.print.PrintTemplate}
					for more specific information.)</I>
	*/
	public DataSource getDataSource(InputStream in, String select,
					Map parameters) {
		// Writes into the caller's map, so parameters must be non-null and mutable. Any existing
		// values for these four keys are overwritten. The number pattern reads text such as
		// "1,234.5".
		parameters.put("XML_DATE_PATTERN", "yyyy-MM-dd");
		parameters.put("XML_NUMBER_PATTERN", "#,##0.##");
		parameters.put("XML_LOCALE", Locale.ENGLISH);
		parameters.put("REPORT_LOCALE", Locale.US);

	    if(select == null){
	    	// With no selection, the whole document is parsed into the XML_DATA_DOCUMENT parameter
	    	// instead of a row source, for the report's own query to read.
	    	return getXMLXPathDataSource(in, parameters);
	    }
	    else{
			try {
                // If the source cannot be built, the stack trace is printed and null is returned,
                // so callers must check for null.
                return new JasperDataSource(new JRXmlDataSource(in, select), parameters);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	    }
	}



	private DataSource getXMLXPathDataSource(InputStream in, Map parameters) {
		try {
            // If parsing fails, the error is printed and null is returned, so callers must check
            // for null.
            parameters.put("XML_DATA_DOCUMENT", JRXmlUtils.parse(in));
        } catch(JRException jre) {
            jre.printStackTrace();
            return null;
        }

		// The cast selects the JRDataSource constructor; a bare null would be ambiguous between
		// the two constructors.
		return new JasperDataSource((JRDataSource)null, parameters);
	}

	/**
		Creates a datasource based on a JDBC connection.
		@param c A Connection object, opened at the time you invoke
					PrintTemplate.print() or PrintTemplate.view().
		@param parameters Parameters to pass along with the datasource.
	*/
	public DataSource getDataSource(Connection c, Map parameters) {
		return new JasperDataSource(c, parameters);
	}

	/**
		Creates a datasource based on a bean map.
		@param map The data as a java.util.Map.
		@param parameters Parameters to pass along with the datasource.
	*/
	public DataSource getDataSource(Map map, Map parameters) {
		// The single map is wrapped in a one-element array, so the report sees exactly one record.
		Map[] cm = new Map[1];
		cm[0] = map;
		return new JasperDataSource(new JRMapArrayDataSource(cm), parameters);
	}

	/**
		Creates a datasource based on an array of bean maps.
		@param map The data as an array of java.util.Map objects.
		@param parameters Parameters to pass along with the datasource.
	*/
	public DataSource getDataSource(Map[] map, Map parameters) {
		return new JasperDataSource(new JRMapArrayDataSource(map), parameters);
	}

	/**
		Creates a datasource based on a list of bean maps.
		@param map The data as a java.util.List.
		@param parameters Parameters to pass along with the datasource.
	*/
	public DataSource getDataSource(List<Map> map, Map parameters) {
		// With false, the library resolves bean properties by field name rather than by field
		// description.
		return new JasperDataSource(new JRBeanCollectionDataSource(map, false),
						parameters);
	}

	/**
		Creates a datasource based on a table model.
		@param tm The data as a javax.swing.table.TableModel.
		@param parameters Parameters to pass along with the datasource.
	*/
	public DataSource getDataSource(TableModel tm, Map parameters) {
		return new JasperDataSource(new JRTableModelDataSource(tm), parameters);
	}


	/**
		Creates a datasource based on a list of records.
		@param data <i>(java.util.List)</i> A list of maps containing
					the data. Each map is the data for a single record,
					keyed by field description.
		@param parameters Parameters to pass along with the datasource.
	**/
	public DataSource getCustomDataSource(List<Map<String, byte[]>> data,
					Map parameters){
	    // Each map is keyed by field description, and its byte values are converted to strings
	    // when fields are read.
	    return new JasperDataSource(
	    		new JasperNcorrelatorDataSource(data), parameters);
	}

	/**
		Creates a datasource based on a list of records plus
		common fields outside of the bulk data.
		@param records <i>(java.util.List)</i> A list of maps containing
					the data. Each map is the data for a single record,
					keyed by field description.
		@param common <i>(java.util.Map)</i>  A map containing the common data
					to be added outside of the bulk data.
		@param commonPrefix The prefix you use to indicate common elements.
		@param parameters Parameters to pass along with the datasource.
	**/
	public DataSource getCustomDataSourceWithCommonFields(
					List<Map<String, byte[]>> records, Map<String, byte[]> common,
					String commonPrefix, Map parameters) {
	    return new JasperDataSource(
	    		new JasperNcorrelatorDataSource(records, common, commonPrefix),
	    		parameters);
	}

	/**
		Gets the only instance of this class (it is implemented
		as a singleton).
		@return The instance.
	*/
	public static DataSourceFactory getInstance() {
		if (instance == null) {
			instance = new JasperDataSourceFactory();
		}
		return instance;
	}

}
