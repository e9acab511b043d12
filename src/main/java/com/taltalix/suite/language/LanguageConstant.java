/*
 * Enumerates supported languages, each with its English name and its name in that language. The
 * code is not stored but derived from the constant: getCode lowercases the enum name, and toString
 * returns that code.
 */
package com.taltalix.suite.language;

public enum LanguageConstant
{
	AFR("Afrikaans", "Afrikaans"),
	ARA("Arabic", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"),
	BAQ("Basque", "Euskara"),
	CAT("Catalan", "Català"),
	CHT("Traditional Chinese", "\u4e2d\u6587"),
	/**
	 * CHT and CHX carry the same native name, as do FRC and FRF, so the native name alone cannot
	 * identify a language.
	 */
	CHX("Simplified Chinese", "\u4e2d\u6587"),
	DUT("Dutch", "Nederlands"),
	ENG("English", "English"),
	EST("Estonian", "Eesti Keel"),
	FIN("Finnish", "Suomi"),
	FRC("Canadian French", "Français"),
	FRF("French", "Français"),
	GAG("Galician", "Galego"),
	GEO("Georgian", "ქართული"),
	GER("German", "Deutsch"),
	GRE("Greek", "ελληνικά"),
	HEB("Hebrew", "עברית"),
	HMN("Hmong", "Hmong"),
	IRI("Irish Gaelic", "Gaeilge"),
	ITA("Italian", "Italiano"),
	JPN("Japanese", "日本語"),
	KOR("Korean", "한국어"),
	MAY("Malay", "Bahasa Malaysia"),
	MAO("Maori", "Māori"),
	NOR("Norwegian", "Norsk"),
	POL("Polish", "Język Polski"),
	POR("Portuguese", "Português"),
	RUS("Russian", "русский язык"),
	SCO("Scottish Gaelic", "Gàidhlig"),
	SOT("Sotho", "Sesotho"),
	SPI("Spanish", "Español"),
	SWE("Swedish", "Svenska"),
	THX("Thai", "ภาษา ไทย"),
	TUR("Turkish", "Türkçe"),
	VAL("Valencian", "Valencià"),
	VIE("Vietnamese", "Tiếng Việt"),
	WEX("Welsh", "Cymraeg"),
	ZUL("Zulu", "IsiZulu");

	private final String nameInEnglish;
	private final String nameInOwnLanguage;
	
	LanguageConstant(final String nameInEnglish, final String nameInOwnLanguage) {
		this.nameInEnglish = nameInEnglish;
		this.nameInOwnLanguage = nameInOwnLanguage;
	}	
	
	public String getNameInEnglish() {
		return nameInEnglish;
	}

	public String getNameInOwnLanguage() {
		return nameInOwnLanguage;
	}

	public String getCode() {
		// super.toString() is Enum's constant name, so FRC yields "frc"; calling the overridden
		// toString here would recurse.
		return super.toString().toLowerCase();
	}
	
	public String toString() {
		return getCode();
	}
}
