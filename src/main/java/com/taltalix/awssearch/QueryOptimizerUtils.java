package com.taltalix.awssearch;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class QueryOptimizerUtils {
	/**
	 * Optimizes the string for indexing process
	 * 
	 * The process has two parts:
	 * 
	 * 1. A facetmediatype term is kept as is, up to its closing parenthesis;
	 * in all other tokens the dots are replaced by spaces.
	 * 
	 * 2. All tokens except facetcollections and facetlocations terms are
	 * lower cased, and a GREEK SMALL LETTER FINAL SIGMA is replaced by a
	 * GREEK SMALL LETTER SIGMA.
	 * 
	 * @param query the query string
	 * @return the query string after optimization
	 */
	static String optimizeForIndexing(String query) {
		// Null gives an empty string.
		if (null == query) {
			return "";
		}

		// Prefix checks match lower-case prefixes only, so "FACETMEDIATYPE:" gets ordinary dot
		// handling.
		List<String> tokens = getQueryTokensWithoutNeedlessDots(query);

		tokens = getlowerCasedTokens(tokens);

		return buildStringFromTokens(tokens);
	}

	private static String buildStringFromTokens(List<String> tokens) {
		// Joined with single spaces, so runs of whitespace collapse. Blank input gives "".
		String finalString = StringUtils.join(tokens.toArray(), " ");

		return finalString;
	}

	private static List<String> getlowerCasedTokens(List<String> tokens) {
		List<String> lowerCasedTokens = new ArrayList<String>();
		for (String currentToken : tokens) {
			lowerCasedTokens.add(getLowerCaseIfNecessary(currentToken));
		}
		return lowerCasedTokens;
	}

	private static String getLowerCaseIfNecessary(String currentToken) {
		// Checked per whitespace token: in "facetlocations:Main Hall" only the first token keeps
		// its case.
		if (!isTokenFacetLocationOrCollection(currentToken)) {
			currentToken = currentToken.toLowerCase();
			// Lower casing can yield ς for a word-ending capital sigma, so both forms are folded
			// to σ.
			currentToken = currentToken.replaceAll("ς", "σ");
		}
		return currentToken;
	}

	private static List<String> getQueryTokensWithoutNeedlessDots(String query) {
		List<String> result = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(query);
		while (tokenizer.hasMoreTokens()) {
			String currentToken = tokenizer.nextToken();
			if (tokenIsFacetMediaType(currentToken)) {
				currentToken = getStringUntilClosingParenthesis(currentToken,
						tokenizer);
			} else {
				// "a.b.c" becomes "a b c", which is then split into three tokens.
				currentToken = currentToken.replaceAll("\\.", " ");
			}
			addStringToListAsTokens(currentToken, result);
		}
		return result;
	}

	/**
	 * Appends the following tokens to a token holding an opening parenthesis
	 * until the closing parenthesis is reached.
	 */
	private static String getStringUntilClosingParenthesis(String currentToken,
			StringTokenizer remaingTokens) {
		if (currentToken.contains("(")) {
			// Joins tokens until one ends with ")" or the input runs out. A ")" inside a token
			// does not stop it.
			while (!currentToken.endsWith(")") && remaingTokens.hasMoreTokens()) {
				currentToken = currentToken + " " + remaingTokens.nextToken();
			}
		}
		return currentToken;
	}

	private static void addStringToListAsTokens(String currentToken,
			List<String> result) {
		StringTokenizer st = new StringTokenizer(currentToken);
		while (st.hasMoreTokens()) {
			result.add(st.nextToken());
		}
	}

	private static boolean tokenIsFacetMediaType(String currentToken) {
		return currentToken.startsWith("facetmediatype:");
	}

	private static boolean isTokenFacetLocationOrCollection(String currentToken) {
		return currentToken.startsWith("facetcollections:")
				|| currentToken.startsWith("facetlocations:");
	}

}
