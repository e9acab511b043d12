/*
 * Opens one JDBC connection to a MySQL server and keeps a single scrollable, updatable Statement
 * on it, through which callers run updates and queries. The constructor loads the driver class,
 * then calls openConnection, which builds the URL and sets both the connection and the statement.
 * executeUpdate and executeQuery return -1 or null when the statement is absent or the SQL fails.
 * main shows the needed order: construct, query, read rows, then closeConnection.
 */
package com.taltalix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * MySqlSession connects to a MySQL database and creates a SQL Statement.
 */

public class MySqlSession { 

   private static final String 	DRIVER = "org.gjt.mm.mysql.Driver";
   private static final String 	JDBC 	= "jdbc:mysql://";

   private static final String HOST = "localhost";
   private static final String PORT = "1032";

   private Connection myConn;
   private Statement StatementObj;

   //Constructor opens a connection

   public MySqlSession( 	String host, 
   						String port, 
   						String dbname, 
   						String username, 
   						String password )
                        throws ClassNotFoundException, 
                               IllegalAccessException,
                               InstantiationException, 
                               SQLException {
      //Load Driver
      try{
        // Loading the driver class lets DriverManager find it in openConnection; each failure is
        // printed and then rethrown to the caller.
        Class.forName(DRIVER).newInstance();
      }
      catch (ClassNotFoundException e){
         System.err.println(e);
         throw e;
      }
      catch (IllegalAccessException e){
         System.err.println(e);
         throw e;
      }
      catch (InstantiationException e){
         System.err.println(e);
         throw e;
      }

      //Open a SQL connection
      try{
         openConnection( host, port, dbname, username, password );
      }
      catch( SQLException e ){
         throw e;
      }

   }

   public void closeConnection()    {
     // The connection stays null when openConnection failed, so there is nothing to close.
     if( myConn == null ) return;
     try	{
          myConn.close();
	}
	catch( SQLException e )	{
          System.out.println( "ERROR Closing Connection: "+ e.getMessage() );
	}
   }
   
   public int executeUpdate( String q )    {
     int result;
     try	{
     	if( StatementObj != null ) {
          // The affected row count is returned; -1 stands both for a missing statement and for an
          // SQLException.
          result = StatementObj.executeUpdate( q );
          return result;
          }
      }
      catch( SQLException e )	{
      	return -1;
      }
      return -1;
   }
   
   public ResultSet executeQuery( String q ) {
      ResultSet resultSet;
      try	{
      	if( StatementObj != null ) {
     		// Every query shares this one Statement, so running another query or update closes any
     		// ResultSet returned earlier.
     		resultSet = StatementObj.executeQuery( q );
          return resultSet;
		}
      }
      catch( SQLException e )	{
     		return null;
       }
      return null;
   }
   
   public Statement getStatement()    {
      return StatementObj;
   }

   public boolean isClosed() {
   	// Returns true when no connection was opened, and also when isClosed itself throws.
   	if( myConn == null )	return true;
   	try {
   		return myConn.isClosed();
   	}
   	catch( Exception e ) {
   	}
   	return true;
   }

   private void openConnection(String host, 
                               String port, 
                               String dbname, 
                               String username, 
                               String password) throws SQLException {  
     try {

        //Make the conn
        StringBuffer url = new StringBuffer( JDBC );
        url.append( host ).append( ":" ).append( port );

        url.append( "/" ).append( dbname );
        url.append("?useUnicode=true&characterEncoding=utf8");

        myConn = DriverManager.getConnection(url.toString(), username, password) ;
     }
     catch (SQLException e){
         System.err.println(e);
         throw e;
     }
     // Runs only after getConnection succeeds; if it throws, StatementObj stays null and both
     // execute methods return their failure values.
     StatementObj = myConn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,
    										ResultSet.CONCUR_UPDATABLE );
   }
   public static void main( String[] args ) {
   		try {
     			MySqlSession mySqlSession = new MySqlSession( HOST, "3306", "test", "root", "" );
   			ResultSet rs = mySqlSession.executeQuery( "SHOW TABLES" );
   			if( rs != null ) {
   				// SHOW TABLES gives one row per table, with the table name in column 1.
   				while( rs.next() )
      					System.out.println( "row " + rs.getString(1));
   			}
			mySqlSession.closeConnection();
   		}
   		catch( Exception e ) {
      		System.out.println( "Can't start session: " + e.getMessage() );
   		}
   }
    
}
