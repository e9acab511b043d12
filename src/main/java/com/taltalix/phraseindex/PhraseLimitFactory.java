/*
 * Turns search-limit specifications into PhraseLimitImpl objects, each holding a type string, two
 * targets and an operator. Non-F1 rules go through _getOnePhraseLimit, which dispatches on the
 * rule prefix to one handler per rule family. Both public methods handle F1 rules themselves.
 * getPhraseLimitsFromLsearchParams also appends limits derived from the other search settings.
 * Malformed input raises the unchecked InvalidLimitException.
 */
package com.taltalix.phraseindex;

import java.util.ArrayList;
import java.util.List;

public class PhraseLimitFactory {
	public static class InvalidLimitException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public InvalidLimitException(String reason) {
			super("Invalid limit specification: " + reason);
		}
	}
	
	/**
	 * Builds the limit for an empty rule. A fixNum other than empty or "0" takes priority over
	 * fldTag, and "y28" in any case becomes type "28" with the operator forced to "=". Otherwise
	 * fldTag gets a T prefix, so fldTag "x" gives type "Tx". With neither present it throws.
	 */
	private static PhraseLimitImpl _handleFixNumOrFldTagRule(
		String fixNum,
		String fldTag,
		String op,
		String target1,
		String target2
	) {
		if (fixNum != null && !fixNum.equals("") && !fixNum.equals("0")) {
			if (fixNum.equalsIgnoreCase("y28"))
				return new PhraseLimitImpl("28", target1, target2, "=");
			else
				return new PhraseLimitImpl(fixNum, target1, target2, op);
		}
		
		if (fldTag != null && !fldTag.equals("")) {
			return new PhraseLimitImpl("T" + fldTag, target1, target2, op);
		} else {
			throw new InvalidLimitException("null rule, fixnum and fldtag");
		}
	}
	
	/**
	 * First of the two F2 limits: the fixNum follows an "F2fixnumPart|" marker, and an empty or
	 * null fixNum throws.
	 */
	private static PhraseLimitImpl _handleF2RuleFixNumPart(
		String fixNum,
		String op,
		String target1,
		String target2
	) {
		if (fixNum != null && !fixNum.equals("")) {
			return new PhraseLimitImpl("F2fixnumPart|" + fixNum, target1, target2, op);
		} else {
			throw new InvalidLimitException("rule F2 and null fixnum");
		}
	}
	
	/**
	 * Second F2 limit: it needs three characters after the "F2" prefix. So "F2abc" gives type
	 * "F2marcPart|abc", while "F2ab" throws.
	 */
	private static PhraseLimitImpl _handleF2RuleMarcSpecPart(
		String rule,
		String op,
		String target1,
		String target2
	) {
		if (rule.length() < 5)
			throw new InvalidLimitException("rule F2 and missing marc spec");
		return new PhraseLimitImpl("F2marcPart|" + rule.substring(2), target1, target2, op);
	}
	
	/**
	 * Only the first non-empty comma item after "F3" counts. An item starting with L becomes the
	 * whole type. Otherwise the type is T plus the item's first character, plus "!" and the rest
	 * when the item is longer, so "F3,xyz" skips the empty item and gives "Tx!yz". If no item is
	 * non-empty, the type stays null.
	 */
	private static PhraseLimitImpl _handleF3Rule(
		String rule,
		String op,
		String target1,
		String target2
	) {
		String[] rules = rule.substring(2).split(",");
		String type = null;
		
		for (String oneRule : rules) {
			if (oneRule.length() < 1)
				continue;
			if (oneRule.substring(0, 1).equals("L")) {
				type = oneRule;
			} else {
				type = "T" + oneRule.substring(0, 1);
				if (oneRule.length() > 1) {
					type += "!" + oneRule.substring(1);
				}
			}
				
			break;
		}
			
		return new PhraseLimitImpl(type, target1, target2, op);
	}

	/**
	 * The whole rule, prefix included, becomes the type.
	 */
	private static PhraseLimitImpl _handleF4Rule(
			String rule,
			String op,
			String target1,
			String target2
		) {
		return new PhraseLimitImpl(rule, target1, target2, op);
	}
	
	/**
	 * Returns a list because F2 expands into two limits and every other handled rule into one. op
	 * must be non-null, and "t" is rewritten to "h" before any handler sees it.
	 */
	private static List<PhraseLimit> _getOnePhraseLimit(
		String rule,
		String fixNum,
		String fldTag,
		String op,
		String target1,
		String target2
	) {
		List<PhraseLimit> phraseLimits = new ArrayList<PhraseLimit>();
		
		if (op.equals("t"))
			op = "h";
		
		if (rule == null || rule.equals("")) {
			PhraseLimit limit =
				_handleFixNumOrFldTagRule(fixNum, fldTag, op, target1, target2);
			
			phraseLimits.add(limit);
		} else if (rule.startsWith("F1")) {
			// Both public methods divert F1 rules before calling here, so this branch only rejects
			// them.
			throw new InvalidLimitException("Unhandled F1 rule");
		} else if (rule.startsWith("F2")) {
			phraseLimits.add(
				_handleF2RuleFixNumPart(fixNum, op, target1, target2)
			);
			phraseLimits.add(
				_handleF2RuleMarcSpecPart(rule, op, target1, target2)
			);
		} else if (rule.startsWith("F3")) {
			phraseLimits.add(
				_handleF3Rule(rule, op, target1, target2)
			);
		} else if (rule.startsWith("F4")) {
			phraseLimits.add(
				_handleF4Rule(rule, op, target1, target2)
			);
		} else {
			throw new InvalidLimitException("unknown rule");
		}
		
		return phraseLimits;
	}
	
	// An F1 rule uses target1 and target2 as the range of the limit.
	public static List<PhraseLimit> getPhraseLimits(
			String rule,
			String fixNum,
			String fldTag,
			String op,
			String target1,
			String target2
	) {
		List<PhraseLimit> phraseLimits = new ArrayList<PhraseLimit>();
		
		// rule must be non-null, since startsWith is called on it directly. An F1 range always
		// uses operator "w" and ignores op.
		if (!rule.startsWith("F1")) {
			phraseLimits.addAll(
				_getOnePhraseLimit(rule, fixNum, fldTag, op, target1, target2)
			);
		} else {
			phraseLimits.add(new PhraseLimitImpl("F1", target1, target2, "w"));
		}
		
		return phraseLimits;
	}
	
	/**
	 * Output order: rule limits in input order, then any unpaired F1, SUPPRESS, one scope or
	 * availability limit, READING_HISTORY, and last AUTH_MODE.
	 */
	public static List<PhraseLimit> getPhraseLimitsFromLsearchParams(
			SortedPhraseSearchParams params
	) {
		List<PhraseLimit> phraseLimits = new ArrayList<PhraseLimit>();
		
		SortedPhraseIndexLimit f1limit = null;
		for (SortedPhraseIndexLimit lsearchLimit : params.getLimits()) {
			String rule = lsearchLimit.getRule();
			String fixNum = lsearchLimit.getFixNum();
			String fldTag = lsearchLimit.getFldTag();
			String op = lsearchLimit.getOperator();
			String target1 = lsearchLimit.getTarget1();
			String target2 = lsearchLimit.getTarget2();
			
			if (!rule.startsWith("F1")) {
				phraseLimits.addAll(
					_getOnePhraseLimit(rule, fixNum, fldTag, op, target1, target2)
				);
			} else {
				// F1 limits pair up in order, and the target1 of each member forms the range with
				// operator "w". For F1 limits a, b, c, the pair a and b is added when b is
				// reached, and c is left over.
				if (f1limit == null) {
					f1limit = lsearchLimit;
				} else {
					phraseLimits.add(
						new PhraseLimitImpl(
							"F1",
							f1limit.getTarget1(),
							target1,
							"w"
						)
					);
					
					f1limit = null;
				}
			}
		}
		
		// A leftover F1 keeps its own two targets and its own operator, without the t-to-h
		// rewrite.
		if (f1limit != null) {
			phraseLimits.add(
				new PhraseLimitImpl(
					"F1",
					f1limit.getTarget1(),
					f1limit.getTarget2(),
					f1limit.getOperator()
				)
			);
		}

		if (params.getSuppress())
			phraseLimits.add(new PhraseLimitImpl("SUPPRESS", null, null, null));

		// A scope mask counts only when it is non-empty and not "x". With item statuses as well,
		// SCOPED_AVAILABILITY carries the mask; without them, SCOPEMASK does. Statuses with no
		// usable mask give AVAILABILITY, so at most one of the three is added.
		if (
			params.getScopeMask() != null
			&& !params.getScopeMask().equals("")
			&& !params.getScopeMask().equals("x")
		) {
			if (
				params.getAvailableStatuses() != null
				&& !params.getAvailableStatuses().equals("")
			) {
					phraseLimits.add(
						new PhraseLimitImpl(
							"SCOPED_AVAILABILITY",
							params.getScopeMask(),
							null,
							null
						)
					);
			} else {
				phraseLimits.add(
					new PhraseLimitImpl("SCOPEMASK", params.getScopeMask(), null, null)
				);
			}
		} else if (
			params.getAvailableStatuses() != null
			&& !params.getAvailableStatuses().equals("")
		) {
			phraseLimits.add(new PhraseLimitImpl("AVAILABILITY", null, null, null));
		}
		
		// Record number 0 counts as no patron. Otherwise the number is passed as decimal text.
		if (
			params.getPatronKey() != null
			&& params.getPatronKey().getRecordNumber() != 0
		) {
			phraseLimits.add(
				new PhraseLimitImpl(
					"READING_HISTORY",
					String.format("%d", params.getPatronKey().getRecordNumber()),
					null,
					null
				)
			);
		}
		
		// Always added. getAuthMode must be non-null, which the params Builder ensures by
		// defaulting it to NONE.
		phraseLimits.add(
			new PhraseLimitImpl("AUTH_MODE", params.getAuthMode().getCode(), null, null)
		);
		
		return phraseLimits;
	}

}
