/*
 * Marks a span of record text that carries indexed fields and offers one search action per field.
 * Running an action opens a quick-search browse window seeded with the field's index code and
 * content. The browse panel, frame and dialog are static, built on first use and shared by every
 * element, so later actions only reattach the same panel and rerun the browse. Under the web skin
 * the search opens in a dialog, and only when the current mode's panel allows it; otherwise it
 * opens in a frame sized from the invoking window.
 */
package com.taltalix.text;

import com.taltalix.AppContext;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.ILSRangePanel;
import com.taltalix.MilActions;
import com.taltalix.MultiWinOptions;
import com.taltalix.NamedAction;
import com.taltalix.SierraPanel;
import com.taltalix.WindowUtils;
import com.taltalix.browse;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.deleterecspanel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiiframe;
import com.taltalix.iiitoolbar;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class IndexedFieldElement extends RecordContentElement {

	private static ILSPanel quickBrowsePanel = null;
	private static iiiframe quickBrowseFrame = null;
	private static iiidialog quickBrowseDialog = null;
	private JPanel parentPanel = null; // set when the element is shown in a deleterecspanel

	private ArrayList<IndexedField> indexedFields;

	public IndexedFieldElement( RecordElement parent, int offs0, int offs1, ArrayList<IndexedField> indexedFields ) {
		super( parent, offs0, offs1 );
		this.indexedFields = indexedFields;
	}

	/**
	 * Returns an empty list, not null, when there is no parent window or no field list. Otherwise
	 * it returns one action per field in list order, each labelled by the field's display string.
	 */
	public List<NamedAction> getOpenURLAction( JFrame parent ) {
		ArrayList<NamedAction> actions = new ArrayList<NamedAction>();

		if ( parent == null || this.indexedFields == null )
			return actions;

		for ( IndexedField indexedField : this.indexedFields ) {
			actions.add( new SearchIndexAction( parent, indexedField ) );
		}

		return actions;
	}

	public String toString() {
		return "BibIndexElement(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
	}
	
	/**
	 * The panel is only read by the web-skin check in actionPerformed, which walks its ancestors
	 * looking for a dialog.
	 */
	public void setParentPanel(JPanel panel){
		this.parentPanel = panel;
	}


	protected Object getTextAttributes() {
		return RecordConstants.IndexedFieldAttributes;
	}

	/**
	 * Built once: record creation is switched off for order, check-in, item and authority types,
	 * and searchable types are limited to bib, item, authority and check-in. The single-window
	 * mode forced here is turned off again by each action before browsing.
	 */
	protected ILSPanel initializeQuickBrowsePanel() {
		if(quickBrowsePanel == null){
			quickBrowsePanel = ILSPanel.getInstance(true, "");
	
			// disable abilty to create new records from quick browse.
			quickBrowsePanel.getILSModel().setAllowCreateRectype(new RecordType[]{ RecordType.ORDER, RecordType.CHECKIN, RecordType.ITEM, RecordType.AUTHORITY }, false);
			quickBrowsePanel.setRectypes(new RecordType[] { RecordType.BIB, RecordType.ITEM, RecordType.AUTHORITY, RecordType.CHECKIN });
			quickBrowsePanel.getILSModel().setForceSingleWindowMode(true);
	
			quickBrowsePanel.pack();
		}

		return quickBrowsePanel;
	}

	/**
	 * The first call builds the frame around the panel and registers the panel as its window
	 * listener. Later calls only set the work panel, so the titles, actions and toolbar come from
	 * the first build.
	 */
	private iiiframe getQuickBrowseFrame( ILSPanel panel ) {
		if(quickBrowseFrame == null){
			quickBrowseFrame = new iiiframe( panel, milstring.getInstance().getString("Quick Search"));
			quickBrowseFrame.setCentered(false);
			MilActions.getInstance().createCommonActions(quickBrowseFrame);
			quickBrowseFrame.setTitle(milstring.getInstance().getString("Quick Search"), "");
			quickBrowseFrame.getModeLabel().setText(milstring.getInstance().getString("Quick Search"));
			if (quickBrowseFrame.getToolbar() == null) {
				quickBrowseFrame.setToolbar(new iiitoolbar());
			}
			quickBrowseFrame.addWindowListener(panel);
		}else {
			quickBrowseFrame.setWorkPanel(panel);
		}
		return quickBrowseFrame;
	}

	/**
	 * Same lazy build as the frame, with the main panel's top-level frame as owner.
	 */
	private iiidialog getQuickBrowseDialog( ILSPanel panel ) {
		if(quickBrowseDialog == null){
			quickBrowseDialog = new iiidialog( panel,
					AppContext.getAppContext().getMainPanel().getTopLevelFrame(), 
					milstring.getInstance().getString("Quick Search"), 
					false
			);
			MilActions.getInstance().createCommonActions(quickBrowseDialog);
			quickBrowseDialog.setTitle(milstring.getInstance().getString("Quick Search"), "");
			quickBrowseDialog.getModeLabel().setText(milstring.getInstance().getString("Quick Search"));
			if (quickBrowseDialog.getToolbar() == null) {
				quickBrowseDialog.setToolbar(new iiitoolbar());
			}
			quickBrowseDialog.addWindowListener(panel);
		}else {
			quickBrowseDialog.setWorkPanel(panel);
		}
		
		return quickBrowseDialog;
	}

	private class SearchIndexAction extends iiiaction {

		JFrame parent;
		IndexedField indexField;

		private SearchIndexAction( JFrame parent, IndexedField indexField ) {
			super("searchindex", indexField.getActionDisplayString(), "", indexField.getTooltip());
			this.parent = parent;
			this.indexField = indexField;
		}

		public void actionPerformed( ActionEvent e ) {

			// The index code followed by the content: index 't' and content "Moby Dick" give
			// "tMoby Dick". The browse later splits this back into selector "t" and search text
			// "Moby Dick".
			String sTarget = indexField.getIndex() + indexField.getContent();
			
			// Under the web skin the action runs only when the current mode shows a range panel or
			// a delete-records panel; with no current mode it goes ahead.
			if (AppContext.isWebSkin() && SierraPanel.getCurrentMode() != null) {
				if (!(SierraPanel.getCurrentMode().getPanel() instanceof ILSRangePanel ) &&
						!(SierraPanel.getCurrentMode().getPanel() instanceof deleterecspanel)) {
					return;
				} else if (SierraPanel.getCurrentMode().getPanel() instanceof deleterecspanel && IndexedFieldElement.this.parentPanel != null) {
					// If any parents are dialogs, then don't do an action.  You can't do a search action from a dialog on a delete bibs page.
					for(Container c = IndexedFieldElement.this.parentPanel.getParent(); c != null; c = c.getParent()) {
						// Matching is by substring, so a name such as "searchdialogPane" also
						// stops the action.
						if(c.getName() != null && c.getName().indexOf("dialog") > -1) {
							return;
						}
					}
				}
			}
			// With this class's initializer the returned panel is the static quickBrowsePanel,
			// which the action-manager lookup below uses directly.
			ILSPanel panel = initializeQuickBrowsePanel();
			
			if (AppContext.isWebSkin()) {
				showInDialog(panel, sTarget);
				
				return;
			}

			final iiiframe frame = getQuickBrowseFrame(panel);

			// A maximized layout copies the invoking window's bounds before maximizing. Otherwise
			// the size from WindowUtils is raised to at least 800 by 600.
			if (MultiWinOptions.isWindowMax()) {
				if (parent != null)
					frame.setBounds(parent.getBounds());
				frame.maximize();
			} else {
				Dimension dim = WindowUtils.calculateSize(parent);
				frame.setSize(Math.max((int) dim.getWidth(), 800), Math.max((int) dim.getHeight(), 600));
			}
			frame.setLocationRelativeTo(parent);

			// The panel is started, authorized and given its recent lists before the model and
			// browse settings. doBrowse runs only after every setting is in place.
			panel.startPanel();
			panel.setAuthorization();
			browse br = panel.getBrowse();
			br.initializeRecentSearches();
			br.initializeRecentRecords();
			
			if (iiiactionmanager.hasManager(quickBrowsePanel)) {
				iiiactionmanager manager = iiiactionmanager.getManager(quickBrowsePanel); 
				panel.setupActions(manager);
			}

			panel.setVisible(true);

			ILSModel model = panel.getILSModel();

			model.setBrowseField(sTarget);
			model.setAllowLimiting(false);
			model.enableAllowEdit(true);
			model.enableAllowView(true);
			// Reverses the single-window mode forced in initializeQuickBrowsePanel.
			model.setForceSingleWindowMode(false);
			br.setModeBox(BrowseMode.LOCAL);
			br.setForceNoHit(true);
			br.setCanToggleMode(true);
			br.setSelectedItem(sTarget.substring(0,1));
			br.setSearchText(sTarget.substring(1));
			br.setSubmitOnOneHit(false);
			br.doBrowse(sTarget);

			if (frame == null)
				return;

			frame.setSearchPanel(br.getBrowseSearchPanel());

			// Hiding instead of disposing keeps the shared frame for the next action.
			frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

			frame.setVisible(true);

			if (MultiWinOptions.isWindowMax()) {
				frame.maximize();
			} 

			panel.updateStatusBar();
		}
		
		/**
		 * Repeats the frame path with the shared dialog, without maximizing, and reloads the page
		 * once the dialog is visible.
		 */
		private void showInDialog(ILSPanel panel, String sTarget) {
			iiidialog iiidlg = getQuickBrowseDialog(panel);
			
			if (MultiWinOptions.isWindowMax()) {
				if (parent != null) {
					iiidlg.setBounds(parent.getBounds());
				}
			} else {
				Dimension dim = WindowUtils.calculateSize(parent);
				iiidlg.setSize(Math.max((int) dim.getWidth(), 800), Math.max((int) dim.getHeight(), 600));
			}
			iiidlg.setLocationRelativeTo(parent);

			panel.startPanel();
			panel.setAuthorization();
			browse br = panel.getBrowse();
			br.initializeRecentSearches();
			br.initializeRecentRecords();
			
			if (iiiactionmanager.hasManager(quickBrowsePanel)) {
				iiiactionmanager manager = iiiactionmanager.getManager(quickBrowsePanel); 
				panel.setupActions(manager);
			}

			panel.setVisible(true);

			ILSModel model = panel.getILSModel();

			model.setBrowseField(sTarget);
			model.setAllowLimiting(false);
			model.enableAllowEdit(true);
			model.enableAllowView(true);
			model.setForceSingleWindowMode(false);
			
			br.setModeBox(BrowseMode.LOCAL);
			br.setForceNoHit(true);
			br.setCanToggleMode(true);
			br.setSelectedItem(sTarget.substring(0,1));
			br.setSearchText(sTarget.substring(1));
			br.setSubmitOnOneHit(false);
			br.doBrowse(sTarget);

			if (iiidlg == null)
				return;

			iiidlg.setSearchPanel(br.getBrowseSearchPanel());

			iiidlg.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

			iiidlg.setVisible(true);

			panel.updateStatusBar();
			
			AppContext.reloadPage();
		}

	}

}
