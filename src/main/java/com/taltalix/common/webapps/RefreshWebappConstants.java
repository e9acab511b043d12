package com.taltalix.common.webapps;

/**
 * These are compile-time constants, so referencing classes inline them and must be recompiled
 * after a change.
 */
public class RefreshWebappConstants {
	
	/* For ResearchPro User Portal Server */
	public static final String RESEARCHPRO_PUBCOOKIE_TEA_KEY = "YOUR_PUBCOOKIE_TEA_KEY";
	
}
