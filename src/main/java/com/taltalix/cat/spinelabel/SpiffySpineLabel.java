/*
 * Holds the text fields for one spine label. init takes an item record and its bib record and,
 * through SpiffySpineUtils, fills call number parts, call field subfields, item fixed fields 58
 * and 79, the bib title and 245 subfields, and item subfields a to z. Several values are derived
 * during init from strings stored just before them, so the order of steps in init matters. Every
 * getter returns "" for a null field, and setters store the value as given and update no derived
 * field.
 */
package com.taltalix.cat.spinelabel;

import com.taltalix.bibmodel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.text.VarField;

/**
 * SpiffySpineLabel -  a simple data object.
 */

public class SpiffySpineLabel {
	
	private String bibmodelTitle; 		 // title of bib, as given by bibmodel
	private String itemRecordName;       // item record number of item we're printing
	private String callAlphaStart;       // alpha characters of call, which precede first number
	private String callNumericStart;     // numeric characters in call before the dot
	private String callNumericAfterDec;  // numeric characters in call after the dot
	private String callNumericAll;       // concat of numerics before and after the dot
	private String callEndCR;  			 // end of the call number, separated by CR 
	private String callSubbCR;           // subb field of call num with CRs
	private String callSuba;             // entire Suba subfield data
	private String callSubb;             // entire Subb subfield data
	private String callSubc;             // entire Subc subfield data
	private String callSube;             // entire Sube subfield data
	private String callSubr;             // entire Subr subfield data
	private String callSubs;             // entire Subs subfield data
	private String callSubf;             // entire Subf subfield data
	private String callSubj;             // entire Subj subfield data
	private String callSubk;             // entire Subk subfield data
	private String callSubp;             // entire Subp subfield data
	private String itemFix58;            // item fixed field 58 data
	private String itemFix58c;           // part of item fixed field 58 data
	private String itemFix79;            // item fixed field 79 data
	private String itemFix79Len3;        // first three characters of item fixed field 79
	private String branchesLabel;        // branches label, derived from item fixed field 79
	private String concatIndex;          // concatenated index data
	private String concatIndexCR; 		 // concatenated index data, with data separated by return characters
	/**
	 * Filled from SpiffySpineUtils.getAcctname(), which takes no record, so it does not depend on
	 * the records passed to init.
	 */
	private String acctname;
	/**
	 * biba and bibt come from getBiba and getBibt on the bib record.
	 */
	private String biba;
	private String bibt;
	/**
	 * bib245 holds subfield a of the bib 245 field, and bib245b, bib245n and bib245p hold
	 * subfields b, n and p.
	 */
	private String bib245;
	private String bib245b;
	private String bib245n;
	private String bib245p;
	/**
	 * The raw call number string from getCallNumber, the same string that is split into the
	 * callAlphaStart to callSuba parts; callEntire and callEntireCR come instead from the call var
	 * field.
	 */
	private String callField;
	private String callEntire;           // entire call number
	private String callEntireCR; 		 // Simple construction of entire call with all the subfield data
	/**
	 * itema to itemz each hold the item var field subfield with the same letter, fetched one
	 * letter per call in init.
	 */
	private String itema;
	private String itemb;
	private String itemc;
	private String itemd;
	private String iteme;
	private String itemf;
	private String itemg;
	private String itemh;
	private String itemi;
	private String itemj;
	private String itemk;
	private String iteml;
	private String itemm;
	private String itemn;
	private String itemo;
	private String itemp;
	private String itemq;
	private String itemr;
	private String items;
	private String itemt;
	private String itemu;
	private String itemv;
	private String itemw;
	private String itemx;
	private String itemy;
	private String itemz;
	
	/**
	 * Leaves every field null; every getter then returns "", so an empty label gives blank text
	 * everywhere.
	 */
	public SpiffySpineLabel(){
		// no-op
	}
	
	/**
	 * Same as calling init on a new object, so if either record is null the label stays blank.
	 */
	public SpiffySpineLabel(ItemRecord iRec, BibRecord bRec) {
		init(iRec, bRec);
	}
		
	public void init(ItemRecord iRec, BibRecord bRec) {
		// Both records are needed; if either is null nothing is set, and an object filled earlier
		// keeps its old values, since init is public and can be called again.
		if (iRec != null && bRec != null) {
			
			// Get call number
			String callNumber = SpiffySpineUtils.getCallNumber(iRec, bRec);
			
			// Get the appropriate call variable field from the item or bib record
			VarField callFld = SpiffySpineUtils.getCallVarFld(iRec, bRec);
			
			// Get bib title from bibmodel
			this.setBibmodelTitle(bibmodel.getTitle(bRec));
			
			// item record number
			this.setItemRecordName(iRec.getRecordName());	
			
			// Get the elements of the call number
			String[] sCallNumEl = SpiffySpineUtils.separateCallNumberField(callNumber);
			
			// Positions used from the split result are 0 alpha prefix, 1 digits before the dot, 2
			// digits after it, 3 end of call with CRs and 4 subfield a; a result with fewer than
			// five elements would throw ArrayIndexOutOfBoundsException.
			this.setCallAlphaStart(sCallNumEl[0]);
			this.setCallNumericStart(sCallNumEl[1]);
			this.setCallNumericAfterDec(sCallNumEl[2]);
			// constructCallNumericAll reads the two fields set just above, so it must run after
			// them; "123" and "45" give "12345".
			this.setCallNumericAll(constructCallNumericAll());	
			this.setCallEndCR(sCallNumEl[3]);
			
			this.setCallField(callNumber);
			
			// callEntire and callEntireCR are both built from the var field, not from the
			// callNumber string.
			String clean = SpiffySpineUtils.getCallEntire(callFld);
			this.setCallEntire(clean);
			this.setCallEntireCR(SpiffySpineUtils.getCallEntireCR(callFld));
			
			// Get subb subfield
			String subb = SpiffySpineUtils.getSubb(callFld);
			this.setCallSubb(subb);
			// The CR form is derived from the subb string already fetched, not from callFld, so it
			// must follow the line above.
			this.setCallSubbCR(SpiffySpineUtils.getSubbCR(subb));

			// Unlike the other subfields, suba comes from the split call number string rather than
			// from callFld.
			this.setCallSuba(sCallNumEl[4]);
					
			// Get subc, sube, subr, subs subfields
			this.setCallSubc(SpiffySpineUtils.getSubc(callFld));
			this.setCallSube(SpiffySpineUtils.getSube(callFld));
			this.setCallSubr(SpiffySpineUtils.getSubr(callFld));
			this.setCallSubs(SpiffySpineUtils.getSubs(callFld));
			
			// Get subf, subj, and subk subfields
			this.setCallSubf(SpiffySpineUtils.getSubf(callFld));
			this.setCallSubj(SpiffySpineUtils.getSubj(callFld));
			this.setCallSubk(SpiffySpineUtils.getSubk(callFld));
			
			// Get subp subfield
			this.setCallSubp(SpiffySpineUtils.getSubp(callFld));
			
			// item fix 58
			String f58 = SpiffySpineUtils.getItemFix58(iRec);		
			this.setItemFix58(f58);
			// 58c is derived from the f58 string, so whatever getItemFix58 returns also shapes
			// this value.
			this.setItemFix58c(SpiffySpineUtils.getItemFix58c(f58));
			
			// item fix 79
			String fix79 = SpiffySpineUtils.getItemFix79(iRec);		
			this.setItemFix79(fix79);
			// Both the three-character form and branchesLabel below are derived from the same
			// fix79 string.
			this.setItemFix79Len3(SpiffySpineUtils.getItemFix79Len3(fix79));
			
			this.setBranchesLabel(SpiffySpineUtils.getBranchesLabel(fix79));
			
			// Get concatenated index field
			String concatIndexString = SpiffySpineUtils.getConcatIndex(bRec, callFld);		
			this.setConcatIndex(concatIndexString);
			// The CR form is derived from the concatenated string, not recomputed from the
			// records.
			this.setConcatIndexCR(SpiffySpineUtils.getConcatIndexCR(concatIndexString));
			
			// Other data elements
			this.setAcctname(SpiffySpineUtils.getAcctname());
			this.setBiba(SpiffySpineUtils.getBiba(bRec));
			this.setBibt(SpiffySpineUtils.getBibt(bRec));		
			// One helper serves all four 245 subfields, and the char picks which subfield is read.
			this.setBib245(SpiffySpineUtils.getBib245subField(bRec, 'a'));
			this.setBib245b(SpiffySpineUtils.getBib245subField(bRec, 'b'));
			this.setBib245n(SpiffySpineUtils.getBib245subField(bRec, 'n'));
			this.setBib245p(SpiffySpineUtils.getBib245subField(bRec, 'p'));
			
			// Get the item varfield subfields
			this.setItema(SpiffySpineUtils.getItemVarFld(iRec, 'a'));
			this.setItemb(SpiffySpineUtils.getItemVarFld(iRec, 'b'));	
			this.setItemc(SpiffySpineUtils.getItemVarFld(iRec, 'c'));	
			this.setItemd(SpiffySpineUtils.getItemVarFld(iRec, 'd'));
			this.setIteme(SpiffySpineUtils.getItemVarFld(iRec, 'e'));
			this.setItemf(SpiffySpineUtils.getItemVarFld(iRec, 'f'));			
			this.setItemg(SpiffySpineUtils.getItemVarFld(iRec, 'g'));	
			this.setItemh(SpiffySpineUtils.getItemVarFld(iRec, 'h'));	
			this.setItemi(SpiffySpineUtils.getItemVarFld(iRec, 'i'));	
			this.setItemj(SpiffySpineUtils.getItemVarFld(iRec, 'j'));
			this.setItemk(SpiffySpineUtils.getItemVarFld(iRec, 'k'));
			this.setIteml(SpiffySpineUtils.getItemVarFld(iRec, 'l'));			
			this.setItemm(SpiffySpineUtils.getItemVarFld(iRec, 'm'));
			this.setItemn(SpiffySpineUtils.getItemVarFld(iRec, 'n'));
			this.setItemo(SpiffySpineUtils.getItemVarFld(iRec, 'o'));
			this.setItemp(SpiffySpineUtils.getItemVarFld(iRec, 'p'));
			this.setItemq(SpiffySpineUtils.getItemVarFld(iRec, 'q'));
			this.setItemr(SpiffySpineUtils.getItemVarFld(iRec, 'r'));			
			this.setItems(SpiffySpineUtils.getItemVarFld(iRec, 's'));
			this.setItemt(SpiffySpineUtils.getItemVarFld(iRec, 't'));
			this.setItemu(SpiffySpineUtils.getItemVarFld(iRec, 'u'));
			this.setItemv(SpiffySpineUtils.getItemVarFld(iRec, 'v'));
			this.setItemw(SpiffySpineUtils.getItemVarFld(iRec, 'w'));
			this.setItemx(SpiffySpineUtils.getItemVarFld(iRec, 'x'));		
			this.setItemy(SpiffySpineUtils.getItemVarFld(iRec, 'y'));
			this.setItemz(SpiffySpineUtils.getItemVarFld(iRec, 'z'));
		}
	}
	
	/**
	 * @return item record name
	 */
	public String getItemRecordName() {
		// Returns "" when unset, and the same null-to-empty rule holds in every getter of this
		// class.
		return this.itemRecordName == null ? "" : this.itemRecordName;
	}
	
	/**
	 * @param recname the item record name to set
	 */
	public void setItemRecordName(String recname) {
		// Stores null as given; the getter hides it.
		this.itemRecordName = recname;
	}
	
	/**
	 * @return bibmodel title
	 */
	public String getBibmodelTitle() {
		// Text from bibmodel.getTitle on the bib record in init, not from the 245 subfields stored
		// in bib245 and its siblings.
		return this.bibmodelTitle == null ? "" : this.bibmodelTitle;
	}
	
	/**
	 * @param title the bibmodel title to set
	 */
	public void setBibmodelTitle(String title) {
		this.bibmodelTitle = title;
	}
	
	public String getCallField() {
		// Holds the string from getCallNumber before any splitting, so it can differ from
		// getCallEntire, which is built from the var field.
		return this.callField == null ? "" : this.callField;
	}
	
	public void setCallField(String value) {
		this.callField = value;
	}

	public String getCallEntire() {
		return this.callEntire == null ? "" : this.callEntire;
	}
	
	public void setCallEntire(String value) {
		this.callEntire = value;
	}
	
	public String getCallEntireCR() {
		return this.callEntireCR == null ? "" : this.callEntireCR;
	}
	
	public void setCallEntireCR(String value) {
		// Setting this does not change callEntire, and setCallEntire does not change this; only
		// init fills the two together.
		this.callEntireCR = value;
	}
	
	public String getCallSubc() {
		// Filled in init from getSubc(callFld); its setter sits further down, after the sube to
		// subs pairs.
		return this.callSubc == null ? "" : this.callSubc;
	}
	
	public String getCallSube() {
		return this.callSube == null ? "" : this.callSube;
	}
	
	public void setCallSube(String value) {
		// Set in init from getSube(callFld); like the other subfield setters, it accepts null.
		this.callSube = value;
	}
	
	public String getCallSubr() {
		return this.callSubr == null ? "" : this.callSubr;
	}
	
	public void setCallSubr(String value) {
		this.callSubr = value;
	}
	
	public String getCallSubs() {
		return this.callSubs == null ? "" : this.callSubs;
	}
	
	public void setCallSubs(String value) {
		this.callSubs = value;
	}
	
	public void setCallSubc(String value) {
		this.callSubc = value;
	}
	
	public String getCallSubp() {
		// Filled in init from getSubp(callFld).
		return this.callSubp == null ? "" : this.callSubp;
	}
	
	public void setCallSubp(String value) {
		this.callSubp = value;
	}
	
	public void setBiba(String value) {
		this.biba = value;
	}
	
	public String getBiba() {
		return this.biba == null ? "" : this.biba;
	}
	
	public void setBib245b(String value) {
		this.bib245b = value;
	}
	
	public String getBib245b() {
		return this.bib245b == null ? "" : this.bib245b;
	}
	
	public void setBib245n(String value) {
		this.bib245n = value;
	}
	
	public String getBib245n() {
		return this.bib245n == null ? "" : this.bib245n;
	}
	
	public void setBib245p(String value) {
		this.bib245p = value;
	}
	
	public String getBib245p() {
		return this.bib245p == null ? "" : this.bib245p;
	}
	
	public String getCallAlphaStart() {
		return this.callAlphaStart == null ? "" : this.callAlphaStart;
	}
	
	public void setCallAlphaStart(String value) {
		this.callAlphaStart = value;
	}
	
	public String getCallNumericStart() {
		// Digits before the dot, from position 1 of the split call number.
		return this.callNumericStart == null ? "" : this.callNumericStart;
	}
	
	public void setCallNumericStart(String value) {
		this.callNumericStart = value;
	}
	
	public String getCallNumericAfterDec() {
		// Digits after the dot, from position 2 of the split call number.
		return this.callNumericAfterDec == null ? "" : this.callNumericAfterDec;
	}
	
	public void setCallNumericAfterDec(String value) {
		this.callNumericAfterDec = value;
	}
	
	/**
	 * Computed once in init from the start and after-dot digits; later calls to
	 * setCallNumericStart or setCallNumericAfterDec do not update it.
	 */
	public String getCallNumericAll() {
		return this.callNumericAll == null ? "" : this.callNumericAll;
	}
	
	public void setCallNumericAll(String value) {
		// Overrides the value init derived, and nothing recomputes it afterward.
		this.callNumericAll = value;
	}
	
	public String getCallEndCR() {
		// End of the call number from position 3 of the split result, already separated by CR
		// characters there.
		return this.callEndCR == null ? "" : this.callEndCR;
	}
	
	public void setCallEndCR(String value) {
		this.callEndCR = value;
	}
	
	public String getCallSubbCR() {
		return this.callSubbCR == null ? "" : this.callSubbCR;
	}
	
	public void setCallSubbCR(String value) {
		// Independent of callSubb, so setting either one leaves the other as it was.
		this.callSubbCR = value;
	}
	
	public String getCallSuba() {
		// Taken from position 4 of the split call number in init.
		return this.callSuba == null ? "" : this.callSuba;
	}
	
	public void setCallSuba(String value) {
		this.callSuba = value;
	}
	
	public String getCallSubb() {
		return this.callSubb == null ? "" : this.callSubb;
	}
	
	public void setCallSubb(String value) {
		this.callSubb = value;
	}
	
	public String getCallSubf() {
		return this.callSubf == null ? "" : this.callSubf;
	}
	
	public void setCallSubf(String value) {
		this.callSubf = value;
	}
	
	public String getCallSubj() {
		return this.callSubj == null ? "" : this.callSubj;
	}
	
	public void setCallSubj(String value) {
		this.callSubj = value;
	}
	
	public String getCallSubk() {
		return this.callSubk == null ? "" : this.callSubk;
	}
	
	public void setCallSubk(String value) {
		this.callSubk = value;
	}
	
	public String getItemFix58() {
		// Item fixed field 58 text as returned by getItemFix58.
		return this.itemFix58 == null ? "" : this.itemFix58;
	}
	
	public void setItemFix58(String value) {
		this.itemFix58 = value;
	}
		
	public String getItemFix58c() {
		return this.itemFix58c == null ? "" : this.itemFix58c;
	}
	
	public void setItemFix58c(String value) {
		// Stored on its own, so changing itemFix58 later does not update this.
		this.itemFix58c = value;
	}
	
	public String getItemFix79() {
		// Item fixed field 79 text; itemFix79Len3 and branchesLabel are both derived from this
		// value in init.
		return this.itemFix79 == null ? "" : this.itemFix79;
	}

	public void setItemFix79(String value) {
		this.itemFix79 = value;
	}

	
	public String getItemFix79Len3() {
		return this.itemFix79Len3 == null ? "" : this.itemFix79Len3;
	}

	public void setItemFix79Len3(String value) {
		// Stored on its own, so setItemFix79 does not update this or branchesLabel.
		this.itemFix79Len3 = value;
	}
	
	public void setBranchesLabel(String value) {
		this.branchesLabel = value;
	}
	
	public String getBranchesLabel() {
		return this.branchesLabel == null ? "" : this.branchesLabel;
	}
	
	public void setConcatIndex(String value) {
		this.concatIndex = value;
	}
	
	public String getConcatIndex() {
		// Built in init from the bib record together with the call var field.
		return this.concatIndex == null ? "" : this.concatIndex;
	}
	
	public void setConcatIndexCR(String value) {
		// Not linked to concatIndex; each setter changes only its own field.
		this.concatIndexCR = value;
	}
	
	public String getConcatIndexCR() {
		return this.concatIndexCR == null ? "" : this.concatIndexCR;
	}
	
	public void setAcctname(String value) {
		this.acctname = value;
	}
	
	/**
	 * The same value for any records, since init fetches it without a record argument.
	 */
	public String getAcctname() {
		return this.acctname == null ? "" : this.acctname;
	}
	
	public void setBibt(String value) {
		this.bibt = value;
	}
	
	public String getBibt() {
		return this.bibt == null ? "" : this.bibt;
	}
	
	public void setBib245(String value) {
		this.bib245 = value;
	}
	
	public String getBib245() {
		// Despite the plain name, this is subfield a of the 245 field.
		return this.bib245 == null ? "" : this.bib245;
	}
	
	public void setItema(String value) {
		this.itema = value;
	}
	
	/**
	 * itema to itemz all share this pattern: the setter stores the subfield text as given and the
	 * getter returns "" when the field is null, including when init never ran.
	 */
	public String getItema() {
		return this.itema == null ? "" : this.itema;
	}

	
	public void setItemb(String value) {
		this.itemb = value;
	}
	
	public String getItemb() {
		return this.itemb == null ? "" : this.itemb;
	}

	public void setItemc(String value) {
		this.itemc = value;
	}
	
	public String getItemc() {
		return this.itemc == null ? "" : this.itemc;
	}
	
	public void setItemd(String value) {
		this.itemd = value;
	}
	
	public String getItemd() {
		return this.itemd == null ? "" : this.itemd;
	}

	public void setIteme(String value) {
		this.iteme = value;
	}
	
	public String getIteme() {
		return this.iteme == null ? "" : this.iteme;
	}
	
	public void setItemf(String value) {
		this.itemf = value;
	}
	
	public String getItemf() {
		return this.itemf == null ? "" : this.itemf;
	}

	
	public void setItemg(String value) {
		this.itemg = value;
	}
	
	public String getItemg() {
		return this.itemg == null ? "" : this.itemg;
	}
	
	public void setItemh(String value) {
		this.itemh = value;
	}
	
	public String getItemh() {
		return this.itemh == null ? "" : this.itemh;
	}
	
	public void setItemi(String value) {
		this.itemi = value;
	}
	
	public String getItemi() {
		return this.itemi == null ? "" : this.itemi;
	}	
	
	public void setItemj(String value) {
		this.itemj = value;
	}
	
	public String getItemj() {
		return this.itemj == null ? "" : this.itemj;
	}
	
	public void setItemk(String value) {
		this.itemk = value;
	}
	
	public String getItemk() {
		return this.itemk == null ? "" : this.itemk;
	}
	
	public void setIteml(String value) {
		this.iteml = value;
	}
	
	public String getIteml() {
		return this.iteml == null ? "" : this.iteml;
	}

	public void setItemm(String value) {
		this.itemm = value;
	}
	
	public String getItemm() {
		return this.itemm == null ? "" : this.itemm;
	}
	
	public void setItemn(String value) {
		this.itemn = value;
	}
	
	public String getItemn() {
		return this.itemn == null ? "" : this.itemn;
	}

	public void setItemo(String value) {
		this.itemo = value;
	}
	
	public String getItemo() {
		return this.itemo == null ? "" : this.itemo;
	}

	public void setItemp(String value) {
		this.itemp = value;
	}
	
	public String getItemp() {
		return this.itemp == null ? "" : this.itemp;
	}	
	
	public void setItemq(String value) {
		this.itemq = value;
	}
	
	public String getItemq() {
		return this.itemq == null ? "" : this.itemq;
	}

	
	public void setItemr(String value) {
		this.itemr = value;
	}
	
	public String getItemr() {
		return this.itemr == null ? "" : this.itemr;
	}
	
	public void setItems(String value) {
		this.items = value;
	}
	
	public String getItems() {
		return this.items == null ? "" : this.items;
	}
	
	public void setItemt(String value) {
		this.itemt = value;
	}
	
	public String getItemt() {
		return this.itemt == null ? "" : this.itemt;
	}
	
	public void setItemu(String value) {
		this.itemu = value;
	}
	
	public String getItemu() {
		return this.itemu == null ? "" : this.itemu;
	}
	
	public void setItemv(String value) {
		this.itemv = value;
	}
	
	public String getItemv() {
		return this.itemv == null ? "" : this.itemv;
	}
	
	public void setItemw(String value) {
		this.itemw = value;
	}
	
	public String getItemw() {
		return this.itemw == null ? "" : this.itemw;
	}

	public void setItemx(String value) {
		this.itemx = value;
	}
	
	public String getItemx() {
		return this.itemx == null ? "" : this.itemx;
	}	
	
	public void setItemy(String value) {
		this.itemy = value;
	}
	
	public String getItemy() {
		return this.itemy == null ? "" : this.itemy;
	}
	
	public void setItemz(String value) {
		this.itemz = value;
	}
	
	public String getItemz() {
		return this.itemz == null ? "" : this.itemz;
	}

	private String constructCallNumericAll() {
		// Reads the fields directly, not through the getters, so it sees their raw values; init
		// calls it only after both parts are set.
		return this.callNumericStart + this.callNumericAfterDec;
	}
	
	
}
