package com.taltalix.fund;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container for {@link FundType}.
 */
public interface FundManager
{
   /*
    * EXTERNAL FUND
    */
   public List<ExternalFund> getExternalFunds(int accountingUnit);
   /**
    * Takes a Set. ExternalFundStub does not override equals, so two stubs with the same code
    * number stay separate entries.
    */
   public void uploadExternalFunds(int accountingUnit,
                             Set<ExternalFund> externalFunds);
   public Date getExternalFundLastModified(int acct_unit);

   /*
    * FUND
    */
   public List<Fund> getFunds(int accountingUnit, FundType fundType);
   /**
    * Reads the inactive fund file (FNDINACT); getFunds reads the current FUND records.
    */
   public List<Fund> getInactiveFunds(int accountingUnit,
                                      FundType fundType);

   /**
    * Same Set rule as for external funds: FundStub does not override equals, so equal-looking
    * funds are not merged.
    */
   public void updateFunds(int accountingUnit, FundType fundType,
                      Set<Fund> funds);

   public Date getFundLastModified(int accountingUnit, FundType fundType);

   /**
    * Takes only an accounting unit and a fund type, so it selects no single fund. To remove one
    * current fund by number, use deleteCurrentFundByFundNum.
    */
   public void deleteFund(int accountingUnit, FundType fundType);

   /*
    * FUND SUMMARY
    */
   public List<FundSummary> getFundSummaries(int accountingUnit,
                                             FundType fundType);
   public List<FundSummary> getInactiveFundSummaries(int accountingUnit,
                                                     FundType fundType);

   /**
    * Declared to throw Exception, unlike updateFunds, so callers must handle or propagate it.
    */
   public void uploadFundSummaries(int accountingUnit, FundType fundType,
                              Set<FundSummary> fundSummaries)
                                 throws Exception;

   /**
    * Counterpart to getFundLastModified, for the summary records of the same unit and type.
    */
   public Date getFundSummaryLastModified(int accountingUnit,
                                     FundType fundType);

    /*
    * CURRENT FUND SUMMARY
    */
   public void uploadCurrentFundSummaryByFundNum(int accountingUnit,
                                            int codeNum,
                                            FundSummary fundSummary)
                                               throws Exception;

    /**
     * Calling <i>copyCurrentFunds</i> extracts selected properties
     * from the inactive fund records
     * and copies them into the current fund record, and copies properties
     * from the inactive fund summary records of the same fund type to the
     * current fund summary records related to those inactive records.
     * @param accountingUnit (1-900)
     * @param fundType
     */
   public void copyCurrentFunds(int accountingUnit, FundType fundType)
                           throws Exception;

   /*
    * LAST LIEN NUM
    */
   public int getLastLienNum(int accountingUnit, FundType fundType);
   /**
    * This interface has no combined read-and-increment. Allocating the next lien number as
    * getLastLienNum followed by setLastLienNum is two separate calls, so concurrent callers must
    * not interleave them.
    */
   public void setLastLienNum(int accountingUnit, FundType fundType,
                              int lastLienNum);
   
   /*
    * LAST VOUCHER/CHECK NUM
    */
   public int getLastVoucherNum(int accountingUnit, FundType fundType);
   /**
    * Same two-call rule as setLastLienNum, applied to voucher and check numbers.
    */
   public void setLastVoucherNum(int accountingUnit, FundType fundType,
                                 int lastVoucherNum);
   
   /**
    * Removes one current fund, chosen by its code_num, within the accounting unit.
    */
   public void deleteCurrentFundByFundNum(int accountingUnit, int code_num);
   
   /*
    * FUND CODE
    */
   public int getNewFundCodeNum(int accountingUnit, String fund_code);
   
   /**
    * Returns the {@link Fund} "code" according to the given fund number.
    * 
    * <p>Note this is a <i>distinct</i> code from {@link FundSummary#code_num}.
    * 
    * @param accountingUnit
    * @param fund_num
    * @return <i>fund_code</i> or null if no match found.
    */
   public String getFundCode(int accountingUnit, int fund_num);
   
   /*
    * MIGRATION
    */
   public void migrateExternalFunds(int accountingUnit, Set<ExternalFund> data);
   /**
    * The migration methods take the fund type as a String, while the regular methods take
    * FundType.
    */
   public void migrateFunds(int accountingUnit, String fundType, Set<Fund> data);
   public void migrateInactiveFunds(int accountingUnit, String fundType, Set<Fund> data);
   public void migrateFundSummaries(int accountingUnit, String fundType, Set<FundSummary> data) throws Exception;
   /**
    * Read and delete here use FundType; migrateFundTypeSummary takes the type as a String.
    */
   public FundTypeSummary getFundTypeSummary(int accountingUnit, FundType fundType);
   public void deleteFundTypeSummary(int accountingUnit, FundType fundType);
   public void migrateFundTypeSummary(int accountingUnit, String type, FundTypeSummary data);
   
   /**
    * USE WITH CAUTION.
    * 
    * <p>Deletes FUND/FNDINACT records having acct_unit.
    *  
    * @param acctUnit 
    */
   public void deleteFundsByAccountingUnit(int acctUnit);
   
   /**
    * USE WITH CAUTION.
    * 
    * <p>Delete a set {@link FundType#CODE_STAR5, code_star6,...,codeADDLn} of subfund codes
    *    from FUND/FNDINACT and HOLDING/HLDINACT file records. Intended for deleting records
    *    associated with secondary subfund code(s) but not the actual {@link FundType#CODE_STAR}
    *    <i>subfund_code</i>.
    * 
    * <p>Deleting the "primary" {@link FundType#CODE_STAR} subfund code for holding
    *    and fund records would cause the orphaned existence of HOLDING records
    *    related to a SUMMARY_FUND and ...
    *    
    * <p>Deleting the "primary" {@link FundType#CODE_STAR} subfund code for fund summary
    *    records would cause the orphaned existence fund records related to an EXTERNAL_FUND
    *    and ...
    *    
    * @param accountingUnit
    * @param subfundCodes REPEAT: A set of <i>secondary</i> subfund codes.
    */
   public void deleteFundsByAcctUnitFundCodes(int accountingUnit, Set<String> subfundCodes);
   
   
   /**
    * Obtain a {@link List} of {@link ExternalFund} from {@link FundType#EXTERNAL_FUND} records having a {@link ExternalFund#code_num} in <i>extFundCodes</i>.
    * 
    * <p>Mimic the structure of {@link #getExternalFunds}.
    * 
    * @param accountingUnit
    * @param extFundCodes
    * @param fetchaAll       Input parameter used for "Enable the option below to see all inactive records" option of FundTransferDialog. 
    *                        Can be also used to exclude inactive records.
    * @return 
    */
   public List<ExternalFund> getExternalFundsByAcctUnitFundCodes(int accountingUnit, Set<String> extFundCodes, boolean fetchaAll);
   
   /**
    * Obtain a {@link List} of {@link Fund} from {@link FundType#SUMMARY_FUND} records having a {@link Fund#code_num} in <i>extFundCodes</i>.
    * 
    * <p>Mimic the structure of {@link #getFunds}.
    * 
    * @param accountingUnit
    * @param extFundCodes
    * @param fetchaAll       Input parameter used for "Enable the option below to see all inactive records" option of FundTransferDialog. 
    *                        Can be also used to exclude inactive records.
    * @return 
    */
   public List<Fund> getFundsByAcctUnitFundTypeFundCodes(int accountingUnit, FundType fundType, Set<String> extFundCodes, boolean fetchaAll);
   
   /**
    * Obtain a {@link List} of {@link FundSummary} from {@link FundType#SUMMARY_FUND} records having a {@link FundSummary#code_num} in <i>extFundCodes</i>.
    * 
    * <p>Mimic the structure of {@link #getFundSummaries}.
    * 
    * @param accountingUnit
    * @param extFundCodes
    * @param fetchaAll       Input parameter used for "Enable the option below to see all inactive records" option of FundTransferDialog. 
    *                        Can be also used to exclude inactive records.
    * @return 
    */
   public List<FundSummary> getFundSummariesByAcctUnitFundTypeFundCodes(int accountingUnit, FundType fundType, Set<String> extFundCodes, boolean fetchaAll);
   
   
   /**
    * Appends the {@link ExternalFund#code_num} in <i>codeNums</i> to the relevant {@link ExternalFund}
    *    files. Owing to the fact that records can be moved to the Active file "at will",
    *    handling <i>code_num</i> collisions is to be handled by the caller prior to calling.
    * @param accountingUnit
    * @param externalFunds Cannot be null/empty. 
    * @return Mapping of the <i>original</i> external fund code to the newly appended {@link ExternalFund#codeNum}.
    */
   public Map<String, Integer> appendExternalFunds(int accountingUnit, Set<ExternalFund> externalFunds);

   
   /**
    * Appends the {@link Fund#code_num} in <i>funds</i> to the relevant {@link Fund}
    *    files. Owing to the fact that records can be moved to the Active file "at will",
    *    handling <i>code_num</i> collisions is to be handled by the caller prior to calling.
    * @param accountingUnit
    * @param fundType
    * @param funds Cannot be null/empty. 
    */
   public void appendFunds(int accountingUnit, String fundType, Set<Fund> funds);
   
   /**
    * Appends the {@link FundSummary#code_num} in <i>codeNums</i> to the relevant {@link FundSummary}
    *    files. Owing to the fact that records can be moved to the Active file "at will",
    *    handling <i>code_num</i> collisions is to be handled by the caller prior to calling.
    * @param accountingUnit
    * @param fundType
    * @param fundSummaries Cannot be null/empty. 
    */
   public void appendFundSummaries(int accountingUnit, String fundType, Set<FundSummary> fundSummaries) throws Exception;

   /**
    * USE WITH CAUTION.
    *
    * <p>Only use this if you can guarantee that there will be no
    * {@link HoldingManager} references to the {@link ExternalFund#codeNum} in
    * <i>codeNums</i>. Normally, this deletion will result in
    * referential integrity violations (proper and improper) at the System7X
    * server, and it is recommended that you check for and properly remove
    * these relationships prior to deletion.
    *
    * @param accountingUnit
    * @param codeNums Cannot be null/empty.
    */
   public void deleteExtFundsByAcctUnitCodeNums(int accountingUnit, Set<Integer> codeNums);

}
