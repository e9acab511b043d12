package com.taltalix.nr.mediate;

import com.taltalix.MilNRProtocol;
import com.taltalix.datefield;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.Date;

/*
 * A mediated request with its citation, patron and date fields.
 * Many variables have "default (package) access".
 */
public final class NRMediatedRequest implements Cloneable {
  
   transient private String m_sArticleTitle         = "";
   transient private String m_sAuthor               = "";
   transient private String m_sCodeN                = "";
   transient private String m_sDay                  = "";
   transient private String m_sEISSN                = "";
   transient private String m_sEmail                = "";
   transient private String m_sEndPage              = "";
   transient private String m_sISSN                 = "";
   transient private String m_sIssue                = "";
   transient private String m_sJournalTitle         = "";
   transient private String m_sMonth                = "";
   transient private String m_sQuarter              = "";
   transient private String m_sSeason               = "";
   transient private String m_sStaffNote            = "";
   transient private String m_sStartPage            = "";
   transient private String m_sVolume               = "";
   
   transient private int m_iCentralBibNum       = 0;
   transient private int m_iYear                = 0;

   transient private NRTimeStamp m_DatePlaced;
   transient private NRTimeStamp m_DateToMediation;
   transient private NRTimeStamp m_NeededBy;
   
   transient private String m_sAgency           = "";
   transient private String m_sCitation         = "";
   transient private String m_sMediationReason  = "";
   transient private String m_sPatronId         = "";
   transient private String m_sPatronName       = "";
   transient private String m_sPatronNote       = "";
   transient private String m_sPatronType       = "";
   transient private int     m_iPatronNum        = 0;
   transient private String m_sInstitution = "";
   transient private String m_sNumber = "";
   transient private String m_sRequestId = "";
   transient private String m_sRequestType = "";
   transient private String m_sShortJournalTitle = "";
 
   
   transient private String     m_sPassHistory;

// derived
   transient private boolean m_bSelected;
   
   /**
    * convert a unix timestamp to a month/day/year date
    * @param unixTimeStamp seconds since the epoch
    * @return PIM/III format date string from timestamp, empty if not positive
    */
   public static String getFmtDateString(long unixTimeStamp) {
      Calendar cl = getCalendar(unixTimeStamp);
      return (cl == null) ? "" : datefield.calendarToFmtString(cl);
   } // ()
   
   public static Calendar getCalendar(long unixTimeStamp) {
      Calendar cl = null;
      if (unixTimeStamp > 0) {
         cl = Calendar.getInstance();
         cl.setTime(new Date(unixTimeStamp * 1000));
         cl.set(Calendar.MILLISECOND, 0);
      }
      return cl;
   } // ()
   
   public Object clone() {
      return copy(new NRMediatedRequest());
   } // clone()
   
   public NRMediatedRequest copy(NRMediatedRequest request) {
      request.m_sPassHistory      = m_sPassHistory;
      request.m_sEmail            = m_sEmail;
      request.m_sJournalTitle     = m_sJournalTitle;
      request.m_sArticleTitle     = m_sArticleTitle;
      request.m_sAuthor           = m_sAuthor;
      request.m_sEISSN            = m_sEISSN;
      request.m_sCodeN            = m_sCodeN;
      request.m_sIssue            = m_sIssue;
      request.m_sISSN             = m_sISSN;
      request.m_sVolume           = m_sVolume;
      request.m_sAgency           = m_sAgency;
      request.m_iCentralBibNum    = m_iCentralBibNum;
      request.m_sStartPage        = m_sStartPage;
      request.m_sEndPage          = m_sEndPage;
      request.m_iYear             = m_iYear;
      request.m_sMonth            = m_sMonth;
      request.m_sDay              = m_sDay;
      request.m_sStaffNote        = m_sStaffNote;
      request.m_sSeason           = m_sSeason;
      request.m_sQuarter          = m_sQuarter;
      request.m_DatePlaced        = (NRTimeStamp) m_DatePlaced.clone();
      request.m_DateToMediation   = (NRTimeStamp) m_DateToMediation.clone();
      request.m_NeededBy          = (NRTimeStamp) m_NeededBy.clone();
      request.m_sCitation         = m_sCitation;
      request.m_iPatronNum        = m_iPatronNum;
      request.m_sPatronNote       = m_sPatronNote;
      request.m_sMediationReason  = m_sMediationReason;
      request.m_sPatronId         = m_sPatronId;
      request.m_sPatronName       = m_sPatronName;
      request.m_sPatronType       = m_sPatronType;

      request.m_sRequestId = m_sRequestId;
      request.m_sShortJournalTitle = m_sShortJournalTitle;
      request.m_sInstitution = m_sInstitution;
      request.m_sRequestType = m_sRequestType;
      request.m_sNumber = m_sNumber;
      
      return request;
   } // copy()
   
   public boolean equals(Object o, boolean bCheckEmail) {
      if (!(o instanceof NRMediatedRequest))
         return false;
      NRMediatedRequest request = (NRMediatedRequest) o;
   // email is only compared when asked for
      boolean rt = true;
      if (bCheckEmail)
         rt = m_sEmail.equals(request.m_sEmail);
   
      rt = rt && m_sRequestId.equals(request.m_sRequestId)
            && m_sArticleTitle.equals(request.m_sArticleTitle)
            && m_sJournalTitle.equals(request.m_sJournalTitle) 
            && m_sAuthor.equals(request.m_sAuthor) 
            && m_sEISSN.equals(request.m_sEISSN) 
            && m_sCodeN.equals(request.m_sCodeN)
            && m_sIssue.equals(request.m_sIssue)
            && m_sISSN.equals(request.m_sISSN)
            && m_sVolume.equals(request.m_sVolume)
            && m_sNumber.equals(request.m_sNumber)
            && m_sAgency.equals(request.m_sAgency)
            && m_iCentralBibNum == request.m_iCentralBibNum
            && m_sStartPage.equals(request.m_sStartPage)
            && m_sEndPage.equals(request.m_sEndPage)
            && m_iYear == request.m_iYear
            && m_sMonth.equals(request.m_sMonth)
            && m_sDay.equals(request.m_sDay)
            && m_sStaffNote.equals(request.m_sStaffNote)
            && m_sSeason.equals(request.m_sSeason)
            && m_sQuarter.equals(request.m_sQuarter)
            && m_DatePlaced.equals(request.m_DatePlaced)
            && m_DateToMediation.equals(request.m_DateToMediation)
            && m_NeededBy.equals(request.m_NeededBy)
            && m_sCitation.equals(request.m_sCitation)
            && m_iPatronNum == request.m_iPatronNum
            && m_sPatronNote.equals(request.m_sPatronNote)
            && m_sMediationReason.equals(request.m_sMediationReason)
            && m_sPatronId.equals(request.m_sPatronId)
            && m_sPatronName.equals(request.m_sPatronName)
            && m_sPatronType.equals(request.m_sPatronType)
            && m_sShortJournalTitle.equals(request.m_sShortJournalTitle)
            && m_sInstitution.equals(request.m_sInstitution)
            && m_sPassHistory.equals(request.m_sPassHistory)
            && m_sRequestType.equals(request.m_sRequestType)
            && m_sNumber.equals(request.m_sNumber);
   
      return rt;
   } // equals()
   
   // ==== Accessor & Mutators: ======================
   
   protected String getAgency() {return m_sAgency;}
   protected void setAgency(String agency) {m_sAgency = agency;}
   
   public String getArticleTitle() {return m_sArticleTitle;}

   protected void setArticleTitle(String articleTitle) {
	   m_sArticleTitle = articleTitle;
   }

   // entries in the stored history are separated by \u0001; return them one per line
   protected String getPassHistory(){return m_sPassHistory.replace('\u0001', '\n');}
   protected void setPassHistory(String sPassHistory){m_sPassHistory = sPassHistory;}

   public String getAuthor() {return m_sAuthor;}
   protected void setAuthor(String author) { m_sAuthor = author;}
   public String getCitation() {return m_sCitation;}
   protected void setCitation(String citation) {m_sCitation = citation;}
   public String getCodeN() {return m_sCodeN;}
   protected void setCodeN(String codeN) {m_sCodeN = codeN;}
   public String getEISSN() {return m_sEISSN;}
   protected void setEISSN(String EISSN) {m_sEISSN = EISSN;}
   
   public String getEmail() {return m_sEmail;}

   protected void setEmail(String email) {
	   // strip surrounding spaces
	   m_sEmail = email.trim();
   }

   public String getIssue() {return m_sIssue;}
   protected void setIssue(String issue){ m_sIssue = issue;}
   public String getJournalTitle() {return m_sJournalTitle;}
   protected void setJournalTitle(String journalTitle) {m_sJournalTitle = journalTitle;}
   // '\0' drops the \u0001 separators, any other char replaces them
   protected String getMediationReason(char cReplaceChar) {
	   return (cReplaceChar == '\0') ?    m_sMediationReason.replace("\u0001", "")
		                        : m_sMediationReason.replace('\u0001', cReplaceChar);
   }
   protected void setMediationReason(String mediationReason) { m_sMediationReason = mediationReason; }
   protected String getPatronNote() {return m_sPatronNote;}
   protected void setPatronNote(String patronNote) {m_sPatronNote = patronNote;}
   protected int getPatronNum() { return m_iPatronNum; }
   protected void setPatronNum(int patronNum) { m_iPatronNum = patronNum; }
   public String getQuarter() {return m_sQuarter;}
   protected void setQuarter(String quarter) { m_sQuarter = quarter;}
   public String getSeason() {return m_sSeason;}
   protected void setSeason(String season) { m_sSeason = season;}

   public int getCentralBiBNum() {return m_iCentralBibNum;}
   protected void setCentralBiBNum(int centralBiBNum) { m_iCentralBibNum = centralBiBNum;}

   public String getDay() {return m_sDay;}
   protected void setDay(String day ) { m_sDay = day;}
   public String getEndPage() {return m_sEndPage;}
   protected void setEndPage(String endPage) { m_sEndPage = endPage;}
   
   public String getISSN() {return m_sISSN;}
   protected void setISSN(String ISSN) {m_sISSN = ISSN;}
   
   public String getMonth() {return m_sMonth;}
   protected void setMonth(String month) { m_sMonth = month;}
   
   public String getStartPage() {return m_sStartPage;}
   protected void setStartPage(String startPage) { m_sStartPage = startPage;}
   
   public String getVolume() {return m_sVolume;}
   protected void setVolume(String Volume) { m_sVolume = Volume;}
   
   public int getYear() {return m_iYear;}
   protected void setYear(int year ) {m_iYear = year;}
   
// ================= Derived =======================================
   protected boolean isSelected() {return m_bSelected;}
   protected void setIsSelected(boolean bSelected) {m_bSelected = bSelected;}
// ======================================================================
   public String getStaffNote() {return m_sStaffNote;}
   protected NRTimeStamp getDatePlaced() {return m_DatePlaced;}
   protected NRTimeStamp getDateToMediation() {return m_DateToMediation;}
   protected NRTimeStamp getNeededBy() {return m_NeededBy;}

   protected void setDatePlaced(NRTimeStamp datePlaced) {m_DatePlaced = datePlaced;}
   protected void setDateToMediation(NRTimeStamp dateToMediation) {m_DateToMediation = dateToMediation;}
   protected void setNeededBy(NRTimeStamp neededBy)  {m_NeededBy = neededBy;}

   protected void setStaffNote(String staffNote) {m_sStaffNote = staffNote;}

   public String getRequestId() {return m_sRequestId;}
   protected void setRequestId(String requestId) {m_sRequestId = requestId;}

   protected String getShortJournalTitle() {return m_sShortJournalTitle;}
   protected void setShortJournalTitle(String shortJournalTitle) {m_sShortJournalTitle = shortJournalTitle;}

   protected String getInstitution() {return m_sInstitution;}
   protected void setInstitution(String institution) {m_sInstitution = institution;}

   protected String getPatronId() {return m_sPatronId;}
   protected void setPatronId(String patronid) {m_sPatronId = patronid;}

   protected String getPatronName() {return m_sPatronName;}
   protected void setPatronName(String patronName) { m_sPatronName = patronName;}
   
   protected String getPatronType() {return m_sPatronType;}
   protected void setPatronType(String patronType) { m_sPatronType = patronType;}
   
   protected String getRequestType() {return m_sRequestType;}
   protected  void setRequestType(String requestType) { m_sRequestType = requestType;}

   public String getNumber() {return m_sNumber;}
   protected void setNumber(String number){ m_sNumber = number;}
   
   static class NRTimeStamp extends MilDenseTimestamp {
      public NRTimeStamp(long unixTimestamp) {
         super(unixTimestamp);
      }
      public NRTimeStamp(String mildenstimeString) {
         super(mildenstimeString);
      }
      public NRTimeStamp(Calendar c) {
         super(c);
      }
      public String toString() {
         return super.toIIIFormat(MilNRProtocol.DATEFMT, false);
      }
      // empty for timestamps that are not positive
      public String toString(boolean bIncludeTime) {
         return (super.toUnixTimestamp() > 0) ? 
                super.toIIIFormat(MilNRProtocol.DATEFMT, bIncludeTime)
                   : "";
      }
      
      public Object clone() {
         return super.isValid() ? new NRTimeStamp(super.toCalendar()) 
                                : new NRTimeStamp(super.toUnixTimestamp());
      } // clone()
   }
}
