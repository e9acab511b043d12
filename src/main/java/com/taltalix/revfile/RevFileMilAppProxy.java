package com.taltalix.revfile;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.iiitok;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.tagext.TableTagModel;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class
RevFileMilAppProxy
{
    private static Logger log =
    Logger.getLogger(RevFileMilAppProxy.class$com$iii$revfile$RevFileMilAppProxy == null?(RevFileMilAppProxy.class$com$iii$revfile$RevFileMilAppProxy = class$("com.taltalix.revfile.RevFileMilAppProxy")):RevFileMilAppProxy.class$com$iii$revfile$RevFileMilAppProxy);
    private MilAppConnection    m_appConnection;
    public static final int     FILE            = 0;
    public static final int     DESC            = 1;
    public static final int     FILECOUNT       = 2;
    public static final int     RECTYPE         = 3;
    public static final int     NUMCOLS         = 4;
    
    public RevFileMilAppProxy()
    {
    }

    public void
    setAppConnection(
        MilAppConnection        conn )
    {
        m_appConnection = conn;
    }
    
    private RevFileList
    getRevFileList( RevFileListFilter filter )
    {
        RevFileListEntry        e;
        Request                 req     = new Request ( "bool_revfile_list" );
        Response                resp    = m_appConnection.sendRequest( req );
        String                  status  = (String)resp.get("status");
        RevFileList             wwslRevList;        
        
        if ( status != null && status.equals( "ok" ) )
        {
            Vector      vRevList    = new Vector();
            Vector      reviewFiles = (Vector)resp.get("reviewfiles");
            Vector      vNew, vSelected;
            iiitok      toks;
            int         i,j;
            
            for( i = 0; i < reviewFiles.size(); i++ )
            {
                String  index, name, desc, count, rectype, builtBy,flags,check;
                
                String  s = (String)reviewFiles.get(i);

                toks  = new iiitok( s, "\u0002" );
                index    = toks.nextToken();
                name     = toks.nextToken();
                desc     = toks.nextToken();
                builtBy  = toks.nextToken();
                count    = toks.nextToken();
                check    = toks.nextToken();
                rectype  = toks.nextToken();
                flags    = toks.nextToken();
                toks.nextToken();
                toks.nextToken();
                e = new RevFileListEntry(
                name, desc, ( Integer.parseInt( count ) ), rectype.charAt(0) );
                if ( filter == null || filter.accept(e) )
                {
                    vNew = new Vector();
                    vNew.add( index );
                    vNew.add( e );
                    vRevList.add( vNew );
                }
            }
            req    = new Request( "get_wwslrevfiles_contents" );
            resp   = m_appConnection.sendRequest( req );
            status = (String)resp.get("status");
            wwslRevList = new RevFileList();
            vSelected = null;

            if ( status != null && status.equals( "ok" ) )
            {   
                int nCount = Integer.valueOf((String)resp.get("count")).intValue();
                if ( nCount > 0 )
                {
                    vSelected = (Vector)resp.get("list");
                    for(i = 0; i < vSelected.size(); i++)
                    {
                        String sSelected = (String) vSelected.get(i);
                        for(j = 0; j < vRevList.size(); j++)
                        {
                            Vector revEntry = (Vector) vRevList.get(j);
                            String sIndex = (String)revEntry.get(0);
                            if( sIndex.equals (sSelected) )
                            {
                                wwslRevList.addRevFile((RevFileListEntry)revEntry.get(1));
                            }
                        }
                    }
                }
            }
            return wwslRevList;
        }
        return null;
    }

    public TableTagModel
    getRevFileListTableTagModel( RevFileListFilter filter )
    {
        RevFileListEntry e;
        TableTagModel table = new TableTagModel();
        RevFileList revFileList= getRevFileList( filter );

        if ( revFileList != null )
        {
            int nRows = revFileList.getRevFileList().size();
            int nCount = 1;
            table.setTotalNumOfRows ( nRows );
            table.setColumnHeaders( new String[] { "#", "Description", "Count", "Record Type" });
            String[][] tableData = new String[nRows][NUMCOLS];
            String[][] tableLink = new String[nRows][NUMCOLS];
            ListIterator li = revFileList.getRevFileList().listIterator();
            int i=0;
            while( li.hasNext() )
            {
                e = (RevFileListEntry) li.next();
                tableData[i][FILE] = "" + nCount;
                tableLink[i][DESC] = "revFileContent.do?revfile="+e.getName();
                tableData[i][DESC] = e.getDescription();
                if( tableData[i][DESC].trim().length() == 0 )
                    tableData[i][DESC] = "Unnamed";

                tableData[i][FILECOUNT] = String.valueOf(e.getFileCount());
                tableData[i++][RECTYPE] = String.valueOf(e.getRecType());
                nCount++;
            }
            table.setTableData( tableData );
            table.setTableDataLinks( tableLink );
        }
        return table;
    }
    
    public RevFileTableTagModel 
    getRevFileForWebSelect( String revfile, int offs, int count, String sortSpec)
    {
       Request      req = new Request ( "limit_fund_location_by_initials");
       req.put( "initials", m_appConnection.getInitials() );
       Response response  = m_appConnection.sendRequest ( req );
       Vector locations = new Vector();
       Vector funds  = new Vector();
       Vector trimmedFunds = new Vector();
       Vector trimmedLocations = new Vector();
       int i;
       String status = (String) response.get ( "status" );
       if( status != null && status.equals( "ok" ) ) {
         locations = (Vector) response.get ( "locations" );
         if( locations != null ) {
           for ( i = 0; i < locations.size(); i++) {
             trimmedLocations.add( ((String)locations.get(i)).trim() );
           }
         }
         funds = (Vector) response.get ( "funds" );
         if( funds != null ) {
           for ( i = 0; i < funds.size(); i++) {
             trimmedFunds.add( ((String)funds.get(i)).trim() );
           }
         }
       }
       req = new Request("webselect_getReviewFile");
       req.put( "revfile", revfile );
       req.put( "offs", offs );
       req.put( "count", count );

       req.put( "create", true );
       if( locations != null )
         req.put( "locations", trimmedLocations );
       if( funds != null )
         req.put( "funds", trimmedFunds );
       if( sortSpec != null && sortSpec.length() > 0 )
         req.put( "sortkey", sortSpec );
       response  = m_appConnection.sendRequest ( req );

       RevFileTableTagModel table = new RevFileTableTagModel();
       table.setStartIndex( offs );
       table.setSortedColumn( sortSpec );

       if ( response.statusOK() ) {
         populateTable( table, response );
       }
       return table;
    }

    public RevFileTableTagModel 
    getRevFileForWebSelect( String revfile, int offs, int count, String sSearch,
      String sortSpec)
    {
       Request      req = new Request ( "limit_fund_location_by_initials");
       req.put( "initials", m_appConnection.getInitials() );
       Response response  = m_appConnection.sendRequest ( req );
       Vector locations = new Vector();
       Vector funds  = new Vector();
       Vector trimmedFunds = new Vector();
       Vector trimmedLocations = new Vector();
       int i;
       String status = (String) response.get ( "status" );
       if( status != null && status.equals( "ok" ) ) {
         locations = (Vector) response.get ( "locations" );
         if( locations != null ) {
           for ( i = 0; i < locations.size(); i++) {
             trimmedLocations.add( ((String)locations.get(i)).trim() );
           }
         }
         funds = (Vector) response.get ( "funds" );
         if( funds != null ) {
           for ( i = 0; i < funds.size(); i++) {
             trimmedFunds.add( ((String)funds.get(i)).trim() );
           }
         }
       }

       req = new Request("webselect_getReviewFile");
       req.put( "revfile", revfile );
       req.put( "offs", offs );
       req.put( "count", count );
       req.put( "search", sSearch.trim() );

       req.put( "locations", trimmedLocations );
       req.put( "funds", trimmedFunds );
       
       req.put( "create", true );
       if( sortSpec != null && sortSpec.length() > 0 )
         req.put( "sortkey", sortSpec );
       response  = m_appConnection.sendRequest ( req );

       RevFileTableTagModel table = new RevFileTableTagModel();
       table.setStartIndex( offs );
       table.setSortedColumn( sortSpec );

       if ( response.statusOK() ) {
         populateTable( table, response );
       }

       if( table.getRowCount() < 1 ) {
         log.debug( "RevFileMilAppProxy::getRevFileForWebSelect::SearchKey: '"+
           sSearch+"' revfile: "+revfile+" offset: "+offs+" count: "+count+
           " sortSpec: "+sortSpec );
         log.debug( "RevFileMilAppProxy::getRevFileForWebSelect::RESPONSE: "+
           response.toString() );
       }
       return table;
    }

    
    private void
    populateTable ( RevFileTableTagModel table, Response response ) {

         table.setRevfDesc( response.getString ( "content", "" ) );
         table.setTotalNumOfRows( response.getInt( "totalRows", 0 ) );
         
         List hiddenColumns = new ArrayList();
         
         int rowCnt = response.getInt( "rowCount", 0 );
         String[] headerSpecs = response.getString( "headers", "" ).split(",");
         int columnCnt = headerSpecs.length;
         String [] headers = new String [columnCnt];
         RecordType rectype;
         for ( int i=0; i < headerSpecs.length; i++ ) {
           String sHeaderColName = headerSpecs[i];
           String spec = sHeaderColName.substring( 0, sHeaderColName.length()-4 );
           try {
                 rectype = RecordTypeResource.Utils.getRecordType
                                        ( m_appConnection, spec.substring ( 0, 1 ) );
           } catch ( RecordType.UnknownRecordType eUnknownRecordType ) {
                 headers[i] = "(bad spec:" + spec + ")";
                 continue;
           }
          if ( spec.length() == 2 ) {
               headers[i] = FieldsResource.Utils.getLabel ( m_appConnection, rectype,
                                                            spec.charAt ( 1 ) );
          } else {
               headers[i] = FieldsResource.Utils.getLabel ( m_appConnection, spec.substring(1) );
               if( spec.matches( "o02" ) )
                 hiddenColumns.add( String.valueOf(i+1) );
               if( spec.matches( "o12" ) )
                 hiddenColumns.add( String.valueOf(i+1) );
          }
         }
         
         int hiddenCols = hiddenColumns.size();
         String[] recnums = new String [ rowCnt ];
         String[][] data = new String [ rowCnt ][ columnCnt-hiddenCols ];
         for ( int i = 0; i < rowCnt; i++ ) {
           int b = 0;
           List row = response.getList( "row"+i );
           recnums[ i ] = (String) row.get(0);
           String[] rowData = data[ i ];
           int cnt = row.size();
           for ( int j = 1; j < cnt; j++ ) { // skip record number
                
                if( hiddenColumns.contains( String.valueOf(j) ) ) {
                  b++;
                } else {
                  rowData[j-1-b] = (String) row.get( j );
                }
           }
         }
         table.setRecordNumbers( recnums );
         table.setTableData( data );
         if( hiddenColumns.size() > 0 ) {
           int columnCount = columnCnt - hiddenColumns.size();
           String[] newColHeaderSpecs = new String [ columnCount ];
           String[] newColHeaders = new String [ columnCount ];
           int j=0;
           for ( int i=0; i < columnCnt; i++ ) {
             // hidden columns are left out of the headers
             if( !hiddenColumns.contains( String.valueOf(i + 1) ) ) {
               newColHeaderSpecs[j] = headerSpecs[i];
               newColHeaders[j] = headers[i];
               j++;
             }
           }
           table.setColumnHeaderSpecs( newColHeaderSpecs );
           table.setColumnHeaders( newColHeaders );
         } else {
           table.setColumnHeaderSpecs( headerSpecs );
           table.setColumnHeaders( headers );
         }
    }

    public Vector
       getNextPrevRecsForWebSelect( String revfile, int nIndex, String sRecnum,
       String sSearch,
       String sortSpec )

    {
    
       Request      req = new Request ( "limit_fund_location_by_initials");
       req.put( "initials", m_appConnection.getInitials() );
       Response response  = m_appConnection.sendRequest ( req );
       Vector locations = new Vector();
       Vector funds  = new Vector();
       Vector trimmedFunds = new Vector();
       int i;
       String status = (String) response.get ( "status" );
       if( status != null && status.equals( "ok" ) ) {
         locations = (Vector) response.get ( "locations" );
         funds = (Vector) response.get ( "funds" );
       if( funds != null ) {
         for ( i = 0; i < funds.size(); i++) {
           trimmedFunds.add( ((String)funds.get(i)).trim() );
         }
       }
       }

       String sRec, sRec1, sRec2;
       int nRowCnt=0;
       Vector vData = new Vector (2);
       req = new Request("webselect_getNextPrevRecs");
       req.put( "locations", locations );
       req.put( "funds", trimmedFunds );
       req.put( "revfile", revfile );
       req.put( "index", nIndex );
       req.put ( "recnum", sRecnum );
       if( sSearch != null && sSearch.length() > 0 )
         req.put( "search", sSearch.trim() );
       if( sortSpec != null && sortSpec.length() > 0 )
         req.put( "sortkey", sortSpec );
       response  = m_appConnection.sendRequest ( req );
       if ( response == null ) {
         log.debug( 
           "RevFileMilAppProxy::getNextPrevRecsForWebSelect::SearchKey: '"+
           sSearch+"' revfile: "+revfile+" index: "+nIndex+
           " recnum: "+sRecnum+
           " sortSpec: "+sortSpec );
         log.debug( 
           "RevFileMilAppProxy::getNextPrevRecsForWebselect::RESPONSE: null" );
       } else if ( response.statusOK() ) {
         nRowCnt = response.getInt( "rowCount", 0 );
         if( nRowCnt > 0 && nRowCnt <= 3 ) { 
           /*
           * With 3 rows the middle row is the current rec number
           * that we sent on the request.
           */
           if( nRowCnt == 3 ) {
             List row = response.getList( "row0" );
             sRec = (String) row.get( 0 );
             vData.add( sRec );
             row = response.getList( "row2" );
             sRec = (String) row.get( 0 );
             vData.add( sRec );
           } else if ( nRowCnt == 2 ) {
             List row = response.getList( "row0" );
             sRec1 = (String) row.get( 0 );
             row = response.getList( "row1" );
             sRec2 = (String) row.get( 0 );
             if( sRec1.compareTo( sRecnum ) == 0 ) {
               vData.add( null );
               vData.add( sRec2 );
             } else {
               vData.add( sRec1 );
               vData.add( null );
             }
         } else {
           vData.add( null );
           vData.add( null );
         }
         } else {
         log.debug( 
           "RevFileMilAppProxy::getNextPrevRecsForWebSelect::SearchKey: '"+
           sSearch+"' revfile: "+revfile+" index: "+nIndex+
           " recnum: "+sRecnum+
           " sortSpec: "+sortSpec );
           log.debug( 
             "RevFileMilAppProxy::getNextPrevRecsForWebselect::RESPONSE: "+
             response.toString() );
         }
        }
        return vData;
    }

    static Class class$(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

   static Class class$com$iii$revfile$RevFileMilAppProxy;
   



}
