/*
 * Standardizes text for indexing and sorting by running chains of rules, named by RuleId, over a
 * string. Each entry point first runs a preprocessing pass (pre-rules, leading-word skipping, each
 * rule class's static preProcess(String), post-rules) and then a rule pass that builds a Rule
 * object per RuleId and feeds its result through pre- and post-rules. _apply switches individual
 * rules on or off from behavior settings, which the getters load lazily from Suite2Lookup (or key
 * defaults) and cache in fields. The shared instance also holds currentRuleNum, the indexing flag,
 * the subfield filter and the article list, so every call reads and overwrites this common state.
 */
package com.taltalix.diac.stand;

import com.taltalix.diac.DiacManager;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.VarField;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class StandRule {

	private static final Logger logger = Logger.getLogger(StandRule.class);
	/**
	 * Single shared instance; getInstance hands it out only after setSuite2Lookup has been called
	 * on it.
	 */
	private final static StandRule standRuleInstance = new StandRule(null);
	private Suite2Lookup suite2Lookup;
	private DiacManager diacManager;

	private String fileNumbers = null;
	private String indexedPunctuation = null;
	private String sAmpersandSub = null;
	private Boolean bRunningNumPad = null;
	private Boolean bUnimarcNonindexing = null;
	private Boolean bEstonianSort = null;
	private Boolean bInterfileVW = null;
	private Boolean bRemoveArabicPrefix = null;
	private Boolean bStandArabicAaskp = null;
	private Boolean bStandJapanese = null;
	/**
	 * Unlike the settings above, this flag is not lazily loaded: it starts false and only
	 * setIndexing changes it.
	 */
	private Boolean bIsIndexing = false;
	/**
	 * Overwritten by every entry point with the rule number of the requested RuleId, so rules
	 * working under this instance can read which top-level rule is running.
	 */
	protected int currentRuleNum = 0;
	private java.util.List<String> initialArticles = null;
	private String sSubfldList = null; //for either keep or removal, not both
	private char cSubfCode;  // 'K' keeps the listed subfields, 'R' removes them

	/**
	 * Creates a separate instance with its own settings cache, not the shared one returned by
	 * getInstance.
	 */
	@Deprecated
	public StandRule() {
	}

	private StandRule(Void v) {
	}

	private static StandRule getSpringInstance() {
		return standRuleInstance;
	}

	public static StandRule getInstance() {
		if (standRuleInstance.suite2Lookup == null)
			throw new IllegalStateException("not yet initialized");
		return getSpringInstance();
	}

	public void setSuite2Lookup(Suite2Lookup suite2Lookup) {
		this.suite2Lookup = suite2Lookup;
	}

	public void setDiacManager(DiacManager diacManager) {
		this.diacManager = diacManager;
	}

	DiacManager getDiacManager() {
		return this.diacManager;
	}

	public String standText(RuleId ruleId, String sData) {
		return standText(ruleId, sData, null);
	}

	/**
	 * Unlike standText, this skips the null check and subfield filtering, uses no field metadata
	 * and runs as a nested call, so no ampersand substitution and no final StandThai pass.
	 */
	String internalStandText(RuleId ruleId, String sData) {
		currentRuleNum = ruleId.getRuleNum();

		sData = _preprocess(ruleId, sData, null);
		return _applyRule(ruleId, sData, null, false);
	}

	/**
	 * @param ruleId   rule to use
	 * @param sData    input text; null is treated as empty
	 * @param sFgt     field tag string; only the first character is used
	 */
	public String standText(RuleId ruleId, String sData, String sFgt) {
		if (sData == null)
			sData = "";

		// An empty or null tag gives null metadata, which turns GenRule10 off and makes GenRule26
		// depend only on the settings.
		FieldMetadata fieldMetadata = sFgt != null && sFgt.length() > 0 ? FieldMetadata.create(sFgt.charAt(0)) : null;
		sData = fix_call_subflds(sData);
		currentRuleNum = ruleId.getRuleNum();

		sData = _preprocess(ruleId, sData, fieldMetadata);
		return _applyRule(ruleId, sData, fieldMetadata, true);
	}

	public String standField(RuleId ruleId, VarField field) {
		String sData = fix_call_subflds(field.getContent());
		currentRuleNum = ruleId.getRuleNum();

		sData = _preprocess(ruleId, sData, field.getMetadata());
		// Indexing is forced on only for the rule pass and then restored, so preprocessing runs
		// under the caller's previous flag value.
		Boolean bOldVal = isIndexing();
		setIndexing(true);
		String sReturn = _applyRule(ruleId, sData, field.getMetadata(), true);
		setIndexing(bOldVal);
		return sReturn;
	}

	/**
	 * execute pre-rules, rule-specific preProcess method and post-rules recursively
	 *
	 * @param ruleId rule to use
	 */
	private String _preprocess(RuleId ruleId, String sData, FieldMetadata metadata) {
		// A disabled rule skips its whole subtree, including its pre- and post-rules.
		if (!_apply(ruleId, metadata))
			return sData;

		for (RuleId preRule : ruleId.getPreRules())
			sData = _preprocess(preRule, sData, metadata);

		SkipType skipType = ruleId.getSkipType();
		sData = _processSkip(skipType, sData);

		// The method is invoked with a null target, so it must be static; if a rule class has
		// none, the exception is logged as a warning and the data passes through unchanged.
		try {
			Method method = ruleId.getRuleClass().getMethod("preProcess", String.class);
			sData = (String) method.invoke(null, sData);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}

		for (RuleId postRule : ruleId.getPostRules())
			sData = _preprocess(postRule, sData, metadata);

		return sData;
	}

	private String _processSkip(SkipType skipType, String sIn) {
		if (skipType == SkipType.LeadingWords) {
			// Drops a leading delimiter and subfield code, e.g. "|aThe cat" becomes "The cat" and
			// then "cat"; a bare "|a" is left as is.
			if (sIn.startsWith("|") && sIn.length() > 2)
				sIn = sIn.substring(2);
			if (initialArticles != null) {
				// The server's list of initial articles replaces the built-in "the", "a", "an".
				for (String article : initialArticles) {
					// The input is lowercased but the article is not, so articles must be stored
					// lower case; only the first matching article in list order is removed, and
					// once a list is set, even an empty one, the built-ins are never used.
					if (article.length() > 0 && sIn.toLowerCase().startsWith(article + " "))
						return sIn.substring(article.length() + 1);
				}
				return sIn;
			}
			// Only one article is removed and it needs a following space: "The a b" gives "a b",
			// while "A" alone stays.
			if (sIn.toLowerCase().startsWith("the ")) {
				return sIn.substring(4);
			} else if (sIn.toLowerCase().startsWith("a ")) {
				return sIn.substring(2);
			} else if (sIn.toLowerCase().startsWith("an ")) {
				return sIn.substring(3);
			}
		}

		return sIn;
	}

	/**
	 * execute pre-rules, rule and  post-rules recursively
	 *
	 * @param ruleId rule to use
	 */
	private String _applyRule(RuleId ruleId, String sData, FieldMetadata metadata, Boolean bTopLevel) {

		if (!_apply(ruleId, metadata))
			return sData;

		// Applies only to top-level rules numbered 1 to 29 except 11, plus 40, and before any
		// pre-rule; with a loaded substitute "and", "Tom & Jerry" becomes "Tom  and  Jerry", the
		// doubled spaces coming from the padding in getAmpersandSub.
		if (bTopLevel && ((ruleId.getRuleNum() > 0 && ruleId.getRuleNum() < 30 && ruleId.getRuleNum() != 11) || ruleId.getRuleNum() == 40)) {
			sData = sData.replace("&", getAmpersandSub());
		}
		// For nested calls the message is built only when trace is enabled, but it is written at
		// debug level.
		if (bTopLevel || logger.isTraceEnabled())
			logger.debug("Applying " + ruleId + " to " + sData);

		for (RuleId preRule : ruleId.getPreRules())
			sData = _applyRule(preRule, sData, metadata, false);

		// A pre-rule may yield null; returning here avoids building a StringReader over null.
		if (sData == null)
			return null;

		Reader reader = new StringReader(sData);
		try {
			// Each rule class needs a public constructor taking a Reader; the same text is also
			// passed through setData, and the back-reference lets the rule read this instance's
			// settings.
			Rule rule = (Rule) ruleId.getRuleClass().getConstructor(Reader.class).newInstance(reader);
			rule.setStandRule(this);
			rule.setData(sData);
			rule.setFieldMetadata(metadata);
			sData = rule.getResult();

			for (RuleId postRule : ruleId.getPostRules())
				sData = _applyRule(postRule, sData, metadata, false);

			// Every top-level call ends with a StandThai pass unless StandThai itself was
			// requested.
			if (bTopLevel && !ruleId.equals(RuleId.StandThai))
				sData = _applyRule(RuleId.StandThai, sData, metadata, false);

			if (bTopLevel || logger.isTraceEnabled())
				logger.debug("Data out =  " + sData);
		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
		return sData;
	}

	private boolean _apply(RuleId ruleId, FieldMetadata metadata) {
		switch (ruleId) {
			case GenRule10:
			case GenRulePost10:
				// Tests whether the tag character occurs anywhere in the file-number string, e.g.
				// tag 'b' with "abc" is true.
				return metadata != null ? getFileNumbers().indexOf(metadata.getTag()) >= 0 : false;
			case GenRule21:
				return isEstonianSort();
			case GenRule23:
				return isUnimarcNonindexing();
			case GenRule25:
				return isInterfileVW();
			case GenRule26:
				// GenRule26 and GenRule47 never both apply: with AASKP on only 47 can run, with it
				// off only 26 can, and neither runs for tag 'a'.
				if (isStandArabicAaskp()) return false;
				return metadata != null ? (isRemoveArabicPrefix() && metadata.getTag() != 'a') : isRemoveArabicPrefix();
			case GenRule47:
				if (metadata != null && metadata.getTag() == 'a') return false;
				return isStandArabicAaskp();
			default:
				return true;
		}
	}

	//-------------------------getters and setters ----------------------
	public String getFileNumbers() {
		// Null means not loaded yet; setting null through the setter forces a reload on the next
		// call, and a set value is kept for the life of the instance.
		if (fileNumbers == null) {
			if (suite2Lookup != null)
				fileNumbers = suite2Lookup.getBehaviorString(BehaviorKeyConstant.FILE_NUMBERS, "def");
			else
				fileNumbers = BehaviorKeyConstant.FILE_NUMBERS.getStringValue();
		}

		return fileNumbers;
	}

	public void setFileNumbers(String sTypes) {
		this.fileNumbers = sTypes;
	}

	public String getAmpersandSub() {
		if (sAmpersandSub == null) {
			if (suite2Lookup != null)
				sAmpersandSub = suite2Lookup.getBehaviorString(BehaviorKeyConstant.AMPERSAND_SUB, "def");
			else
				sAmpersandSub = BehaviorKeyConstant.AMPERSAND_SUB.getStringValue();

			// Padding is added only to a loaded value; a value given to setAmpersandSub is used
			// exactly as passed.
			sAmpersandSub = " " + sAmpersandSub + " ";
		}

		return sAmpersandSub;
	}

	public void setAmpersandSub(String sSub) {
		this.sAmpersandSub = sSub;
	}

	public String getIndexPunctuation() {
		if (indexedPunctuation == null) {
			if (suite2Lookup != null)
				indexedPunctuation = suite2Lookup.getBehaviorString(BehaviorKeyConstant.PUNCTUATION_INDEXED, "def");
			else
				indexedPunctuation = BehaviorKeyConstant.PUNCTUATION_INDEXED.getStringValue();
		}
		return indexedPunctuation;
	}

	public void setIndexPunctuation(String sIndexed) {
		this.indexedPunctuation = sIndexed;
	}

	public Boolean isRunningNumPadding() {
		if (bRunningNumPad == null) {
			if (suite2Lookup != null)
				bRunningNumPad = suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.RUNNING_NUM_PADDING, "def");
			else
				bRunningNumPad = BehaviorKeyConstant.RUNNING_NUM_PADDING.getBooleanValue();
		}
		return bRunningNumPad;
	}

	public void setRunningNumPadding(Boolean bOnOff) {
		this.bRunningNumPad = bOnOff;
	}

	public Boolean isUnimarcNonindexing() {
		if (bUnimarcNonindexing == null) {
			if (suite2Lookup != null)
				bUnimarcNonindexing = suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.UNIMARC_NONINDEXING, "def");
			else
				bUnimarcNonindexing = BehaviorKeyConstant.UNIMARC_NONINDEXING.getBooleanValue();
		}
		return bUnimarcNonindexing;
	}

	public void setUnimarcNonindexing(Boolean bOnOff) {
		bUnimarcNonindexing = bOnOff;
	}

	public Boolean isEstonianSort() {
		if (bEstonianSort == null) {
			if (suite2Lookup != null)
				bEstonianSort = suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.ESTONIAN_SORT, "def");
			else
				bEstonianSort = BehaviorKeyConstant.ESTONIAN_SORT.getBooleanValue();
		}
		return bEstonianSort;
	}

	public void setEstonianSort(Boolean bOnOff) {
		bEstonianSort = bOnOff;
	}

	public Boolean isInterfileVW() {
		if (bInterfileVW == null) {
			if (suite2Lookup != null)
				bInterfileVW = suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.INTERFILE_V_W, "def");
			else
				bInterfileVW = BehaviorKeyConstant.INTERFILE_V_W.getBooleanValue();
		}
		return bInterfileVW;
	}

	public void setInterfileVW(Boolean bOnOff) {
		bInterfileVW = bOnOff;
	}

	//RemoveArabicPrefix and StandArabicAaskp are loaded independently
	public Boolean isRemoveArabicPrefix() {
		if (bRemoveArabicPrefix == null) {
			if (suite2Lookup != null)
				bRemoveArabicPrefix = suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.REMOVE_ARABIC_PREFIX, "def");
			else
				bRemoveArabicPrefix = BehaviorKeyConstant.REMOVE_ARABIC_PREFIX.getBooleanValue();
		}
		return bRemoveArabicPrefix;
	}

	public void setRemoveArabicPrefix(Boolean bOnOff) {
		bRemoveArabicPrefix = bOnOff;
	}

	public Boolean isStandArabicAaskp() {
		if (bStandArabicAaskp == null) {
			if (suite2Lookup != null)
				bStandArabicAaskp = suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.STAND_ARABIC_AASKP, "def");
			else
				bStandArabicAaskp = BehaviorKeyConstant.STAND_ARABIC_AASKP.getBooleanValue();
		}
		return bStandArabicAaskp;
	}

	public void setStandArabicAaskp(Boolean bOnOff) {
		bStandArabicAaskp = bOnOff;
	}

	public Boolean isStandJapanese() {
		if (bStandJapanese == null) {
			if (suite2Lookup != null)
				bStandJapanese = suite2Lookup.getBehaviorBoolean(BehaviorKeyConstant.STAND_JAPANESE, "def");
			else
				bStandJapanese = BehaviorKeyConstant.STAND_JAPANESE.getBooleanValue();
		}
		return bStandJapanese;
	}

	public void setStandJapanese(Boolean bOnOff) {
		bStandJapanese = bOnOff;
	}

	public Boolean isIndexing() {
		return bIsIndexing;
	}

	public void setIndexing(Boolean bOnOff) {
		bIsIndexing = bOnOff;
	}

	/**
	 * Sets the initial articles (lower case) that a leading-words rule skips, in place of the
	 * built-in "the", "a" and "an".
	 */
	public void useInitialArticles(Iterable<String> articles) {
		// Copies the articles so later changes to the caller's iterable have no effect; there is
		// no way here to return to the built-in articles.
		java.util.List<String> list = new java.util.ArrayList<String>();
		for (String article : articles)
			list.add(article);
		initialArticles = list;
	}

	public String getSubfldList() {
		// Prefixes the mode letter again, so the result has the same form setSubfldList accepts,
		// e.g. "Kab".
		if (sSubfldList != null)
			return cSubfCode + sSubfldList;
		return null;
	}

	public void setSubfldList(String sSubflds) {
		// A single letter such as "K", or a first character other than K or R, clears the filter;
		// cSubfCode keeps its old value but is unused while the list is null.
		if (sSubflds == null || sSubflds.length() < 2) {
			sSubfldList = null;
			return;
		}
		if (sSubflds.charAt(0) == 'K' || sSubflds.charAt(0) == 'R') {
			cSubfCode = sSubflds.charAt(0);
			sSubfldList = sSubflds.substring(1);
		} else {
			sSubfldList = null;
		}
	}

	private String fix_call_subflds(String inStr) {
		if ((sSubfldList == null || inStr == null) || inStr.isEmpty()) {
			return inStr;
		} else if (!inStr.contains("|")) {
			return inStr;
		} else {
			StringBuilder sb = new StringBuilder();
			StringTokenizer st = new StringTokenizer(inStr, "|", false);
			String sTmp;
			// Text before the first delimiter is kept as is; StringTokenizer skips empty tokens,
			// so "||" adds nothing.
			if (!inStr.startsWith("|")) {
				sb.append(st.nextToken());
			}
			while (st.hasMoreTokens()) {
				sTmp = st.nextToken();
				// A token is a subfield code followed by its content; a code with no content is
				// dropped.
				if (sTmp.length() < 2) continue;
				Boolean inList = (sSubfldList.contains(sTmp.substring(0, 1)));
				if ((cSubfCode == 'K' && inList) ||
						(cSubfCode == 'R' && !inList)) {
					// Kept subfields lose delimiter and code and are joined with no separator:
					// with "Kab" (or "Rc"), "X|aFoo|bBar|cBaz" gives "XFooBar".
					sb.append(sTmp.substring(1));
				}
			}
			return sb.toString();
		}
	}

}
