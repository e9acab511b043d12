/*
 * Holds the text fields of a journal article request as strings, each set through its own setter.
 * Most getters pass the value through trimData, so they return a trimmed string and never null.
 * The journal title, author, article title and year getters return the stored value unchanged,
 * which may be null or carry surrounding spaces.
 */
package com.taltalix.nr;

/**
 * Simple object to store information about a journal article request
 */
public class NRJournalInfo {

	/**
	 * Every field is transient, so default Java serialization leaves them out and a deserialized
	 * copy has all fields null.
	 */
	private transient String m_sAuthor;
	private transient String m_sMonth;
	private transient String m_sDay;
	private transient String m_sVolume;
	private transient String m_sIssue;
	private transient String m_sNumber;
	private transient String m_sQuarter;
	private transient String m_sSeason;
	private transient String m_sYear;
	private transient String m_sEISSN;
	private transient String m_sISSN;
	private transient String m_sArticleTitle;
	private transient String m_sJournalTitle;
	private transient String m_sArticleStartPage;
	private transient String m_sArticleEndPage;
	private transient String m_sCodeN;
	
	/**
	 * A new object has every field null; until the setters are called, the trimming getters return
	 * empty strings and the others return null.
	 */
	public NRJournalInfo(){
		
	}

    public void setJournalTitle( String sJournalTitle ) {
		m_sJournalTitle = sJournalTitle;
	}
	public String getJournalTitle(){
		return m_sJournalTitle;
	}
	public void setAuthor( String sAuthor ) {
		m_sAuthor = sAuthor;
	}
	public String getAuthor(){
		return m_sAuthor;
	}
	public void setISSN( String sISSN ) {
		m_sISSN = sISSN;
	}
	public String getISSN(){
		return trimData(m_sISSN);
	}
	public void setEISSN( String sEISSN ) {
		m_sEISSN = sEISSN;
	}
	public String getEISSN(){
		return trimData(m_sEISSN);
	}
	/**
	 * CodeN is stored as given and trimmed only when read, like ISSN.
	 */
	public String getCodeN() {
		return trimData(m_sCodeN);
	}
	public void setCodeN(String sCodeN) {
		m_sCodeN = sCodeN;
	}
	public void setArticleTitle( String sArticleTitle ) {
		m_sArticleTitle= sArticleTitle;
	}
	public String getArticleTitle(){
		return m_sArticleTitle;
	}
	public void setYear( String sYear ) {
		m_sYear = sYear;
	}
	/**
	 * Unlike month and day, the year is returned untrimmed and may be null.
	 */
	public String getYear(){
		return m_sYear;
	}
	public void setMonth( String sMonth ) {
		m_sMonth = sMonth;
	}
	public String getMonth(){
		return trimData(m_sMonth);
	}
	public void setDay( String sDay ) {
		m_sDay = sDay;
	}
	public String getDay(){
		return trimData(m_sDay);
	}
	public void setVolume( String sVolume ) {
		m_sVolume = sVolume;
	}
	public String getVolume(){
		return trimData(m_sVolume);
	}
	public void setIssue( String sIssue ) {
		m_sIssue = sIssue;
	}
	public String getIssue(){
		return trimData(m_sIssue);
	}
	public void setNumber(String sNumber) {
		m_sNumber= sNumber;
	}
	public String getNumber(){
		return trimData(m_sNumber);
	}
	public void setQuarter(String sQuarter) {
		m_sQuarter= sQuarter;
	}
	public String getQuarter(){
		return trimData(m_sQuarter);
	}
	public void setSeason(String sSeason) {
		m_sSeason = sSeason;
	}
	public String getSeason(){
		return trimData(m_sSeason);
	}
	public void setArticleStartPage(String sArticleStartPage) {
		m_sArticleStartPage = sArticleStartPage;
	}
	public String getArticleStartPage(){
		return trimData(m_sArticleStartPage);
	}
	public void setArticleEndPage(String sArticleEndPage) {
		m_sArticleEndPage = sArticleEndPage;
	}
	public String getArticleEndPage(){
		return trimData(m_sArticleEndPage);
	}
	/**
	 * Trim a piece of data, given the possibility that it might be a null reference
	 * @param sData The data to trim
	 * @return The properly trimmed data, or an empty string if it was a null reference
	 */
	private static String trimData(String sData) {
		if( sData == null) {
			return "";
		}
		// For example, " 12 " becomes "12", and a string of only spaces becomes "".
		return sData.trim();
	}
}
