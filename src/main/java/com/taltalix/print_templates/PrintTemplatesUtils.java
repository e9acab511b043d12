package com.taltalix.print_templates;

import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * <p>Utility functions for the PrintTemplates modules.</p>
 */
public class PrintTemplatesUtils
{
 
    
    /**
     * The PrintTemplates logger.
     */
    private static Logger logger = null;

    /**
     * Milstring instance.
     */
    private static Object milstringInstance = null;

    /**
     * Flag indicating if this is a Sierra client.
     */
    private static Boolean systemIsSierra = null;

    /**
     * Flag indicating if this is a Millennium client.
     */
    private static Boolean systemIsMillennium = null;

    /**
     * Creates and configures the PrintTemplates logger.
     * @return the new logger.
     */
    private static Logger createLogger()
    {
        // Get the PrintTemplates logger
        Logger logger = Logger.getLogger( "com.taltalix.print_templates" );

        // Default logger properties
        Properties properties = new Properties();
        // At the default level ERROR, debugLog output is dropped unless an override lowers the
        // level.
        properties.setProperty( "log4j.logger.com.iii.print_templates", "ERROR, A1" );

        // Console appender
        properties.setProperty( "log4j.appender.A1", "org.apache.log4j.ConsoleAppender" );
        properties.setProperty( "log4j.appender.A1.layout", "org.apache.log4j.PatternLayout" );
        properties.setProperty( "log4j.appender.A1.layout.ConversionPattern", "%p: %m%n" );

        // File appender
        properties.setProperty( "log4j.appender.A2", "org.apache.log4j.RollingFileAppender" );
        // A2 is only defined here. The default logger entry attaches A1 alone, so output goes to
        // this file only when an override names A2.
        properties.setProperty( "log4j.appender.A2.File", "spiffy.log" );
        properties.setProperty( "log4j.appender.A2.layout", "org.apache.log4j.PatternLayout" );
        properties.setProperty( "log4j.appender.A2.layout.ConversionPattern", "%p: %m%n" );

        // Load any system properties that are related to the logger
        Properties systemProperties = System.getProperties();
        // Any system property starting with "log4j." replaces the matching default above, e.g.
        // -Dlog4j.logger.com.iii.print_templates=DEBUG, A1.
        for ( Iterator names = systemProperties.keySet().iterator(); names.hasNext(); )
        {
            String name = (String)names.next();
            String value = systemProperties.getProperty( name );

            if ( name.startsWith( "log4j." ) )
                properties.put( name, value );
        }

        // Load application properties
        File configFile = new File( "pt_logging.properties" );
        // The file is looked up relative to the working directory and loaded last, so its entries
        // override both the defaults and the log4j system properties.
        if ( configFile.exists() )
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream( configFile );
                properties.load( in );
            }
            catch ( IOException e )
            {
                // After a read failure the properties gathered so far are still applied, including
                // any entries read from the file before the failure.
                e.printStackTrace();
            }
            finally
            {
                if ( in != null )
                {
                    try
                    {
                        in.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Initialize the logger
        PropertyConfigurator.configure( properties );

        return logger;
    }

    /**
     * Gets the logger.
     * @return the logger.
     */
    public static Logger getLogger()
    {
        if ( logger == null )
        {
            logger = createLogger();
        }

        return logger;
    }

    /**
     * Log a debugging message.
     * @param message the message to log.
     */
    public static void debugLog( String message )
    {
        Logger logger = PrintTemplatesUtils.getLogger();
        if (logger != null)
            logger.log( Level.DEBUG, message );
    }

    /**
     * Log a debugging message.
     * @param message the message to log.
     * @param throwable the throwable to log
     */
    public static void debugLog( String message, Throwable throwable )
    {
        Logger logger = PrintTemplatesUtils.getLogger();
        if (logger != null)
            logger.log( Level.DEBUG, message, throwable );
    }

    /**
     * Log an error message.
     * @param message the message to log.
     */
    public static void errorLog( String message )
    {
        Logger logger = PrintTemplatesUtils.getLogger();
        if (logger != null)
            logger.log( Level.ERROR, message );
    }

    /**
     * Log an error message.
     * @param message the message to log.
     * @param throwable the throwable to log
     */
    public static void errorLog( String message, Throwable throwable )
    {
        Logger logger = PrintTemplatesUtils.getLogger();
        if (logger != null)
            logger.log( Level.ERROR, message, throwable );
    }

    /**
     * Is internationalized strings enabled?
     */
    private static boolean internationalizedStringsEnabled = true;

    /**
     * Disables internationalized strings (i.e. do not attempt to load a class that will be
     * unavailable).
     */
    public static void disableInternationalizedString()
    {
        // Once this is called, every lookup returns its input unchanged. Nothing in this class
        // turns lookups back on.
        internationalizedStringsEnabled = false;
    }

    /**
     * Obtains the internationalized value for the String through milstring.  milstring.getInstance
     * is only called the first time an instance is needed.
     * @param value the original string
     * @return The internationalized string.
     */
    public static String getInternationalizedString ( String value )
    {
        if ( !internationalizedStringsEnabled )
            return value;

        try
        {
            // The class is looked up on every call. When it is absent, the input is returned
            // unchanged and nothing is printed.
            Class milstringClass = Class.forName( "com.taltalix.milstring" );

            // The instance is cached only after getInstance returns non-null. A null result is not
            // kept, so the next call asks again.
            if ( milstringInstance == null )
            {
                Method method = milstringClass.getDeclaredMethod( "getInstance" );
                milstringInstance = method.invoke( null );
                if ( milstringInstance == null )
                    return value;
            }

            Method method = milstringClass.getDeclaredMethod( "getString", String.class );
            Object newValue = method.invoke( milstringInstance, value );

            // A null input or a null translation gives back the input unchanged.
            if ( value == null || newValue == null )
                return value;
            return newValue.toString();
        }
        catch ( ClassNotFoundException e )
        {
            // This class is not available.  Return as is.
            return value;
        }
        catch ( Throwable e )
        {
            // Any other failure, including one thrown inside getString, is printed and the input
            // is returned.
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Determine if this is a Millennium client.
     * @return true if this is a Millennium client.
     */
    public static boolean isMillenniumClient()
    {
        // The class probe runs only while nothing is cached. setIsMillennium overrides the cached
        // answer either way.
        if ( systemIsMillennium == null )
        {
            try
            {
                Class.forName( "com.taltalix.milcircpanel" );
                systemIsMillennium = true;
            }
            catch ( ClassNotFoundException e )
            {
                systemIsMillennium = false;
            }
        }
        return systemIsMillennium;
    }
    
    /**
     * Set if this is a Millennium client.
     * @param isMillennium true if this is a Millennium client.
     */
    public static void setIsMillennium( boolean isMillennium )
    {
        systemIsMillennium = isMillennium;
    }

    /**
     * Determine if this is a Sierra client.
     * @return true if this is a Sierra client.
     */
    public static boolean isSierraClient()
    {
        // The class probe runs only while nothing is cached. setIsSierra overrides the cached
        // answer either way.
        if ( systemIsSierra == null )
        {
            try
            {
                Class.forName( "com.taltalix.SierraPanel" );
                systemIsSierra = true;
            }
            catch ( ClassNotFoundException e )
            {
                systemIsSierra = false;
            }
        }
        return systemIsSierra;
    }    
    
    /**
     * Set if this is a Sierra client.
     * @param isSierra true if this is a Sierra client.
     */
    public static void setIsSierra( boolean isSierra )
    {
        systemIsSierra = isSierra;
    }
    

    /**
     * Gets the value of the EO "pt_enable" by using the EO class com.taltalix.mileo.getEOBoolean.
     * @return value of "pt_enable".  Default is true.
     */
    private static boolean getPtEnableEOValueUsingEOClassMillennium()
    {
        try
        {
            Class eoClass = Class.forName( "com.taltalix.mileo" );
            Method method = eoClass.getDeclaredMethod( "getEOBoolean", new Class[] {String.class, Boolean.TYPE });
            // Both the default passed in and the fallback on null are true. A missing class, a
            // failed call or a non-Boolean result that fails the cast is caught below, and print
            // templates stay enabled.
            Object value = method.invoke( null, new Object[] { "pt_enable", Boolean.valueOf( true ) });
                
            if ( value == null )
                return true;
            else
                return ((Boolean)value).booleanValue();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Gets the value of the EO "pt_enable" by using the EO class com.taltalix.EOFactory.getEOBoolean.
     * @return value of "pt_enable".  Default is true.
     */
    private static boolean getPtEnableEOValueUsingEOClassSierra()
    {        
        try
        {
            Class eoClass = Class.forName( "com.taltalix.EOFactory" );
            Method method = eoClass.getDeclaredMethod( "getEOBoolean", new Class[] {String.class, Boolean.TYPE });
            Object value = method.invoke( null, new Object[] { "pt_enable", Boolean.valueOf( true ) });
                
            if ( value == null )
                return true;
            else
                return ((Boolean)value).booleanValue();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Gets the value of the EO "pt_enable" by using mildata to get the responses.
     * @return value of "pt_enable".  Default is true.
     */
    private static boolean getPtEnableEOValueUsingMildata()
    {
        String value = MildataProtocols.getEOValue( "pt_enable", "s" );        
        // Only the exact text "true" enables. Any other non-empty value, such as "TRUE" or "yes",
        // disables.
        if ( (value == null) || (value.length() == 0) )
            return true; // default is to have this enabled
        else
            return value.equals( "true" );
    }

    /**
     * Determines if print templates are enabled.
     * @return true if print templates are enabled; false otherwise.
     */
    public static boolean getPtEnableEOValue()
    {
        // If it is a client, the application exists, so we can connect to it 
        if ( isMillenniumClient() )
            return getPtEnableEOValueUsingEOClassMillennium();
        else if ( isSierraClient() )
            return getPtEnableEOValueUsingEOClassSierra();
        else
            return getPtEnableEOValueUsingMildata();
    }


    /**
     * Gets the value of the EO "pt_printmethod" by using the EO class com.taltalix.mileo.getEOString.
     * @return value of "pt_printmethod", or an empty string if unavailable.
     */
    private static String getPtPrintMethodEOValueUsingEOClassMillennium()
    {
        try
        {
            Class eoClass = Class.forName( "com.taltalix.mileo" );
            Method method = eoClass.getDeclaredMethod( "getEOString", new Class[] { String.class, String.class });
            Object value = method.invoke( null, new Object[] {"pt_printmethod", "print" });

            // A null result or any failure yields "", not the "print" default passed to
            // getEOString.
            if ( value == null )
                return "";
            else
                return value.toString();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gets the value of the EO "pt_printmethod" by using the EO class com.taltalix.EOFactory.getEOString.
     * @return value of "pt_printmethod", or an empty string if unavailable.
     */
    private static String getPtPrintMethodEOValueUsingEOClassSierra()
    {        
        try
        {
            Class eoClass = Class.forName( "com.taltalix.EOFactory" );
            Method method = eoClass.getDeclaredMethod( "getEOString", new Class[] { String.class, String.class });
            Object value = method.invoke( null, new Object[] {"pt_printmethod", "print" });

            if ( value == null )
                return "";
            else
                return value.toString();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return "";
        }
    }    

    /**
     * Gets the value of the EO "pt_printmethod" by using mildata to get the responses.
     * @return value of "pt_printmethod".
     */
    private static String getPtPrintMethodEOValueUsingMildata()
    {
        // No default is applied here. The result is passed on exactly as
        // MildataProtocols.getEOValue returns it.
        return MildataProtocols.getEOValue( "pt_printmethod", "s" );
    }    

    /**
     * Determines which method to use to print, depending on whether this is a Millennium client,
     * a Sierra client or neither.
     * @return value of "pt_printmethod".
     */
    public static String getPtPrintMethodEOValue()
    {
        // Millennium is checked before Sierra, so when both classes are present the Millennium
        // path is taken. With neither present, the value is read through mildata.
        if ( isMillenniumClient() )
            return getPtPrintMethodEOValueUsingEOClassMillennium();
        else if ( isSierraClient() )
            return getPtPrintMethodEOValueUsingEOClassSierra();
        else
            return getPtPrintMethodEOValueUsingMildata();
    }
    

    /**
     * Gets the value of the EO "pt_engine" by using the EO class com.taltalix.mileo.getEOString.
     * @return value of "pt_engine".  Default is &quot;JasperReports&quot;.
     */
    private static String getPtEngineEOValueUsingEOClassMillennium()
    {        
        try
        {
            Class eoClass = Class.forName( "com.taltalix.mileo" );
            Method method = eoClass.getDeclaredMethod( "getEOString", new Class[] { String.class, String.class });
            Object value = method.invoke( null, new Object[] { "pt_engine", "JasperReports" });

            // A null result or any failure gives "JasperReports", the same default passed to
            // getEOString.
            if ( value == null )
                return "JasperReports";
            else
                return value.toString();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return "JasperReports";
        }
    }

    /**
     * Gets the value of the EO "pt_engine" by using the EO class com.taltalix.EOFactory.getEOString.
     * @return value of "pt_engine".  Default is &quot;JasperReports&quot;.
     */
    private static String getPtEngineEOValueUsingEOClassSierra()
    { 
        try
        {
            Class eoClass = Class.forName( "com.taltalix.EOFactory" );
            Method method = eoClass.getDeclaredMethod("getEOString", new Class[] { String.class, String.class });
            Object value = method.invoke( null, new Object[] {"pt_engine", "JasperReports" });

            if ( value == null )
                return "JasperReports";
            else
                return value.toString();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return "JasperReports";
        }
    }   

    /**
     * Gets the value of the EO "pt_engine" by using mildata to get the responses.
     * @return value of "pt_engine".  Default is &quot;JasperReports&quot;.
     */
    private static String getPtEngineEOValueUsingMildata()
    {
        String value = MildataProtocols.getEOValue( "pt_engine", "s" );
        // Both null and empty fall back to "JasperReports".
        if ( (value == null) || (value.length() == 0) )
            value = "JasperReports";
        return value;
    }    

    /**
     * Determines which engine to use to print, depending on whether this is a Millennium client,
     * a Sierra client or neither.
     * @return value of "pt_engine".  Default is &quot;JasperReports&quot;.
     */
    public static String getPtEngineEOValue()
    {
        if ( isMillenniumClient() )
            return getPtEngineEOValueUsingEOClassMillennium();
        else if ( isSierraClient() )
            return getPtEngineEOValueUsingEOClassSierra();
        else
            return getPtEngineEOValueUsingMildata();
    }

    /**
     * Gets the value of the EO "dp3_has_pt" by using the EO class com.taltalix.mileo.getEOBoolean.
     * @return value of "dp3_has_pt".  Default is true.
     */
    private static boolean getDp3HasPtEOValueUsingEOClassMillennium()
    {
        try
        {
            Class eoClass = Class.forName( "com.taltalix.mileo" );
            Method method = eoClass.getDeclaredMethod( "getEOBoolean", new Class[] { String.class, Boolean.TYPE });
            Object value = method.invoke( null, new Object[] { "dp3_has_pt", Boolean.valueOf( true ) });

            if ( value == null )
                return true;
            else
                return ((Boolean)value).booleanValue();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Gets the value of the EO "dp3_has_pt" by using the EO class com.taltalix.EOFactory.getEOBoolean.
     * @return value of "dp3_has_pt".  Default is true.
     */    
    private static boolean getDp3HasPtEOValueUsingEOClassSierra()
    {
        try
        {
            Class eoClass = Class.forName( "com.taltalix.EOFactory" );
            Method method = eoClass.getDeclaredMethod( "getEOBoolean", new Class[] { String.class, Boolean.TYPE });
            Object value = method.invoke( null, new Object[] { "dp3_has_pt", Boolean.valueOf( true ) });

            if ( value == null )
                return true;
            else
                return ((Boolean)value).booleanValue();
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            return true;
        }
    }
    
    /**
     * Gets the value of the EO "dp3_has_pt" by using mildata to get the responses.
     * @return value of "dp3_has_pt".  Default is true.
     */
    private static boolean getDp3HasPtEOValueUsingMildata()
    {
        // Same rule as pt_enable: a missing or empty value means true, and only the exact text
        // "true" counts as true.
        String value = MildataProtocols.getEOValue( "dp3_has_pt", "b" );
        if ( (value == null) || (value.length() == 0) )
            return true; // default is true
        else
            return value.equals( "true" );
    }

    /**
     * Gets the value of the EO "dp3_has_pt".
     * @return value of "dp3_has_pt".  Default is true.
     */
    public static boolean getDp3HasPtEOValue()
    {
        // If it is a client, the application exists, so we can connect to it
        if ( isMillenniumClient() )
            return getDp3HasPtEOValueUsingEOClassMillennium();
        else if ( isSierraClient() )
            return getDp3HasPtEOValueUsingEOClassSierra();
        else
            return getDp3HasPtEOValueUsingMildata();
    }
    
    
    /**
     * Determines if we need to add print templates UI.
     * @return true when both "pt_enable" and "dp3_has_pt" are true.
     */
    public static boolean hasPrintTemplates()
    {
        // Both options are always read before they are combined, each through reflection or
        // mildata.
        boolean spEnable = getPtEnableEOValue();
        boolean dp3HasSp = getDp3HasPtEOValue();

        return spEnable && dp3HasSp;
    }    
    
    private static DataSourceFactory m_dataSourceFactory = null;
    
    /**
     * Sets the JasperReport datasource type to use for data binding.
     * @param dataSourceFactory data source type to use.
     */
    public static void setDataSourceFactory( DataSourceFactory dataSourceFactory )
    {
        m_dataSourceFactory = dataSourceFactory;
    }        
    
    /**
     * Translates a response of common fields and numbered rows into a data source for the
     * Print Templates report.
     * @param response the response holding "common_fields", "row_count" and "row_N" entries.
     * @return the data source, or null if there are no common fields.
     */
    public static DataSource parseNoticesInformation ( Map response )
    {
        // Falls back to the default implementation when none was set. A later setDataSourceFactory
        // call replaces whichever factory is held.
        if ( m_dataSourceFactory == null )
            m_dataSourceFactory = DataSourceFactory.getImplementation();
        
        // Iterate through the response, putting fields into notice specific maps and a global parameter list
        List<Map<String, byte[]>> noticeVectorList = new LinkedList<Map<String, byte[]>>();
        // Collects each distinct key from the common fields and all rows, in first-seen order.
        List<String> params = new LinkedList<String>();

        // Start with the common fields
        Vector<String> commonFldsVec = (Vector) response.get( "common_fields" );
        // Without common fields no data source is built and null is returned, even when rows are
        // present.
        if ( commonFldsVec == null )
        {
            // Nothing to parse
            return null;
        }
        Map<String, byte[]> commonFlds = parseNoticeVector( commonFldsVec, params );

        // Obtain each of the notices from the row vectors in the response
        String row = (String)response.get( "row_count" );
        if ( row != null )
        {
            // A non-numeric row_count throws NumberFormatException out of this method. Rows are
            // read as row_0 up to row_(count-1), e.g. "3" reads row_0, row_1 and row_2. Missing
            // rows are skipped, and a count of 0 or less reads none.
            int row_count = Integer.parseInt( row );
            
            for ( int i = 0; i < row_count; i++ )
            {      
                
                Vector<String> noticeVec = (Vector) response.get( String.format( "row_%d", i ) );
                if ( noticeVec != null )
                {
                    HashMap<String, byte[]> noticeMap = parseNoticeVector( noticeVec, params );
                    if ( noticeMap != null )
                        noticeVectorList.add( noticeMap );
                }
            }
        }
                
        // Write the notices as XML input for the report
        PrintTemplatesXMLWriter writer = PrintTemplatesXMLWriter.getXMLInputStream( commonFlds, noticeVectorList, new Integer( 1 ));
                
        // Create the data source from the XML input
        Map<String,String> dataMap = new HashMap<String,String>();
        // The data map handed to the factory is always empty.
        return m_dataSourceFactory.getDataSource( writer.getInputStream(), writer.getXPath(), dataMap );
    }
    
    /**
     * Helper function for parseNoticesInformation.
     * @param noticeVec the vector of key=value strings for this notice
     * @param m_params the set of parameters to send to the report
     * @return the parameter map for this notice.
     */
    private static HashMap<String, byte[]> parseNoticeVector ( Vector<String> noticeVec, List<String> m_params )
    {
        HashMap<String, byte[]> noticeMap = new HashMap<String, byte[]>();
        
        
        
        for ( int i = 0; i < noticeVec.size(); i++ )
        {
            String field = noticeVec.get(i);
         
            // break into key and value
            StringTokenizer tok = new StringTokenizer( field, "=" );
            // StringTokenizer merges repeated '=' and skips leading ones, and only the first two
            // tokens are used. So "a=b=c" stores "b", "==a=b" stores key "a" with value "b", and
            // an empty field is skipped.
            if ( tok.hasMoreTokens() )
            {
                String key = tok.nextToken();
             
                // add the key to the list of unique keys
                if ( !m_params.contains( key ) )
                {
                    m_params.add( key );
                }
                                
                // A field without a value, e.g. "key=", still adds the key to the list but puts
                // nothing in the map.
                if ( tok.hasMoreTokens() )
                {
                    String value = tok.nextToken();
                    
                    byte[] encodedBytes = null;
                    
                    // Encode the value as UTF-8
                    try
                    {
                        encodedBytes = value.getBytes( "UTF8" );
                    }
                    catch ( UnsupportedEncodingException e1 )
                    {
                        encodedBytes = null;
                    }
                    
                    // A repeated key keeps its last value. A null is stored only when the encoding
                    // name is rejected.
                    noticeMap.put( key, encodedBytes );
                }
            }
        }
        
        // Never null: a vector with no usable fields gives an empty map.
        return noticeMap;
    }
}
