/*
 * Keeps static, lazily built caches of the phrase rules, which are fetched from the phrase index
 * manager on first use and then reused without refresh. One map keys a single rule by
 * "recordType:phraseTypeCode". The other groups rules under
 * "recordType:varFieldTypeCode:marcTagPattern", and getRulesByVarfield matches a variable field
 * against those keys.
 */
package com.taltalix.browse2;

import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.phraseindex.PhraseIndexManager;
import com.taltalix.phraseindex.PhraseRule;
import com.taltalix.record2.VarFieldData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class PhraseRules {
	private static Map<String, PhraseRule> m_hRuleMap = null;
	private static HashMap<String, ArrayList<PhraseRule>> m_hMarcRuleMap = null;
	private static Collection<PhraseRule> m_cRules = null;

	public static PhraseIndexManager getPhraseManager() {
		return BeanLoader.getPhraseIndexManager();
	}

	/**
	 * When two rules share a key, the lower display order wins and ties keep the earlier rule, so
	 * orders 3 and 1 leave the rule with order 1.
	 */
	public static Map<String, PhraseRule> getPhraseRuleMap() {
		if (m_hRuleMap == null) {
			Collection<PhraseRule> rules = getPhraseRules();

			m_hRuleMap = new HashMap<String, PhraseRule>();
			for (PhraseRule rule : rules) {
				PhraseRule prevRule = m_hRuleMap.get(rule.getRecordType() + ":"
						+ rule.getPhraseTypeCode());

				// keep the rule with the lowest display order per key
				if (prevRule == null
						|| prevRule.getDisplayOrder() > rule.getDisplayOrder())
					m_hRuleMap.put(rule.getRecordType() + ":"
							+ rule.getPhraseTypeCode(), rule);
			}
		}
		return m_hRuleMap;
	}

	private static Collection<PhraseRule> getPhraseRules() {
		if (m_cRules == null)
			m_cRules = getPhraseManager().getAllPhraseRules();

		return m_cRules;
	}

	/**
	 * Builds the field key from the record type, tag and MARC tag, such as "b:t:245". A cached key
	 * matches if it starts with that text, or if the whole field key matches the cached key read
	 * as a regex, as "b:t:24." does. The set drops duplicate rules, and the method returns an
	 * empty list rather than null when nothing matches. Rule order across keys follows HashMap
	 * iteration, which is unspecified.
	 */
	public static ArrayList<PhraseRule> getRulesByVarfield(VarFieldData varField) {
		if (m_hMarcRuleMap == null) {
			m_hMarcRuleMap = new HashMap<String, ArrayList<PhraseRule>>();
			Collection<PhraseRule> rules = getPhraseRules();

			for (PhraseRule rule : rules) {
				String ruleStr = rule.getRecordType() + ":"
						+ rule.getVarFieldTypeCode() + ":"
						+ rule.getMarcTagPattern();

				ArrayList<PhraseRule> ruleList;
				if ((ruleList = m_hMarcRuleMap.get(ruleStr)) == null) {
					ruleList = new ArrayList<PhraseRule>();
					m_hMarcRuleMap.put(ruleStr, ruleList);
				}
				ruleList.add(rule);
			}
		}

		if (m_hMarcRuleMap == null)
			return null;

		Set<String> keys = m_hMarcRuleMap.keySet();
		if (keys == null)
			return null;

		LinkedHashSet<PhraseRule> matchingRules = new LinkedHashSet<PhraseRule>();
		String varfieldKey = null;

		for (String key : keys) {
			varfieldKey = varField.getRecordKey().getRecordType() + ":"
					+ varField.getTag() + ":" + varField.getMarcTag();

			if (key.startsWith(varfieldKey))
				matchingRules.addAll(m_hMarcRuleMap.get(key));
			else
			{
				// A cached key that is not a valid regex makes Pattern.compile throw
				// PatternSyntaxException.
				Pattern pattern = Pattern.compile(key);

				Matcher matcher = pattern.matcher(varfieldKey);
				if (matcher.matches())
					matchingRules.addAll(m_hMarcRuleMap.get(key));
			}
		}

		if (matchingRules.isEmpty())
		{
			Logger.getLogger(PhraseRule.class)
					.info("PhraseRule.getRulesByVarfield() no matching rule found for "
							+ varfieldKey);
		}

		return new ArrayList<PhraseRule>(matchingRules);
	}

	/**
	 * Returns true only for operation 'E' or 'K', and false when the operation is null.
	 */
	public static boolean isKeep(PhraseRule rule) {
		if (rule.getOperation() != null)
			return (rule.getOperation() == 'E' || rule.getOperation() == 'K');
		else
			return false;
	}


}
