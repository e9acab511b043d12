/*
 * Shows a Swing panel where the user picks a client from a database and sees that client's
 * requests in a read-only table, plus a launcher that opens a MySQL connection for it. Picking a
 * client in the combo box triggers actionPerformed, which calls clientChanged, then updateView,
 * then RequestModel.update. That method reloads the client's requests and fires a table change, so
 * the JTable pulls cells through getValueAt. The panel and its model share one CASEDatabase, which
 * forceQuit closes when the window is closing. The main method builds a JDBC URL from a
 * colon-separated string, wraps the connection and puts the panel in a frame.
 */
package com.taltalix.cas.ui;

import com.taltalix.cas.CASEClient;
import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEException;
import com.taltalix.cas.CASEObject;
import com.taltalix.cas.CASERequest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The panel registers itself as the listener on its own client combo box, so actionPerformed has
 * to filter events by their source.
 */
public class CASEClientViewer extends JPanel implements ActionListener
{
    private JComboBox m_clientChooser;
    private JTable m_requestTable;

    /**
     * The request model is given this same instance, and forceQuit closes it.
     */
    private CASEDatabase m_database;

    private RequestModel m_requestModel;

    
    
    /**
     * The database must be assigned before createClientChooser runs, because that method reads it
     * through getDatabase.
     */
    public CASEClientViewer(CASEDatabase database)
    {
        super(new BorderLayout());

        m_database = database;
        m_clientChooser = createClientChooser();

        m_requestModel = new RequestModel(getDatabase());
        m_requestTable = new JTable(m_requestModel);
        // The JTable uses this 450x100 preferred viewport size when pack sizes the frame in main.
        m_requestTable.setPreferredScrollableViewportSize(new Dimension(450,100));

        JPanel p = new JPanel();
        p.add(new JLabel("Client"));
        p.add(m_clientChooser);
        add(p,BorderLayout.NORTH);

        JPanel requestPanel = new JPanel(new BorderLayout());
        requestPanel.setBorder(BorderFactory.createTitledBorder("Requests"));
        requestPanel.add(new JScrollPane(m_requestTable),BorderLayout.CENTER);
        add(requestPanel,BorderLayout.CENTER);
    }

    /**
     * Each client is wrapped in a name proxy, which getSelectedClient later unwraps. The model
     * built from the Vector would select the first entry, so setting the selection to null leaves
     * the table empty until the user picks a client. The listener is added after that call, so the
     * initial clearing does not reach actionPerformed.
     */
    private JComboBox createClientChooser()
    {
        List clients = getDatabase().findClients();
        Vector v = new Vector(clients.size());
        Iterator i = clients.iterator();
        while(i.hasNext()) {
            v.add(((CASEClient)i.next()).createNameProxy());
        }
        JComboBox chooser = new JComboBox(v);
        chooser.setEditable(false);
        chooser.setSelectedItem(null);
        chooser.addActionListener(this);

        return chooser;
    }

    public CASEDatabase getDatabase()
    {
        return m_database;
    }

    /**
     * Called by the window-closing handler in main before the process exits; the null check covers
     * a panel built without a database.
     */
    public void forceQuit()
    {
        CASEDatabase database = getDatabase();
        if(database != null) {
            database.close();
        }
    }

    /**
     * Returns null when nothing is selected. The cast holds because createClientChooser fills the
     * chooser only with name proxies.
     */
    private CASEClient getSelectedClient()
    {
        CASEClient client = null;

        CASEObject.NameProxy proxy = (CASEObject.NameProxy)m_clientChooser.getSelectedItem();
        if(proxy != null) {
            client = (CASEClient)proxy.getTarget();
        }

        return client;
    }

    /**
     * Logs to stdout, then reloads the table from the current combo selection.
     */
    private void clientChanged(CASEClient client)
    {
        System.out.println(">>> client changed");

        updateView();
    }

    private void updateView()
    {
        m_requestModel.update(getSelectedClient());
    }

    /**
     * Only events from the client chooser cause a reload; events from any other source are
     * ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if(source == m_clientChooser) {
            clientChanged(getSelectedClient());
        }
    }



    /**
     * Table model backed by a List of CASERequest. It overrides the row count, the column count
     * and getValueAt, so the row storage inherited from DefaultTableModel is not used.
     */
    private static class RequestModel extends DefaultTableModel
    {
        private static final int ROW_COL                = 0;
        private static final int ID_COL                 = 1;
        private static final int REQUESTED_COL          = 2;
        private static final int BUILD_ID_COL           = 3;
        private static final int BUILD_STARTED_COL      = 4;
        private static final int BUILD_FINISHED_COL     = 5;
        private static final int BUILD_ERROR_COL        = 6;
        private static final int PUBLISH_ID_COL         = 7;
        private static final int PUBLISH_STARTED_COL    = 8;
        private static final int PUBLISH_FINISHED_COL   = 9;
        private static final int PUBLISH_ERROR_COL      = 10;

        /**
         * Eleven columns (10 + 1). Each *_COL constant is both an index into im_columns and a case
         * in getValueAt.
         */
        private static final int MAX_COLUMNS = PUBLISH_ERROR_COL+1;

        private String[] im_columns = new String[MAX_COLUMNS];
        
        private CASEDatabase im_database;
        private List   im_requests;

        
        
        private RequestModel(CASEDatabase database)
        {
            im_columns[ROW_COL]                 = "#";
            im_columns[ID_COL]                  = "ID";
            im_columns[REQUESTED_COL]           = "Requested";
            im_columns[BUILD_ID_COL]            = "Build ID";
            im_columns[BUILD_STARTED_COL]       = "Build Started";
            im_columns[BUILD_FINISHED_COL]      = "Build Finished";
            im_columns[BUILD_ERROR_COL]         = "Build Error";
            im_columns[PUBLISH_ID_COL]          = "Publish ID";
            im_columns[PUBLISH_STARTED_COL]     = "Publish Started";
            im_columns[PUBLISH_FINISHED_COL]    = "Publish Finished";
            im_columns[PUBLISH_ERROR_COL]       = "Publish Error";

            im_database = database;
            // Starting with an empty list makes getRowCount return 0 before the first update.
            im_requests = Collections.EMPTY_LIST;
        }

        /**
         * The row must be within the current list's bounds; the JTable asks only for rows below
         * getRowCount.
         */
        private CASERequest getRequestAt(int row)
        {
            return (CASERequest)im_requests.get(row);
        }

        public int getRowCount()
        {
            return (im_requests != null) ? im_requests.size() : 0;
        }

        public int getColumnCount()
        {
            return im_columns.length;
        }

        public String getColumnName(int column)
        {
            return im_columns[column];
        }

        public boolean isCellEditable(int row, int column)
        {
            return false;
        }

        /**
         * Int fields are boxed into Integer objects, and the other getters' values are returned as
         * they are. The "#" column is 1-based, so row 0 shows 1. A column number outside the
         * constants returns null.
         */
        public Object getValueAt(int row, int column)
        {
            CASERequest request = getRequestAt(row);
            if(request == null) {
                return null;
            }

            Object value = null;

            switch(column) {
            case ROW_COL:
                value = new Integer(row + 1);
                break;

            case ID_COL:
                value = new Integer(request.getID());
                break;

            case REQUESTED_COL:
                value = request.getRequested();
                break;

            case BUILD_ID_COL:
                value = new Integer(request.getBuildID());
                break;

            case BUILD_STARTED_COL:
                value = request.getBuildStarted();
                break;

            case BUILD_FINISHED_COL:
                value = request.getBuildFinished();
                break;

            case BUILD_ERROR_COL:
                value = request.getBuildError();
                break;

            case PUBLISH_ID_COL:
                value = new Integer(request.getPublishID());
                break;

            case PUBLISH_STARTED_COL:
                value = request.getPublishStarted();
                break;

            case PUBLISH_FINISHED_COL:
                value = request.getPublishFinished();
                break;

            case PUBLISH_ERROR_COL:
                value = request.getPublishError();
                break;
            }
            
            return value;
        }

        /**
         * The list is reset first, so a null client or a failed lookup leaves an empty table
         * instead of the previous client's rows. The catch can only run when client is non-null,
         * because the lookup happens only then. fireTableDataChanged makes the JTable query the
         * rows and cells again.
         */
        protected void update(CASEClient client)
        {
            im_requests = Collections.EMPTY_LIST;

            try {
                if(client != null) {
                    im_requests = im_database.findRequestsByClient(client);
                }
            } catch(CASEException e) {
                System.err.println("Error finding requests for client (" + client.getID() + "): " + e);
                e.printStackTrace();
            }

            fireTableDataChanged();
        }
    }

    
    
    /**
     * Expects host:user:password:port. Parts beyond the fourth are ignored, and no field may
     * itself contain a colon, because the split would shift the later parts. Any setup failure
     * prints a message and exits the process with status 1 instead of returning.
     */
    public static CASEDatabase createDatabase(String sConnectionParams)
    {
        String[] connectionParams = sConnectionParams.split(":");
        if(connectionParams.length < 4) {
            System.out.println("Invalid connection params: " + sConnectionParams);
            System.exit(1);
        }

        // Load the MySQL driver
        try {
            // Loading the driver class registers it with DriverManager, which getConnection below
            // depends on.
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        } catch(Throwable t) {
            System.out.println("Failed to instantiate MySQL driver: " + t);
            System.exit(1);
        }

        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append("jdbc:mysql://");
        urlBuf.append(connectionParams[0]);
        urlBuf.append(':');
        urlBuf.append(connectionParams[3]);
        urlBuf.append('/');
        urlBuf.append("caseserver");
        urlBuf.append("?user=");
        urlBuf.append(connectionParams[1]);
        urlBuf.append("&password=");
        urlBuf.append(connectionParams[2]);
        urlBuf.append("&useUnicode=true&characterEncoding=utf8");

        System.out.println("Connecting to MySQL database...");
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(urlBuf.toString());
        } catch(SQLException e) {
            System.out.println("Failed to connect to MySQL: " + e);
            System.exit(1);
        }

        // conn is non-null here, because a failed connection has already exited the process.
        return CASEDatabase.create(conn);
    }

    /**
     * With no argument, the built-in connection string is used. A first argument equal to "pong",
     * in any letter case, selects the second built-in string, and any other argument is taken as
     * the connection string itself.
     */
    public static void main(String[] args)
    {
        final CASEDatabase database;

        // Format: host:user:password:port
        String sConnectionParams = "db1.example:dbuser:PASSWORD_PLACEHOLDER:1032";
        if(args.length > 0) {
            String sArg = args[0];
            if(sArg.equalsIgnoreCase("pong")) {
                sConnectionParams = "db2.example:dbuser:PASSWORD_PLACEHOLDER:1032";
            } else {
                sConnectionParams = sArg;
            }
        }
        database = createDatabase(sConnectionParams);

        if(database == null) {
            System.err.println("Failed to create database!");
            System.exit(1);
        }
        
        final CASEClientViewer viewer = new CASEClientViewer(database);

        JFrame win = new JFrame("CASE Client Viewer");
        // Closing the window closes the database through forceQuit, then exits.
        win.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                viewer.forceQuit();
                System.exit(0);
            }
        });
        win.getContentPane().add(viewer,BorderLayout.CENTER);
        win.pack();
        win.show();
    }
}
