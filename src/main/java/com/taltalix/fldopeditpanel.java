/*
 * Builds and drives the editing area of a field-operation dialog: it lays out a different set of
 * widgets for each fldopmodel operation type, copies the model's values into them, keeps an
 * external OK button enabled only while the current input is acceptable, and writes the widget
 * values back into the model. The expected order is updateRecordTypes, then setModel (which calls
 * pack to rebuild the layout and fill the widgets), then setOKButton, and finally
 * validateFldopmodel when the user confirms. Every listener callback ends up in
 * setOKButtonEnabled. Pop-field events also refill dependent lists, for example record type to
 * MARC tag to format to element for special fields.
 */
package com.taltalix;

import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * the fldopeditpanel contains the dialog elements that need to change
 * based on what field operation is requested.  the fldopeditdialog
 * invokes setModel, and packs.  
 */
public class fldopeditpanel extends iiipanel implements ItemListener,DocumentListener,iiieventlistener, ChangeListener
{
	/**
	 * Name handed to the varfield and fixfield tag pop models built in the constructor; the
	 * new-tag pop gets its own model without it.
	 */
	private static final String MILGLOBALUP = "milglobalup";
	/**
	 * Shared string lookup used for every border title and tool tip text set in this panel.
	 */
	private static milstring m_String=milstring.getInstance();
	private static iiisearchlist m_SearchList= new iiisearchlist(15,0);

	/**
	 * MARC tag that setOKButtonEnabled guards: delete, insert and change need a numbered user
	 * authorization when this tag is involved, and copy, add, TOMARC and TONONMARC refuse it
	 * outright. The constructor derives it.
	 */
	private String m_sArticleTag;
	/**
	 * The operation being edited. Nearly every method branches on its type, so it must be set
	 * through setModel before pack, setOKButton or any listener callback runs.
	 */
	private fldopmodel m_Fldopmodel;
	/**
	 * Plain text field for the varfield tag, placed only by the RegX layout.
	 */
	private iiitextfield m_OldTag;
	
	/**
	 * Free-text find value. It shares m_TargetCard with m_TargetPF, so only one of the two is
	 * showing at a time.
	 */
	private iiitextfield m_Target;
	private iiitextfield m_Replacement;
	/**
	 * New and old MARC tag entry fields, whose texts feed the length and article-tag checks in
	 * setOKButtonEnabled.
	 */
	private MarcFld m_NewMtag;
	private MarcFld m_OldMtag;
	private JCheckBox m_MatchCaseCb;
	private JCheckBox m_MatchWholeSubfieldCb;
	private JCheckBox m_MatchWholeFieldCb;
	private JCheckBox m_UseDisplayedCb;
	private JCheckBox m_ValidateCb;
	private JCheckBox m_UseMarcCb;
	/**
	 * Indicator and subfield pops. The constructor gives all five the same width, 80 pixels plus
	 * the web-skin extra.
	 */
	private SierraPopField m_OldInd1;
	private SierraPopField m_OldInd2;
	private SierraPopField m_SubFld;
	private SierraPopField m_NewInd1;
	private SierraPopField m_NewInd2;
	
	/**
	 * Special-field pops; processiiievent chains them so each one's list depends on the choices
	 * above it.
	 */
	private SierraPopField m_MarcTagPF;
	private SierraPopField m_RecTypePF;
	private SierraPopField m_FormatPF;
	private SierraPopField m_SpOffsetPF;
	private SierraPopField m_OldTagPF;
	private SierraPopField m_NewTagPF;
	private SierraPopField m_TargetPF;
	private SierraPopField m_ReplacementPF;
	/**
	 * Card panels that each hold one text field and one pop field. The display methods and the
	 * Validate box choose which card is visible, and validateFldopmodel reads from whichever
	 * replacement card is showing.
	 */
	private CardPanel m_TargetCard;
	private CardPanel m_ReplacementCard;
	/**
	 * Checked record types joined into one string and read character by character as record type
	 * codes. It seeds the tag, fixed-field and record-type lists.
	 */
	private String checkedRTypes="";
	/**
	 * OK button owned by the dialog; setOKButtonEnabled does nothing until it is supplied.
	 */
	private JButton myOKButton;
	/**
	 * Shared list models: the tag models feed the old-tag pop, and the find and replace code
	 * models are reloaded by processiiievent and swapped into m_TargetPF and m_ReplacementPF.
	 */
	private VarfldTagPopmodel m_pVarfldTag;
	private FixfldTagPopmodel m_pFixfldTag;
	private FixcodesPopmodel m_pFixcodesFind;
	private FixcodesPopmodel m_pFixcodesReplace;
	private SpcodesPopmodel m_pSpcodesFind;
	private SpcodesPopmodel m_pSpcodesReplace;
	/**
	 * Record type codes allowed to hold MARC fields, read once from configuration in the
	 * constructor.
	 */
	private String m_sRecsCanMarc="";
	/**
	 * True only when every checked record type appears in m_sRecsCanMarc. It drives MARC widget
	 * visibility and the initial Use MARC setting.
	 */
	private boolean m_bCanMarc=false;
	/**
	 * Selects which spfld instance supplies special-field entries in processiiievent; it stays a
	 * blank until setMARCType is called.
	 */
	private char m_cMARCType;	

	public  fldopeditpanel()
	{
		super();
		m_cMARCType = ' ';
		// Drops the first character of the configured value, so a value "x962" yields "962". A
		// null or one-character value leaves the article tag empty.
		String eo = EOFactory.getEO("article_tag","s","962");
		if (eo != null && eo.length() >= 2) {
			m_sArticleTag = eo.substring(1);
		}
		else {
			m_sArticleTag = "";
		}
		
		// Read once here; fillFldTagModel reads the same setting again each time it runs.
		m_sRecsCanMarc = EOFactory.getEOString("recs_can_marc","");
		
		// create the models;
		m_pVarfldTag= new VarfldTagPopmodel(MILGLOBALUP);
		m_pFixfldTag= new FixfldTagPopmodel(MILGLOBALUP);
		m_pFixcodesFind = new FixcodesPopmodel("<any>"); // applies to target only
		m_pFixcodesReplace = new FixcodesPopmodel(); 
		m_pSpcodesFind = new SpcodesPopmodel("<any>"); 
		m_pSpcodesReplace = new SpcodesPopmodel(); // replace does not have <any>
		
		m_OldTag = new iiitextfield(7);
		m_OldMtag = new MarcFld("<any>",true);
	
		m_Target = new iiitextfield(20);
		
		// the browser skin uses its own pop fields
		if (AppContext.isWebSkin()){
			m_RecTypePF = new SWPopField(new rectypepopmodel(), 0);
			m_MarcTagPF =new SWPopField(new SpfldMarcPopmodel(), 0);
			m_FormatPF =  new SWPopField(new SpfldFormatPopmodel(), 0);
			m_SpOffsetPF = new SWPopField(new SpfldElementPopmodel(), 0);
			// The old-tag pop starts on the shared m_pVarfldTag model, which fillFldTagModel
			// refills and displaySetFix replaces with m_pFixfldTag.
			m_OldTagPF = new SWPopField(m_pVarfldTag, 0);
			m_NewTagPF = new SWPopField(new VarfldTagPopmodel(), 0);
			m_ReplacementPF = new SWPopField(m_pFixcodesReplace, 0);
			m_TargetPF = new SWPopField(m_pFixcodesFind, 0);
			m_OldInd1 = new SWPopField(new IndicatorPopmodel(), 0);
			m_OldInd2 = new SWPopField(new IndicatorPopmodel(), 0);   
			m_NewInd1 = new SWPopField(new IndicatorPopmodel(), 0); 
			m_NewInd2 = new SWPopField(new IndicatorPopmodel(), 0);
			m_SubFld = new SWPopField(new SubFieldPopmodel(), 0);			
		}
		else{
			
			m_RecTypePF = new PopField(new rectypepopmodel(), 0);
			m_MarcTagPF =new PopField(new SpfldMarcPopmodel(), 0);
			m_FormatPF =  new PopField(new SpfldFormatPopmodel(), 0);
			m_SpOffsetPF = new PopField(new SpfldElementPopmodel(), 0);
			m_OldTagPF = new PopField(m_pVarfldTag, 0);
			m_NewTagPF = new PopField(new VarfldTagPopmodel(), 0);
			m_ReplacementPF = new PopField(m_pFixcodesReplace, 0);
			m_TargetPF = new PopField(m_pFixcodesFind, 0);
			m_OldInd1 = new PopField(new IndicatorPopmodel(), 0);
			m_OldInd2 = new PopField(new IndicatorPopmodel(), 0);   
			m_NewInd1 = new PopField(new IndicatorPopmodel(), 0); 
			m_NewInd2 = new PopField(new IndicatorPopmodel(), 0);
			m_SubFld = new PopField(new SubFieldPopmodel(), 0);
		}
		// Web-skin pop fields get 25 extra pixels, so indicator and subfield pops are 105 wide
		// instead of 80. The height is taken from the first indicator pop so that all pops share
		// one row height.
		int wCrit = 0;
		if (AppContext.isWebSkin()) {
			wCrit = 25;
		}
		Dimension d =m_OldInd1.asComponent().getPreferredSize();
		Double height = d.getHeight();
		// set up the pop fields.
		m_OldInd1.asComponent().setPreferredSize(new Dimension(80+wCrit,height.intValue()));
		m_OldInd1.setShowAll(true);
		m_OldInd1.setSeparator("   ");
		m_OldInd1.setUseBorder(true);
		
		m_OldInd2.asComponent().setPreferredSize(new Dimension(80+wCrit,height.intValue()));
		m_OldInd2.setShowAll(true);
		m_OldInd2.setSeparator("   ");
		m_OldInd2.setUseBorder(true);
		
		m_NewInd1.asComponent().setPreferredSize(new Dimension(80+wCrit,height.intValue()));
		m_NewInd1.setShowAll(true);
		m_NewInd1.setSeparator("   ");
		m_NewInd1.setUseBorder(true);
		
		m_NewInd2.asComponent().setPreferredSize(new Dimension(80+wCrit,height.intValue()));
		m_NewInd2.setShowAll(true);
		m_NewInd2.setSeparator("   ");
		m_NewInd2.setUseBorder(true);
		
		m_SubFld.asComponent().setPreferredSize(new Dimension(80+wCrit,height.intValue()));
		m_SubFld.setShowAll(true);
		m_SubFld.setSeparator("   ");
		m_SubFld.setUseBorder(true);

		m_OldTagPF.asComponent().setPreferredSize(new Dimension(200,height.intValue()));
		m_OldTagPF.setShowAll(true);
		m_OldTagPF.setSeparator("   ");
		m_OldTagPF.setUseBorder(true);
		// Tag, indicator, subfield and special-field pops report selections through
		// processiiievent, which re-checks the OK button and refills dependent lists.
		m_OldTagPF.addiiieventlistener(this);
		
		m_NewTagPF.asComponent().setPreferredSize(new Dimension(200,height.intValue()));
		m_NewTagPF.setShowAll(true);
		m_NewTagPF.setSeparator("   ");
		m_NewTagPF.setUseBorder(true);
		m_NewTagPF.addiiieventlistener(this);
		
		m_ReplacementPF.setShowAll(true);
		m_ReplacementPF.setSeparator(" ");
		m_ReplacementPF.setUseBorder(true);
		m_ReplacementPF.addiiieventlistener(this);
		m_ReplacementPF.asComponent().setPreferredSize(new Dimension(100,height.intValue()));
		
		m_RecTypePF.setShowAll(true);
		m_RecTypePF.setSeparator("   ");
		m_RecTypePF.setUseBorder(true);
		m_RecTypePF.addiiieventlistener(this);
		
		m_MarcTagPF. setSeparator("   ");
		m_MarcTagPF.setUseBorder(true);
		m_MarcTagPF.setShowDesc();
		m_MarcTagPF.addiiieventlistener(this);
		
		m_FormatPF.setShowAll(true);
		m_FormatPF.setSeparator("   ");
		m_FormatPF.setUseBorder(true);
		m_FormatPF.addiiieventlistener(this);
		
		m_SpOffsetPF.setShowAll(true);
		m_SpOffsetPF.setSeparator("   ");
		m_SpOffsetPF.setUseBorder(true);
		m_SpOffsetPF.addiiieventlistener(this);
		
		m_TargetPF.setShowAll(true);
		m_TargetPF.setSeparator("   ");
		m_TargetPF.setUseBorder(true);
		m_TargetPF.addiiieventlistener(this);
		m_TargetPF.asComponent().setPreferredSize(new Dimension(100,height.intValue()));
		m_NewMtag = new MarcFld(null,false,null);
		m_Replacement = new iiitextfield(20);
		
		m_UseDisplayedCb = new SierraJCheckBox(){
			public boolean isFocusTraversable(){return false;}
		};
		m_UseMarcCb = new SierraJCheckBox(){
			public boolean isFocusTraversable(){return false;}
		};
		m_ValidateCb = new SierraJCheckBox(){
			public boolean isFocusTraversable(){return false;}
		};
		m_MatchCaseCb = computil.getJCheckbox("&Match Case");
		m_MatchWholeSubfieldCb = computil.getJCheckbox("Match Whole &Subfield");
		m_MatchWholeFieldCb = computil.getJCheckbox("Match &Whole Field");
		m_UseDisplayedCb = computil.getJCheckbox("&Use Displayed Field");
		m_ValidateCb = computil.getJCheckbox("&Validate field");
		m_UseMarcCb = computil.getJCheckbox("&MARC Field");

		m_OldMtag.setText("<any>");

		// Edits in any of these text fields re-run setOKButtonEnabled through the DocumentListener
		// methods.
		m_OldMtag.getDocument().addDocumentListener(this);
		m_NewMtag.getDocument().addDocumentListener(this);
		m_Target.getDocument().addDocumentListener(this);
		m_Replacement.getDocument().addDocumentListener(this);
		m_UseDisplayedCb.addItemListener(this);
		m_ValidateCb.addItemListener(this);

		// Each card gets the text field first and the pop field second; showCard switches between
		// them later.
		m_TargetCard = new CardPanel();
		m_ReplacementCard = new CardPanel();
		
		m_TargetCard.add(m_Target);
		m_TargetCard.add(m_TargetPF.asComponent());
		
		VendorSelector m_VendorSelector = new VendorSelector();
		m_VendorSelector.setPreferredSize(new Dimension(100,20));
		m_VendorSelector.getDocument().addDocumentListener(this);
		VendorSelector m_ReplacementVendorSelector = new VendorSelector();
		m_ReplacementVendorSelector.setPreferredSize(new Dimension(100,20));
		m_ReplacementVendorSelector.getDocument().addDocumentListener(this);

		m_ReplacementCard.add(m_Replacement);
		m_ReplacementCard.add(m_ReplacementPF.asComponent());

		// These change listeners keep the two match-whole check boxes from both being ticked.
		m_MatchWholeFieldCb.addChangeListener(this);
		m_MatchWholeSubfieldCb.addChangeListener(this);
		m_UseMarcCb.addItemListener(this);
		m_NewInd1.addiiieventlistener(this);
		m_NewInd2.addiiieventlistener(this);
		m_SubFld.addiiieventlistener(this);
		
		// select the text on focus in the browser skin
		if (AppContext.isWebSkin()){

			AppContext.selectTextOnFocus(m_OldMtag);
			AppContext.selectTextOnFocus(m_NewMtag);
			AppContext.selectTextOnFocus(m_Target);
			AppContext.selectTextOnFocus(m_Replacement);
		}
		
	}
	
	/**
	 * Joins the toString of each collection element into checkedRTypes, then sets m_bCanMarc only
	 * when every character is in m_sRecsCanMarc. An empty collection leaves checkedRTypes empty
	 * and m_bCanMarc true, because the loop never runs. For example, types "ab" with allowed "a"
	 * stop at 'b' and give false. Call this before setModel, which copies m_bCanMarc into the
	 * model and whose pack reads checkedRTypes.
	 */
	public void updateRecordTypes(Collection rectypes)
	{
		StringBuilder buf = new StringBuilder();
		for (Object rectype : rectypes) {
			buf.append(rectype);
		}
		checkedRTypes = buf.toString();
		
		// see if all of the checked rectypes can be marc
		m_bCanMarc=true;
		for (int i=0;i<checkedRTypes.length();i++) {
			if (m_sRecsCanMarc.indexOf(checkedRTypes.charAt(i)) < 0)
			{
				m_bCanMarc=false;
				break;
			}
			
		}
	}
		
	
	/**
	 * Stores the dialog's OK button and sets its state at once. Delete-duplicates is always
	 * enabled, and every other type goes through setOKButtonEnabled. A model must already be set.
	 */
	public void setOKButton(JButton button)
	{
		myOKButton = button;
		if (m_Fldopmodel.getType()==fldopmodel.fldoptype.DELETEDUPS)
		{
			myOKButton.setEnabled(true);
		}
		else {
			setOKButtonEnabled();
		}
	}
		

	/**
	 * Takes the operation and seeds its Use MARC flag from m_bCanMarc, so populateFields ticks the
	 * MARC check box to match. It then rebuilds the panel with pack.
	 */
	public void setModel(fldopmodel value)
	{
		m_Fldopmodel = value;
		m_Fldopmodel.setUseMarc(m_bCanMarc);
		pack();
	}
	
	public fldopmodel getModel()
	{
		return m_Fldopmodel;
	}
	
	/**
	 * The value chosen here picks the spfld instance that processiiievent asks for the entry once
	 * a special-field element is selected.
	 */
	public void setMARCType(char c)
	{	
		m_cMARCType = c;	
	}

	/**
	 * Copies the widget values into the model and returns true. It shows an error and returns
	 * false only for an insert with Use MARC ticked whose MARC tag is not exactly three
	 * characters. Which widgets are read depends on the type: variable-field operations read tag,
	 * indicator and subfield pops, while SETFIX and SPFLD read their code pops and the visible
	 * card. The flags at the end are written for every type.
	 */
	public boolean validateFldopmodel()
	{
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.INSERT)
				&& (m_UseMarcCb.isSelected())
				&&(m_NewMtag.getText().length() != 3)) {
			milmsgbox msgbox =new milmsgbox("Input Error");
			msgbox.addMessage("MARC tag must be entered.");
			msgbox.showDialog(this);
			return false;
		}		
		// Variable-field operations; SPFLD and SETFIX are handled in the else branch.
		if ((m_Fldopmodel.getType() != fldopmodel.fldoptype.SPFLD)&&(m_Fldopmodel.getType() != fldopmodel.fldoptype.SETFIX)) {
			// Insert has no existing field to match, so the old tag and indicators in the model
			// are left as they are.
			if (m_Fldopmodel.getType() != fldopmodel.fldoptype.INSERT) {
				String code=m_OldTagPF.getSelectedCode();
				m_Fldopmodel.setOldTag(code);
				m_Fldopmodel.setOldInd1(m_OldInd1.getSelectedCode());
				m_Fldopmodel.setOldInd2(m_OldInd2.getSelectedCode());
			}
			if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB) {
				m_Fldopmodel.setSubfld(m_SubFld.getSelectedCode());
			}
			if (m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB) {
			   m_Fldopmodel.setSubfld(m_SubFld.getSelectedCode());
			   m_Fldopmodel.setReplacement(m_Replacement.getText());
			}
			// TONONMARC stores only the new field group tag; the new MARC tag and indicators are
			// not written for it.
			if ((m_Fldopmodel.getType()==fldopmodel.fldoptype.CHANGE)||(m_Fldopmodel.getType()==fldopmodel.fldoptype.COPY)||
					(m_Fldopmodel.getType()==fldopmodel.fldoptype.TOMARC)||(m_Fldopmodel.getType()==fldopmodel.fldoptype.TONONMARC))
			{
				m_Fldopmodel.setNewTag(m_NewTagPF.getSelectedCode());
				if (m_Fldopmodel.getType() != fldopmodel.fldoptype.TONONMARC)
				{
					m_Fldopmodel.setNewInd1(m_NewInd1.getSelectedCode());
					m_Fldopmodel.setNewInd2(m_NewInd2.getSelectedCode());
					m_Fldopmodel.setNewMtag(m_NewMtag.getText());
				}
					
			}
			// An insert writes the MARC tag and indicators only when Use MARC is ticked. Otherwise
			// they are set to empty strings, so values from an earlier edit do not carry over.
			if (m_Fldopmodel.getType()==fldopmodel.fldoptype.INSERT) {
				m_Fldopmodel.setNewTag(m_NewTagPF.getSelectedCode());

				// MARC field?
				if (m_UseMarcCb.isSelected()) {
					m_Fldopmodel.setNewInd1(m_NewInd1.getSelectedCode());
					m_Fldopmodel.setNewInd2(m_NewInd2.getSelectedCode());
					m_Fldopmodel.setNewMtag(m_NewMtag.getText());
				} else {
					m_Fldopmodel.setNewInd1("");
					m_Fldopmodel.setNewInd2("");
					m_Fldopmodel.setNewMtag("");
				}
			}
			
			m_Fldopmodel.setTarget(m_Target.getText());
			
			// The two conversions take no replacement data, so the replacement is stored empty.
			if (m_Fldopmodel.getType()==fldopmodel.fldoptype.TOMARC || m_Fldopmodel.getType()==fldopmodel.fldoptype.TONONMARC )
			{
				m_Fldopmodel.setReplacement("");
			}
			else{
				m_Fldopmodel.setReplacement(m_Replacement.getText());
			}
		} else {  // SPFLD or SETFIX
			if (m_Fldopmodel.getType()==fldopmodel.fldoptype.SETFIX) {
				m_Fldopmodel.setOldTag(m_OldTagPF.getSelectedCode());
			} else {
				m_Fldopmodel.setRecType(m_RecTypePF.getSelectedCode());
				m_Fldopmodel.setMarcTag(m_MarcTagPF.getSelectedCode());
				m_Fldopmodel.setFormat(m_FormatPF.getSelectedCode());
				m_Fldopmodel.setSPOffset(m_SpOffsetPF.getSelectedCode());
			}
			
			// With Validate ticked the find value is the code chosen in the list; otherwise it is
			// whatever was typed.
			if (m_ValidateCb.isSelected()) {
				m_Fldopmodel.setTarget(m_TargetPF.getSelectedCode());
			} else {
				m_Fldopmodel.setTarget(m_Target.getText());
			}
			
			// The replacement comes from whichever replacement card is visible, the text field or
			// the code list.
			if (m_ReplacementCard.getVisibleCard() == m_Replacement) {
				// fixed-length replacements are padded with blanks to the field length
				if (fldopmodel.fldoptype.SETFIX == m_Fldopmodel.getType()) {
					// Pads a short typed value with blanks up to the length fixflds reports for
					// the chosen fixed field. For example, length 3 and input "a" stores "a"
					// followed by two blanks; longer input is kept as typed. The padded text is
					// also written back into the text field.
					int minLen = fixflds.getLength(m_OldTagPF.getSelectedCode());
					int curLen = m_Replacement.getText().length();
					if (curLen < minLen) {
						StringBuilder buf = new StringBuilder(m_Replacement.getText());
						for (int i=curLen; i<minLen; i++) {
							buf.append(' ');
						}
						m_Replacement.setText(buf.toString());
					}
				}
				
				m_Fldopmodel.setReplacement(m_Replacement.getText());
			} else {
				m_Fldopmodel.setReplacement(m_ReplacementPF.getSelectedCode());			
			}
		}
			
		// These settings apply to every type, and the Use MARC value here replaces the one
		// setModel seeded.
		m_Fldopmodel.setOldMtag(m_OldMtag.getText()); 
		m_Fldopmodel.setMatchCase(m_MatchCaseCb.isSelected());
		m_Fldopmodel.setMatchWholeSubfield(m_MatchWholeSubfieldCb.isSelected());
		m_Fldopmodel.setMatchWholeField(m_MatchWholeFieldCb.isSelected());
		m_Fldopmodel.setValidate(m_ValidateCb.isSelected());
		m_Fldopmodel.setUseDisplayed(m_UseDisplayedCb.isSelected());
		m_Fldopmodel.setUseMarc(m_UseMarcCb.isSelected());
		
		return true;
		}
	
	/**
	 * Change layout. The indicator and tag lists are filled first because displayTopPanel places
	 * those pops, and the new MARC tag is given the <no change> concept.
	 */
	private void displayChange()
	{	setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		m_NewMtag.setConcept("<no change>");
		displayTopPanel("Change field",	"Find");
	}

	/**
	 * Delete layout, using the standard top panel labelled Delete; no new-field row is added for
	 * this type.
	 */
	private void displayDelete()
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		displayTopPanel("Delete field","Delete");
	}
	
	/**
	 * Delete Subfield layout. It also refreshes the subfield pop, which displayTopPanel places
	 * before the find card.
	 */
	private void displayDeleteSub() 
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillSubFldModel();
		fillFldTagModel();
		displayTopPanel("Delete Subfield","Delete");
	}
	
	
	/**
	 * Replace Subfield layout; here the replacement card follows the subfield pop in the find row.
	 */
	private void displayReplaceSub() 
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillSubFldModel();
		fillFldTagModel();
		displayTopPanel("Replace Subfield","Replace with");

	}

	/**
	 * Shared by ADDBEGIN and ADDEND; only the border title differs.
	 */
	private void displayAdd(boolean begin)
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		if (begin)
		{
			displayTopPanel("Add data to beginning of field","Find");
		}
		else
		{
			displayTopPanel("Add data to end of field","Find");
		}
	}

	private void displayCopy()
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		m_NewMtag.setConcept("<no change>");
		displayTopPanel("Copy field",	"Find");
	}
	
	/**
	 * TOMARC clears the new MARC tag concept, so no <no change> default applies to the converted
	 * field.
	 */
	private void displayToMarc()
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		m_NewMtag.setConcept(null);
		displayTopPanel("Change non-MARC field to MARC",	"Find");
	}

	/**
	 * TONONMARC resets the old MARC tag concept to <any>.
	 */
	private void displayToNonMarc()
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		m_OldMtag.setConcept("<any>");
		displayTopPanel("Change MARC field to non-MARC",	"Find");
	}

	/**
	 * Insert clears the new MARC tag concept. Focus later goes to the new tag pop, since this
	 * layout has no find row.
	 */
	private void displayInsert()
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		m_NewMtag.setConcept(null);
		displayTopPanel("Insert field","Insert");
	}
	
	/**
	 * Fixed-field layout on a four-row grid: field chooser, find card, Validate box and
	 * replacement card. The old tag pop is switched to the fixed-field tag list for the checked
	 * record types and made 100 pixels wide, or 200 in the web skin. Validate starts cleared, with
	 * a typed find value and a replacement code list; processiiievent adjusts both once a field is
	 * chosen.
	 */
	private void displaySetFix()
	{
		setLayout(new GridBagLayout());
		setBorder(new TitledBorder(m_String.getString("Change fixed field")));

		int y = 0;
		int anchor = GridBagConstraints.LINE_START;
		int attribs = GridBagConstraints.NONE;
		int xPad = 0;
		int yPad = 0;
		Insets gbcInsets = new Insets(2,6,2,6);
		Insets topInsets = new Insets(20,6,2,6);
		Insets bottomInsets = new Insets(6,6,6,6);

		JLabel lb = null;

		m_pFixfldTag.setFixfldTag(checkedRTypes);
		m_OldTagPF.setModel(m_pFixfldTag, 0);
		Dimension d =m_OldInd1.asComponent().getPreferredSize();
		Double height = d.getHeight();
		int wCrit=0;
		if (AppContext.isWebSkin()) {
			wCrit=100;
	}
		m_OldTagPF.asComponent().setPreferredSize(new Dimension(100+wCrit,height.intValue()));
		m_ValidateCb.setSelected(false);
		
		m_TargetCard.showCard(m_Target);
		m_ReplacementCard.showCard(m_ReplacementPF.asComponent());
		
		lb = computil.getJLabelFor("Fi&xed-length field", m_OldTagPF.asComponent());
		// Labels sit in column 0, and each widget takes the next column in the same row before y
		// moves on.
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, topInsets,xPad,yPad));
		add(m_OldTagPF.asComponent(), new iiigbc(GridBagConstraints.RELATIVE, y++, 1, 1, 3, 1, anchor, attribs, topInsets,xPad,yPad));

		
		lb = computil.getJLabelFor("&Find", m_TargetCard);
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		
		add(m_TargetCard, new iiigbc(GridBagConstraints.RELATIVE, y++, 1, 1, 3, 1, anchor, attribs, gbcInsets,xPad,yPad));

		// The Validate box sits under the find card in column 1 and has no label.
		add(m_ValidateCb,new iiigbc(1, y++, 1, 1, 3, 1, anchor, attribs, gbcInsets,xPad,yPad));

		lb = computil.getJLabelFor("&Replace",m_ReplacementCard);
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, bottomInsets,xPad,yPad));
		add(m_ReplacementCard,
				new iiigbc(GridBagConstraints.RELATIVE, y++, 1, 1, 3, 1, anchor, attribs, bottomInsets,xPad,yPad));
	}

	// displayChangeSP Field
	private void displayChangeSPFld()
	{
		// Special-field layout: record type, MARC tag, format, element, find card, Validate box
		// and replacement card, one per row. Both cards start on their code lists, and
		// processiiievent narrows each pop's choices as the one above it changes.
		int y = 0;
		int anchor = GridBagConstraints.LINE_START;
		int attribs = GridBagConstraints.NONE;
		int xPad = 0;
		int yPad = 0;
		Insets gbcInsets = new Insets(2,6,2,6);
		Insets topInsets = new Insets(20,6,2,6);
		Insets bottomInsets = new Insets(6,6,6,6);
		int wCrit =0;
		if (AppContext.isWebSkin()) {
			wCrit=25;
		}

		Vector elementlist = new Vector();
		Vector codelist = new Vector();
		Dimension d =m_RecTypePF.asComponent().getPreferredSize();
		Double height = d.getHeight();
		// Widths are in pixels. The web skin adds 25 to the record type, element, find and
		// replacement pops, so for example 120 becomes 145.
		m_RecTypePF.asComponent().setPreferredSize(new Dimension(120+wCrit,height.intValue()));
		
		m_MarcTagPF.asComponent().setPreferredSize(new Dimension(100,height.intValue()));
		m_FormatPF.asComponent().setPreferredSize(new Dimension(250,height.intValue()));
		m_SpOffsetPF.asComponent().setPreferredSize(new Dimension(150+wCrit,height.intValue()));
		m_ReplacementPF.asComponent().setPreferredSize(new Dimension(325+wCrit,height.intValue()));
		
		m_ReplacementCard.showCard(m_ReplacementPF.asComponent());

		m_TargetPF.asComponent().setPreferredSize(new Dimension(325+wCrit,height.intValue()));
		m_TargetCard.showCard(m_TargetPF.asComponent());
		
		setLayout(new GridBagLayout());

		setBorder(new TitledBorder(m_String.getString("Change special field")));

		// Limits the record type list to the checked record types before the list is laid out.
		rectypepopmodel model = (rectypepopmodel)m_RecTypePF.getModel();
		model.setRecTypes(checkedRTypes);
		m_RecTypePF.setModel(model, 0);
		
		
		JLabel lb = computil.getJLabelFor("Record &Type", m_RecTypePF.asComponent());
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, topInsets,xPad,yPad));
		add(m_RecTypePF.asComponent(),
				new iiigbc(1, y++, GridBagConstraints.REMAINDER, 1, 5, 1, anchor, attribs, topInsets,xPad,yPad));

		// items related to sfmarc 
		lb = computil.getJLabelFor("&MARC Tag", m_MarcTagPF.asComponent());
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		add(m_MarcTagPF.asComponent(),
				new iiigbc(1, y++, GridBagConstraints.REMAINDER, 1, 5, 1, anchor, attribs, gbcInsets,xPad,yPad));

		// items related to sfformat
		lb = computil.getJLabelFor("F&ormat", m_FormatPF.asComponent());
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		add(m_FormatPF.asComponent(),
				new iiigbc(1, y++, GridBagConstraints.REMAINDER, 1, 5, 1, anchor, attribs, gbcInsets,xPad,yPad));

		// items related to sfelement
		lb = computil.getJLabelFor("&Element", m_SpOffsetPF.asComponent());
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		add(m_SpOffsetPF.asComponent(),
				new iiigbc(1, y++, 1, 1, 5, 1, anchor, attribs, gbcInsets,xPad,yPad));

		lb = computil.getJLabelFor("&Find", m_TargetCard);
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		add(m_TargetCard, new iiigbc(1, y++, 1, 1, 5, 1, anchor, attribs, gbcInsets,xPad,yPad));
		
		
		add(m_ValidateCb,new iiigbc(1, y++, 1, 1, 5, 1, anchor, attribs, gbcInsets,xPad,yPad));

		lb = computil.getJLabelFor("&Replace", m_ReplacementCard);
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, bottomInsets,xPad,yPad));
		add(m_ReplacementCard,
				new iiigbc(1, y++, 1, 1, 5, 1, anchor, attribs, bottomInsets,xPad,yPad));
	}
	
	/**
	 * Delete-duplicates layout. setOKButton keeps OK enabled for this type regardless of input.
	 */
	private void displayDeleteDups()
	{
		setLayout(new BorderLayout());
		fillIndModel();
		fillFldTagModel();
		displayTopPanel("Delete duplicate field", "Delete duplicate");
	}
	
	/**
	 * RegX layout: varfield text, find row and replacement row, with both cards on their text
	 * fields and a label followed by its widget in each row.
	 */
	private void displayRegX()
	{
		setLayout(new GridBagLayout());
		setBorder(new TitledBorder("RegX"));

		int y = 0;
		int anchor = GridBagConstraints.WEST;
		int attribs = GridBagConstraints.NONE;
		int xPad = 0;
		int yPad = 0;
		Insets gbcInsets = new Insets(2,2,2,2);

		JLabel lb = null;

		m_TargetCard.showCard(m_Target);
		m_ReplacementCard.showCard(m_Replacement);
		
		lb = computil.getJLabelFor("Varfield", m_OldTag);
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		add(m_OldTag, new iiigbc(GridBagConstraints.RELATIVE, y++, 1, 1, 3, 1, anchor, attribs, gbcInsets,xPad,yPad));

		lb = computil.getJLabelFor("&Find", m_TargetCard);
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		add(m_TargetCard, new iiigbc(GridBagConstraints.RELATIVE, y++, 1, 1, 3, 1, anchor, attribs, gbcInsets,xPad,yPad));

		lb = computil.getJLabelFor("&Replace", m_ReplacementCard);
		add(lb,new iiigbc(0, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		add(m_ReplacementCard,
				new iiigbc(GridBagConstraints.RELATIVE, y++, 1, 1, 3, 1, anchor, attribs, gbcInsets,xPad,yPad));
	}
	
	/**
	 * Builds the titled top panel placed at the north of the BorderLayout for every variable-field
	 * operation. It has a row of match check boxes (or the Use MARC box for insert), a header row,
	 * a find row and a replace or new-field row. Columns line up across rows. For CHANGE the find
	 * row holds the label in column 0, the old tag in 1, the old MARC tag in 2, the indicators in
	 * 3 and 4 and the find card in 5, under headers in columns 1 to 5.
	 */
	private void displayTopPanel(String panelName, String findLabel)
	{
		int y = 0;
		int x = 0;
		int width = 1;
		int anchor = GridBagConstraints.WEST;
		int attribs = GridBagConstraints.HORIZONTAL;
		int xPad = 0;
		int yPad = 0;
		String nameReplace = "&Insert";
		Insets gbcInsets = new Insets(1,2,1,2);
		Dimension d =m_OldInd1.asComponent().getPreferredSize();
		Double height = d.getHeight();
		// Tag pops go back to 200 pixels wide, replacing the width displaySetFix gives the shared
		// old tag pop.
		m_OldTagPF.asComponent().setPreferredSize(new Dimension(200,height.intValue()));
		m_NewTagPF.asComponent().setPreferredSize(new Dimension(200,height.intValue()));
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());
		topPanel.setBorder(new TitledBorder(m_String.getString(panelName)));
		
		// Both cards start on their text fields for these operations.
		m_TargetCard.showCard(m_Target);
		m_ReplacementCard.showCard(m_Replacement);
		JLabel lb=null;
		// build the check box panel and add it into the top panel later
		JPanel innerTopPanel= new JPanel();
		innerTopPanel.setLayout(new GridBagLayout());
		gbcInsets = new Insets(0,2,0,2);
		 String nameFind="&"+findLabel;
		 
			// Use Displayed and Match Case share row 0 of the inner panel and the match-whole
			// boxes share row 1. TOMARC leaves out Match Whole Subfield.
			innerTopPanel.add(m_UseDisplayedCb,new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			innerTopPanel.add(m_MatchCaseCb, new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			innerTopPanel.add(m_MatchWholeFieldCb, new iiigbc(GridBagConstraints.RELATIVE, 1, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			if(m_Fldopmodel.getType() != fldopmodel.fldoptype.TOMARC)
			{	
				innerTopPanel.add(m_MatchWholeSubfieldCb, new iiigbc(GridBagConstraints.RELATIVE, 1, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			}
		
		// Every type except insert gets the check-box panel and a replace label of &Replace, or
		// &Add for copy and the two add types. Insert keeps the &Insert label and shows only the
		// Use MARC box, and only when every checked record type can be MARC.
		if(m_Fldopmodel.getType() != fldopmodel.fldoptype.INSERT) 
		{			
			if(m_Fldopmodel.getType() != fldopmodel.fldoptype.COPY && 
				m_Fldopmodel.getType() != fldopmodel.fldoptype.ADDBEGIN &&
				m_Fldopmodel.getType() != fldopmodel.fldoptype.ADDEND)
			{
					nameReplace="&Replace";
			}
			else
			{
				nameReplace="&Add";
			}
			topPanel.add(innerTopPanel, new iiigbc(0, y++, GridBagConstraints.REMAINDER, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		}
		else if (m_bCanMarc)
		{
			topPanel.add(m_UseMarcCb,new iiigbc(0, y++, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			
		}
		 
		x=1;// column 0 holds the row labels
		lb = computil.getJLabel("Field Group Tag");
		iiigbc gbc=new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad);
		topPanel.add(lb,gbc);
		lb = computil.getJLabel("MARC Tag");
		topPanel.add(lb,new iiigbc(x++, y, width, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		lb = computil.getJLabel("Ind1");
		topPanel.add(lb,new iiigbc(x++, y, width, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		lb = computil.getJLabel("Ind2");
				
		topPanel.add(lb,new iiigbc(x++, y, width, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
		// Subfield operations get two data headers, Sbfld in column 5 and Subfield Data in column
		// 6; the other types have one Data header in column 5.
		if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB ||
			m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB)
		{
			lb = computil.getJLabel("Sbfld");
			topPanel.add(lb,new iiigbc(x++, y, width, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			lb=computil.getJLabel("Subfield Data");
			topPanel.add(lb,new iiigbc(x++, y++, width, 1, 4, 1, anchor, attribs, gbcInsets,xPad,yPad));
		}
		else
		{
			lb=computil.getJLabel("Data");
			topPanel.add(lb,new iiigbc(x++, y++, width, 1, 4, 1, anchor, attribs, gbcInsets,xPad,yPad));	
		}
		
		x = 0;
		
		// The find row is left out for insert, which has no existing field to match.
		if(m_Fldopmodel.getType() != fldopmodel.fldoptype.INSERT) 
		{			
			lb = computil.getJLabelFor(nameFind,m_OldTagPF.asComponent());
			iiigbc gbcFind=new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs,  gbcInsets,xPad,yPad);
			topPanel.add(lb,gbcFind);
			topPanel.add(m_OldTagPF.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			
			// TOMARC does not place the old MARC tag or the indicators in the find row.
			if (m_Fldopmodel.getType() != fldopmodel.fldoptype.TOMARC)
			{	
				topPanel.add(m_OldMtag, new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
				topPanel.add(m_OldInd1.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
				topPanel.add(m_OldInd2.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			}
		
			if(m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB)
			{
				topPanel.add(m_SubFld.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
				topPanel.add(m_TargetCard, new iiigbc(x++, y++, 1, 1, 4, 1, anchor, attribs, gbcInsets,xPad,yPad));
			}
			else if(m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB)
			{
				topPanel.add(m_SubFld.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
				topPanel.add(m_ReplacementCard, new iiigbc(x++, y++, 1, 1, 4, 1, anchor, attribs, gbcInsets,xPad,yPad));
			}
			else
			{
				// Column 5 is fixed here, so the find card stays under the Data header even when
				// TOMARC leaves columns 2 to 4 empty.
				topPanel.add(m_TargetCard, new iiigbc(5, y++, 1, 1, 4, 1, anchor, attribs, gbcInsets,xPad,yPad));
			}
		}

		// The second data row starts again at column 1, after the label in column 0.
		x = 1;
		
		// Insert and change show the full new-field row, with the replacement card ending up in
		// column 5. Copy and TOMARC stop after the new indicators in column 4.
		if(m_Fldopmodel.getType() == fldopmodel.fldoptype.INSERT ||
			m_Fldopmodel.getType() == fldopmodel.fldoptype.CHANGE ||
			m_Fldopmodel.getType() == fldopmodel.fldoptype.COPY ||
			m_Fldopmodel.getType() == fldopmodel.fldoptype.TOMARC)
		{
			lb = computil.getJLabelFor(nameReplace,m_NewTagPF.asComponent());
			topPanel.add(lb,new iiigbc(0, y, 1, 1,1, 1, anchor, attribs,  gbcInsets,xPad,yPad));
			topPanel.add(m_NewTagPF.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			
			topPanel.add(m_NewMtag, new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			topPanel.add(m_NewInd1.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			topPanel.add(m_NewInd2.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));
			
			if (m_Fldopmodel.getType() != fldopmodel.fldoptype.COPY && m_Fldopmodel.getType() != fldopmodel.fldoptype.TOMARC)
				{
			topPanel.add(m_ReplacementCard, new iiigbc(x++, y++, 1, 1, 4, 1, anchor, attribs, gbcInsets,xPad,yPad));
				}
			
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.TONONMARC)
		{
			// TONONMARC only chooses a new field group tag.
			lb = computil.getJLabelFor(nameReplace, m_NewTagPF.asComponent());
			topPanel.add(lb,new iiigbc(0, y, 1, 1,1, 1, anchor, attribs,  gbcInsets,xPad,yPad));
			topPanel.add(m_NewTagPF.asComponent(), new iiigbc(x++, y, 1, 1, 1, 1, anchor, attribs, gbcInsets,xPad,yPad));

		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDBEGIN ||
				m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDEND)
		{
			lb = computil.getJLabelFor(nameReplace,m_ReplacementCard);
			topPanel.add(lb,new iiigbc(0, y, 1, 1,1, 1, anchor, attribs,  gbcInsets,xPad,yPad));
			// x+4 puts the replacement card in column 5 under the Data header, leaving columns 1
			// to 4 empty.
			topPanel.add(m_ReplacementCard, new iiigbc(x+4, y++, 1, 1, 4, 1, anchor, attribs, gbcInsets,xPad,yPad));
	
		}
		
		add(topPanel, BorderLayout.NORTH);
		
	}
	
	/**
	 * Copies the model into the widgets after a layout is built, then restores visibility with
	 * reEnable. An empty old MARC tag is shown as <any>, and for change and copy an empty new one
	 * is shown as <no change>. For SETFIX and SPFLD, Validate is ticked only when the model asks
	 * for it and the replacement code list has entries; it is disabled when that list is empty.
	 */
	private void populateFields()
	{
		if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SETFIX)
		{
			m_OldTagPF.setSelectedCode(m_Fldopmodel.getOldTag());
			// The find and replacement pops get the fixed-code models, whose contents depend on
			// the last setFixcodes call made in processiiievent.
			m_TargetPF.setModel(m_pFixcodesFind);
			m_ReplacementPF.setModel(m_pFixcodesReplace);
			m_ReplacementPF.setSelectedCode(m_Fldopmodel.getReplacement());
			m_ValidateCb.setSelected(m_Fldopmodel.isValidate() && (m_pFixcodesReplace.size() > 0));
			m_ValidateCb.setEnabled(m_pFixcodesReplace.size() > 0);
		}
		else
		{
			m_OldTagPF.setSelectedCode(m_Fldopmodel.getOldTag());
		}
		
		if (m_Fldopmodel.getOldMtag().length()==0)
		{
			m_OldMtag.setText("<any>");
		}
		else
		{
			m_OldMtag.setText(m_Fldopmodel.getOldMtag());
		}

		if (((m_Fldopmodel.getType()==fldopmodel.fldoptype.CHANGE)||
				(m_Fldopmodel.getType()==fldopmodel.fldoptype.COPY)) &&
				(m_Fldopmodel.getNewMtag().length()==0))
		{
			m_NewMtag.setText("<no change>");
		}	
		else 
		{
			m_NewMtag.setText(m_Fldopmodel.getNewMtag());
		}
			
		
		if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SPFLD)
		{
			rectypepopmodel rModel = (rectypepopmodel)m_RecTypePF.getModel();
			String sRectypes = rModel.getRecTypes();
			// A record type saved in the model but missing from the list is appended so it can be
			// selected. An empty record type counts as contained, so nothing is appended for it.
			if (sRectypes.contains(m_Fldopmodel.getRecType()) == false) {
				rModel.setRecTypes(sRectypes + m_Fldopmodel.getRecType());
			}
			m_RecTypePF.setModel(rModel, 0);
			
			if(m_Fldopmodel.getRecType().length() > 0)
			{
				m_RecTypePF.setSelectedCode(m_Fldopmodel.getRecType());
			}
			m_MarcTagPF.setSelectedCode(m_Fldopmodel.getMarcTag());
			m_FormatPF.setSelectedCode(m_Fldopmodel.getFormat());
			m_SpOffsetPF.setSelectedCode(m_Fldopmodel.getSPOffset());
			m_TargetPF.setModel(m_pSpcodesFind);
			m_ReplacementPF.setModel(m_pSpcodesReplace);
			m_ReplacementPF.setSelectedCode(m_Fldopmodel.getReplacement());
		
			// validation is only available when a code list exists
			m_ValidateCb.setSelected(m_Fldopmodel.isValidate() && (m_pSpcodesReplace.size() > 0));
			m_ValidateCb.setEnabled(m_pSpcodesReplace.size() > 0);
		}		
		m_NewTagPF.setSelectedCode(m_Fldopmodel.getNewTag());
		m_OldInd1.setSelectedCode(m_Fldopmodel.getOldInd1());
		m_OldInd2.setSelectedCode(m_Fldopmodel.getOldInd2());
		m_NewInd1.setSelectedCode(m_Fldopmodel.getNewInd1());
		m_NewInd2.setSelectedCode(m_Fldopmodel.getNewInd2());
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB) ||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB))
		{
				m_SubFld.setSelectedCode(m_Fldopmodel.getSubfld());
		}
		
		// The find code pop is selected only when a target is saved, while the text field always
		// receives the value.
		if (m_Fldopmodel.getTarget().length() > 0) {
			m_TargetPF.setSelectedCode(m_Fldopmodel.getTarget());
			}
		
		m_Target.setText(m_Fldopmodel.getTarget());
		m_Replacement.setText(m_Fldopmodel.getReplacement());
		m_MatchCaseCb.setSelected(m_Fldopmodel.isMatchCase());
		m_MatchWholeSubfieldCb.setSelected(m_Fldopmodel.isMatchWholeSubfield());
		m_MatchWholeFieldCb.setSelected(m_Fldopmodel.isMatchWholeField());
		m_UseDisplayedCb.setSelected(m_Fldopmodel.isUseDisplayed());
		m_UseMarcCb.setSelected(m_Fldopmodel.isUseMarc());
			
		// reEnable runs last, so the final visibility of the MARC widgets follows m_bCanMarc
		// rather than what fillFldTagModel set during layout.
		reEnable();
	}
	
	/**
	 * Asks the current user whether they hold the numbered authorization; setOKButtonEnabled
	 * chooses the number for each operation.
	 */
	private boolean isAuthorized(int nPassNum)
	{
		user theUser = user.getCurrentUser();
		
		return theUser.hasAuthorization(nPassNum);
	}
	
	/**
	 * Rebuilds the panel for the model's current type. It clears all children, resets visibility,
	 * tool tips, border and text field enabling, dispatches to one display method, fills the
	 * widgets from the model and revalidates. A type with no branch here gets an empty panel but
	 * still runs populateFields.
	 */
	public void pack()
	{
		// removeAll lets the same widget instances be re-added in a new layout each time the type
		// changes.
		removeAll();
		reEnable();
		setupToolTips();
		// Only the SETFIX, SPFLD and RegX layouts set a titled border on this panel; the others
		// put their title on the inner top panel, so the outer border is cleared first.
		setBorder(new EmptyBorder(0,0,0,0)); 
		m_Target.setEnabled(true);
		m_Replacement.setEnabled(true);
		
		if (m_Fldopmodel.getType() == fldopmodel.fldoptype.CHANGE)
		{
			displayChange();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE)
		{
			displayDelete();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB)
		{
			displayDeleteSub();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB)
		{
			displayReplaceSub();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.INSERT)
		{
			displayInsert();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SETFIX)
		{
			displaySetFix();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SPFLD)
		{
			displayChangeSPFld();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETEDUPS)
		{
			displayDeleteDups();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDBEGIN)
		{
			displayAdd(true);
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDEND)
		{
			displayAdd(false);
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.COPY)
		{
			displayCopy();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.TOMARC)
		{
			displayToMarc();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.TONONMARC)
		{
			displayToNonMarc();
		}
			
		// Population follows layout because the display methods refill the pop models that
		// populateFields then selects codes in.
		populateFields();
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * Puts focus on the first input of the current layout: the old tag for operations that match
	 * an existing field, the new tag for insert, and the record type for special fields. Any other
	 * type gets no focus change.
	 */
	public void requestFocus()
	{
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.CHANGE)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.COPY)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDBEGIN)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDEND)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.SETFIX)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.TOMARC)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.TONONMARC)||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETEDUPS))
		{
			m_OldTagPF.asComponent().requestFocus();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.INSERT)
		{
			m_NewTagPF.asComponent().requestFocus();
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SPFLD)
		{
			m_RecTypePF.asComponent().requestFocus();
		}		
	}

	/**
	 * Ticking one match-whole box clears the other. Clearing fires another change event, but the
	 * cleared box is not selected, so nothing more happens.
	 */
	public void stateChanged(ChangeEvent e)
	{
		JCheckBox box = (JCheckBox)e.getSource();
		if ((box == m_MatchWholeFieldCb) && (m_MatchWholeFieldCb.isSelected()))
		{
			m_MatchWholeSubfieldCb.setSelected(false);
		}
		else if ((box == m_MatchWholeSubfieldCb) && (m_MatchWholeSubfieldCb.isSelected()))
		{
			m_MatchWholeFieldCb.setSelected(false);
		}
	}
	
	
	/**
	 * Re-checks the OK button first. For SETFIX and SPFLD it then swaps the find card between
	 * typed text and code list as Validate is toggled, and for insert it shows or hides the new
	 * MARC tag and indicators with Use MARC.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		setOKButtonEnabled();
		
		if (e.getSource() instanceof JCheckBox)
		{
			JCheckBox box = (JCheckBox)e.getSource();
			
			if (box == m_ValidateCb)
			{
				// replace text box with drop down selection based on selection for target
				if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.SETFIX) ||
					(m_Fldopmodel.getType() == fldopmodel.fldoptype.SPFLD))
				{
					if(m_ValidateCb.isSelected())
					{
						// if a value was entered, select the matching code in the list
						if (m_Target.getText().length() > 0)
						{
							String target;
							
							// Special-field lists compare the typed text with each entry's view
							// code and select that entry's code. Fixed-field lists use the typed
							// text as the code directly. If no view code matches, the loop selects
							// nothing.
							if (m_Fldopmodel.getType() != fldopmodel.fldoptype.SETFIX)
							{
								
								m_TargetPF.setModel(m_pSpcodesFind);
								target = m_Target.getText();
								for (Iterator iter = m_pSpcodesFind.iterator(); iter.hasNext(); ) {
									PopModel.Entry entry = (PopModel.Entry) iter.next();
									if (target.equals(entry.getViewCode())) {
										m_TargetPF.setSelectedCode(entry.getCode());
										break;
									}
								}
							}
							else
							{
								
								m_TargetPF.setModel(m_pFixcodesFind);
								m_TargetPF.setSelectedCode(m_Target.getText());
							}
						}
						
						// The code list is shown whether or not a typed value was carried over.
						m_TargetCard.showCard(m_TargetPF.asComponent());
						
					}
					else
					{
						// carry the selected code over to the text box
						m_Target.setText(m_TargetPF.getSelectedCode());
						
						// reset to default none model
						if (m_Target.getText().length() == 0) {
							if ((m_Target.getMaxLength() > 0) &&
								(m_Target.getMaxLength() < 5))
							{
								m_Target.setText("<any>");
							}
							else
							{
								m_Target.setText("");
							}
						}
						
						m_TargetCard.showCard(m_Target);
					}
				}
			}
			else if (box == m_UseMarcCb)
			{
				// Only insert reacts to Use MARC; the other types keep their layout.
				if (m_Fldopmodel.getType() == fldopmodel.fldoptype.INSERT)
				{
					m_NewMtag.setVisible(m_UseMarcCb.isSelected());
					m_NewInd1.asComponent().setVisible(m_UseMarcCb.isSelected());
					m_NewInd2.asComponent().setVisible(m_UseMarcCb.isSelected());
				}
			}
		}
	}
		
	
	// DocumentListener
	
	public void changedUpdate(DocumentEvent e)
	{
		// Any edit in a watched text field re-evaluates the OK button; the other two document
		// callbacks do the same.
		setOKButtonEnabled();
	}
	
	public void insertUpdate(DocumentEvent e)
	{
		setOKButtonEnabled();
	}
	
	public void removeUpdate(DocumentEvent e)
	{
		setOKButtonEnabled();
	}
	
	/**
	 * Handles selections in the pop fields. For SETFIX, choosing a fixed field reloads both
	 * fixed-code lists. It then either shows the replacement code list with Validate ticked or,
	 * when there are no codes, falls back to text entry with Validate disabled. For SPFLD, record
	 * type refills the MARC tags, MARC tag refills the formats, format refills the elements, and
	 * element loads the code lists. Finally it sets the match check boxes for the subfield types.
	 */
	public void processiiievent(iiievent e)
	{
		setOKButtonEnabled();
		
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.SETFIX) && (e.getSource() == m_OldTagPF)){
			
			// if this is a set fix field determine if an applicable replace list exists and if so display it
			String fixnum=m_OldTagPF.getSelectedCode();
			m_pFixcodesFind.setFixcodes(fixnum);
			m_pFixcodesReplace.setFixcodes(fixnum);
			
			// With no replacement codes Validate is cleared and disabled; only the web skin also
			// resets the find pop's model here.
			if (m_pFixcodesReplace.size() == 0) {
				if (AppContext.isWebSkin()){
					m_TargetPF.setModel(m_pFixcodesFind);
				}
				m_ReplacementCard.showCard(m_Replacement);
				m_ValidateCb.setSelected(false);
				m_ValidateCb.setEnabled(false);
			}
			
			else {
				// With codes present, both pops take the refreshed models and Validate is enabled
				// and ticked. If the box was not already ticked, ticking it fires
				// itemStateChanged, which shows the find code list.
				m_TargetPF.setModel(m_pFixcodesFind,0);
				m_ReplacementPF.setModel(m_pFixcodesReplace,0);
				m_ReplacementCard.showCard(m_ReplacementPF.asComponent());
				
				m_ValidateCb.setEnabled(true);
				m_ValidateCb.setSelected(true);
			}
			

		}
		else if(m_Fldopmodel.getType() == fldopmodel.fldoptype.SPFLD)
		{
			SierraPopField pf = (SierraPopField) e.getSource();
			// A pop with nothing selected ends handling early, which also skips the match check
			// box updates below.
			if (pf.getSelectedCode() == null) return;
			// The record type is read for every special-field event because each later list is
			// built from it.
			RecordType rectype = RecordType.getRecordType(m_RecTypePF.getSelectedCode());
			if (pf == m_RecTypePF) {
				SpfldMarcPopmodel spmModel = 
					(SpfldMarcPopmodel) m_MarcTagPF.getModel();
				spmModel.setRecordType(rectype);
				m_MarcTagPF.setModel(spmModel,0);
			}
			else if (pf == m_MarcTagPF) {
				String marc = m_MarcTagPF.getSelectedCode();
				SpfldFormatPopmodel fModel = 
					(SpfldFormatPopmodel) m_FormatPF.getModel();
				fModel.setFormat(rectype,marc);
				m_FormatPF.setModel(fModel,0);
				
			}				
			else if (pf == m_FormatPF) {
				String marctag = m_MarcTagPF.getSelectedCode();
				String format = m_FormatPF.getSelectedCode();
				SpfldElementPopmodel eModel = 
					(SpfldElementPopmodel) m_SpOffsetPF.getModel();
				eModel.setElement(rectype,marctag,format);
				m_SpOffsetPF.setModel(eModel,0);
			}
			else if (pf == m_SpOffsetPF) {
			String marctag = m_MarcTagPF.getSelectedCode();
			String format = m_FormatPF.getSelectedCode();
			// The element code must parse as an int, or parseInt throws NumberFormatException.
			// That offset, together with record type, MARC tag and format, selects the spfld
			// entry.
			int offset = Integer.parseInt(m_SpOffsetPF.getSelectedCode());
			spfld.Entry entry = spfld.getInstance(m_cMARCType).getEntry(rectype,
										marctag,
										format,
										offset);
			m_pSpcodesFind.setEntry(rectype,entry);
			m_pSpcodesReplace.setEntry(rectype,entry);
			
			// When the entry has replacement codes, both cards switch to code lists and Validate
			// is enabled and ticked.
			if (m_pSpcodesReplace.size() > 0)
			{
				m_TargetPF.setModel(m_pSpcodesFind,0);
				m_ReplacementPF.setModel(m_pSpcodesReplace,0);
				
				m_TargetCard.showCard(m_TargetPF.asComponent());
				m_ReplacementCard.showCard(m_ReplacementPF.asComponent());
				
				m_ValidateCb.setEnabled(true);
				m_ValidateCb.setSelected(true);
			}
			else	
			{
				// substring elements limit the input length
				if ((entry.getType() == 'S') && (entry.getValidity() != null))
				{
					// Substring-type entries with a validity value cap both text fields at that
					// many characters, so the validity must parse as an int. "<any>" has five
					// characters, so below a cap of 5 the find field starts empty instead: a cap
					// of 2 gives an empty find field, and a cap of 8 gives <any>.
					String validity = entry.getValidity();
					int maxLen = Integer.parseInt(validity);
				
					m_Target.setMaxLength(maxLen);
					m_Replacement.setMaxLength(maxLen);
					if (maxLen < 5)
					{
						m_Target.setText("");
					}
					else
					{
						m_Target.setText("<any>");
					}
				}
				else
				{
					// Other entries lift any earlier cap and default the find field to <any>.
					m_Target.unsetMaxLength();
					m_Replacement.unsetMaxLength();
					m_Target.setText("<any>");
				}
				m_Replacement.setText("");						
				m_ReplacementCard.showCard(m_Replacement);
				m_TargetCard.showCard(m_Target);
				
				m_ValidateCb.setSelected(false);
				m_ValidateCb.setEnabled(false);
				}
					}
				}
		// Subfield operations never match a whole field. Replace-subfield also clears and disables
		// Match Case and Match Whole Subfield, while delete-subfield enables them. All other types
		// enable all three.
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB) ||
			(m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB))
		{
			m_MatchWholeFieldCb.setSelected(false);
			m_MatchWholeFieldCb.setEnabled(false);
			if	(m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB)
			{
				m_MatchCaseCb.setSelected(false);
				m_MatchWholeSubfieldCb.setSelected(false);
				m_MatchCaseCb.setEnabled(false);
				m_MatchWholeSubfieldCb.setEnabled(false);
			}
			else
			{
				m_MatchCaseCb.setEnabled(true);
				m_MatchWholeSubfieldCb.setEnabled(true);
					}
		}
		else
				{
			m_MatchWholeFieldCb.setEnabled(true);
			m_MatchCaseCb.setEnabled(true);
			m_MatchWholeSubfieldCb.setEnabled(true);
					}

		
				}

	/**
	 * Decides from the current widgets whether OK may be pressed, per operation type, and returns
	 * early when no button has been set. Several types disable OK when a MARC tag equals the
	 * article tag, either outright or unless the user holds a numbered authorization. MARC tag
	 * text passes the length test when (length - 3) % 4 == 0, which accepts lengths 3, 7, 11 and
	 * so on. "245" gives 0 and passes, "<any>" gives 2 and fails, and lengths 1 or 2 give negative
	 * remainders and fail.
	 */
	private void setOKButtonEnabled()
					{
		int i = 0;
		int wildCards = 0;
		String text = m_OldMtag.getText();
		
		if (myOKButton == null){return;}
		
		// Subfield operations need a subfield chosen at index 1 or above; replace-subfield also
		// needs replacement text.
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB) &&
			(m_SubFld.getSelectedIndex() < 1))
					{
			myOKButton.setEnabled(false);
			return;
					}
		
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.REPLACE_SUB) &&
			((m_SubFld.getSelectedIndex() < 1)|| m_Replacement.getText().isEmpty()))
					{
			myOKButton.setEnabled(false);
			return;
					}
			if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETEDUPS)
				{
					myOKButton.setEnabled(true);
				}
		
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE)
					{
			// check for articles
			if ( text.equals(m_sArticleTag) && !isAuthorized(196))
					{
				// Deleting the article tag is refused without the authorization. Otherwise delete
				// is allowed when Use Displayed is ticked, an old tag past the first list entry is
				// chosen, or the old MARC tag passes the length test. With "<any>" the length test
				// fails, so one of the other two must hold.
				myOKButton.setEnabled(false);
				return;
					}
			// check for "use displayed records" and "old tag selected"and "use all " for MARC fields
			myOKButton.setEnabled(m_UseDisplayedCb.isSelected() ||
				(m_OldTagPF.getSelectedIndex() > 0) ||
				((text.length() > 0) && ((text.length() - 3) % 4 == 0)));
					}
		else if(m_Fldopmodel.getType() == fldopmodel.fldoptype.INSERT)
					{
			// Insert checks the new MARC tag rather than the old one.
			text = m_NewMtag.getText();
			
			// check for articles
			if ( text.equals(m_sArticleTag) && !isAuthorized(193))
				{
				myOKButton.setEnabled(false);
				return;
						}
			
			// MARC field?
			if (m_UseMarcCb.isSelected()) {
				// check for a definite MARC tag and non-empty replacement box
				if (text.length() < 3) {
					// With Use MARC ticked, a tag under three characters disables OK; a longer tag
					// leaves OK depending on replacement data alone.
					myOKButton.setEnabled(false);
					}
				else {
					myOKButton.setEnabled(m_Replacement.getText().length() > 0);
				}
			} else {
				// check for replacement box and type selection
				boolean enable = m_Replacement.getText().length() > 0; 
				if (enable) {
					// When the new MARC tag is visible, index 0 is not accepted. When it is
					// hidden, any selection is accepted; for example index 0 gives 0 > -1 and
					// enables OK.
					int tagIndex = m_NewTagPF.getSelectedIndex();
					enable = (tagIndex > (m_NewMtag.isVisible() ? 0 : -1));
					}
				myOKButton.setEnabled(enable);
				}
					}
		else if(m_Fldopmodel.getType() == fldopmodel.fldoptype.CHANGE)
					{
			// check for articles
			if ( m_OldMtag.getText().equals(m_sArticleTag) && !isAuthorized(195))
					{
				myOKButton.setEnabled(false);
				return;
					}
			else if ( m_NewMtag.getText().equals(m_sArticleTag) && !isAuthorized(193))
					{
				myOKButton.setEnabled(false);
				return;
					}
			// check for "use displayed records", "old tag selected" and "new tag selected" and "use all" for MARC fields
			boolean find = m_UseDisplayedCb.isSelected()
							 || m_Target.getText().length() > 0
											|| (m_OldTagPF.getSelectedIndex() > 0);
			

            // old tag is good if we're using all or if it is not empty and either a definite tag or all records
            if(text.length() > 0 && !text.equals("<any>"))
					{
                // A non-empty old MARC tag other than <any> replaces the other find conditions
                // with the length test alone. For example, "24" disables OK even when Use
                // Displayed is ticked.
                find = ((text.length() - 3) % 4 == 0);
					}
            
                                // Replace passes when the new tag pop is not on index 1 and the
                                // new MARC tag is empty or <no change>. Otherwise a non-empty new
                                // MARC tag must pass the length test.
                                boolean replace = (m_NewTagPF.getSelectedIndex() != 1 && (m_NewMtag.getText().length() <=0 || m_NewMtag.getText().equals("<no change>")) );
                               
                               if (!replace)
							   {
				// use definite MARC tag 
												if(m_NewMtag.getText().length() > 0)
														{
						replace = (m_NewMtag.getText().length() - 3) % 4 == 0;
					}
				}
                            myOKButton.setEnabled(find && replace);
					}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SETFIX)
			{				
			// A fixed field needs typed find text, or Validate ticked with any code chosen in the
			// find list.
			myOKButton.setEnabled((m_Target.getText().length() > 0) || (m_ValidateCb.isSelected() && (m_TargetPF.getSelectedIndex() >= 0)));
		} 
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SPFLD)
		{
				// only disable when a replacement list exists and a record is not selected
				if (m_ValidateCb.isEnabled()&& m_ValidateCb.isSelected())
				{
					// A special field changes the button only while Validate is enabled and
					// ticked, and then a replacement code must be chosen. In every other case the
					// button keeps its previous state.
					myOKButton.setEnabled(m_ReplacementPF.getSelectedIndex() >= 0);
				}
		}
		else if( m_Fldopmodel.getType() == fldopmodel.fldoptype.COPY)
		{
			// check for articles
			if ( m_OldMtag.getText().equals(m_sArticleTag))
					{
				// Copy, the two add types and the conversions refuse the article tag outright,
				// with no authorization check.
				myOKButton.setEnabled(false);
				return;
					}
			else if ( m_NewMtag.getText().equals(m_sArticleTag))
					{
				myOKButton.setEnabled(false);
				return;
					}
			
			boolean find = true;
			// old tag is good if we're using all or if it is not empty and either a definite tag or all records
			if(text.length() > 0 && !text.equals("<any>"))
			{
				find = ((text.length() - 3) % 4 == 0);
			}
			
			boolean replace = (m_NewTagPF.getSelectedIndex() != 1 && (m_NewMtag.getText().length() <=0 || m_NewMtag.getText().equals("<no change>")) );
			
			if (!replace)
			{
				// Unlike change, an empty new MARC tag is length-tested here as well: length 0
				// gives -3 % 4, which is -3, so it fails.
				replace = (m_NewMtag.getText().length() - 3) % 4 == 0;
			}
				myOKButton.setEnabled(find && replace);
				}
		else if(m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDBEGIN ||
			m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDEND)
		{
			// check for articles
			if ( m_OldMtag.getText().equals(m_sArticleTag))
				{
				myOKButton.setEnabled(false);
				return;
			}
			if ( m_NewMtag.getText().equals(m_sArticleTag))
			{
				myOKButton.setEnabled(false);
				return;
			}
			boolean find = true;
			// old tag is good if we're using all or if it is not empty and either a definite tag or all records
			if(text.length() > 0 && !text.equals("<any>"))
			{
				find = ((text.length() - 3) % 4 == 0);
			}
			
			// Adding data needs non-empty replacement text, in addition to the old MARC tag test.
			boolean replace = m_Replacement.getText().length() > 0;
			
			myOKButton.setEnabled(find && replace);
		}
		else if(m_Fldopmodel.getType() == fldopmodel.fldoptype.TOMARC)
		{
		
		// check for articles
			if ( m_OldMtag.getText().equals(m_sArticleTag))
			{
				myOKButton.setEnabled(false);
				return;
			}
			if ( m_NewMtag.getText().equals(m_sArticleTag))
			{
				myOKButton.setEnabled(false);
				return;
			}
			
			// TOMARC needs a new MARC tag of exactly three characters and both new indicators
			// selected.
			myOKButton.setEnabled((m_NewMtag.getText().length() == 3) && 
			(m_NewInd1.getSelectedIndex()>=0) && (m_NewInd2.getSelectedIndex() >= 0));
		}
		else if(m_Fldopmodel.getType() == fldopmodel.fldoptype.TONONMARC)
		{
		
		// check for articles
			if ( m_OldMtag.getText().equals(m_sArticleTag))
			{
				myOKButton.setEnabled(false);
				return;
			}
			
			boolean replace = true;
			
			// use definite MARC tag 
			if(text.length() > 0 && !text.equals("<any>"))
			{
				// An old MARC tag of <any> or an empty one passes; any other must pass the length
				// test.
				replace = (text.length() - 3) % 4 == 0;
			}
			myOKButton.setEnabled(replace);
		}
		else
		{
			// Any type not matched above is always allowed.
			myOKButton.setEnabled(true);
		}
	}

	
	/**
	 * Fills the old or new field group tag lists for the checked record types. It hides the MARC
	 * tag and indicator widgets when none of the checked types can be MARC; one match is enough
	 * here, unlike m_bCanMarc. Non-insert types list <any> first in the old tag list, insert lists
	 * the tags with no leading entry, and change, copy and the conversions list <no change> first
	 * in the new tag list.
	 */
	private void fillFldTagModel()
	{
		// MARC tag entry is only offered when at least one checked record type can be MARC
		String recsCanMarc = EOFactory.getEO("recs_can_marc", "s", "");
		StringBuilder recsToFind = new StringBuilder();
		
		for (int i = 0; i < checkedRTypes.length(); i++)
		{
			char rec = checkedRTypes.charAt(i);
			if (recsCanMarc.indexOf(rec) >= 0)
			{
				recsToFind.append(rec);
			}
		}
		
		// For example, checked types "abc" with MARC-capable "c" collect "c", which keeps the MARC
		// widgets visible.
		boolean bUseMARC = recsToFind.length() >= 1;
		if (!bUseMARC)
		{ 
			m_OldMtag.setVisible(false);
			m_OldInd1.asComponent().setVisible(false);
			m_OldInd2.asComponent().setVisible(false);
			m_NewMtag.setVisible(false);
			m_NewInd1.asComponent().setVisible(false);
			m_NewInd2.asComponent().setVisible(false);
		}
	
		if(m_Fldopmodel.getType() != fldopmodel.fldoptype.INSERT) 
		{		
			m_pVarfldTag.setVarfldTag(checkedRTypes, "<any>");
			m_OldTagPF.setModel(m_pVarfldTag, 0);
		}
		else // for insert we can omit the <any>
		{
			VarfldTagPopmodel model = (VarfldTagPopmodel) m_NewTagPF.getModel();
			model.setVarfldTag(checkedRTypes, null, bUseMARC);
			m_NewTagPF.setModel(model, 0);
		}
		
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.CHANGE)||
				(m_Fldopmodel.getType() == fldopmodel.fldoptype.COPY)||
				(m_Fldopmodel.getType() == fldopmodel.fldoptype.TOMARC)||
				(m_Fldopmodel.getType() == fldopmodel.fldoptype.TONONMARC))
		{
			if (!bUseMARC)
			{
				m_NewMtag.setVisible(false);
				m_NewInd1.asComponent().setVisible(false);
				m_NewInd2.asComponent().setVisible(false);
			}
			// new tag list starts with <no change>
			VarfldTagPopmodel model = (VarfldTagPopmodel) m_NewTagPF.getModel();
			model.setVarfldTag(checkedRTypes, "<no change>", bUseMARC);
			m_NewTagPF.setModel(model, 0);
		}

	}
	
	/**
	 * Sets the leading choice of the indicator lists. Change and copy offer <no change> on the new
	 * indicators, types that match an existing field offer <any> on the old ones, and insert and
	 * TOMARC clear the concept on the new ones. Each pop's own model is changed and then set back
	 * on it with index 0.
	 */
	private void fillIndModel()
	{
		if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.CHANGE) || 
			(m_Fldopmodel.getType()==fldopmodel.fldoptype.COPY))
		{
			IndicatorPopmodel model = (IndicatorPopmodel)m_NewInd1.getModel();
			model.setConcept("<no change>");
			m_NewInd1.setModel(model, 0);
		
			model = (IndicatorPopmodel)m_NewInd2.getModel();
			model.setConcept("<no change>");
			m_NewInd2.setModel(model, 0);

		}
		if ((m_Fldopmodel.getType() != fldopmodel.fldoptype.INSERT) &&
			(m_Fldopmodel.getType() != fldopmodel.fldoptype.TOMARC))
		{
			IndicatorPopmodel model = (IndicatorPopmodel)m_OldInd1.getModel();
			IndicatorPopmodel model2 = (IndicatorPopmodel)m_OldInd2.getModel();
			model.setConcept("<any>");
			model2.setConcept("<any>");
			m_OldInd1.setModel(model, 0);
			m_OldInd2.setModel(model2, 0);
		}
		else
		{
			IndicatorPopmodel model = (IndicatorPopmodel)m_NewInd1.getModel();
			IndicatorPopmodel model2 = (IndicatorPopmodel)m_NewInd2.getModel();
			model.setConcept(null);
			model2.setConcept(null);
			m_NewInd1.setModel(model, 0);
			m_NewInd2.setModel(model2, 0);
		}

	}
	
	/**
	 * Sets the subfield pop's existing model back on it with index 0, as the other fill methods do
	 * for their pops.
	 */
	private void fillSubFldModel()
	{
		SubFieldPopmodel model = (SubFieldPopmodel)m_SubFld.getModel();
		m_SubFld.setModel(model, 0);
	}
	

	/**
	 * Shows or hides all six MARC tag and indicator widgets together from m_bCanMarc, and always
	 * shows the subfield pop. pack calls it before layout and populateFields calls it after, so
	 * its visibility is what remains when pack finishes, until a Use MARC toggle on insert changes
	 * it.
	 */
	private void reEnable()
	{
		m_OldMtag.setVisible(m_bCanMarc);
		m_OldInd1.asComponent().setVisible(m_bCanMarc);
		m_OldInd2.asComponent().setVisible(m_bCanMarc);
		m_NewMtag.setVisible(m_bCanMarc);
		m_NewInd1.asComponent().setVisible(m_bCanMarc);
		m_NewInd2.asComponent().setVisible(m_bCanMarc);
		m_SubFld.asComponent().setVisible(true);
	}
	
	/**
	 * Tool tips follow the operation type. "&#60" and "&#62" are the HTML character codes for the
	 * angle brackets, so "<blank>" and "<any>" show literally instead of being read as tags inside
	 * the html tool tip.
	 */
	private void setupToolTips()
	{
		// The variable-field types share the tag, MARC tag and indicator tips. Change, copy, the
		// add types and the delete types add their own wording for the check boxes, while
		// delete-subfield sets a tip on the subfield pop instead.
		if ((m_Fldopmodel.getType() != fldopmodel.fldoptype.SETFIX) && 
			(m_Fldopmodel.getType() != fldopmodel.fldoptype.SPFLD))
				{
			if (m_Fldopmodel.getType() == fldopmodel.fldoptype.CHANGE) 
			{
				m_UseDisplayedCb.setToolTipText(
						"<html>" + 
						m_String.getString("Limits changes to fields as displayed<br>in browse list.") +
						"</html>"); 
				m_MatchCaseCb.setToolTipText(
						"<html>" +
						m_String.getString("Only change if data found matches case.") + 
						"</html>");
				m_MatchWholeFieldCb.setToolTipText(
						"<html>" +
						m_String.getString("'Find' Data field must match the entire field.") + 
						"</html>");
				m_MatchWholeSubfieldCb.setToolTipText(
						"<html>" +
						m_String.getString("'Find' Data input must match an entire subfield.") + 
						"</html>");
						}
			else if  (m_Fldopmodel.getType() == fldopmodel.fldoptype.COPY)
			{
				m_UseDisplayedCb.setToolTipText(
						"<html>" + 
						m_String.getString("Limits copy to fields as displayed<br>in browse list.") +
						"</html>"); 
				m_MatchCaseCb.setToolTipText(
						"<html>" +
						m_String.getString("Only copy if data found matches case.") + 
						"</html>");
				m_MatchWholeFieldCb.setToolTipText(
						"<html>" +
						m_String.getString("'Find' Data field must match the entire field.") + 
						"</html>");
				m_MatchWholeSubfieldCb.setToolTipText(
						"<html>" +
						m_String.getString("'Find' Data input must match an entire subfield.") + 
						"</html>");
						}
			else if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDBEGIN) ||
				 (m_Fldopmodel.getType() == fldopmodel.fldoptype.ADDEND))
						{
				m_UseDisplayedCb.setToolTipText("<html>"+m_String.getString("Limits add to fields as displayed<br>in browse list.")+"</html>");
				m_MatchCaseCb.setToolTipText("<html>"+m_String.getString("Only add if data found matches case.")+"</html>");
				m_MatchWholeFieldCb.setToolTipText("<html>"+m_String.getString("'Find' Data field must match the entire field.")+"</html>");
				m_MatchWholeSubfieldCb.setToolTipText("<html>"+m_String.getString("'Find' Data input must match an entire subfield.")+"</html>");

					}
			else if ((m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE) ||
					 (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETEDUPS))

					{
				m_UseDisplayedCb.setToolTipText("<html>"+m_String.getString("Limits deletions to fields as displayed<br>in browse list.")+"</html>");
				m_MatchCaseCb.setToolTipText("<html>"+m_String.getString("Only delete if data found matches case.")+"</html>");
				m_MatchWholeFieldCb.setToolTipText("<html>"+m_String.getString("Data field must match the entire field.")+"</html>");
				m_MatchWholeSubfieldCb.setToolTipText("<html>"+m_String.getString("Data input must match an entire subfield.")+"</html>");
			}
			else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.DELETE_SUB)
			{
				m_SubFld.asComponent().setToolTipText("<html>"+m_String.format("Input a-z, 0-9")+"</html>");
					}

			m_OldTagPF.asComponent().setToolTipText("<html>"+m_String.getString("Input any valid Field Group tag.")+"</html>");
			m_NewTagPF.asComponent().setToolTipText("<html>"+m_String.getString("Input any valid Field Group tag.")+"</html>");
			m_OldMtag.setToolTipText("<html>"+m_String.getString("Input any valid MARC tag.")+"</html>");
			m_NewMtag.setToolTipText("<html>"+m_String.getString("Input any valid MARC tag.")+"</html>");

			m_OldInd1.asComponent().setToolTipText("<html>"+m_String.format("Input 0-9, or %0blank%1.","&#60","&#62")+"</html>");
			m_OldInd2.asComponent().setToolTipText("<html>"+m_String.format("Input 0-9, or %0blank%1.","&#60","&#62")+"</html>");
			m_NewInd1.asComponent().setToolTipText("<html>"+m_String.format("Input 0-9, or %0blank%1.","&#60","&#62")+"</html>");
			m_NewInd2.asComponent().setToolTipText("<html>"+m_String.format("Input 0-9, or %0blank%1.","&#60","&#62")+"</html>");
		}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SETFIX)
		{
			m_OldTagPF.asComponent().setToolTipText("<html>"+m_String.getString("Input any valid fixed-length field.")+"</html>");
			m_ValidateCb.setToolTipText("<html>"+m_String.getString("Restricts 'Find' input to valid<br>fixed-length field codes.")+"</html>");
			m_TargetPF.asComponent().setToolTipText("<html>"+m_String.format("Input code, or '%0any%1' to find all values.","&#60","&#62")+"</html>");
			m_ReplacementPF.asComponent().setToolTipText("<html>"+m_String.getString("Input valid fixed-length field code.")+"</html>");
					}
		else if (m_Fldopmodel.getType() == fldopmodel.fldoptype.SPFLD)
		{
			m_RecTypePF.asComponent().setToolTipText("<html>"+m_String.getString("Record type required.")+"</html>");
			m_MarcTagPF.asComponent().setToolTipText("<html>"+m_String.getString("MARC tag required.")+"</html>");
			m_FormatPF.asComponent().setToolTipText("<html>"+m_String.format("Input valid format code or select '%0all%1'.","&#60","&#62")+"</html>");
			m_SpOffsetPF.asComponent().setToolTipText("<html>"+m_String.getString("Select element to be changed.")+"</html>");
			m_ValidateCb.setToolTipText("<html>"+m_String.getString("Restricts 'Find' input to valid<br>special field codes.")+"</html>");
			m_TargetPF.asComponent().setToolTipText("<html>"+m_String.format("Input code, or '%0any%1' to find all values.","&#60","&#62")+"</html>");
			m_ReplacementPF.asComponent().setToolTipText("<html>"+m_String.getString("Valid special field code required.")+"</html>");
				}

		// The two text fields get the same tip for every type.
		m_Target.setToolTipText("<html>"+m_String.getString("Input any value.")+"</html>");
		m_Replacement.setToolTipText("<html>"+m_String.getString("Input any value.")+"</html>");

	}
}
