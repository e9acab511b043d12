package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * *****************
 * class: CoverageDeletePanel
 *
 * description:
 *		Used in ElectronicHoldings for viewing Partially Updated Resources
 *		and deleting their entries.
 *
 *******************
 */
public class CoverageDeletePanel extends JPanel implements ActionListener, ElectronicHoldingsResultsPanelIF {
   public static final String VERSION = "320@(#) CoverageDeletePanel.java 320.1@(#) 12/2/05 17:39:53";
   /**
    * COLLAPSE_ALL is not passed through milstring. Button state is later read back by comparing
    * the button text to EXPAND_ALL, so the text set on m_bExpandAll must always be one of these
    * exact constants.
    */
   private static milstring m_Milstring = milstring.getInstance();
   private static final String SELECT_ALL = m_Milstring.getString("Select All");
   private static final String EXPAND_ALL = m_Milstring.getString("Expand All");
   private static final String COLLAPSE_ALL = "Collapse All";
   private static final String DELETE_SELECTED_ENTRIES = m_Milstring.getString("Delete Selected");

   private ElectronicHoldings m_EHoldings;	//owner

   private CoverageDeleteTable m_Table;			//JTable used to display the partially updated entries

   private JButton		m_bSelectAll;			//(de)select all resources
   private JButton		m_bDeleteSelected;		//delete all selected resources
   private JButton		m_bExpandAll;			//expand/collapse all resources
   /**
    * Flipped on every Select All click, so a second click clears all boxes.
    */
   private boolean		m_bAllSelected = false;		//keep track of the boxes state

   private List			m_vResources;	//used to display list of available Providers

   private JPanel		m_TopPanel;		//upper and lower panels of main display
   private JScrollPane	m_BottomPanel;

   private String		m_sProvider;	//currently selected provider


   /*
      Constructor
   */
   public CoverageDeletePanel(ElectronicHoldings eHoldings) {
      setLayout(new BorderLayout());
      m_EHoldings = eHoldings;
   }


   /**
    * Reports the size of the whole partially updated list, not just the selected provider's rows.
    * The count is 0 before build().
    */
   public void setResultsTray(int nIgnore) {
      //nIgnore is unused
      int nResourceCount = 0;
      if (m_vResources != null) {
         nResourceCount = m_vResources.size();
      }

      m_EHoldings.setResourceCount(nResourceCount);
   }


   /* Return the total number of rows in the CoverageDeleteTable */
   public int getRowCount() {
      if (m_Table == null) return 0;
      return m_Table.getRowCount();
   }


   /**
    *	Returns the Provider object for the given provider
    *
    *	@param sProvider	The provider used to find the desired Provider object
    *
    *	Returns null if not found
    */
   public Provider getProvider(String sProvider) {
      if (m_vResources == null) return null;

      // binarySearch needs m_vResources sorted by toString() ignoring case; otherwise the index is
      // meaningless. A Provider is compared against a String key through toString(). A negative
      // index means not found.
      int nIndex = Collections.binarySearch(m_vResources, sProvider, PROVIDER_COMPARATOR);

      if (nIndex >= 0) return (Provider) m_vResources.get(nIndex);
      else return null;
   }


   /*
      Returns a collection of selected providers for creating a CoverageDeleteTable
      (to display only the selected provider)
   */
   private Vector getSelectedProviders(String sSelectedProvider) {
      // m_vResources is null until build() has run.
      if (m_vResources == null) return null;

      Vector vProviders = new Vector(m_vResources.size());

      ListIterator iter = m_vResources.listIterator();
      Provider provider;
      int i = 1;
      while (iter.hasNext()) {
         provider = (Provider) iter.next();
         String sProvider = provider.toString();

         // ALL includes every provider. Any other value must equal the provider's toString()
         // exactly, case included.
         if (sSelectedProvider.equals(ElectronicHoldings.ALL) || sSelectedProvider.equals(sProvider)) {
            Vector v = new Vector(4);

            // Row layout: [row number, checkbox, provider name, count text]. Numbers start at 1
            // and count only the rows included, e.g. the third included provider with 5 entries
            // gives "3", false, name, "  5 entries not updated".
            v.add(0, "" + i++);
            v.add(new Boolean(false));	//create checkbox
            v.add(sProvider);

            //Fetch the total number of partially updated entries for this resource
            int nPartiallyUpdatedCount = provider.getPartiallyUpdatedEntryCount();
            String s = m_Milstring.getString("entries not updated");

            v.add("  " + nPartiallyUpdatedCount + " " + s);
            vProviders.add(v);
         }
      }
      return vProviders;
   }


   /**
    *		Sends the given lines to the server with a milser_coverage_delete request.
    *		The returned target is appended to sMessage; returns true if the status is "ok".
    * @vData is a List of Strings: coverage matching data
    */
   private boolean appendEntriesToCoverageDeleteFile(List vData, StringBuffer sMessage) {
      milproto m = milproto.getPermanentConnection();

      milproto.Request req = new milproto.Request("milser_coverage_delete");

      req.put("data", vData);

      // The reply is expected to be a Hashtable holding String "target" and "status" values.
      Hashtable ht = (Hashtable) m.sendPost(req);

      sMessage.append((String) ht.get("target"));

      String sStatus = (String) ht.get("status");

      // Only the exact status "ok" counts as success; any other value returns false.
      if (sStatus.equals("ok")) return true;

      return false;
   }


   /*
      Builds the JPanel containing the control buttons
   */
   private JPanel buildTopPanel() {
      m_bSelectAll = new JButton(SELECT_ALL);
      m_bDeleteSelected = new JButton(DELETE_SELECTED_ENTRIES);
      m_bExpandAll = new JButton(EXPAND_ALL);

      // The table re-enables this button through enableDeleteButton once a row is checked.
      m_bDeleteSelected.setEnabled(false);	//initially disabled; enabled when a checkbox has been set

      m_bSelectAll.addActionListener(this);
      m_bDeleteSelected.addActionListener(this);
      m_bExpandAll.addActionListener(this);

      JPanel topPanel = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      topPanel.setLayout(gbl);

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      // JPanel.add returns its argument, so the button itself, not the new JPanel, goes into this
      // cell.
      topPanel.add(new JPanel().add(m_bSelectAll), gbc);

      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;

      JPanel spacer1 = new JPanel();
      // Spacers in columns 1 and 3 separate the three buttons.
      spacer1.setMinimumSize(new Dimension(8000, 80));
      spacer1.setMaximumSize(new Dimension(8000, 80));
      topPanel.add(spacer1, gbc);

      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      topPanel.add(new JPanel().add(m_bDeleteSelected), gbc);

      gbc.gridx = 3;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      JPanel spacer2 = new JPanel();
      spacer2.setMinimumSize(new Dimension(8000, 80));
      spacer2.setMaximumSize(new Dimension(8000, 80));
      topPanel.add(spacer2, gbc);

      gbc.gridx = 4;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      topPanel.add(new JPanel().add(m_bExpandAll), gbc);

      return topPanel;
   }


   public void build() {
      //add panel with control buttons
      m_TopPanel = buildTopPanel();
      add(m_TopPanel, BorderLayout.NORTH);

      m_BottomPanel = new JScrollPane();

      // Must run before getSelectedProviders, which returns null while m_vResources is null.
      m_vResources = ElectronicHoldingsResultSet.getPartiallyUpdatedResources();

      m_sProvider = m_EHoldings.getSelectedProvider();

      Vector vProviders = getSelectedProviders(m_sProvider);

      CoverageDeleteTableModel model = new CoverageDeleteTableModel();
      model.setData(vProviders);
      m_Table = new CoverageDeleteTable(this, model, m_EHoldings.getMatchDataProxy());
      m_Table.setColumnParams();
      model.fireTableDataChanged();

      m_bExpandAll.setText(EXPAND_ALL);	//list is always collapsed initially

      //attach table to main panel
      add(m_BottomPanel, BorderLayout.CENTER);
      m_BottomPanel.setViewportView(m_Table);
   }


   /**
    * Requires build() to have run first, since it uses m_Table and the buttons. It reuses the
    * m_vResources loaded by build() rather than fetching the list again.
    */
   public void rebuild() {
      m_sProvider = m_EHoldings.getSelectedProvider();
      Vector vProviders = getSelectedProviders(m_sProvider);

      CoverageDeleteTableModel model = new CoverageDeleteTableModel();
      model.setData(vProviders);
      // New rows start unchecked and collapsed, so the delete button and the expand label are
      // reset to match.
      m_Table.clear();
      m_Table.setModel(model);
      m_Table.setColumnParams();
      m_bDeleteSelected.setEnabled(false);
      m_bExpandAll.setText(EXPAND_ALL);
      m_bAllSelected = false;
      m_bSelectAll.setEnabled(true);
      m_bExpandAll.setEnabled(true);
      model.fireTableDataChanged();
   }


   /**
    * m_Table is null afterwards. getRowCount() then returns 0, but any other method that uses
    * m_Table must not be called.
    */
   public void destroy() {
      CoverageDeleteTableModel model = (CoverageDeleteTableModel) m_Table.getModel();
      model = null;
      m_Table = null;
   }


   private void selectAllCheckboxes() {
      m_bAllSelected = !m_bAllSelected;

      m_Table.setAllCheckBoxes(m_bAllSelected);

      // Delete stays enabled only if at least one box ends up checked.
      m_bDeleteSelected.setEnabled(m_Table.checkBoxesSelected());
   }


   private boolean promptUserContinue() {
      String title = milstring.getInstance().getString("Coverage warning");
      String message1 = milstring.getInstance().getString("Are you sure you want to delete selected entries?");

      return milmsgbox.doOkCancel(this, title, message1);
   }


   private void deleteSelectedEntries() {
      // Cancelling returns before anything is sent or removed.
      if (!promptUserContinue()) return;

      ProgressDialog.Task task = new ProgressDialog.Task() {

         public int getMaximumValue() {
            return 10;
         }

         public Component getComponent() {
            return computil.getJLabel("Deleting selected entries...");
         }

         public void doTask() {
            boolean bHasERM = eo.getEOBoolean("has_erm",false);
            boolean bMatchOnResourceID = eo.getEOBoolean("match_on_resourceid",false);
            boolean bFailed = false;

            // Server delete requests are sent only when both options are on. Otherwise the
            // selected rows are only removed from the table.
            if ( bHasERM && bMatchOnResourceID )
            {
              List vLines = null;

              //  Send each batch of selected lines to the server
              while (( vLines = m_Table.getNextSelectedEntries() ) != null )
              {
                 StringBuffer sMessage = new StringBuffer();
                 if ( appendEntriesToCoverageDeleteFile( vLines, sMessage ) )
                    System.out.println(sMessage);
                 else
                 {
                    System.err.println(sMessage);
                    bFailed = true;
                 }
              }
           }
            if (bFailed) {
               milmsgbox.doWarning(CoverageDeletePanel.this, milstring.getInstance().getString("Unable to delete selected entries."));
               return;
            }

            // Runs after the server batches so they still see the current selection.
            m_Table.deleteSelectedEntries();
            ((CoverageDeleteTableModel) m_Table.getModel()).fireTableDataChanged();

            //go ahead and disable this many times it doesn't matter
            m_bDeleteSelected.setEnabled(false);

            // Once every resource is gone, select and expand have nothing left to act on.
            if (m_Table.allResourcesDeleted()) {
               //disable these buttons - all resources have been deleted
               m_bSelectAll.setEnabled(false);
               m_bExpandAll.setEnabled(false);
            }
         }
      };

      ProgressDialog dialog = new ProgressDialog(m_EHoldings.getTopLevelFrame(), "Processing", true);

      dialog.setTask(task);
      dialog.setIndeterminate(true);
      dialog.pack();
      dialog.getValue();
   }


   /*
      Expand or collapse all compressed resources.
      Note that the top expand/collapse button acts like a toggle
   */
   private void expandAllResources() {
      ProgressDialog.Task task = new ProgressDialog.Task() {

         public int getMaximumValue() {
            return 10;
         }

         public Component getComponent() {
            // The current mode is taken from the button text: EXPAND_ALL means the next action
            // expands.
            if (m_bExpandAll.getText().equals(EXPAND_ALL)) {
               return computil.getJLabel("Expanding ...");
            } else {
               return computil.getJLabel("Collapsing ...");
            }
         }

         public void doTask() {
            if (m_bExpandAll.getText().equals(EXPAND_ALL)) {
               m_Table.expandAllResources();
               m_bExpandAll.setText(COLLAPSE_ALL);
            } else {
               m_Table.collapseAllResources();
               m_bExpandAll.setText(EXPAND_ALL);
            }
         }
      };

      ProgressDialog dialog = new ProgressDialog(m_EHoldings.getTopLevelFrame(), "Processing", true);

      dialog.setTask(task);
      dialog.setIndeterminate(true);
      dialog.pack();
      dialog.getValue();
   }


   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      if (source == m_bSelectAll) {
         selectAllCheckboxes();
      } else if (source == m_bDeleteSelected) {
         deleteSelectedEntries();
      } else if (source == m_bExpandAll) {
         expandAllResources();
      }
   }


   public void enableDeleteButton(boolean bEnabled) {
      m_bDeleteSelected.setEnabled(bEnabled);
   }


   /**
    * true sets the label to EXPAND_ALL, meaning the next click expands.
    */
   public void toggleExpandButton(boolean bExpandAll) {
      if (bExpandAll) {
         m_bExpandAll.setText(EXPAND_ALL);
      } else {
         m_bExpandAll.setText(COLLAPSE_ALL);
      }
   }


   public void enableDeleteSelectedButton(boolean bEnabled) {
      m_bDeleteSelected.setEnabled(bEnabled);
   }


   public void loadReportData(List vData) {
      m_Table.getReportData(vData, m_sProvider);
   }


   public Frame getTopLevelFrame() {
      return m_EHoldings.getTopLevelFrame();
   }


   /**
    * Used by getProvider's binarySearch, so it must agree with the sort order of m_vResources.
    */
   private static final Comparator PROVIDER_COMPARATOR = new ProviderComparator();


   private static class ProviderComparator implements Comparator {

      public int compare(Object o1, Object o2) {
         // A null on either side always yields -1.
         if (o1 == null || o2 == null) return -1;
         // Case-insensitive comparison by toString(), which lets a String key be searched among
         // Provider objects.
         return ((o1.toString()).compareToIgnoreCase(o2.toString()));
      }
   }
}
