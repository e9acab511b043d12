/*
 * Loads vendor web-service settings into the shared static m_Services array, with one QueryService
 * subclass built from each settings row. The rows come either from the vendor manager bean or from
 * a JDBC table, depending on a boolean setting. Three paths use that array. An ISBN search queries
 * each enabled, selected service and wraps every hit for a federated result list.
 * EditFieldIterator adds a service check-box panel below the edited field and copies a chosen hit
 * into the record. The parameters dialog edits the Param objects through ParamsTableModel and
 * saves them back, taking a server-side file lock first and releasing it on close.
 */
package com.taltalix.acq.vendws;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.EOFactory;
import com.taltalix.LimitedAmountAction;
import com.taltalix.MoneyFormatter;
import com.taltalix.MultiWindowAdapter;
import com.taltalix.MySQLConnect;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.abstractcelleditor;
import com.taltalix.acq.VendWSSearchable;
import com.taltalix.acq.vendws.bwi.BWIWebServiceSoap;
import com.taltalix.browse2.VendWSEntryPro;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.core.FederatedSearch;
import com.taltalix.dupcheck;
import com.taltalix.editrec;
import com.taltalix.flddisp;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiipanel;
import com.taltalix.iiipasswordfield;
import com.taltalix.iiitextfield;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milpayprotocol;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.resources.ResourceManager;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.user;
import com.taltalix.util.iiitok;
import com.taltalix.varfldpopupeditor;
import com.taltalix.vendor.Vendwsdl;
import com.taltalix.vendor.VendwsdlImpl;
import com.taltalix.vendor.client.ClientVendorManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class VendWSSearch implements VendWSSearchable,
		                             com.taltalix.LimitedAmountAction {
	/**
	 * Rebuilt by every load; check boxes and the ISBN search both walk it in array order, skipping
	 * disabled entries, so their indexes line up.
	 */
	private static QueryService [] m_Services;
	/**
	 * Filled lazily by getLibIDs and kept for the life of the class; nothing here clears it.
	 */
	private static Map m_LibIDs;
	private static final  MoneyFormatter m_MoneyFormatter = MoneyFormatter.getDefaultFormat();
	/**
	 * Connection used only for the lockfile and unlockfile requests.
	 */
	private static final milproto m_Milproto = milproto.getPermanentConnection();
	// Lock file name
	private static final String lockFile = "vendws_lockfile";
	// vendor label corresponding to Amazon.com
	private static final String isVendorAmazon = "Amazon.com";
	// whether the lock on the parameters table was obtained
	private static boolean lock_available;
	/**
	 * The dialog built by the most recent editVendWSParams call; the Close action and the window
	 * listener refer to it.
	 */
	private iiidialog m_dialog;
	private static ClientVendorManager m_clientVendorManager;
	private static RetrieveMillenniumWSBean beanFinder;
	
	/**
	 * Creates the bean finder once, then looks up the bean named "vendorManager". If that lookup
	 * yields null, nothing is cached, so the next call tries the lookup again.
	 */
	public  static ClientVendorManager getClientVendorManager() {
		if (m_clientVendorManager == null) {
			if (beanFinder == null) {
				beanFinder = new RetrieveMillenniumWSBean();
			}
			m_clientVendorManager = (ClientVendorManager) beanFinder.findBeanByName("vendorManager");
		}
		return m_clientVendorManager;
	}
	
	
	/**
	 * Reads every entry from the vendor manager and builds a Param and a service for each. Entries
	 * whose service construction returns null are dropped, so the array can be shorter than the
	 * entry list.
	 */
	private static void setupPostgresTableData() {
		Collection<? extends Vendwsdl> lEntries = getClientVendorManager().getVendwsdlTable();
		Vendwsdl v;
		ArrayList list = new ArrayList();
		for (Iterator<? extends Vendwsdl> iter = lEntries.iterator(); iter.hasNext();) {
			v = iter.next();
			int nID = (int)v.getId();
			int active = v.getWsdlActive();
			String vendName = v.getWsdlVendorName();
			String WSDL = v.getWsdl();
			String user = v.getWsdlUserName();
			String pass = v.getWsdlPassword();
			String proxy = v.getWsdlProxyClass();
			String ext = v.getWsdlXML2BibExtension();
			String vendCode = v.getWsdlVendorCode();
			Param param = new Param(nID, active, vendName, vendCode, WSDL, user, pass, proxy, ext);
			// Stamped locked unconditionally; no file lock is requested on this path, so the
			// dialog's table stays editable here whatever lock_available holds.
			param.m_bLocked = true;
			QueryService qs = createService(param);
			if (qs != null) {
				list.add(qs);
			}
		}
		// If no service is built, m_Services becomes an empty array.
		m_Services = new QueryService[list.size()];
		m_Services = (QueryService[])list.toArray(m_Services);
	}
	
	
	/**
	 * Picks the source from the "ds_vendwsdl" setting, which defaults to false. On the bean path
	 * the lock argument is ignored and lock_available is left as it was. On the JDBC path
	 * m_Services is replaced only after all rows are read, so an SQLException leaves the previous
	 * services in place.
	 */
	private static void initSetupTableData(boolean lock) {
		if (EOFactory.getEOBoolean("ds_vendwsdl", false)) {
			setupPostgresTableData();
			return;
		}
		String dbaseName = "vendws";
		MySQLConnect db = new MySQLConnect(dbaseName);
		db.openDatabase();
        Connection conn = db.getConnection();        
        // Returning here happens before any lock request, so lock_available keeps its previous
        // value and m_Services is unchanged.
        if (conn == null) {
        	return;
        }
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {                    
        	if (lock) {
        		// lock_available is written only when a lock is requested; a reload with false
        		// keeps the last outcome.
        		lock_available = lockParamsTable();
        	}
        	pst = conn.prepareStatement("SELECT * FROM vendwsdl");
        	rs = pst.executeQuery();
        	ArrayList list = new ArrayList();
        	// A non-numeric server ID makes this throw NumberFormatException, which passes the
        	// SQLException handler; the finally block still closes the result set, statement and
        	// connection.
        	Integer.parseInt(AppContext.getAppContext().getServerID()); 
			while (rs.next()) {
				int active = rs.getInt("bValid");
				int nID = rs.getInt("nID");
				String vendName = rs.getString("sVendor");
				String WSDL = rs.getString("sWSDL");
				String user = rs.getString("sUserName");
				String pass = rs.getString("sPassword");
				String proxy = rs.getString("sProxyClass");
				String ext = rs.getString("sXML2BibExt");
				String vendCode = rs.getString("sVendCode");
				Param param = new Param(nID, active, vendName, vendCode, WSDL, user, pass, proxy, ext);
				// Every row carries the lock outcome; ParamsTableModel turns editing off if any
				// row is unlocked.
				param.m_bLocked = lock_available;	
				QueryService qs = createService(param);
				if (qs != null) {
					list.add(qs);
				}
			}
			m_Services = new QueryService[list.size()];
			m_Services = (QueryService[])list.toArray(m_Services);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Function to lock vendws file
	 * @return boolean specifying whether file is locked or not.
	 */
	private static boolean lockParamsTable() {
		// Asks the server to lock the named file and returns true only for a status of exactly
		// "ok". Any other or missing status logs the server message, or a fixed text when none is
		// sent, and returns false.
		com.taltalix.milproto.Request req = new com.taltalix.milproto.Request("lockfile");
		req.put("filename", lockFile) ;
		String sMessage ;
		Map response = m_Milproto.sendPost(req) ;
		String status = (String)response.get("status") ;
		if (status != null && status.equals("ok")) {
			System.out.println("locking file " + lockFile) ;
			return true;
		} else { 
			sMessage = (String)response.get("message") ;
			if (sMessage == null)
				sMessage = "This file is currently unavailable" ;
			System.out.println( "Error while locking file :" + sMessage) ;
			return false;
		}		
	}
	/**
	 * Function to unlock vendws file
	 */
	private static void unlockParamsTable() {
		// Same request shape as the lock call. The outcome is only logged and nothing is returned,
		// so callers cannot tell whether the lock was released.
		com.taltalix.milproto.Request req = new com.taltalix.milproto.Request("unlockfile");
		req.put("filename", lockFile) ;
		Map response = m_Milproto.sendPost(req) ;
		String status = (String)response.get("status") ;
		if (status != null && status.compareTo("ok") == 0) {
			System.out.println("unlocking file " + lockFile) ;
		} else {
			System.out.println( "Error while unlocking file :" + (String)response.get("message")) ;
		}		
	}
	
	
	/**
	 * Copies every Param field into a new VendwsdlImpl and maps the enabled flag to 1 or 0.
	 * Callers set the update type afterwards and may override the ID and active values.
	 */
	private static VendwsdlImpl getVendwsdlImplFromParam(Param p) {
		VendwsdlImpl v = new VendwsdlImpl();
		v.setId(p.getID());
		v.setWsdlActive(p.getEnabled()? 1 : 0);
		v.setWsdlVendorName(p.getVendName());
		v.setWsdlVendorCode(p.getVendCode());
		v.setWsdl(p.getWSDL());
		v.setWsdlUserName(p.getUsername());
		v.setWsdlPassword(p.getPassword());
		v.setWsdlProxyClass(p.getProxy());
		v.setWsdlXML2BibExtension(p.getWS2BibSuffix());
		return v;
	}
		
	
	/**
	 * Linear scan by nID. A null list returns false, so every service counts as absent. Example:
	 * IDs [3, -1, 5] with id 5 returns true, and with id 2 returns false.
	 */
	private static boolean containsParamID(List params, int id) {
		for (int i=0; params != null && i < params.size(); i++) {
			if (((Param) params.get(i)).getID() == id)
				return true;
		}
		return false;
	}

	/**
	 * Function to save params table
	 */
	private static void saveParamsTable(List params) throws SQLException {
		// On the bean path one change batch is built and sent in a single call. Example: services
		// with IDs 1, 2 and 3, edited into a list with IDs 1, 3 and -1, produce UPDATE 1, UPDATE
		// 3, one INSERT and DELETE 2.
		if (EOFactory.getEOBoolean("ds_vendwsdl", false)) {
			ArrayList<VendwsdlImpl> lEntries = new ArrayList<VendwsdlImpl>();
			VendwsdlImpl v;
			for (int i=0; params != null && i < params.size(); i++) {
				Param p = (Param) params.get(i);
				v = getVendwsdlImplFromParam(p);
				// IDs of 1 or more are updates; 0 and negative IDs, such as the -1 of rows added
				// in the dialog, become inserts.
				if (p.getID() >= 1) {
					v.setWsdlUpdateType("UPDATE");
				} else {
					v.setId(0L);
					// New rows on this path are stored as active whatever their check box showed.
					v.setWsdlActive(1);
					v.setWsdlUpdateType("INSERT");
				}
				lEntries.add(v);
			}
			for (int i=0; m_Services != null && i < m_Services.length; i++) {
				Param p = m_Services[i].getParam();
				v = getVendwsdlImplFromParam(p);
				// Params are matched by nID. Only service entries whose nID is absent from the
				// edited list are deleted.
				if (!containsParamID(params, p.getID())) {
					v.setWsdlUpdateType("DELETE"); 
					lEntries.add(v);
				}
			}
			getClientVendorManager().putVendwsdlTable(lEntries);
			// The reload keeps m_Services in step with the store, so the next save compares
			// against the rows just saved.
			initSetupTableData(true);
			return;
		}
		String dbaseName = "vendws";
		MySQLConnect db = new MySQLConnect(dbaseName);
		db.openDatabase();
        Connection conn = db.getConnection();        
        try {                    
            for (int i=0; params != null && i < params.size(); i++) {
				Param p = (Param) params.get(i);
				// On this path an ID of 0 or more is updated and only negative IDs are inserted,
				// which differs from the bean path's threshold of 1.
				if (p.getID() >= 0) {
					updateParam(p, conn);
				}
				else {
					insertParam(p, conn);
				}
			}
            // The delete pass compares against m_Services as it was loaded before this save, so it
            // must run before initSetupTableData replaces the array.
            for (int i=0; m_Services != null && i < m_Services.length; i++) {
				Param param = m_Services[i].getParam();
				if (!containsParamID(params, param.getID())) { //the param was deleted
					deleteParam(param, conn);
				}
			}
		} finally {
			// Statements are closed inside the helper methods; only the connection is closed here.
			conn.close();
        }
        // Reached only when every statement succeeded; an SQLException propagates after the
        // finally block and skips the reload.
        initSetupTableData(true);
	
	}
	
	/**
	 * Function to update param for a service in its server table
	 * @param p service parameter
	 * @param conn the connection to the server
	 */
	private static void updateParam(Param p, Connection conn) throws SQLException {
		// The placeholders are bound in the order the columns appear in this text, with nID last
		// for the WHERE clause. A row with no matching nID is updated nowhere and raises no error.
		String sql = "UPDATE vendwsdl SET bValid = ?, sVendor = ?, sWSDL = ?, sProxyClass = ?, sXML2BibExt = ?, sVendCode = ?, sUserName = ?, sPassword = ? WHERE nID = ?";
		PreparedStatement pst = null;
		try {  
			pst = conn.prepareStatement(sql);
	    	pst.setInt(1, p.getEnabled() ? 1 : 0);
	    	pst.setString(2, p.getVendName());
	    	pst.setString(3, p.getWSDL());
	    	pst.setString(4, p.getProxy());
	    	pst.setString(5, p.getWS2BibSuffix());
	    	pst.setString(6, p.getVendCode());
	    	pst.setString(7, p.getUsername());
	    	pst.setString(8, p.getPassword());
	    	pst.setInt(9, p.getID());
			pst.executeUpdate();
	    } finally {                
	    	if (pst != null)
	    		pst.close();
	    }
	}
	
	/**
	 * Function to delete param for a service from a server table
	 * @param p the service parameter
	 * @param conn the server connection
	 */
	 private static void deleteParam(Param p, Connection conn) throws SQLException {
		// Removes the row whose nID matches the Param's ID.
		String sql = "DELETE FROM vendwsdl WHERE nID = ?";
		PreparedStatement pst = null;
		try {  
			pst = conn.prepareStatement(sql);
	    	pst.setInt(1, p.getID());
			pst.executeUpdate();
	    } finally {                
	    	if (pst != null)
	    		pst.close();
	    }
	}
	
	 /**
	 * Function to create param for a service in a server table
	 * @param p the service parameter
	 * @param conn the server connection
	 */

	private static void insertParam(Param p, Connection conn) throws SQLException {
		
		// nID is not bound, so its value comes from the table definition. The proxy class is the
		// last placeholder here, unlike in the update statement.
		String sql = "INSERT INTO vendwsdl (bValid, sVendor, sWSDL, sXML2BibExt, sVendCode, sUserName, sPassword, sProxyClass) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement pst = null;
		
		try {  
			pst = conn.prepareStatement(sql);
            
	    	pst.setInt(1, p.getEnabled() ? 1 : 0);
	    	pst.setString(2, p.getVendName());
	    	pst.setString(3, p.getWSDL());
	    	pst.setString(4, p.getWS2BibSuffix());
	    	pst.setString(5, p.getVendCode());
	    	pst.setString(6, p.getUsername());
	    	pst.setString(7, p.getPassword());
	    	pst.setString(8, p.getProxy());
	    	pst.executeUpdate();
	    } 
		finally {                
	    	if (pst != null)
	    		pst.close();
	    }
	}
	
	/**
	 * Sets up combo box for WS2Bib Suffix column
	 * @param table table that is being setup
	 * @param typeColumn column that will be setup
	 */
	private static void setUpWS2BibColumn(JTable table,
			TableColumn typeColumn) {
		//Set up the editor for the Default cells.
		JComboBox comboBox = new SierraJComboBox();
		// Offers only the files whose names start with "ws2bibtab.", showing the rest of each
		// name; "ws2bibtab.abc" appears as "abc". A reply without "filenames" leaves the combo box
		// empty.
		Map map = milpayprotocol.getInstance().getWS2BibTableSuffix();
		List files = (List) map.get("filenames");
		int size = (files != null) ? files.size() : 0;
		for (int i = 0; i < size; i++) {
			String filename = (String) files.get(i);
			if (filename.startsWith("ws2bibtab.")) {
				int index = "ws2bibtab.".length();
				String suffix = filename.substring(index);
				comboBox.addItem(suffix);
			}
		}
		typeColumn.setCellEditor(new DefaultCellEditor(comboBox));
	}
	
	/**
	 * Sets up combo box for proxy interfaces of inventory express
	 * @param table table that is being setup
	 * @param typeColumn column that will be setup
	 */
	private static void setUpTypeColumn(JTable table,
			                            TableColumn typeColumn) {
		ParamsTableModel model = (ParamsTableModel) table.getModel();
		//Set up the editor for the Default cells.
		JComboBox comboBox = new SierraJComboBox();
		// These six labels must match those handled in ParamsTableModel.setProxy and
		// getDisplayProxy, which map between labels and proxy class names.
		comboBox.addItem(ParamsTableModel.PROXY_GENERIC_DISPLAY);
		comboBox.addItem(ParamsTableModel.PROXY_AMAZON_DISPLAY);
		comboBox.addItem(ParamsTableModel.PROXY_BNT_DISPLAY);
		comboBox.addItem(ParamsTableModel.PROXY_BWI_DISPLAY);
		comboBox.addItem(ParamsTableModel.PROXY_INGRAM_DISPLAY);
		comboBox.addItem(ParamsTableModel.PROXY_BRODART_DISPLAY);
		typeColumn.setCellEditor(new DefaultCellEditor(comboBox));
	}
	
	public void editVendWSParams(com.taltalix.iiipanel parent) {
		// Passes a null id, so this form always uses the null key in dialogMap.
		editVendWSParams(parent, null);
	}
	
	public void editVendWSParams(iiipanel parent, String id) {
		// Requests the lock and reloads before deciding whether a dialog is shown, so the lock is
		// asked for even when an existing dialog is reused or the open-dialog limit stops the
		// call.
		initSetupTableData(true);
		final ParamsTableModel model = new ParamsTableModel();
		JTable table = new BasicTable(model){
			public boolean syncCheckBoxSelection(){
				return false;
			}
		};
		if (AppContext.isWebSkin()) {
			// With the web skin, the Vendor, Username, Password, Vendor Code and WSDL columns
			// (indexes 2, 3, 4, 5 and 7) use the plain text editor.
			table.getColumnModel().getColumn(2).setCellEditor(new TextEditor());
			table.getColumnModel().getColumn(3).setCellEditor(new TextEditor());
			table.getColumnModel().getColumn(4).setCellEditor(new TextEditor());
			table.getColumnModel().getColumn(5).setCellEditor(new TextEditor());
			table.getColumnModel().getColumn(7).setCellEditor(new TextEditor());
		}
		// Column 4 is Password, shown masked. Column 6 gets the type combo box and column 8 the
		// WS2Bib suffix combo box.
		table.getColumnModel().getColumn(4).setCellRenderer(new PasswdRenderer());
		setUpTypeColumn(table, table.getColumnModel().getColumn(6));
		setUpWS2BibColumn(table, table.getColumnModel().getColumn(8));
		table.setCellSelectionEnabled(true);

		// A stored dialog is reused only while enabled. Once ten dialogs are registered, no new
		// one is created.
		Dialog dialog = dialogMap.get(id);
		if (dialog != null && dialog.isEnabled()) {
			dialog.show();
		}
		else if (dialogMap.size() >= 10)
			return;
		else {
			iiipanel p = new iiipanel(new BorderLayout());
			p.add(new JScrollPane(table), BorderLayout.CENTER);
			m_dialog = new iiidialog(p, parent.getTopLevelFrame(), milstring.getInstance().getString("Inventory Express Parameters"), false);
			// Registered before it is shown, so the map size passed to show counts this dialog.
			dialogMap.put(id, m_dialog);
			m_dialog.setSize(700, 450);
	
			// Releases the file lock, then reloads without requesting it. Exceptions from either
			// step are swallowed so the dialog still closes.
			iiiaction Close = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png") {
				public void actionPerformed(ActionEvent e) {
					try {
						unlockParamsTable();
						initSetupTableData(false);
					}
					catch (Exception se) {}

					MultiWindowAdapter.closeDialog(m_dialog);
				}
			};
	
			iiiaction Add = new iiiaction("NewRecord", "&New", "New", "New", "add_record.png") {
				public void actionPerformed(ActionEvent e) {
					model.addNewParam();
				}
			};
			// New, Delete and Save depend on the lock outcome from the reload at the start of this
			// method.
			Add.setEnabled(lock_available);
	
			iiiaction Delete = new iiiaction("DeleteRecord", "&Delete", "Delete", "Delete", "delete.png") {
				public void actionPerformed(ActionEvent e) {
					// Stopping the edit first commits the typed value to the model before the row
					// is removed, so that value is not lost.
					if (table.isEditing())
						table.getCellEditor().stopCellEditing();
					// No selection gives -1, which deleteRow ignores.
					model.deleteRow(table.getSelectedRow());
				}
			};
			Delete.setEnabled(lock_available);
	
			iiiaction Save = new iiiaction("Save", "&Save", "Save", "Save", "save_changes.png") {
				public void actionPerformed(ActionEvent e) {
					if (table.isEditing())
						table.getCellEditor().stopCellEditing();
					try {
						// After saving, resetParams rebuilds the list from the reloaded services,
						// so newly inserted rows pick up their stored IDs. On failure the stack
						// trace is printed and the model keeps the edited list.
						saveParamsTable(model.getParams());
						model.resetParams();
					}
					catch (Exception se) {
						se.printStackTrace();
					}
				}
			};
			Save.setEnabled(lock_available);
			
			iiiactionmanager actionMgr = iiiactionmanager.getManager(p);
			// Users without the authorization get only the Close action.
			if (model.canEditVendWSParams()) {
				actionMgr.add(iiiactionmanager.FILE_MENU, Add, true);
				actionMgr.add(iiiactionmanager.FILE_MENU, Delete, true);			
				actionMgr.add(iiiactionmanager.FILE_MENU, Save, true);
			}
			actionMgr.add(iiiactionmanager.FILE_MENU, Close, true);
			
			// Closing the window only releases the lock; unlike the Close action, it does not
			// reload the services.
			m_dialog.addWindowListener(new MultiWindowAdapter(id, dialogMap) {
				public void windowClosing(WindowEvent e) {
					try {
						unlockParamsTable();
					}
					catch (Exception ex) {}

					MultiWindowAdapter.closeDialog(m_dialog);
				}
			});
			m_dialog.show(dialogMap.size());
			
			//Reset the service selection panel so it is rebuilt
			EditFieldIterator.m_SvcSelector = null;
		}
	}
	
	
	/**
	 * Chooses the subclass by an exact match on the proxy class name, treating null as empty. Any
	 * unmatched name, including empty, gets GenericInvExpService. Only the IngramDIIInfo branch
	 * can return null, when its constructor throws; loaders then drop that row.
	 */
	private static QueryService createService(Param param) {
		String sProxy = param.getProxy();
		if (sProxy == null)
			sProxy = "";
		if (sProxy.equals(BWIWebServiceSoap.class.getName())) {
			return new BWIWSProxyInfo(param);
		}
		else if (sProxy.equals("com.taltalix.acq.vendws.bnt.BnTProductService")) {
			return new BnTWSProxyInfo(param);
		}
		else if (sProxy.equals("com.amazon.soap.AWSProductData.AWSProductDataPortType")) {
			return new AWSProductService(param);
		}
		else if (sProxy.equals("com.taltalix.acq.vendws.BrodartService")) {
			return new BrodartService(param);
		}
		else if (sProxy.equals(IngramDIIInfo.class.getName())) {
			try {
				return new IngramDIIInfo(param);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return new GenericInvExpService(param);
	}

	public static VendWSEntryPro[] searchByTitle(String title, List serviceSelected) {
		return null;
	}
	
	public static VendWSEntryPro[] searchByISBN(String isbn, List serviceSelected) {
		// Strips hyphens and queries each enabled, selected service in order. Every hit is wrapped
		// as an entry numbered from 1 across all services, and all entries share one VendWSSource.
		// Returns null when no service returns anything.
		List brIndx = new ArrayList();
		int row =0;
		
		String noHypehnISBN = isbn.replaceAll("-", "");
		VendWSSource srcSource = new VendWSSource();
		
		int index= 0;
		for (int i=0; m_Services != null && i < m_Services.length; i++) {
			QueryService service = m_Services[i];
			if (service.getParam().getEnabled() == false) continue;
			// index counts only enabled services, matching the check-box order. Example: A
			// enabled, B disabled, C enabled with selections [true, false] queries A and skips C.
			// A null list selects all.
			Boolean selected = serviceSelected != null ? (Boolean)serviceSelected.get(index) : Boolean.TRUE;
			index++;
			if (selected.booleanValue() == false)
				continue;
			Object[] rs = service.queryVendorByISBN(noHypehnISBN);
			
			if ((rs == null) || (rs.length == 0)) {	//no result from current vendor.
				continue;
			}
			else {	//got result from current vendor.
				for (int j=0; j<rs.length; j++) {
					// Numbers run on across services: two hits from the first service and one from
					// the second are numbered 1, 2 and 3.
					VendWSEntryPro bre = new VendWSEntryPro(noHypehnISBN, rs[j], service, row+1);	
					brIndx.add(bre);
					bre.setSource(srcSource);
					row+=1;
				}
			}	
		}
			
		if (brIndx.size() == 0)
			return null;
				
		VendWSEntryPro[] ary = (VendWSEntryPro[]) brIndx.toArray(new VendWSEntryPro[brIndx.size()]);
		// The shared source receives the full array so the result list can show every match.
		srcSource.setMatches(ary);
		return ary;
	}
	
	/**
	 * Dump the string properties of the object passed in.
	 *
	 * @param obj
	 */
	private static void analyzeBean(Object obj) {
		// Introspects the object's class while ignoring any BeanInfo classes. It prints the name
		// and getter value of each String-typed property, and any failure only prints a stack
		// trace.
		try {
			final BeanInfo bi = Introspector.getBeanInfo(obj.getClass(),
					Introspector.IGNORE_ALL_BEANINFO);
			final PropertyDescriptor[] pd = bi.getPropertyDescriptors();			

			for (int i = 0; pd != null && i < pd.length; i++) {
				final PropertyDescriptor p = pd[i];
				if(p.getPropertyType() == String.class){
					System.out.println("Property Name " + p.getName()+ 
  						" Property value " + p.getReadMethod().invoke(obj)) ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * For each bean property of the result, reduces the value to text and looks up a FieldSpec by
	 * property name in the service's mapping. A fixed spec sets that fixed field, and a variable
	 * spec finds or inserts the field and sets its content. Unmapped properties are skipped. An
	 * exception stops the remaining properties but keeps the fields already set.
	 */
	private static void wsResultToWorkRec(Object result, QueryService svc,
			WorkRec wrec) {
		try {
			final BeanInfo bi = Introspector.getBeanInfo(result.getClass(),
					Introspector.IGNORE_ALL_BEANINFO);
			final PropertyDescriptor[] pd = bi.getPropertyDescriptors();

			for (int i = 0; pd != null && i < pd.length; i++) {
				final PropertyDescriptor p = pd[i];
				String content = null;
				Object obj = p.getReadMethod().invoke(result);
				if (obj != null) {
					// Array values contribute only their first element; an empty array falls
					// through to toString.
					if (obj instanceof Object[]
							&& ((String[]) obj).length > 0)
						content = ((String[]) obj)[0];
					else if (obj instanceof String)
						content = (String) obj;
					else
						content = obj.toString();
				}
				FieldSpec fsp = (FieldSpec) svc.getBibMapping().get(p.getName());
				if (fsp != null && fsp instanceof FieldSpec.Fix) {
					FixField ffld = FieldUtils.getFixField(wrec, (FieldSpec.Fix) fsp);
					FieldUtils.setData(ffld, content);
				}
				else if (fsp != null) {
					VarField vf = FieldUtils.getVarField(wrec, (FieldSpec.Var) fsp);
					if (vf == null)
						vf = FieldUtils.insertField(wrec, (FieldSpec.Var) fsp);

					FieldUtils.setContent(vf, content);
					FieldUtils.updateSkipField(vf);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each mapping line is pipe-separated. The first token is decapitalized to match bean property
	 * names ("Title" becomes "title"), the second is skipped, the third starts the variable-field
	 * text, and the fourth chooses the kind. Any further tokens are appended to the text. Example:
	 * "Isbn|x|020|0|a" maps "isbn" to a variable spec built from "020a", while a fourth token of
	 * "12" maps to fixed spec "12".
	 */
	private static HashMap createMappings(String ext) {
		Map m = milpayprotocol.getInstance().getWS2BibTable(ext);
		List l = (List) m.get("mappings");
		StringBuffer varBuf = new StringBuffer();
		HashMap hmap = new HashMap();
		for (int i=0; i<l.size(); i++) {
			varBuf.setLength(0);
			iiitok toks = new iiitok((String) l.get(i), "|");
			if (toks.hasMoreTokens()) {
				String xmlName = Introspector.decapitalize(toks.nextToken());
				toks.nextToken();
				varBuf.append(toks.nextToken());
				String fixnum = toks.nextToken();
				while (toks.hasMoreTokens()) {
					varBuf.append(toks.nextToken());
				}
				if (fixnum.equals("0")) {
					FieldSpec fsp = FieldSpecFactory.getVar(varBuf.toString());
					hmap.put(xmlName, fsp);
				}
				else {
					FieldSpec sp = FieldSpecFactory.getFix(fixnum);
					hmap.put(xmlName, sp);					
				}
			}
		}
		return hmap;
	}

	/**
	 * Built once from the server's libid list. Each line's first token becomes the key, the next
	 * two are skipped, and the fourth is stored as the value. Later calls return the cached map
	 * unchanged.
	 */
	private static Map getLibIDs() {
		if (m_LibIDs == null) {
			m_LibIDs = new HashMap();
			Map m = milpayprotocol.getInstance().getLibIDs();
			List l= (List) m.get("libid");
			for (int i=0; i<l.size(); i++) {
				iiitok tok = new iiitok((String) l.get(i));
				String code = tok.nextToken();
				tok.nextToken();
				tok.nextToken();
				m_LibIDs.put(code, tok.nextToken());
			}
		}
		return m_LibIDs;
	}

	/**
	 * Base for one vendor service. It holds the Param and lazily caches the field mapping, source
	 * name and account pair; subclasses supply the queries, price and availability.
	 */
	public abstract static  class QueryService {
		private Param		m_Param;
		private HashMap		m_FieldMapping;
		private String		m_ResultSrcName;
		private String 		m_AcctName;
		private String 		m_SubAcct;
		private String		m_SourceName;
		
		public QueryService(Param p) {
			  m_Param = p;
		}
		
		/**
		 * Get parameters for the current ASP of Inventory Express
		 * @return parameter for the current ASP
		 */
		public Param getParam() {
              return m_Param;
		}
		
		public String getWSDL() {
			return getParam().getWSDL();
		}
		
		public String getClientIFName() {
			return getParam().getProxy();
		}
		
		public abstract Object[] queryVendorByISBN(String isbn);
		public abstract Object[] queryVendorByTitle(String title);
		public abstract String getEPrice(Object result);
		public abstract String getAvailability(Object result);
		
		/**
		 * Both defaults return null; subclasses can override them.
		 */
		public String getDetailPageURL(Object o) {
			return null;
		}
		
		public WorkRec resultToWorkRec(Object o) {
			return null;
		}
		
		/**
		 * The mapping is built from the suffix at the first call. A later suffix edit on the same
		 * Param is not seen until a reload builds a new service.
		 */
		public Map getBibMapping() {
			if (m_FieldMapping == null) {
				m_FieldMapping = createMappings(m_Param.getWS2BibSuffix());
			}
			return m_FieldMapping;
		}
		
		/**
		 * A blank vendor code uses the vendor name. Otherwise the vendor record's name is used, or
		 * an empty string when no record is found. The result is cached after the first call.
		 */
		public String getResultSrcName() {
			if (m_SourceName == null) {
				if (m_Param.getVendCode() == null || m_Param.getVendCode().length() == 0)
					m_SourceName = m_Param.getVendName();
				else {
					VendorRecord vr = VendorRecord.getVendorRecord(this, m_Param.getVendCode());
					m_SourceName = vr != null ? vr.getVendorName() : "";
				}
			}
			return m_SourceName;
		}

		public String [] getVendSANAccount() {
			// Recomputed while either part is null. The account comes from the lib ID map keyed by
			// the trimmed vendor code and stays null when the code is absent, so that lookup
			// repeats on each call.
			if (m_AcctName == null || m_SubAcct == null) {
				if (m_Param.getVendCode() == null || m_Param.getVendCode().length() == 0) {
					m_AcctName = "";
					m_SubAcct = "";
				}
				else {
					Map m = getLibIDs();
					m_AcctName = (String) m.get(m_Param.getVendCode().trim());
					VendorRecord vr = VendorRecord.getVendorRecord(this, m_Param.getVendCode());
					if (vr != null) {
						m_SubAcct = vr.getAcctNum();
					}
					else
						m_SubAcct = "";
				}
			}
			// A new array is returned each time, so a caller changing it does not alter the cached
			// values.
			return new String[] { m_AcctName, m_SubAcct };
		}
	}
	
	/**
	 * One settings row. The table model edits these objects in place, so changes reach the live
	 * services before any save.
	 */
	public static class Param {
		protected String m_sWSDL; 
		protected String m_sProxyIF;
		protected String m_sVendCode;
		protected String m_sVendName;
		protected String m_sUserName;
		protected String m_sPasswd;
		
		/**
		 * Suffix of the WS2Bib mapping table
		 */
		protected String m_sWS2BibExt;
		
		/**
		 * Boolean specifying service is enabled
		 */
		private boolean m_bEnabled;
		
		/**
		 * Set directly by the loaders; ParamsTableModel reads it to decide whether the table is
		 * editable.
		 */
		private boolean m_bLocked;
		
		// nID of the param for this server
		private int m_nID;
		
		public Param(int nID, int active, String vendName, String vendCode, String WSDL, String user, String pass, String proxy, String ext) {
			m_nID = nID;
			// Only exactly 1 counts as enabled; 0, 2 or any other value is disabled.
			m_bEnabled = active == 1;
			m_sVendName = vendName;
			m_sVendCode = vendCode;
			m_sWSDL = WSDL;
			m_sProxyIF = proxy;
			m_sUserName = user;
			m_sPasswd = pass;
			m_sWS2BibExt = ext;
		}
		
		//get nID of the Param
		public int getID() {
			return m_nID;
		}
		
		//get boolean specifying whether parameter is locked or not
		public boolean getLocked() {
			return m_bLocked;
		}
		
		/**
		 * Get WSDL (Web service description language) for inventory express
		 * @return WSDL of inventory express
		 */
		public String getWSDL() {
			return m_sWSDL;
		}
		public void setWSDL(String s) {
			m_sWSDL = s;
		}
		
		/**
		 * Get Proxy Class of inventory express
		 * @return String specifying proxy class of inventory express
		 */
		public String getProxy() {
			return m_sProxyIF;
		}
		public void setProxy(String s) {
			m_sProxyIF = s;
		}
		
		/**
		 * Get Vendor Code of inventory express
		 * @return vendor code of inventory express
		 */
		public String getVendCode() {
			return m_sVendCode;
		}
		public void setVendCode(String s) {
			m_sVendCode = s;
		}
		
		/**
		 * Get Vendor Name of inventory express
		 * @return name of the vendor
		 */
		public String getVendName() {
			return m_sVendName;
		}
		public void setVendName(String s) {
			m_sVendName = s;
		}
		
		/**
		 * Get user name for the web service
		 * @return user name of the web service
		 */
		public String getUsername() {
			return m_sUserName;
		}
		public void setUsername(String s) {
			m_sUserName = s;
		}
		
		/**
		 * Get password of inventory express
		 * @return password of inventory express
		 */
		public String getPassword() {
			return m_sPasswd;
		}
		public void setPassword(String s) {
			m_sPasswd = s;
		}
		
		/**
		 * Get WS2Bib Suffix of inventory express
		 * @return string specifying WS2bib suffix
		 */
		public String getWS2BibSuffix() {
			return m_sWS2BibExt;
		}
		public void setWS2BibSuffix(String s) {
			m_sWS2BibExt = s;
		}
		
		//get boolean specifying that parameter is enabled or not
		public boolean getEnabled() {
			return m_bEnabled;
		}
		
		//set the boolean specifying parameter is enabled or not
		public void setEnabled(boolean b) {
			m_bEnabled = b;
		}
	}

	/**
	 * Holds all entries from one ISBN search and builds a work record for whichever entry the user
	 * picks.
	 */
	public static class VendWSSource implements FederatedSearch.Source {
		VendWSEntryPro[] brIndices;
		WorkRec baseBibRecord;

		public FederatedSearch.IndexEntry [] getMatches() {
			// Returns the array set by setMatches, or null before that call.
			return (FederatedSearch.IndexEntry []) brIndices;
		}

		public void setMatches(VendWSEntryPro [] idx) {
			this.brIndices = idx;
		}

		/**
		 * Creates a new bib work record with changes suspended and copies the base record in when
		 * one is set. The mapped fields from the entry's result are then written over it, so they
		 * replace copied values in the same fields.
		 */
		public WorkRec getRecord(FederatedSearch.IndexEntry entry) {
			VendWSEntryPro brInd = (VendWSEntryPro) entry;
			WorkRec rec =  WorkRec.getRecord(this, RecordType.BIB);
			rec.suspendChanges();
			if (baseBibRecord != null)
				RecordUtils.copyRecord(baseBibRecord, rec); // Copy the search term into the fields now in the work record

			VendWSSearch.wsResultToWorkRec(brInd.getResult(), brInd.getService(), rec);
			return rec;
		}

		public void setBaseBibRecord(WorkRec bib) {
			baseBibRecord = bib;
		}
}
	
	private abstract static class VendWSRunnable implements Runnable {
		/**
		 * Lets the caller read the search result after run has finished, on whichever thread it
		 * ran.
		 */
		VendWSEntryPro[] result;
	}
	
	public varfldpopupeditor.EditFieldIterator createEditFieldIterator(editrec e,
			List flds) {
		// Each call makes a fresh iterator over the given fields.
		return new EditFieldIterator(e, flds);
	}

	/**
	 * Walks the fields for the editor. For tag 'i' it adds the service panel, runs the vendor
	 * search on submit, shows the results and applies a chosen record. Once a record is used,
	 * iteration stops.
	 */
	public static class EditFieldIterator implements varfldpopupeditor.EditFieldIterator {
		private editrec m_Editor;
		private Iterator fldIterator;
		//Set if the editor cancelled creation of a new record
		private boolean m_bCanceledNewRecordCreation = false;
		/**
		 * Set on each edit to whether the check box at the vendor-label constant's position is
		 * ticked, then passed to showResults.
		 */
		private boolean aws_custom_col_enabled;

		//GUI components
		static iiipanel m_SvcSelector = null;
		/**
		 * Shared by all iterators. Index i of this list and of the label list belong to the same
		 * enabled service.
		 */
		private static List m_SvcCheckBoxes = null;
		//List for vendors labels corresponding to check boxes
		private static List m_SvcVendorLabels = null;
		/**
		 * True only during the Go button's submit call, so canDoWebSearch allows a search then.
		 */
		private static boolean m_bGoSearch = false;
		
		private boolean done = false;
		private VendWSEntryPro m_Entry;	//record index data

		public EditFieldIterator(editrec e, List flds) {
			m_Editor = e;
			fldIterator = flds.iterator();
		}
		
		public void decorate(varfldpopupeditor veditor, VarField fld) {
			// The panel is added only below fields tagged 'i'.
			if (fld.getTag() == 'i') {
				veditor.add(getServiceSelectionPanel(), BorderLayout.SOUTH);
			}
		}
		
		private boolean canDoWebSearch(VarField fld) {
			// Tag 'i' searches when no panel has been built, when Go was pressed, or when the
			// submit came from isCRTriggeredSubmit. Every other tag never searches.
			if (fld.getTag() == 'i') {
				return m_SvcSelector == null || m_bGoSearch ||
					varfldpopupeditor.getInstance().isCRTriggeredSubmit();
			} else {
				return false;
				}
		}
		
		/**
		 * With an editor, the search runs on a new thread while a progress dialog is shown, and
		 * run.result is read after setVisible returns. That relies on setVisible blocking until
		 * the worker's finally block hides the dialog.
		 */
		private VendWSEntryPro[] doWSSearch(final String content, final VarField fld, final List serviceSelected) {
			final iiipanel panel = new iiipanel(new BorderLayout());
			final iiidialog dialog = (m_Editor == null) ? null : iiidialog.createDialog(panel, m_Editor, "", true);

			final VendWSRunnable run =  new VendWSRunnable() {
							public void run() {
								try {
								result = (fld.getTag() == 'i') ?
										VendWSSearch.searchByISBN(content, serviceSelected) :
										VendWSSearch.searchByTitle(content, serviceSelected);
								} finally {
									if (dialog != null) {
										dialog.setVisible(false);
										dialog.dispose();
									}
								}
								}
			};

			// With no editor there is no dialog, and the search runs on the calling thread.
			if (m_Editor == null) {
				run.run();
				return run.result;
			}

			String msg = milstring.getInstance().getString("Inventory search in progress...");
			dialog.setTitle(msg);
			panel.add(new JLabel(msg), BorderLayout.NORTH);

			JProgressBar progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			panel.add(progressBar, BorderLayout.CENTER);

			// Closing from the window frame is ignored, so only the worker can close the dialog.
			dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.setLocationRelativeTo(m_Editor);
			dialog.pack();

			dialog.addWindowListener(new WindowAdapter() {
				// Starting the worker only once the window is open means it cannot hide the dialog
				// before it is shown, which would leave the blocking dialog up.
				public void windowOpened(WindowEvent e) {
					(new Thread(run)).start();
				}
			});
			dialog.setVisible(true);
			return run.result;

		}
		
		/**
		 * Runs the duplicate check and collects the check-box states. It then searches and shows
		 * results when allowed, or otherwise lets the editor check duplicates. In both cases it
		 * removes the panel and records whether new-record creation was cancelled.
		 */
		public void fieldEdited(VarField fld) {
			List serviceSelected = null;
			String dupKey = null;
			if (dupcheck.requiresCheck(fld))
				dupKey = dupcheck.findDuplicates(fld);
			// States are collected in check-box order, which matches the enabled-service index
			// used by searchByISBN.
			if(m_SvcCheckBoxes != null){
				serviceSelected = new ArrayList();
				for(int i = 0; i < m_SvcCheckBoxes.size();i++){
					JCheckBox jcb = (JCheckBox)m_SvcCheckBoxes.get(i);
					serviceSelected.add(new Boolean(jcb.isSelected()));
				}
			}	
			
			//now if amazon is selected then only aws_custom_col_enabled would be set true.
			if (serviceSelected != null && !serviceSelected.isEmpty() && (m_SvcVendorLabels != null && !m_SvcVendorLabels.isEmpty())) {
				// A missing label clears the flag. When no states were collected, the flag keeps
				// its value from the previous edit.
				int idx = m_SvcVendorLabels.indexOf(isVendorAmazon);
				if (idx != -1 && serviceSelected.get(idx).toString().equals("true") )
					aws_custom_col_enabled = true;
				else
					aws_custom_col_enabled = false;
			}
			
			if (canDoWebSearch(fld)) {
				String content = flddisp.clean(fld);
				VendWSEntryPro[] res = null;
				varfldpopupeditor.getInstance().busyCursor();
				try {
					res = doWSSearch(content, fld, serviceSelected);
				} finally {
					varfldpopupeditor.getInstance().unbusyCursor();
				}
				// The result list is titled with the duplicate key when one was found, and
				// otherwise with the cleaned field text.
				String srch = dupKey != null && dupKey.length() > 0 ? dupKey : content;
				final FederatedSearch fs = new FederatedSearch();
				fs.setupControlBar();
				recordlistener listener = new recordlistener() {
					public void recordAction(recordevent e) {
						// A USE event remembers the entry so useRecord can read its price. Events
						// 12 and 40 cancel the popup editor, and 40 closes the results dialog
						// first.
						if (e.getID() == recordevent.USE) {
							m_Entry = (VendWSEntryPro) e.getData();
						}
						System.out.println("*******Entry is " + m_Entry);
						if (e.getID() == 12 || e.getID() == 40) {
							if (e.getID() == 40)
								fs.closeDialog();
							varfldpopupeditor.getInstance().handleCancel();
						}
					}
				};
				fs.addRecordListener(listener);
				// Only the first entry's source is passed, but searchByISBN gives every entry the
				// same source, so all hits appear. Setting the base record makes getRecord start
				// from the editor's record.
				FederatedSearch.Source [] srcs = res == null ? new FederatedSearch.Source[0] : new FederatedSearch.Source[] { res[0].getSource() };
				if (res != null)
					((VendWSSource) res[0].getSource()).setBaseBibRecord(m_Editor.getRecord());

				WorkRec use = fs.showResults(srcs,
							dupKey != null && dupKey.length() > 0,
							srch, true, "Vendor Search Results", 
							m_Editor, aws_custom_col_enabled);
				if (use != null) {
					useRecord(use, fs);
					// Setting done makes hasNext false, ending the walk over the remaining fields.
					done = true;
				}

				fs.removeRecordListener(listener);
			} else if (dupKey != null && dupKey.length() > 0) {
				// Without a web search, a found duplicate key lets the editor's duplicate check
				// decide whether iteration ends.
				done = m_Editor.checkForDuplicates(fld);
			}
			// The panel is removed after every edit; decorate adds it again for the next 'i'
			// field.
			if (m_SvcSelector != null)
				varfldpopupeditor.getInstance().remove(m_SvcSelector);
			// Kept for isCancelledForDup, which callers read after this method returns.
			if (m_Editor.isCancelledNewRecordCreation()) {
				m_bCanceledNewRecordCreation = true;
			}
			else {
				m_bCanceledNewRecordCreation = false;
			}
		}

		public boolean isCancelledForDup() {
		    return m_bCanceledNewRecordCreation;
		}
		public void fieldEditCancelled(VarField fld) {
			if (m_SvcSelector != null)
				varfldpopupeditor.getInstance().remove(m_SvcSelector);
		}

		private void useRecord(WorkRec wrec, FederatedSearch fs) {
			WorkRec use = null;
			// An existing record is read fresh by its ID. For a new record, the chosen data is
			// copied into the editor's current record instead.
			if (!RecordUtils.isNewRecord(wrec.getRecordID())) { // existing record, read it
		    		use = WorkRec.getRecord(this, wrec.getRecordID(), WorkRec.Op.READ);
			}
			else {
				use = m_Editor.getRecord();
				RecordUtils.copyRecord(wrec, use);
			}

			m_Editor.setRecord(use);
			// An existing record fires event 13. A new record with a remembered entry gets that
			// entry's price from its service, formatted as money content and queued as fixed field
			// "10" on the next new order record.
			if (!RecordUtils.isNewRecord(use.getRecordID()))
				m_Editor.fireRecordEvent(new recordevent(
						m_Editor, 13, use));
			else if (m_Entry != null){
				// get price from entry itself instead of from record fields
				String listprice = m_Entry.getService().getEPrice(m_Entry.getResult());
				String amtContent = m_MoneyFormatter.formatAsContent(new money(money.toLong(listprice)));
				m_Editor.getNewRecordModel().getILSModel().addFixFldsToNextNewRecord(RecordType.ORDER, 
						FieldSpecFactory.getFix("10", amtContent));
			}
		}
		
		public boolean hasNext() {
			// Once a record has been used, this returns false even if fields remain.
			return !done && fldIterator.hasNext();
		}

		public Object next() {
			return fldIterator.next();
		}

		/**
		 * Removal is not supported and does nothing.
		 */
		public void remove() {
		}
		
		private iiipanel getServiceSelectionPanel() {
			// Built once and cached in the static field until editVendWSParams clears it. Users
			// without the authorization get unticked, disabled boxes and a disabled Go button, so
			// every collected state is false and searchByISBN queries no service.
			if (m_SvcSelector == null) {
				m_SvcSelector =  new iiipanel(new iiiflowlayout(FlowLayout.CENTER, 5, 10));
				// Clearing the lists means a rebuild starts new lists rather than appending to the
				// old ones.
				m_SvcCheckBoxes = null;
				m_SvcVendorLabels = null;
				m_SvcSelector.setBorder(BorderFactory.createTitledBorder("Search by Inventory Express"));
				//Without permission to modify VendWS parameters
				//the check boxes and the Go button are disabled
				boolean bAuthorized = user.getCurrentUser().hasAuthorization(680);
				for (int i = 0 ; m_Services != null && i < m_Services.length ; i++) {
					if (m_Services[i].getParam().getEnabled() == false) continue;
					JCheckBox checkBox = new SierraJCheckBox();
					checkBox.setSelected(true);
					// A logo found from the WS2Bib suffix is shown next to the box; otherwise the
					// vendor name becomes the box label.
					Icon icon = getImageIcon(m_Services[i].getParam().getWS2BibSuffix());
					if (icon == null) {
						checkBox.setLabel(m_Services[i].getParam().getVendName());
						checkBox.setSelected(true);
						m_SvcSelector.add(checkBox);
					}
						
					else {
						checkBox.setMargin(new Insets(0,0,0,0));
						JLabel iconLabel = new JLabel(icon);
						m_SvcSelector.add(checkBox);
						m_SvcSelector.add(iconLabel);
					}
					if(!bAuthorized){
						checkBox.setSelected(false);
						checkBox.setEnabled(false);
					}
					else
						checkBox.setSelected(true);
					m_SvcSelector.add(Box.createHorizontalGlue());
					if(m_SvcCheckBoxes == null)
						m_SvcCheckBoxes = new Vector();
					m_SvcCheckBoxes.add(checkBox);
					if(m_SvcVendorLabels == null)
						m_SvcVendorLabels = new Vector();
					// Added in the same step as the check box, keeping both lists in the same
					// order.
					m_SvcVendorLabels.add(m_Services[i].getParam().getVendName());
				}
				
				JButton goBtn = computil.getJButton("&Go");
				goBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The flag is reset after handleSubmit returns, so later submits need the
						// Go button or isCRTriggeredSubmit again.
						m_bGoSearch = true;
						varfldpopupeditor.getInstance().handleSubmit();
						m_bGoSearch = false;
					}
				});
				m_SvcSelector.add(goBtn);	
				if(!bAuthorized)
					goBtn.setEnabled(false);
			}
			return m_SvcSelector;
		}
		
		private Icon getImageIcon(String svcName) {
			// Tries the JPEG logo, then the GIF. Suffix "abc" looks up "abcWSLogo.jpg" and then
			// "abcWSLogo.gif", returning null if neither exists.
			String iconImgName = svcName + "WSLogo.jpg";
			Icon icon =  ResourceManager.getInstance().getIcon(iconImgName);
			if(icon == null) {
				iconImgName = svcName + "WSLogo.gif";
				icon =  ResourceManager.getInstance().getIcon(iconImgName);
			}
			return icon;
		}
	}

	/**
	 * Table model over a list holding the same Param objects as m_Services. Edits change those
	 * objects directly, and Save writes the list back.
	 */
	private static class ParamsTableModel extends BasicTableModel {

		/**
		 * Column order must match the *_Col constants and the column indexes used in
		 * editVendWSParams.
		 */
		String [] im_Columns = { "", "#", "Vendor", "Username", "Password", "Vendor Code", "Type", "WSDL", "WS2Bib" };

		private final static int CheckBox_Col   = 0;
		private final static int Num_Col 	    = 1;
		private final static int Vendor_Col     = 2;
		private final static int Username_Col   = 3;
		private final static int Password_Col   = 4;
		private final static int Vendor_Code_Col   = 5;
		private final static int Type_Col       = 6;
		private final static int WSDL_Col       = 7;
		private final static int WS2Bib_Col       = 8;
		
		private final static String PROXY_GENERIC_DISPLAY = "Generic";
		private final static String PROXY_AMAZON_DISPLAY = "Amazon";
		private final static String PROXY_BNT_DISPLAY = "B&T";
		private final static String PROXY_BWI_DISPLAY = "BWI";
		private final static String PROXY_INGRAM_DISPLAY = "Ingram";
		private final static String PROXY_BRODART_DISPLAY = "Brodart";

		/**
		 * Cleared when any loaded Param is unlocked. Nothing here sets it back to true, including
		 * resetParams.
		 */
		private boolean im_Editable = true;
		private boolean im_Changed;
		private ArrayList im_SvcParams = new ArrayList();


		private ParamsTableModel() {
			for (int i = 0; m_Services != null && i < m_Services.length; i++) {
				Param p = m_Services[i].getParam();
				if (!p.getLocked())
					im_Editable = false;
				im_SvcParams.add(p);
			}
			im_Changed = false;
		}
		
		public List getParams() {
			return im_SvcParams;
		}
		
		public void resetParams() {
			im_SvcParams = new ArrayList();
			for (int i = 0; m_Services != null && i < m_Services.length; i++) {
				Param p = m_Services[i].getParam();
				if (!p.getLocked())
					im_Editable = false;
				im_SvcParams.add(p);
			}
			this.fireTableDataChanged();
		}
		
		public void addNewParam() {
			// New rows get ID -1, disabled and with empty strings; the save paths choose an insert
			// from the ID.
			Param p = new Param(-1, 0, "", "", "", "", "", "", "");
			im_SvcParams.add(p);
			this.fireTableDataChanged();
		}
		
		public void deleteRow(int row) {
			// A negative row, such as no selection, is ignored.
			if (row >= 0) {
				im_SvcParams.remove(row);
				this.fireTableDataChanged();
			}
		}
		public boolean canEditVendWSParams() {
			return (user.getCurrentUser().hasAuthorization(680));
		}
		
		public boolean getEditable() {
			return im_Editable;
		}
		
		public boolean getChanged() {
			return im_Changed;
		}

		public String getColumnName(int col) {
			return im_Columns[col];
		}
		
		public int getColumnCount() {
			return im_Columns.length;
		}
		
		public Class getColumnClass(int col) {
			// Boolean for column 0 makes the table show a check box there.
			if (col == CheckBox_Col)
				return Boolean.class;

			return Object.class;
		}
		
		public int getActualRowCount() {
			return im_SvcParams.size();
		}
		
		public boolean isCellEditable(int row, int column) {
			// Authorization is checked on every call. The row-number column is never editable.
			if (!canEditVendWSParams())
				return false;

			return im_Editable && column != Num_Col;
		}
		
		private String getDisplayProxy(Param param) {
			// A null, empty or unmatched proxy name displays as the generic label.
			String sProxy = param.getProxy();
			if (sProxy == null)
				return PROXY_GENERIC_DISPLAY;
			if (sProxy.equals(BWIWebServiceSoap.class.getName()))
				return PROXY_BWI_DISPLAY;
			if (sProxy.equals("com.taltalix.acq.vendws.bnt.BnTProductService"))
				return PROXY_BNT_DISPLAY;
			if (sProxy.equals("com.amazon.soap.AWSProductData.AWSProductDataPortType"))
				return PROXY_AMAZON_DISPLAY;
			if (sProxy.equals("com.taltalix.acq.vendws.BrodartService"))
				return PROXY_BRODART_DISPLAY;
			if (sProxy.equals(IngramDIIInfo.class.getName()))
				return PROXY_INGRAM_DISPLAY;
			return PROXY_GENERIC_DISPLAY;
		}
		
		public Object getActualValueAt(int row, int column) {
			Param param = (Param) im_SvcParams.get(row);
			switch (column) {
				case CheckBox_Col:
					return new Boolean(param.getEnabled());
				case Num_Col:
					// Row numbers are 1-based text and are not stored in the Param.
					return "" + (row + 1);
				case Vendor_Col:
					return param.getVendName();
				case Username_Col:
					return param.getUsername();
				case Password_Col:
					return param.getPassword();
				case Vendor_Code_Col:
					return param.getVendCode();
				case Type_Col:
					return getDisplayProxy(param);
				case WSDL_Col:
					return param.getWSDL();
				case WS2Bib_Col:
					return param.getWS2BibSuffix();
					
			}
			return "";
		}

		private void setProxy(Param param, String displayProxy) {
			// Returns early only when the stored proxy equals the label itself. Otherwise the
			// label is mapped to a class name, and the generic label or any unknown label stores
			// an empty string, which createService treats as generic.
			String sProxy = param.getProxy();
			if (sProxy != null && sProxy.equals(displayProxy))
				return;
			if (displayProxy.equals(PROXY_BWI_DISPLAY))
				param.setProxy(BWIWebServiceSoap.class.getName());
			else if (displayProxy.equals(PROXY_BNT_DISPLAY))
				param.setProxy("com.taltalix.acq.vendws.bnt.BnTProductService");
			else if (displayProxy.equals(PROXY_AMAZON_DISPLAY))
				param.setProxy("com.amazon.soap.AWSProductData.AWSProductDataPortType");
			else if (displayProxy.equals(PROXY_BRODART_DISPLAY))
				param.setProxy("com.taltalix.acq.vendws.BrodartService");
			else if (displayProxy.equals(PROXY_INGRAM_DISPLAY))
				param.setProxy(IngramDIIInfo.class.getName());	
			else
				param.setProxy("");
		}
		
		public void setValueAtActualCell(Object o, int row, int column) {
			Param param = (Param) im_SvcParams.get(row);
			// The row-number column has no case, so nothing is stored for it, yet the changed flag
			// is still set.
			switch (column) {
				case CheckBox_Col:
					param.setEnabled(((Boolean) o).booleanValue());
					break;
				case Vendor_Col:
					param.setVendName((String) o);
					break;
				case Username_Col:
					param.setUsername((String) o);
					break;
				case Password_Col:
					param.setPassword((String) o);
					break;
				case Vendor_Code_Col:
					param.setVendCode((String) o);
					break;
				case Type_Col:
					setProxy(param, (String) o);
					break;
				case WSDL_Col:
					param.setWSDL((String) o);
					break;
				case WS2Bib_Col:
					param.setWS2BibSuffix((String) o);
					break;
			}

			im_Changed = true;
		}
		
		public float getColumnWeight(int col) {
			// Weights total 1.04: two columns of 0.03, four of 0.13, two of 0.08, and 0.3 for
			// WSDL.
			if (col == CheckBox_Col || col == Num_Col)
				return 0.03f;
			if (col == Vendor_Col || col == Username_Col ||
				col == Password_Col || col == Vendor_Code_Col)
				return 0.13f;
			if (col == WS2Bib_Col || col == Type_Col)
				return 0.08f;

			return 0.3f;
		}
	}

	 static {
		// Loads the services once, without the lock, when the class is initialized, before any
		// search or dialog runs.
		initSetupTableData(false);
	}
	
	 /**
	  * Inner class, so each editor needs an enclosing VendWSSearch; it shows the cell's text and
	  * returns whatever was typed.
	  */
	 protected class TextEditor extends abstractcelleditor implements TableCellEditor{
		 private iiitextfield im_EditorPane =  new iiitextfield();
		
		 public Component getTableCellEditorComponent(	javax.swing.JTable table,
			                                            java.lang.Object value,
		                   		                        boolean isSelected,
		                                                int row,
		                                                int column)
		 {
			 im_EditorPane.setText((String)value);
		 	 return  im_EditorPane;
		 }
	
		 public Object getCellEditorValue() {
		 	return im_EditorPane.getText();
		 }
	 }
	 
	/** 
	 * Custom renderer for the password cell in inventory express
	 * This renderer displays the password masked in the table
	 */
	private static class PasswdRenderer extends iiipasswordfield implements TableCellRenderer {
		//Implement the TableCellRenderer interface
		public Component getTableCellRendererComponent(JTable table,
				                                       Object value,
				                                       boolean isSelected,
		                                               boolean hasFocus,
		                                               int row,
		                                               int column) {
	        
			// Colors follow the table's selection colors, and the focus border marks the focused
			// cell.
			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
	            super.setBackground(table.getSelectionBackground());
	        } else {
	            super.setForeground(table.getForeground());
	            super.setBackground(table.getBackground());
	        }
	        if (hasFocus) {
	        	setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	           }
	        else
				setBorder(new EmptyBorder(1,1,1,1));
	        // Setting the text on a password field makes the renderer show masked characters
	        // instead of the stored password.
	        setText((String)value);
	        return this;
		}
	}
	 
}
