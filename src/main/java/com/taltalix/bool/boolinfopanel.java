/*
 * Edits a Boolean query's settings in a Swing panel: a store-record-type selector, a range panel,
 * a query editor and Save, Save As and Load JSON buttons. The panel keeps one boolqueryinfo as its
 * model. setInfo copies values into it and updateView pushes them into the widgets. getBoolInfo
 * calls updateModel to pull the widgets back into it before returning it. The components appear
 * only after pack() is called, and the buttons are handed out through controls(). Events from the
 * inner boolsavequery come in through processiiievent, and those with id 0 are re-fired to this
 * panel's own listeners.
 */
package com.taltalix.bool;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;
import com.taltalix.AppContext;
import com.taltalix.NavMode;
import com.taltalix.OptionKey;
import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraPanel;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.editor.AlternateUi;
import com.taltalix.bool.editor.ClassicQueryEditor;
import com.taltalix.bool.editor.QueryEditor;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.diac.stand.RuleId;
import com.taltalix.editoptions;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milrangepanel;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordTypeLinks;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class boolinfopanel
    extends iiipanel
    implements ActionListener, ItemListener, iiieventlistener
{
/**
 * Code of the extra check-in entry built by createRecordTypeModel. updateView selects it in place
 * of the record type's identifier for a check-in card search in the Create Lists mode.
 */
private static final String CHECKIN_CARD_CODE = "cc";

/**
 * Navigation mode name compared with SierraPanel.getCurrentMode(). The store-boxes checkbox is
 * only shown while this mode is current.
 */
private static final String CREATE_LISTS = "Create Lists";
private SierraPopComboBox m_rectypeSelector;
private JCheckBox m_storeBoxes;
private milrangepanel m_RangePanel;

private QueryEditor queryEditor;

private boolsavequery m_BoolSaveQuery;
private JButton saveButton;
private JButton saveAsButton;
private JButton loadJsonButton;

private boolqueryinfo m_BoolInfo;
/**
 * Set once from Params.storeTypeChangeable. setRecordInformationEditable ANDs it in, so the
 * selector stays disabled when the record type may not change, whatever the caller passes.
 */
private boolean		  m_bCanChangeRectype = true;
private PopModel	  m_rectypeModel;
/**
 * When true, choosing another record type in actionPerformed replaces the editor's query with an
 * empty PartialQuery.
 */
private boolean		  m_bClearOnRectypeChange = true;

/**
 * Last file approved in chooseFile, preselected the next time the chooser opens. JSON save and
 * JSON load share it.
 */
private File lastFile;

/**
 * Immutable flags for the constructor, created only through the static factories: editable,
 * describe, store type changeable and enhanced editor available.
 */
public static class Params{
		private final boolean editable;
		private final boolean describe;
		private final boolean storeTypeChangeable;
		private final boolean enhancedAvailable;

		public static Params forEditing(final boolean editable) {
			return new Params(editable, true, true, true);
		}

		/**
		 * Appending keeps editing on but locks the record type; whenAppendingIs(true) gives
		 * storeTypeChangeable false.
		 */
		public static Params whenAppendingIs(final boolean appending) {
			return new Params(true, true, !appending, true);
		}

		/**
		 * Selection only: nothing editable or described, and the enhanced editor only if the saved
		 * search manager supports enhanced queries.
		 */
		public static Params forSavedSearchSelection() {
			return new Params(
				false, false, false, savedSearchesSupportEnhancedQueries());
		}

		public static Params forSavedSearchEditing() {
			return new Params(
				true, true, true, savedSearchesSupportEnhancedQueries());
		}

		/**
		 * Looks up the "savedSearchManager" bean through RetrieveMillenniumWSBean and casts it, on
		 * every call to either saved-search factory.
		 */
		private static boolean savedSearchesSupportEnhancedQueries() {
			final SavedSearchManager savedSearchMgr =  (SavedSearchManager)
				new RetrieveMillenniumWSBean().findBeanByName("savedSearchManager");
			return savedSearchMgr.supportsEnhancedQueries();
		}

		private Params(
			final boolean editable,
			final boolean describe,
			final boolean storeTypeChangeable,
			final boolean enhancedAvailable){
				this.editable = editable;
				this.describe = describe;
				this.storeTypeChangeable = storeTypeChangeable;
				this.enhancedAvailable = enhancedAvailable;
		}
	}

/**
 * Constructor
 *
 * @param info query info shown and edited by this panel
 * @param params editing options for the panel
 */
public boolinfopanel(
		final boolqueryinfo info,
		final Params params){
	super( new BorderLayout() );
	m_BoolInfo = info;
	m_bCanChangeRectype = params.storeTypeChangeable;

	// The range panel starts on BIB. updateView later narrows its record types to the one held by
	// the info.
	m_RangePanel = new milrangepanel( false );
	m_RangePanel.setFilter( milrangepanel.Filter.BOOL );
	m_RangePanel.setRecordType( RecordType.BIB );
	if(params.editable ){
		m_RangePanel.enableObject();
	}else {
		m_RangePanel.disableObject();
	}

	m_RangePanel.startPanel();

	final PartialQuery partialQuery =
		m_BoolInfo.getPartialQuery();

	// The enhanced editor is built straight from the partial query. The classic editor gets the
	// query through setPartialQuery after it is created.
	if(params.enhancedAvailable ){
		queryEditor = QueryEditor.Create.forQueryWithParameters(
			partialQuery, params.editable, params.describe);
	}else {
		queryEditor = new ClassicQueryEditor( params.editable, params.describe );
		queryEditor.setPartialQuery( partialQuery );
	}

	queryEditor.getComponent().startPanel();

	// Registering this panel as listener lets processiiievent forward the save component's id 0
	// events.
	m_BoolSaveQuery = new boolsavequery( queryEditor, null, this );
	m_BoolSaveQuery.addiiieventlistener( this );

	m_rectypeModel = createRecordTypeModel( params.editable );

	if( AppContext.isWebSkin() )
	{
		m_rectypeSelector = new SWPopComboBox();
		((SWPopComboBox)m_rectypeSelector).setDisplayMode( PopModelField.DESC );
		((SWPopComboBox)m_rectypeSelector).setPopModel( m_rectypeModel );
	}
	else
	{
		m_rectypeSelector = new PopComboBox();
		((PopComboBox)m_rectypeSelector).setDisplayMode( PopModelField.DESC );
		((PopComboBox)m_rectypeSelector).setPopModel( m_rectypeModel );
	}

	m_rectypeSelector.asComponent().setEditable( false );
	// Enabled only when both editing and record type changes are allowed. The call below may then
	// narrow this further to users with full authorization.
	m_rectypeSelector.asComponent().setEnabled( params.editable && params.storeTypeChangeable );
	m_rectypeSelector.asComponent().addActionListener( this );

	m_storeBoxes = computil.getJCheckbox( "Retain each &box separately in review file" );
	m_storeBoxes.addItemListener( this );
	m_storeBoxes.setVisible(false);

	if( params.editable && params.storeTypeChangeable ) {
		setRecordInformationEditable( boolmanagerPanel.hasFullAuthorization() );
	}

	// Runs before the buttons exist. updateView touches only the selector, range panel, checkbox
	// and editor, so this order holds up.
	updateView();

	// Shared by the three buttons so that releasing Enter on a focused button clicks it. Key
	// events from any other source are ignored.
	final KeyListener enterListener =
		new KeyAdapter(){
			public void keyReleased(final KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ENTER ){
					final Object source = e.getSource();
					if(source instanceof JButton ){
						((JButton)source).doClick();
					}
				}
			}
		};

	saveButton = computil.getJButton( "Sa&ve" );
	saveButton.setToolTipText("Save");
	saveButton.addActionListener( new ActionListener(){
		public void actionPerformed( final ActionEvent e ){
			save();
		}
	} );
	saveButton.addKeyListener(enterListener);

	saveAsButton = computil.getJButton( "Sav&e As" );
	saveAsButton.addActionListener( new ActionListener(){
		public void actionPerformed( final ActionEvent e ){
			saveAs();
		}
	} );
	saveAsButton.addKeyListener(enterListener);

	loadJsonButton = computil.getJButton( "Load &JSON" );
	loadJsonButton.addActionListener( new ActionListener(){
		public void actionPerformed( final ActionEvent e ){
			loadJson();
		}
	} );
	loadJsonButton.addKeyListener(enterListener);
	// Hidden until the editor switches into JSON mode; the change listener below toggles it.
	loadJsonButton.setVisible(false);

	// Keeps the buttons in step with the editor. JSON mode relabels Save, forces it enabled, hides
	// Save As and shows Load JSON. A style change only matters when boolsavequery lacks
	// enhanced-query support; saving is then allowed only in classic style.
	queryEditor.addChangeListener(new QueryEditor.ChangeListener(){
		public void modeChanged(final QueryEditor.Mode mode) {
			final boolean isJson = mode == QueryEditor.Mode.JSON;
			computil.changeJButton(
				saveButton, isJson ? "Sa&ve JSON" : "Sa&ve" );
			if(isJson ){
				saveButton.setEnabled(true);
			}
			saveAsButton.setVisible(! isJson);
			loadJsonButton.setVisible(isJson);
		}

		public void styleChanged(final boolean classic) {
			if(! m_BoolSaveQuery.supportsEnhancedQueries() ){
				saveButton.setEnabled(classic);
				saveAsButton.setEnabled(classic);
			}
		}
	});
}

/**
 * Builds the selector model from the primary record types, skipping VOLUME. CHECKIN yields two
 * entries: the plain one, and one with CHECKIN_CARD_CODE whose description is the display name
 * formatted into "%0 AND CARD" and that is flagged for card search. Each list element is cast to
 * RecordType.
 */
private static PopModel createRecordTypeModel(
		final boolean isEditable)
{
	final DefaultPopModel m = new DefaultPopModel();

	final List rectypes = editoptions.sharedInstance().getPrimaryRecsList( isEditable );

	for( int i = 0, size = rectypes.size(); i < size; i++ )
	{
		final RecordType rectype = (RecordType) rectypes.get( i );
		if( rectype == RecordType.VOLUME ){
			continue;
		}
		m.add( new RectypeEntry( rectype ) );
		if( rectype == RecordType.CHECKIN )
		{
			m.add( new RectypeEntry( rectype, CHECKIN_CARD_CODE, milstring.getInstance().format( "%0 AND CARD", rectype.getDisplay() ) ) );
		}
	}
	return m;
}

public boolean isClearOnRectypeChange() {
	return m_bClearOnRectypeChange;
}

public void setClearOnRectypeChange(final boolean b) {
	m_bClearOnRectypeChange = b;
}

/**
 * Syncs the widgets into m_BoolInfo first, so every call re-reads the range and the user's
 * options. The object returned is the panel's own model, which is why save and saveAs pass a
 * clone.
 */
public boolqueryinfo getBoolInfo() {
	updateModel();
	return m_BoolInfo;
}

/** Change boolqueryinfo for this boolinfopanel
 *
 * @param queryInfo new boolqueryinfo object
 */
public void setInfo(final boolqueryinfo queryInfo) {
	// The record type is copied only when the given info has one. Otherwise the panel's current
	// record type is kept.
	if( queryInfo.getRecordType() != null ){
		setInfo( queryInfo, false, false );
	}else {
		setInfo( queryInfo, false, true );
	}
}

/** Change boolqueryinfo for this boolinfopanel
 *
 * @param queryInfo new boolqueryinfo object
 * @param bAllowEmptyRectype  an empty rectype in the info object is allowed and clears the rectype
 * @param noRecordInfo do not set rectype from info object
 */
public void setInfo(
				final boolqueryinfo queryInfo,
				final boolean bAllowEmptyRectype,
				final boolean noRecordInfo )
{
	// A null info is ignored, so the panel stays as it was.
	if( queryInfo == null ){
		return;
	}

	// Fields are copied into the existing m_BoolInfo and the reference is not replaced, so the
	// panel keeps editing the same object.
	m_BoolInfo.setPartialQuery( queryInfo.getPartialQuery() );

	m_BoolInfo.setRange( queryInfo.getRange() );
	m_BoolInfo.setLookupCall( queryInfo.isLookupCall() );
	m_BoolInfo.setLookup880( queryInfo.isLookup880() );
	m_BoolInfo.setSearchHoldings( queryInfo.isSearchHoldings() );
	m_BoolInfo.setTemplate( queryInfo.isTemplate() );
	m_BoolInfo.setLoadedWithRange( queryInfo.isLoadedWithRange() );
	// Three cases. When allowed and the new type is null, the type is cleared. Otherwise, unless
	// noRecordInfo is set, the new type is copied, even a null one. With noRecordInfo set, the
	// current type is left alone.
	if( bAllowEmptyRectype && queryInfo.getRecordType() == null )
	{
		m_BoolInfo.clearRecordType();
	}
	else if( ! noRecordInfo ){
		m_BoolInfo.setRecordType( queryInfo.getRecordType() );
	}
	m_BoolInfo.setStoringBoxes( queryInfo.isStoringBoxes() );

	// Pushes the merged model into the selector, range panel and editor.
	updateView();
}


/* Change boolqueryinfo for this boolinfopanel and update the saved query name
 *
 * @param queryInfo new boolqueryinfo object
 * @param queryName name of the saved query
 *
 */
public void appendQueryInfo(final boolqueryinfo queryInfo, final String queryName) {

	// The query name is updated after the info is applied. The Save enablement below then
	// overrides whatever state the button had before.
	setInfo( queryInfo );
	m_BoolSaveQuery.updateQueryName( queryName );

	//disable Save button for template query and no template authorization
	saveButton.setEnabled(!queryInfo.isTemplate() || boolmanagerPanel.hasFullTemplateAuthorization());
}



/**
 * Completes an open-ended range. A range string ending in "-" gets the last record's number
 * appended after the dash. A null ID, or a range not ending in "-", leaves the range unchanged.
 */
public void setLastRecord(
		final RecordID lastID )
{
	if (lastID != null) {
		String sRange = m_RangePanel.getRangeStr();

		if (sRange.endsWith("-")) {
			StringBuffer buf = new StringBuffer();
			buf.append(sRange);
			buf.append(lastID.getRecordNumber());
			m_RangePanel.setRangeStr2(buf.toString());
		}
	}
}

/**
 * Adds all components to this panel. Until it is called, nothing is shown. The layout depends on
 * AlternateUi.isAvailable().
 */
public void pack() {
	  m_storeBoxes.setHorizontalAlignment( JCheckBox.CENTER );

	if(AlternateUi.isAvailable()) {
		final JPanel topPanel = new JPanel( new VerticalLayout());

		final JPanel storeTypePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		storeTypePanel.add(
				computil.getJLabelFor( "Store Record T&ype:", m_rectypeSelector.asComponent() ));
		storeTypePanel.add(m_rectypeSelector.asComponent());
		topPanel.add(storeTypePanel);

		topPanel.add(m_storeBoxes);

		final JPanel rangePanel = new JPanel(new BorderLayout());
		rangePanel.add(m_RangePanel, BorderLayout.CENTER);
		rangePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		topPanel.add(rangePanel);

		add(topPanel, BorderLayout.NORTH);
		add(queryEditor.getComponent(), BorderLayout.CENTER);
	} else {
		final JPanel rectypePanel = new JPanel( new BorderLayout());
		final JPanel p = new JPanel();
		p.add(computil.getJLabelFor( "Store Record T&ype:", m_rectypeSelector.asComponent() ));
		p.add(m_rectypeSelector.asComponent());
		rectypePanel.add(p, BorderLayout.NORTH);
		rectypePanel.add(m_storeBoxes, BorderLayout.SOUTH);
		rectypePanel.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );

		final JPanel rectypeRangePanel = new JPanel( new BorderLayout());
		rectypeRangePanel.add(rectypePanel, BorderLayout.NORTH);
		rectypeRangePanel.add(m_RangePanel, BorderLayout.CENTER);

		add(rectypeRangePanel, BorderLayout.NORTH);
		add(queryEditor.getComponent(), BorderLayout.CENTER);
	}
}

public void clearRange()
{
	// This is the same "R" range updateView applies when no record type is set.
	m_RangePanel.setRangeStr2( "R" );  // record
}

/**
 * If nothing is selected, the first record type is picked before the range panel resets its own
 * range.
 */
public void defaultRange()
{
	if( m_rectypeSelector.asComponent().getSelectedIndex() == -1 ){
		m_rectypeSelector.asComponent().setSelectedIndex( 0 );
	}
	m_RangePanel.defaultRange();
}

public void setRecordInformationEditable(final boolean b) {
	// Also ANDed with m_bCanChangeRectype, so passing true cannot unlock a selector that Params
	// locked.
	m_rectypeSelector.asComponent().setEnabled(b && m_bCanChangeRectype);
	if (b) {
		m_RangePanel.enableObject();
	} else {
		m_RangePanel.disableObject();
	}
}

public void requestFocus()
{
	super.requestFocus();
	m_rectypeSelector.asComponent().requestFocus();
}

/**
 * Returns early until a partial query exists. If the info's record type has no entry in the model,
 * the selector and range stay unchanged, but the query is still pushed. The store-boxes checkbox
 * is ticked here when storing boxes but never unticked.
 */
private void updateView()
{
	final PartialQuery partialQuery =
		m_BoolInfo.getPartialQuery();
	if( partialQuery == null ){
		// Not ready yet
		return;
	}

	final RecordType rectype = m_BoolInfo.getRecordType();
	if( rectype != null )
	{
		queryEditor.setTargetType( rectype );

		// The identifier selects the plain entry. It is swapped for CHECKIN_CARD_CODE only in
		// Create Lists for a check-in card search.
		String sCode = rectype.getIdentifier();


		final NavMode currentMode = SierraPanel.getCurrentMode();
		if( currentMode != null )
		{
			final String functionName = currentMode.getName();
			if( functionName.equals( CREATE_LISTS ) && rectype == RecordType.CHECKIN && m_BoolInfo.isCardSearch() )
			{
				sCode = CHECKIN_CARD_CODE;
				m_storeBoxes.setVisible( true );
				if( m_BoolInfo.isStoringBoxes() ) {
					m_storeBoxes.setSelected( true );
				}
			}
			else {
				m_storeBoxes.setVisible( false );
			}
		}
		else {
			m_storeBoxes.setVisible( false );
		}

		final PopModel.Entry e = m_rectypeModel.getEntry( sCode );
		if( e != null )
		{
			m_rectypeSelector.asComponent().setSelectedItem( e );
			m_RangePanel.updateRecordTypes( Collections.singleton( rectype ) );
			m_RangePanel.setRangeStr2( m_BoolInfo.getRange() );
		}
	}
	// No record type: the selection is cleared, the range panel gets no types, and the range
	// resets to "R".
	if( rectype == null ) {
		m_rectypeSelector.asComponent().setSelectedItem( null );
		m_RangePanel.updateRecordTypes( Collections.EMPTY_LIST );
		m_RangePanel.setRangeStr2( "R" );
	}

	queryEditor.setPartialQuery( partialQuery );
} // function updateView()

/**
 * Copies the widgets into m_BoolInfo. The record type and card flag change only when a
 * RectypeEntry is selected.
 */
private void updateModel()
{
	m_BoolInfo.setPartialQuery(
		queryEditor.getPartialQuery() );

	final PopModel.Entry entry = m_rectypeSelector.getSelectedEntry();
	if( entry instanceof RectypeEntry )
	{
		final RectypeEntry re = (RectypeEntry) entry;
		m_BoolInfo.setRecordType( re.im_rectype );
		m_BoolInfo.setCardSearch( re.im_bAllowsCardSearch );
	}

	m_BoolInfo.setRange( determineRange() );

	// The lookup flags come from the current user's cached options. Values copied in by setInfo
	// are therefore overwritten on the next getBoolInfo.
	final loginOptions options = optionscache.getInstance(
		login.instance().getUsername() );

	final boolean bLookupCall = options.getBooleanValue( OptionKey.BOOL_LOOKUP_CALL );
	m_BoolInfo.setLookupCall( bLookupCall );

	final boolean bLookup880 = options.getBooleanValue( OptionKey.BOOL_LOOKUP_880 );
	m_BoolInfo.setLookup880( bLookup880 );

	boolean bSearchHoldings = options.getBooleanValue( OptionKey.BOOL_SEARCH_HOLDINGS );
	m_BoolInfo.setSearchHoldings(bSearchHoldings);

	m_BoolInfo.setSorterSpec( m_RangePanel.getSorterSpec() );
}

/**
 * Transforms non-normalized keys to the expected normalized keys
 */
String determineRange() {
	// Normalizes only when range index 2 is chosen with an index tag other than "."; every other
	// case returns the raw range string.
	if(m_RangePanel.getRangeIndex() == 2
			&& ! m_RangePanel.getIndexSearchTag().equals(".")){		//indexed  word goto
		//find normalized range start / stop
		RecordType currentRecType = m_BoolInfo.getRecordType();
		final PopModel.Entry entry = m_rectypeSelector.getSelectedEntry();

		// The selected entry's record type wins over the one stored in m_BoolInfo.
		if( entry instanceof RectypeEntry) {
			RectypeEntry re = (RectypeEntry) entry;
			currentRecType = re.im_rectype;
		}

		String indexTag = m_RangePanel.getIndexSearchTag();
		com.taltalix.record2.RecordType recType =
			com.taltalix.record2.RecordType.getByCode(currentRecType.toString().charAt(0));
		int ruleNumber = BeanLoader.getPhraseIndexManager().getRuleNumber(recType, indexTag);

		// A result of -1 means no rule for this type and tag. The linked record types are then
		// tried in order, and the first match wins.
		if(ruleNumber==-1){
			//check to see if there is a linked recordType
			for(com.taltalix.record2.RecordType linkType : (Iterable<com.taltalix.record2.RecordType>)
					RecordTypeLinks.getLinkedRecordTypes(recType)){
				ruleNumber = BeanLoader.getPhraseIndexManager().getRuleNumber(linkType, indexTag);
				if(ruleNumber!=-1){
					break;
				}
			}
		}

		if(ruleNumber!=-1){
			RuleId rule = null;
			try{
				// The rule is found by enum name, so rule number 5 maps to RuleId.Rule5. A number
				// with no such constant falls back to Rule1.
				rule = RuleId.valueOf("Rule"+ruleNumber);
			}catch (IllegalArgumentException e) {
				System.err.println("Rule "+ruleNumber+" does not exists! Using Rule 1 instead!");
				rule = RuleId.Rule1;
			}

			if(rule!=null){
				String rangeStart = BeanLoader.getStandRule().standText(
						rule, m_RangePanel.getRangeStart(), indexTag);
				String rangeStop = BeanLoader.getStandRule().standText(
						rule, m_RangePanel.getRangeStop(), indexTag);
				// Any commas in the normalized text become spaces, so the one comma between start
				// and stop stays the separator. For tag "t" with normalized start "x,y" and stop
				// "z", the result is "Itx y,tz".
				return 'I' + indexTag + rangeStart.replaceAll(",", " ") + ',' +
						indexTag + rangeStop.replaceAll(",", " ");
			}
			System.err.println("Unable to get rule "+ruleNumber
					+" for normalization");
		}
	}
	return m_RangePanel.getRangeStr();
}

boolean validateQuery() {
	return queryEditor.validateQuery(this);
}

Optional<QueryEditor.InvalidTerm> firstInvalidTerm(
		final boolean ignoreEmptyTerms) {
	return queryEditor.firstInvalidTerm(ignoreEmptyTerms);
}

/**
 * The buttons are not added by pack; the host places them from this list.
 */
Iterable<Component> controls() {
	return ImmutableList.of(
		(Component)saveButton, saveAsButton, loadJsonButton);
}

/**
 * In JSON mode, the editor's query is written as UTF-8 JSON to a chosen file, and cancelling
 * writes nothing. Any Throwable goes to an error dialog and standard output. Other modes pass a
 * clone of the synced info to boolsavequery.
 */
private void save() {
	if(queryEditor.mode() == QueryEditor.Mode.JSON ){
		try{
			final File file = chooseFile(true);
			if( file != null ){
				final String queryJson =
					JsonQueries.asJson(queryEditor.getPartialQuery());
				Files.write(queryJson, file, Charsets.UTF_8);
			}
		}catch(final Throwable t ){
			final milmsgbox errorDlg = new milmsgbox("Error saving JSON");
			errorDlg.addMessage("Error saving JSON:");
			errorDlg.addMessage(t.toString());
			errorDlg.showDialog(this);
			System.out.println("Error saving JSON: " + t);
			t.printStackTrace(System.out);
		}
	}else {
		m_BoolSaveQuery.save( (boolqueryinfo) getBoolInfo().clone() );
	}
}

private void saveAs() {
	m_BoolSaveQuery.saveAs( (boolqueryinfo) getBoolInfo().clone() );
}

/**
 * Replaces only the editor's query. m_BoolInfo takes it up on the next getBoolInfo through
 * updateModel. A cancel leaves everything unchanged, and failures are shown as in save.
 */
private void loadJson() {
	try{
		final File file = chooseFile(false);
		if( file != null ){
			final PartialQuery partialQuery = JsonQueries.fromJson(
				Files.toString(file, Charsets.UTF_8));
			queryEditor.setPartialQuery(partialQuery);
		}
	}catch(final Throwable t ){
		final milmsgbox errorDlg = new milmsgbox("Error loading JSON");
		errorDlg.addMessage("Error loading JSON:");
		errorDlg.addMessage(t.toString());
		errorDlg.showDialog(this);
		System.out.println("Error loading JSON: " + t);
		t.printStackTrace(System.out);
	}
}

/**
 * Shows a save dialog, or an open dialog with a "Load" button. Returns null on cancel or error,
 * and remembers only approved files.
 */
private File chooseFile(final boolean forSaving) throws Exception {
	final JFileChooser fileChooser = new SierraJFileChooser();

	fileChooser.setDialogTitle(
		milstring.getInstance().getString("Select file"));
	fileChooser.setMultiSelectionEnabled(false);
	if( lastFile != null ){
		fileChooser.setSelectedFile(lastFile);
	}
	final int selectedOption = forSaving
		? fileChooser.showSaveDialog(this)
		: fileChooser.showDialog(this,
			milstring.getInstance().getString("Load"));

	if(selectedOption == JFileChooser.APPROVE_OPTION ){
		final File file = fileChooser.getSelectedFile();
		lastFile = file;
		return file;
	} else {
		return null;
	}
}

/**
 * Handles selector changes. The record type, card flag and current checkbox state go into the
 * model, and the range panel and editor are retargeted. In Create Lists, the checkbox is shown
 * only for the card entry.
 */
public void actionPerformed( final ActionEvent e )
{
	final PopModel.Entry entry = m_rectypeSelector.getSelectedEntry();
	if( entry instanceof RectypeEntry )
	{
		final RectypeEntry re = (RectypeEntry) entry;

		final NavMode currentMode = SierraPanel.getCurrentMode();
		if( currentMode != null && currentMode.getName().equals( CREATE_LISTS ) )
		{
			m_storeBoxes.setVisible( re.im_bAllowsCardSearch );
		}

		final RecordType rectype = re.im_rectype;
		m_BoolInfo.setRecordType( rectype );
		m_BoolInfo.setCardSearch( re.im_bAllowsCardSearch );
		// The checkbox state is stored even when the checkbox is hidden.
		m_BoolInfo.setStoringBoxes( m_storeBoxes.isSelected() );
		m_RangePanel.setRecordType( rectype );
		queryEditor.setTargetType( rectype );

		// With clearing on, the typed query is dropped on every record type change, including
		// programmatic ones.
		if( isClearOnRectypeChange() ){
			queryEditor.setPartialQuery(PartialQuery.from());
		}
	}
}

public void itemStateChanged( final ItemEvent e ){
	// Keeps the storing flag in step with the checkbox without waiting for updateModel.
	m_BoolInfo.setStoringBoxes( e.getStateChange() == ItemEvent.SELECTED );
}

public void addiiieventlistener(final iiieventlistener l) {
	listenerList.add( iiieventlistener.class, l );
}

public void removeiiieventlistener(final iiieventlistener l) {
	listenerList.remove( iiieventlistener.class, l );
}

/**
 * Allows the Listeners to know about the action taken.
 **/

protected void fireAction( final int nID, final Object data )
{
	// Send the result to any interested listeners
	// Lazily create the event:
	iiievent e = null;
	// Guaranteed to return a non-null array
	final Object[] listeners = listenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
		// The listener array holds class and listener pairs, walked from the last pair backward.
		// One event is created lazily on the first match and shared by all listeners.
		if (listeners[i] == iiieventlistener.class) {
			if (e == null) {
				e = new iiievent( this, nID, data, null );
			}
			((iiieventlistener)listeners[i + 1]).processiiievent(e);
		}
	}
}

public void processiiievent(final iiievent e) {
	// Only id 0 is forwarded, with the same id and data and with this panel as the source.
	if( e.getId() == 0 )
	{
		fireAction( e.getId(), e.getData() );
	}
}

/**
 * Selector entry that carries its record type and card-search flag. The one-argument constructor
 * uses the type's identifier and display name and leaves the flag false. The three-argument
 * constructor takes a custom code and description and sets the flag true.
 */
private static class RectypeEntry
	extends DefaultPopModel.Entry
{
	private RecordType im_rectype;
	private boolean im_bAllowsCardSearch;

	private RectypeEntry(
		final RecordType rectype )
	{
		super( rectype.getIdentifier(), rectype.getDisplay() );
		im_rectype = rectype;
	}

	private RectypeEntry(
		final RecordType rectype,
			final String code, final String desc )
	{
		super( code, desc );
		im_rectype = rectype;
		im_bAllowsCardSearch = true;
	}
}
}
