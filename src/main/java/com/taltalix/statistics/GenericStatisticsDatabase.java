/*
 * Implements StatisticsDatabase by turning each call into one named statement run through a
 * NamedStatementExecutor, with values passed as named Parameters and, for filtered lookups, as a
 * BooleanQuery built by condition(). Read methods copy result columns onto StatResultFile,
 * StatSavedQuery or StatReportColumn objects through their setters, substituting 0, false, an
 * empty string or null where a value is absent. The process* methods step through every returned
 * row and hand each one to a caller-supplied consumer. The private Data wrapper lets one populate
 * method read either plain column names or prefixed names from a joined result, and mergeArrays
 * folds two lists of id/value pairs into rows for a single batch update.
 */
package com.taltalix.statistics;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.BooleanQuery;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.TargetQuery;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.Term;
import com.taltalix.gensql.NamedStatementExecutor;
import com.taltalix.gensql.Parameters;
import com.taltalix.gensql.ParametersList;
import com.taltalix.gensql.ResultSet;
import com.taltalix.record2.RecordType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The executor is the only state, and no method keeps a result set after it returns, so instances
 * need no opening or closing sequence and each method runs at most one statement or batch.
 */
class GenericStatisticsDatabase implements StatisticsDatabase {
	/**
	 * Every read and write goes through this executor by statement name; those names and the
	 * parameter keys used below are the contract between this class and the statements it runs.
	 */
	private final NamedStatementExecutor statementExecutor;
	
	GenericStatisticsDatabase(NamedStatementExecutor statementExecutor) {
		this.statementExecutor = statementExecutor;
	}
	
	@Override
	public boolean isOpen() {
		return true;
	}
	
	@Override
	public boolean testConnection() {
		return true;
	}
	
	@Override
	public void close() {}
	
	@Override
	public String collectionReportNameForResultFile(int id) {
		// Starts absent, so it stays absent unless first() reports a row; an absent name then
		// falls back to the literal "error" rather than null.
		Optional<String> ifName = Optional.absent();
		ResultSet rset = statementExecutor.executeQuery("collectionReportNameForResultFile", Parameters.of("results_file_id", id));
		if (rset.first()) {
			ifName = rset.getString("name");
		}
		return ifName.or("error");
	}
	
	@Override
	public boolean containsDerivedColumns() {
		// Only the presence of a row matters; no column of the result is read, so any row at all
		// makes this true.
		ResultSet rset = statementExecutor.executeQuery("containsDerivedColumns", Parameters.EMPTY);
		return rset.first();
	}
	
	@Override
	public int countResultFiles(boolean canThrow) {
		ResultSet rset = statementExecutor.executeQuery("countResultFiles", Parameters.EMPTY);
		// The count is read by column index 0, not by name; no row, or an absent value, gives 0.
		return rset.first() ? rset.get(0).or(0).intValue() : 0;
	}
	
	@Override
	public int countSavedQueries() {
		ResultSet rset = statementExecutor.executeQuery("countQueries", Parameters.EMPTY);
		// Same shape as countResultFiles: first column by index, defaulting to 0 when no row or
		// value comes back.
		return rset.first() ? rset.get(0).or(0).intValue() : 0;
	}
	
	@Override
	public void deleteColumn(int id) {
		statementExecutor.executeUpdate("deleteColumn", Parameters.of("id", id));
	}
	
	@Override
	public boolean deleteResultFile(int id, boolean cascade) {
		// The cascade flag only selects between two statement names; both receive the same id
		// parameter.
		statementExecutor.executeUpdate(cascade ? "deleteResultFileCascade" : "deleteResultFile", Parameters.of("id", id));
		return true;
	}
	
	@Override
	public boolean deleteSavedQuery(int id) {
		statementExecutor.executeUpdate("deleteQuery", Parameters.of("id", id));
		return true;
	}
	
	@Override
	public Optional<Integer> findNoCallRow(int resultFile, int agency) {
		// Every condition is built with condition(), so values are sent as strings, for example 0
		// as "0" and true as "true".
		BooleanQuery.Builder queryBuilder = BooleanQuery.builder()
				.mustInclude(condition("value:string", Operator.EQUALS, "NoCall"))
				.mustInclude(condition("field_number:int", Operator.EQUALS, 0))
				.mustInclude(condition("is_scat:boolean", Operator.EQUALS, true));
		// Any agency of -1 or below adds no agency condition, so rows from every agency match; an
		// agency of 3 adds "agency:int" EQUALS "3".
		if (agency > -1) {
			queryBuilder.mustInclude(condition("agency:int", Operator.EQUALS, agency));
		}
		// Filters travel in the BooleanQuery, while the results file id is passed separately as a
		// named parameter.
		ResultSet rset = statementExecutor.executeQuery("findRow", queryBuilder.build(), Parameters.of("results_file_id", resultFile));
		Optional<Integer> ifRow = Optional.absent();
		if (rset.first()) {
			// Only the first returned row is used; its id is converted with toInt, and an absent
			// id leaves the result absent.
			ifRow = rset.getNumber("id").transform(toInt);
		}
		return ifRow;
	}
	
	@Override
	public boolean includesCollectionReport(int resultFile) {
		// True whenever the statement returns at least one row; no column is read.
		ResultSet rset = statementExecutor.executeQuery("includesCollectionReport", Parameters.of("results_file_id", resultFile));
		return rset.first();
	}
	
	@Override
	public int insertCell(int resultFile, int row, int column, long value) {
		// Writes one cell; the row and column ids are not checked against the results file here.
		Parameters params = Parameters.builder()
				.add("results_file_id", resultFile)
				.add("row_id", row)
				.add("column_id", column)
				.add("cell_value", value)
				.build();
		statementExecutor.executeUpdate("insertCell", params);
		return 1;
	}
	
	@Override
	public int insertColumn(int resultFile, StatReportColumn column) {
		// Sends the column's name, sequence, flags and inflation settings; width, type, format and
		// attributes are not part of the insert and are written by updateColumn.
		Parameters params = Parameters.builder()
				.add("results_file_id", resultFile)
				.add("name", column.get_sColName())
				.add("column_sequence", column.get_iColumnSequence())
				.add("is_derived", column.get_bDerivedColumn())
				.add("is_collection_report", column.get_bCollectionRpt())
				.add("display_averages", column.get_bDisplayAverages())
				.add("project_for_inflation", column.get_bProjectForInflation())
				.add("payment_range", column.get_ePaymentRange())
				.add("average_type", column.get_eAverageType())
				.add("inflation_type", column.get_eInflationType())
				.add("inflation_multiplier", column.get_fInflationMultiplier())
				.add("inflation_rate", column.get_fInflationRate())
				.build();
		// The statement is expected to produce a generated key; with none, the method returns 0,
		// which callers see in place of a new id.
		Optional<Number> ifGeneratedKey = statementExecutor.executeInsert("insertColumn", params);
		return ifGeneratedKey.or(0).intValue();
	}
	
	@Override
	public int insertResultFile(int savedQuery) {
		// The accum_at value is taken from the server clock via Utils at the moment of insertion,
		// not from the caller.
		Optional<Number> ifGeneratedKey = statementExecutor.executeInsert("insertResultFile", Parameters.of("query_id", savedQuery, "accum_at", Utils.getServerDateTimeInSQLFormat()));
		return ifGeneratedKey.or(0).intValue();
	}
	
	@Override
	public int insertSavedQuery(StatSavedQuery savedQuery) {
		// Writes every saved-query setting in one insert; a null last-run date is replaced by the
		// string "0000-00-00", while every other value is passed as the getter returns it, null
		// included.
		Parameters params = Parameters.builder()
				.add("is_displayable", savedQuery.get_bIsDisplayableSavedQuery())
				.add("name", savedQuery.get_sSavedQueryName())
				.add("initials", savedQuery.get_sLogin())
				.add("date_created", savedQuery.get_sDateCreated())
				.add("time_created", savedQuery.get_sTimeCreated())
				.add("date_last_run", savedQuery.get_sDateLastRun() == null ? "0000-00-00" : savedQuery.get_sDateLastRun())
				.add("time_last_run", savedQuery.get_sTimeLastRun())
				.add("range_type", savedQuery.get_eRangeType())
				.add("end_case", savedQuery.get_eEndCase())
				.add("index_type", savedQuery.get_eIndexType())
				.add("range", savedQuery.get_sRange())
				.add("query_type", savedQuery.get_eQueryType())
				.add("record_type", savedQuery.get_cRecordType())
				.add("split_multi_fields", savedQuery.get_bSplitMultiFields())
				.add("limit_by_time", savedQuery.get_bLimitByTime())
				.add("base_on_paid_dates", savedQuery.get_bBaseOnPaidDates())
				.add("split_by_copies", savedQuery.get_bSplitByCopies())
				.add("time_resolution", savedQuery.get_eTimeResolution())
				.add("field_use_fiscal_year", savedQuery.get_bFieldUseFiscalYear())
				.add("year_type", savedQuery.get_eYearType())
				.add("year1", savedQuery.get_iYear1())
				.add("year2a", savedQuery.get_iYear2a())
				.add("year2b", savedQuery.get_iYear2b())
				.add("fast_accumulation", savedQuery.get_bFastAccumulation())
				.add("quarter_type", savedQuery.get_eQuarterType())
				.add("quarter1", savedQuery.get_sQuarter1())
				.add("quarter2a", savedQuery.get_sQuarter2a())
				.add("quarter2b", savedQuery.get_sQuarter2b())
				.add("month_type", savedQuery.get_eMonthType())
				.add("date_month1", savedQuery.get_sDateMonth1())
				.add("date_month2a", savedQuery.get_sDateMonth2a())
				.add("date_month2b", savedQuery.get_sDateMonth2b())
				.add("day_range_type", savedQuery.get_eDayRangeType())
				.add("date_day1_start", savedQuery.get_sDateDay1Start())
				.add("date_day1_end", savedQuery.get_sDateDay1End())
				.add("date_day2a_start", savedQuery.get_sDateDay2aStart())
				.add("date_day2a_end", savedQuery.get_sDateDay2aEnd())
				.add("date_day2b_start", savedQuery.get_sDateDay2bStart())
				.add("date_day2b_end", savedQuery.get_sDateDay2bEnd())
				.add("periodic_date_fld", savedQuery.get_iPeriodicDateFld())
				.add("periodic_time_unit", savedQuery.get_ePeriodicTimeUnit())
				.add("periodic_use_fiscal_year", savedQuery.get_bPeriodicUseFiscalYr())
				.add("number_of_periods", savedQuery.get_iNumberOfPeriods())
				.add("periodic_start_year", savedQuery.get_iPeriodicStartYear())
				.add("periodic_start_quarter", savedQuery.get_sPeriodicStartQuarter())
				.add("date_periodic_start_month", savedQuery.get_sDatePeriodicStartMonth())
				.add("date_periodic_start_day", savedQuery.get_sDatePeriodicStartDay())
				.add("xtab_type", savedQuery.get_eXTabType())
				.add("xtab_x_field", savedQuery.get_iXTabXField())
				.add("xtab_y_field", savedQuery.get_iXTabYField())
				.build();
		// Returns the generated key as the new query id, or 0 when no key comes back.
		Optional<Number> ifGeneratedKey = statementExecutor.executeInsert("insertQuery", params);
		return ifGeneratedKey.or(0).intValue();
	}
	
	@Override
	public boolean loadColumn(int resultFile, int id, int type, StatReportColumn column) {
		// The type argument picks which filters apply, and only types 1 and 2 filter by results
		// file, while 3 and the default filter by column id; the first matching row is loaded.
		BooleanQuery.Builder queryBuilder = BooleanQuery.builder();
		switch (type) {
		// Type 1: a derived column of the given results file that is not a collection-report
		// column; the id argument is ignored.
		case 1:
			queryBuilder
					.mustInclude(condition("results_file_id:int", Operator.EQUALS, resultFile))
					.mustInclude(condition("is_derived:boolean", Operator.EQUALS, true))
					.mustInclude(condition("is_collection_report:boolean", Operator.EQUALS, false));
			break;
		// Type 2: the collection-report column of the given results file, whether derived or not;
		// the id argument is ignored.
		case 2:
			queryBuilder
					.mustInclude(condition("results_file_id:int", Operator.EQUALS, resultFile))
					.mustInclude(condition("is_collection_report:boolean", Operator.EQUALS, true));
			break;
		// Type 3: the column with the given id, provided it is neither derived nor a
		// collection-report column; resultFile is ignored.
		case 3:
			queryBuilder
					.mustInclude(condition("id:int", Operator.EQUALS, id))
					.mustInclude(condition("is_derived:boolean", Operator.EQUALS, false))
					.mustInclude(condition("is_collection_report:boolean", Operator.EQUALS, false));
			break;
		// Any other type: the column with the given id unless it is a collection-report column;
		// resultFile is ignored.
		default:
			queryBuilder
					.mustInclude(condition("id:int", Operator.EQUALS, id))
					.mustInclude(condition("is_collection_report:boolean", Operator.EQUALS, false));
		}
		// All filtering is in the query, so no named parameters are passed.
		ResultSet rset = statementExecutor.executeQuery("loadColumn", queryBuilder.build(), Parameters.EMPTY);
		// With no match, the column object is left exactly as it was and false tells the caller
		// nothing was loaded.
		if (!rset.first()) {
			return false;
		}
		// Absent integers become 0 and absent flags false; the name is the one string and may be
		// set to null.
		column.set_idColumn(rset.getNumber("id").or(0).intValue());
		column.set_sColName(rset.getString("name").orNull());
		column.set_iColumnSequence(rset.getNumber("column_sequence").or(0).intValue());
		column.set_iColumnWidth(rset.getNumber("column_width").or(0).intValue());
		column.set_eColType(rset.getNumber("column_type").or(0).intValue());
		column.set_eColumnFormat(rset.getNumber("column_format").or(0).intValue());
		column.set_eColumnAttributes(rset.getNumber("column_attributes").or(0).intValue());
		column.set_bDerivedColumn(rset.getBoolean("is_derived").or(false));
		column.set_bCollectionRpt(rset.getBoolean("is_collection_report").or(false));
		column.set_bDisplayAverages(rset.getBoolean("display_averages").or(false));
		column.set_bProjectForInflation(rset.getBoolean("project_for_inflation").or(false));
		column.set_ePaymentRange(rset.getNumber("payment_range").or(0).intValue());
        column.set_eAverageType(rset.getNumber("average_type").or(0).intValue());
        column.set_eInflationType(rset.getNumber("inflation_type").or(0).intValue());
        // Both inflation values are read as numbers and narrowed to float, with 0.0 when absent.
        column.set_fInflationMultiplier(rset.getNumber("inflation_multiplier").or(0.0f).floatValue());
        column.set_fInflationRate(rset.getNumber("inflation_rate").or(0.0f).floatValue());
		return true;
	}
	
	@Override
	public void loadCounts(StatResultFile resultFile) {
		// Looks up by the id already held in resultFile, which must therefore be set before the
		// call.
		ResultSet rset = statementExecutor.executeQuery("loadCounts", Parameters.of("id", resultFile.get_idResultsFile()));
		// Only the four progress fields are refreshed, and only when a row comes back; otherwise
		// resultFile is unchanged.
		if (rset.first()) {
			resultFile.set_eStatus(rset.getNumber("status").or(0).intValue());
			resultFile.set_iLastRecordCompleted(rset.getNumber("last_record_completed").or(0).intValue());
			resultFile.set_iBadRecords(rset.getNumber("bad_records").or(0).intValue());
			resultFile.set_iRecordsCompleted(rset.getNumber("records_completed").or(0).intValue());
		}
	}
	
	@Override
	public boolean loadResultFile(StatResultFile resultFile) {
		// Reads by the id already set on resultFile; populate does not touch that id, so it
		// survives the load.
		ResultSet rset = statementExecutor.executeQuery("loadResultFile", Parameters.of("id", resultFile.get_idResultsFile()));
		if (rset.first()) {
			// When no row is found, resultFile keeps whatever values it held before.
			populate(resultFile, new Data(rset));
		}
		return true;
	}
	
	@Override
	public Iterable<StatResultFile> loadResultFiles(int offset, int count) {
		// Offset and count are passed straight through as the statement's offset and limit
		// parameters.
		ResultSet rset = statementExecutor.executeQuery("loadResultFiles", Parameters.of("offset", offset, "limit", count));
		List<StatResultFile> resultFiles = new ArrayList<>();
		if (rset.first()) {
			// Each result row holds both a results file and its saved query, told apart by prefix:
			// resultFileData looks up "id" as "result_id", queryData looks up "id" as "query_id".
			final Data resultFileData = new Data(rset, s -> "result_" + s);
			final Data queryData = new Data(rset, s -> "query_" + s);
			do {
				// Rows whose result_id is absent are skipped, so the returned list can be shorter
				// than count.
				Optional<Number> ifId = resultFileData.numberNamed("id");
				if (ifId.isPresent()) {
					StatResultFile resultFile = new StatResultFile(this);
					// The id is set here because populate does not set it.
					resultFile.set_idResultsFile(ifId.get().intValue());
					populate(resultFile, resultFileData);
					// The saved query is built only when StatResultFile calls get(); queryData
					// keeps no values of its own and reads from rset at the moment get() runs.
					resultFile.afterLoaded(new Supplier<StatSavedQuery>() {
                        @Override
                        public StatSavedQuery get() {
                            StatSavedQuery savedQuery = new StatSavedQuery(GenericStatisticsDatabase.this);
                            populate(savedQuery, queryData);
                            return savedQuery;
                        }
                    });
					resultFiles.add(resultFile);
				}
			} while (rset.next());
		}
		return resultFiles;
	}
	
	/**
	 * Shared by loadResultFile, which reads plain column names, and loadResultFiles, which reads
	 * "result_"-prefixed names through Data. It sets every field except the results file id;
	 * absent numbers become 0, absent flags false and absent strings null.
	 */
	private void populate(StatResultFile resultFile, Data data) {
		// The linked saved-query id comes from the query_id column, read through the same name
		// mapping as the other fields.
		resultFile.set_idSavedQuery(data.numberNamed("query_id").or(0).intValue());
		resultFile.set_sResultsFileName(data.stringNamed("name").orNull());
		resultFile.set_eStatus(data.numberNamed("status").or(0).intValue());
		resultFile.set_sLogin(data.stringNamed("initials").orNull());
		resultFile.set_sAccumDateTime(data.stringNamed("accum_at").orNull());
		resultFile.set_iLastRecordCompleted(data.numberNamed("last_record_completed").or(0).intValue());
		resultFile.set_idScat(data.numberNamed("scat_id").or(0).intValue());
		resultFile.set_iBadRecords(data.numberNamed("bad_records").or(0).intValue());
		resultFile.set_iRecordsCompleted(data.numberNamed("records_completed").or(0).intValue());
		resultFile.set_iAccumProcessPid(data.numberNamed("accum_pid").or(0).intValue());
		resultFile.set_iFiscalYearStart(data.numberNamed("fiscal_year_start").or(0).intValue());
		resultFile.set_bScheduled(data.booleanNamed("scheduled").or(false));
		resultFile.set_iBeforeRange(data.numberNamed("before_range").or(0).intValue());
		resultFile.set_iAfterRange(data.numberNamed("after_range").or(0).intValue());
		resultFile.set_iNoDateForRange(data.numberNamed("no_date_for_range").or(0).intValue());
		resultFile.set_iAcctUnit(data.numberNamed("acctunit").or(0).intValue());
		resultFile.set_sDbName(data.stringNamed("db_name").orNull());
		resultFile.set_iSelectedFld(data.numberNamed("selected_fld").or(0).intValue());
		resultFile.set_sDescription1(data.stringNamed("description1").orNull());
		resultFile.set_sDescription2(data.stringNamed("description2").orNull());
		resultFile.set_sDescription3(data.stringNamed("description3").orNull());
		resultFile.set_sDescription4(data.stringNamed("description4").orNull());
		resultFile.set_sDescription5(data.stringNamed("description5").orNull());
	}
	
	@Override
	public Iterable<StatSavedQuery> loadSavedQueries(int offset, int count) {
		// Offset and count page through the saved queries in the same way as loadResultFiles.
		ResultSet rset = statementExecutor.executeQuery("loadQueries", Parameters.of("offset", offset, "limit", count));
		List<StatSavedQuery> queries = new ArrayList<>();
		if (rset.first()) {
			// Data is built without a prefix, so it reads the same column names as rset directly.
			Data queryData = new Data(rset);
			do {
				// Rows with an absent id are skipped and do not count toward the returned list.
				Optional<Number> ifId = rset.getNumber("id");
				if (ifId.isPresent()) {
					StatSavedQuery savedQuery = new StatSavedQuery(this);
					// populate sets the id itself, so no separate id assignment is needed here,
					// unlike loadResultFiles.
					populate(savedQuery, queryData);
					queries.add(savedQuery);
				}
			} while (rset.next());
		}
		return queries;
	}
	
	@Override
	public boolean loadSavedQuery(int id, StatSavedQuery savedQuery) {
		// Reads by the id argument, but the id stored on savedQuery comes from the row's id column
		// via populate.
		ResultSet rset = statementExecutor.executeQuery("loadQuery", Parameters.of("id", id));
		if (rset.first()) {
			// With no row, savedQuery is left as it was.
			populate(savedQuery, new Data(rset));
		}
		return true;
	}
	
	/**
	 * Used for single loads, page loads and the lazily built query of loadResultFiles. Names,
	 * initials, range, quarters, db_name and review_file_name default to an empty string when
	 * absent, while the date and time strings default to null.
	 */
	private void populate(StatSavedQuery savedQuery, Data data) {
		savedQuery.set_idSavedQuery(data.numberNamed("id").or(0).intValue());
		savedQuery.set_bIsDisplayableSavedQuery(data.booleanNamed("is_displayable").or(false));
		savedQuery.set_sSavedQueryName(data.stringNamed("name").or(""));
		savedQuery.set_sLogin(data.stringNamed("initials").or(""));
		savedQuery.set_sDateCreated(data.stringNamed("date_created").orNull());
		savedQuery.set_sTimeCreated(data.stringNamed("time_created").orNull());
		savedQuery.set_sDateLastRun(data.stringNamed("date_last_run").orNull());
		savedQuery.set_sTimeLastRun(data.stringNamed("time_last_run").orNull());
		savedQuery.set_eRangeType(data.numberNamed("range_type").or(0).intValue());
		savedQuery.set_eEndCase(data.numberNamed("end_case").or(0).intValue());
		savedQuery.set_eIndexType(data.numberNamed("index_type").or(0).intValue());
		savedQuery.set_sRange(data.stringNamed("range").or(""));
		savedQuery.set_eQueryType(data.numberNamed("query_type").or(0).intValue());
		// The record type is stored as a number and cast to a char, so 65 becomes 'A' and an
		// absent value becomes (char) 0.
		savedQuery.set_cRecordType((char) data.numberNamed("record_type").or(0).intValue());
		savedQuery.set_bSplitMultiFields(data.booleanNamed("split_multi_fields").or(false));
		savedQuery.set_bLimitByTime(data.booleanNamed("limit_by_time").or(false));
		savedQuery.set_bBaseOnPaidDates(data.booleanNamed("base_on_paid_dates").or(false));
		savedQuery.set_bSplitByCopies(data.booleanNamed("split_by_copies").or(false));
		savedQuery.set_eTimeResolution(data.numberNamed("time_resolution").or(0).intValue());
		savedQuery.set_bFieldUseFiscalYear(data.booleanNamed("field_use_fiscal_year").or(false));
		savedQuery.set_eYearType(data.numberNamed("year_type").or(0).intValue());
		savedQuery.set_iYear1(data.numberNamed("year1").or(0).intValue());
		savedQuery.set_iYear2a(data.numberNamed("year2a").or(0).intValue());
		savedQuery.set_iYear2b(data.numberNamed("year2b").or(0).intValue());
		savedQuery.set_eQuarterType(data.numberNamed("quarter_type").or(0).intValue());
		savedQuery.set_sQuarter1(data.stringNamed("quarter1").or(""));
		savedQuery.set_sQuarter2a(data.stringNamed("quarter2a").or(""));
		savedQuery.set_sQuarter2b(data.stringNamed("quarter2b").or(""));
		savedQuery.set_eMonthType(data.numberNamed("month_type").or(0).intValue());
		savedQuery.set_sDateMonth1(data.stringNamed("date_month1").orNull());
		savedQuery.set_sDateMonth2a(data.stringNamed("date_month2a").orNull());
		savedQuery.set_sDateMonth2b(data.stringNamed("date_month2b").orNull());
		savedQuery.set_eDayRangeType(data.numberNamed("day_range_type").or(0).intValue());
		savedQuery.set_sDateDay1Start(data.stringNamed("date_day1_start").orNull());
		savedQuery.set_sDateDay1End(data.stringNamed("date_day1_end").orNull());
		savedQuery.set_sDateDay2aStart(data.stringNamed("date_day2a_start").orNull());
		savedQuery.set_sDateDay2aEnd(data.stringNamed("date_day2a_end").orNull());
		savedQuery.set_sDateDay2bStart(data.stringNamed("date_day2b_start").orNull());
		savedQuery.set_sDateDay2bEnd(data.stringNamed("date_day2b_end").orNull());
		savedQuery.set_iPeriodicDateFld(data.numberNamed("periodic_date_fld").or(0).intValue());
		savedQuery.set_ePeriodicTimeUnit(data.numberNamed("periodic_time_unit").or(0).intValue());
		savedQuery.set_bPeriodicUseFiscalYr(data.booleanNamed("periodic_use_fiscal_year").or(false));
		savedQuery.set_iNumberOfPeriods(data.numberNamed("number_of_periods").or(0).intValue());
		savedQuery.set_iPeriodicStartYear(data.numberNamed("periodic_start_year").or(0).intValue());
		savedQuery.set_sPeriodicStartQuarter(data.stringNamed("periodic_start_quarter").or(""));
		savedQuery.set_sDatePeriodicStartMonth(data.stringNamed("date_periodic_start_month").orNull());
		savedQuery.set_sDatePeriodicStartDay(data.stringNamed("date_periodic_start_day").orNull());
		savedQuery.set_eXTabType(data.numberNamed("xtab_type").or(0).intValue());
		savedQuery.set_iXTabXField(data.numberNamed("xtab_x_field").or(0).intValue());
		savedQuery.set_iXTabYField(data.numberNamed("xtab_y_field").or(0).intValue());
		savedQuery.set_bFastAccumulation(data.booleanNamed("fast_accumulation").or(false));
		// call_num_priority, acctunit and db_name are read here, but neither insertSavedQuery nor
		// updateSavedQuery sends them.
		savedQuery.set_eCallNoPriority(data.numberNamed("call_num_priority").or(0).intValue());
		savedQuery.set_iAcctUnit(data.numberNamed("acctunit").or(0).intValue());
		savedQuery.set_sDbName(data.stringNamed("db_name").or(""));
		savedQuery.set_sReviewFileName(data.stringNamed("review_file_name").or(""));
	}
	
	@Override
	public void processCellsForColumn(int column, BiConsumer<Integer, Long> consumer) {
		// Every cell of the column is passed to the consumer as (row id, value); absent values
		// arrive as 0.
		ResultSet rset = statementExecutor.executeQuery("processCellsForColumn", Parameters.of("column_id", column));
		if (rset.first()) {
			do {
				// The value is widened to long, while the row id is narrowed to int.
				consumer.accept(rset.getNumber("row_id").or(0).intValue(), rset.getNumber("cell_value").or(0).longValue());
			} while (rset.next());
		}
	}
	
	@Override
	public void processCellsForRow(int resultFile, int row, Consumer<Long> consumer) {
		// Only the values reach the consumer, not the column ids, so the consumer sees them in
		// whatever order the statement returns.
		ResultSet rset = statementExecutor.executeQuery("processCellsForRow", Parameters.of("results_file_id", resultFile, "row_id", row));
		if (rset.first()) {
			do {
				consumer.accept(rset.getNumber("cell_value").or(0).longValue());
			} while (rset.next());
		}
	}
	
	@Override
	public void processColumns(int resultFile, ColumnOrder order, BiConsumer<Integer, String> consumer) {
		// The statement name is built from the order, for example BY_NAME gives
		// "processColumnsByName" and BY_ID_AND_TYPE gives "processColumnsByType".
		StringBuilder stmtNameBuf = new StringBuilder().append("processColumns");
		// A null order throws NullPointerException at this switch, as switching on a null enum
		// does in Java.
		switch (order) {
		case BY_ID:
			stmtNameBuf.append("ById");
			break;
		case BY_NAME:
			stmtNameBuf.append("ByName");
			break;
		case BY_ID_AND_TYPE:
			stmtNameBuf.append("ByType");
			break;
		// Any other order leaves the name as plain "processColumns".
		default:
		}
		ResultSet rset = statementExecutor.executeQuery(stmtNameBuf.toString(), Parameters.of("results_file_id", resultFile));
		if (rset.first()) {
			do {
				// Each column reaches the consumer as (id, name), with the name possibly null.
				consumer.accept(rset.getNumber("id").or(0).intValue(), rset.getString("name").orNull());
			} while (rset.next());
		}
	}
	
	@Override
	public void processFieldNumbers(int resultFile, boolean forScat, BiConsumer<Integer, Integer> consumer) {
		// The flag picks the statement; only the scat statement is expected to return an agency
		// column.
		ResultSet rset = statementExecutor.executeQuery(forScat ? "processFieldNumbersForScat" : "processFieldNumbers", Parameters.of("results_file_id", resultFile));
		if (rset.first()) {
			do {
				// Without forScat the agency is never read and the consumer receives 0 for it.
				Optional<Number> ifAgency = forScat ? rset.getNumber("agency") : Optional.<Number>absent();
				consumer.accept(rset.getNumber("field_number").or(0).intValue(), ifAgency.or(0).intValue());
			} while (rset.next());
		}
	}
	
	@Override
	public void processNeutralResultFiles(Consumer<Integer> idConsumer) {
		// Passes each returned id to the consumer; rows with an absent id are skipped.
		ResultSet rset = statementExecutor.executeQuery("processNeutralResultFiles", Parameters.EMPTY);
		if (rset.first()) {
			do {
				Optional<Number> ifId = rset.getNumber("id");
				if (ifId.isPresent()) {
					idConsumer.accept(ifId.get().intValue());
				}
			} while (rset.next());
		}
	}
	
	@Override
	public void processResultFiles(int offset, int count, Consumer<Integer> idConsumer) {
		// Pages through results file ids with the same offset/limit parameters as loadResultFiles,
		// skipping rows whose id is absent.
		ResultSet rset = statementExecutor.executeQuery("processResultFiles", Parameters.of("offset", offset, "limit", count));
		if (rset.first()) {
			do {
				Optional<Number> ifId = rset.getNumber("id");
				if (ifId.isPresent()) {
					idConsumer.accept(ifId.get().intValue());
				}
			} while (rset.next());
		}
	}
	
	@Override
	public void processRowIds(int resultFile, Consumer<Integer> consumer) {
		// Every row id of the results file is sent to the consumer; absent ids are skipped.
		ResultSet rset = statementExecutor.executeQuery("processRowIds", Parameters.of("results_file_id", resultFile));
		if (rset.first()) {
			do {
				Optional<Number> ifId = rset.getNumber("id");
				if (ifId.isPresent()) {
					consumer.accept(ifId.get().intValue());
				}
			} while (rset.next());
		}
	}
	
	@Override
	public void processRows(int resultFile, int fieldNumber, Integer agency, boolean orderBySequence, Consumer<RowDto> consumer) {
		// The is_scat filter follows whether an agency was given: a non-null agency selects scat
		// rows for that agency, a null agency selects non-scat rows.
		BooleanQuery.Builder queryBuilder = BooleanQuery.builder()
				.mustInclude(condition("results_file_id:int", Operator.EQUALS, resultFile))
				.mustInclude(condition("field_number:int", Operator.EQUALS, fieldNumber))
				.mustInclude(condition("is_scat:boolean", Operator.EQUALS, agency != null));
		if (agency != null) {
			queryBuilder.mustInclude(condition("agency:int", Operator.EQUALS, agency));
		}
		// The ordering is sent as a ready-made column list; both orderings start with value2 and
		// field_number and differ only in using row_sequence or value before agency.
		Parameters params = Parameters.of("order_by", orderBySequence ? "value2, field_number, row_sequence, agency" : "value2, field_number, value, agency");
		ResultSet rset = statementExecutor.executeQuery("processRows", queryBuilder.build(), params);
		if (rset.first()) {
			do {
				// Only id, format, value and value2 are filled in; the other RowDto fields keep
				// their builder defaults.
				consumer.accept(RowDto.builder()
						.withId(rset.getNumber("id").or(0).intValue())
						.withFormat(rset.getNumber("row_format").or(0).intValue())
						.withValue(rset.getString("value").orNull())
						.withValue2(rset.getString("value2").orNull())
						.build());
			} while (rset.next());
		}
	}
	
	@Override
	public void processRowsForAllFields(int resultFile, Consumer<RowDto> consumer) {
		// Sends every row of the results file, carrying field number, value and format, to the
		// consumer.
		ResultSet rset = statementExecutor.executeQuery("processRowsForAllFields", Parameters.of("results_file_id", resultFile));
		if (rset.first()) {
			do {
				consumer.accept(RowDto.builder()
						.withId(rset.getNumber("id").or(0).intValue())
						.withFieldNumber(rset.getNumber("field_number").or(0).intValue())
						.withValue(rset.getString("value").orNull())
						.withFormat(rset.getNumber("row_format").or(0).intValue())
						.build());
			} while (rset.next());
		}
	}
	
	@Override
	public void processRowsForCollectionReport(int resultFile, Consumer<RowDto> consumer) {
		// Collection-report rows carry a row_column_hiding value, passed on as the RowDto
		// collHiding field.
		ResultSet rset = statementExecutor.executeQuery("processRowsForCollectionReport", Parameters.of("results_file_id", resultFile));
		if (rset.first()) {
			do {
				consumer.accept(RowDto.builder()
						.withId(rset.getNumber("id").or(0).intValue())
						.withFieldNumber(rset.getNumber("field_number").or(0).intValue())
						.withValue(rset.getString("value").orNull())
						.withCollHiding(rset.getNumber("row_column_hiding").or(0).intValue())
						.build());
			} while (rset.next());
		}
	}
	
	@Override
	public void processRowsForColumn(int column, Consumer<Integer> idConsumer) {
		// Sends the row id of each cell in the column; rows whose row_id is absent are skipped.
		ResultSet rset = statementExecutor.executeQuery("processRowsForColumn", Parameters.of("column_id", column));
		if (rset.first()) {
			do {
				Optional<Number> ifId = rset.getNumber("row_id");
				if (ifId.isPresent()) {
					idConsumer.accept(ifId.get().intValue());
				}
			} while (rset.next());
		}
	}
	
	@Override
	public void processRowsForXtab(int resultFile, Consumer<RowDto> consumer) {
		// Each RowDto carries the xtab format, sequence and width of its row, each 0 when absent.
		ResultSet rset = statementExecutor.executeQuery("processRowsForXtab", Parameters.of("results_file_id", resultFile));
		if (rset.first()) {
			do {
				consumer.accept(RowDto.builder()
						.withId(rset.getNumber("id").or(0).intValue())
						.withValue(rset.getString("value").orNull())
						.withXtabFormat(rset.getNumber("xtab_column_format").or(0).intValue())
						.withXtabSequence(rset.getNumber("xtab_column_sequence").or(0).intValue())
						.withXtabWidth(rset.getNumber("xtab_column_width").or(0).intValue())
						.build());
			} while (rset.next());
		}
	}
	
	@Override
	public List<RowDto> processRowsForXtabExtraction(int resultFile, boolean sortNumeric) {
		List<RowDto> rowDtos = new ArrayList<>();
		// sortNumeric only picks between the statements ending in 1 and 2; both take the same
		// parameter and fill the same RowDto fields.
		ResultSet rset = statementExecutor.executeQuery(sortNumeric ? "processRowsForXtabExtraction1" : "processRowsForXtabExtraction2", Parameters.of("results_file_id", resultFile));
		if (rset.first()) {
			do {
				// Unlike the other process* methods, rows are collected into a list that is
				// returned rather than streamed to a consumer.
				rowDtos.add(RowDto.builder()
						.withId(rset.getNumber("id").or(0).intValue())
						.withFieldNumber(rset.getNumber("field_number").or(0).intValue())
						.withFieldNumber2(rset.getNumber("field_number2").or(0).intValue())
						.withFormat(rset.getNumber("row_format").or(0).intValue())
						.withValue(rset.getString("value").orNull())
						.withValue2(rset.getString("value2").orNull())
						.build());
			} while (rset.next());
		}
		return rowDtos;
	}
	
	@Override
	public void processSavedQueries(int offset, int count, Consumer<Integer> idConsumer) {
		ResultSet rset = statementExecutor.executeQuery("processQueries", Parameters.of("offset", offset, "limit", count));
		if (rset.first()) {
			do {
				Optional<Number> ifId = rset.getNumber("id");
				if (ifId.isPresent()) {
					idConsumer.accept(ifId.get().intValue());
				}
			} while (rset.next());
		}
	}
	
	@Override
	public boolean processScatCategories(int scat, int section, int category, Consumer<ScatRow> consumer) {
		// All three ids are passed as parameters, so the statement decides how they narrow the
		// rows.
		ResultSet rset = statementExecutor.executeQuery("processScatCategories", Parameters.of("scat_id", scat, "section_id", section, "category_id", category));
		if (rset.first()) {
			do {
				// Start and end numbers are read as floats, with 0.0 when absent; the letter and
				// description strings may be null.
				consumer.accept(ScatRow.builder()
						.withStartLetters(rset.getString("start_letters").orNull())
						.withStartNumbers(rset.getNumber("start_numbers").or(0.0f).floatValue())
						.withEndLetters(rset.getString("end_letters").orNull())
						.withEndNumbers(rset.getNumber("end_numbers").or(0.0f).floatValue())
						.withDescription(rset.getString("description").orNull())
						.build());
			} while (rset.next());
			// True means at least one row was given to the consumer.
			return true;
		}
		// False when the statement returned no row, so the consumer was never called.
		return false;
	}
	
	@Override
	public void processScatSectionNames(Integer scatId, Consumer<String> consumer) {
		// scatId is passed as given, null included; each section name, possibly null, is handed to
		// the consumer.
		ResultSet rset = statementExecutor.executeQuery("processScatSectionNames", Parameters.of("scat_id", scatId));
		if (rset.first()) {
			do {
				consumer.accept(rset.getString("name").orNull());
			} while (rset.next());
		}
	}
	
	@Override
	public void replaceSystemInitials() {}
	
	@Override
	public int statusForResultFile(int id) {
		// The status of the first row found for the given results file id.
		ResultSet rset = statementExecutor.executeQuery("statusForResultFile", Parameters.of("id", id));
		Optional<Number> ifStatus = Optional.absent();
		if (rset.first()) {
			ifStatus = rset.getNumber("status");
		}
		// -1 is returned both when no row is found and when its status is absent.
		return ifStatus.or(-1).intValue();
	}
	
	@Override
	public void updateCell(int row, int column, long value) {
		// The cell is identified by row and column ids only; no results file id is sent, unlike
		// insertCell.
		Parameters params = Parameters.builder()
				.add("row_id", row)
				.add("column_id", column)
				.add("cell_value", value)
				.build();
		statementExecutor.executeUpdate("updateCell", params);
	}
	
	@Override
	public boolean updateColumn(StatReportColumn column) {
		// Writes every column setting, including width, type, format and attributes, which
		// insertColumn leaves out.
		Parameters params = Parameters.builder()
				.add("id", column.get_idColumn())
				.add("name", column.get_sColName())
				.add("column_sequence", column.get_iColumnSequence())
				.add("column_width", column.get_iColumnWidth())
				.add("column_type", column.get_eColType())
				.add("column_format", column.get_eColumnFormat())
				.add("column_attributes", column.get_eColumnAttributes())
				.add("is_derived", column.get_bDerivedColumn())
				.add("is_collection_report", column.get_bCollectionRpt())
				.add("display_averages", column.get_bDisplayAverages())
				.add("project_for_inflation", column.get_bProjectForInflation())
				.add("payment_range", column.get_ePaymentRange())
				.add("average_type", column.get_eAverageType())
				.add("inflation_type", column.get_eInflationType())
				.add("inflation_multiplier", column.get_fInflationMultiplier())
				.add("inflation_rate", column.get_fInflationRate())
				.build();
		statementExecutor.executeUpdate("updateColumn", params);
		return true;
	}
	
	@Override
	public void updateColumnFormatting(int id, Parameters params) {
		// The caller's keys are renamed for the statement: col_format, col_sequence and col_width
		// become the xtab_column_* names, and any key missing from params is sent as null.
		statementExecutor.executeUpdate("updateColumnFormatting", Parameters.builder()
				.add("id", id)
				.add("row_format", params.get("row_format").orNull())
				.add("xtab_column_format", params.get("col_format").orNull())
				.add("xtab_column_sequence", params.get("col_sequence").orNull())
				.add("xtab_column_width", params.get("col_width").orNull())
				.build());
	}
	
	@Override
	public void updateDescriptions(StatResultFile resultFile) {
		// Writes only the five description strings, keyed by the results file id already set on
		// resultFile.
		Parameters params = Parameters.builder()
				.add("id", resultFile.get_idResultsFile())
				.add("description1", resultFile.get_sDescription1())
				.add("description2", resultFile.get_sDescription2())
				.add("description3", resultFile.get_sDescription3())
				.add("description4", resultFile.get_sDescription4())
				.add("description5", resultFile.get_sDescription5())
				.build();
		statementExecutor.executeUpdate("updateDescriptions", params);
	}
	
	@Override
	public void updateLastRun(StatSavedQuery savedQuery) {
		// Only the last-run date and time are written, keyed by the saved query's id.
		statementExecutor.executeUpdate("updateLastRun", Parameters.of("query_id", savedQuery.get_idSavedQuery(), "date_last_run", savedQuery.get_sDateLastRun(), "time_last_run", savedQuery.get_sTimeLastRun()));
	}
	
	@Override
	public void updateResultFile(StatResultFile resultFile) {
		// status 10 marks a completed accumulation
		boolean isCompleted = resultFile.get_eStatus() == 10;
		// The base parameters go to both statements; a null db name is sent as an empty string
		// through Strings.nullToEmpty.
		Parameters.Builder paramsBuilder = Parameters.builder()
				.add("id", resultFile.get_idResultsFile())
				.add("query_id", resultFile.get_idSavedQuery())
				.add("name", resultFile.get_sResultsFileName())
				.add("status", resultFile.get_eStatus())
				.add("initials", resultFile.get_sLogin())
				.add("accum_at", resultFile.get_sAccumDateTime())
				.add("fiscal_year_start", resultFile.get_iFiscalYearStart())
				.add("selected_fld", resultFile.get_iSelectedFld())
				.add("fld_selected", resultFile.get_bFldSelected())
				.add("scheduled", resultFile.get_bScheduled())
				.add("acctunit", resultFile.get_iAcctUnit())
				.add("db_name", Strings.nullToEmpty(resultFile.get_sDbName()));
		// The five descriptions are added only for a completed file, so a non-completed update
		// leaves them out.
		if (isCompleted) {
			paramsBuilder
					.add("description1", resultFile.get_sDescription1())
					.add("description2", resultFile.get_sDescription2())
					.add("description3", resultFile.get_sDescription3())
					.add("description4", resultFile.get_sDescription4())
					.add("description5", resultFile.get_sDescription5());
		}
		// The statement name follows the same flag, so each statement receives only the parameters
		// built for it.
		String stmtName = isCompleted ? "updateResultFileCompleted" : "updateResultFile";
		statementExecutor.executeUpdate(stmtName, paramsBuilder.build());
	}
	
	@Override
	public void updateRowFormatting(Iterable<int[]> formats, Iterable<int[]> collHidings) {
		// Each batch entry holds three values in the order id, row_format, row_column_hiding,
		// matching the names given here.
		ParametersList.Builder paramsListBuilder = ParametersList.builder().withNames("id", "row_format", "row_column_hiding");
		// A row present in only one input gets null for the value it lacks.
		for (Object[] values : mergeArrays(formats, collHidings)) {
			paramsListBuilder.withValues(values);
		}
		// All rows are written in a single batch call.
		statementExecutor.executeBatch("updateRowFormatting", paramsListBuilder.build());
	}
	
	/**
	 * Each input element is read as {id, value}, so a[0] and b[0] must exist and share the same id
	 * space. For formats {5,2} and hidings {5,1},{7,3} the result holds {5,2,1} and {7,null,3}.
	 */
	private static Iterable<Object[]> mergeArrays(Iterable<int[]> as, Iterable<int[]> bs) {
		Map<Integer, Object[]> mergedArrays = Maps.newHashMap();
		// A repeated id in the same input overwrites the earlier value, so the last one wins.
		for (int[] a : as) {
			arrayFor(mergedArrays, a[0])[1] = a[1];
		}
		for (int[] b : bs) {
			arrayFor(mergedArrays, b[0])[2] = b[1];
		}
		// Returned in HashMap order, so the batch is not sorted by id.
		return mergedArrays.values();
	}
	
	/**
	 * Creates a three-slot array on first use of an id, with the id in slot 0 and the value slots
	 * left null.
	 */
	private static Object[] arrayFor(Map<Integer, Object[]> arrays, int id) {
		Object[] array = arrays.get(id);
		if (array == null) {
			array = new Object[3];
			array[0] = id;
			arrays.put(id, array);
		}
		return array;
	}
	
	@Override
	public void updateSavedQuery(StatSavedQuery savedQuery) {
		Parameters params = Parameters.builder()
				.add("id", savedQuery.get_idSavedQuery())
				.add("is_displayable", savedQuery.get_bIsDisplayableSavedQuery())
				.add("name", savedQuery.get_sSavedQueryName())
				.add("initials", savedQuery.get_sLogin())
				.add("date_created", savedQuery.get_sDateCreated())
				.add("time_created", savedQuery.get_sTimeCreated())
				.add("date_last_run", savedQuery.get_sDateLastRun())
				.add("time_last_run", savedQuery.get_sTimeLastRun())
				.add("range_type", savedQuery.get_eRangeType())
				.add("end_case", savedQuery.get_eEndCase())
				.add("index_type", savedQuery.get_eIndexType())
				.add("range", savedQuery.get_sRange())
				.add("query_type", savedQuery.get_eQueryType())
				.add("record_type", savedQuery.get_cRecordType())
				.add("split_multi_fields", savedQuery.get_bSplitMultiFields())
				.add("limit_by_time", savedQuery.get_bLimitByTime())
				.add("base_on_paid_dates", savedQuery.get_bBaseOnPaidDates())
				.add("split_by_copies", savedQuery.get_bSplitByCopies())
				.add("time_resolution", savedQuery.get_eTimeResolution())
				.add("field_use_fiscal_year", savedQuery.get_bFieldUseFiscalYear())
				.add("year_type", savedQuery.get_eYearType())
				.add("year1", savedQuery.get_iYear1())
				.add("year2a", savedQuery.get_iYear2a())
				.add("year2b", savedQuery.get_iYear2b())
				.add("fast_accumulation", savedQuery.get_bFastAccumulation())
				.add("quarter_type", savedQuery.get_eQuarterType())
				.add("quarter1", savedQuery.get_sQuarter1())
				.add("quarter2a", savedQuery.get_sQuarter2a())
				.add("quarter2b", savedQuery.get_sQuarter2b())
				.add("month_type", savedQuery.get_eMonthType())
				.add("date_month1", savedQuery.get_sDateMonth1())
				.add("date_month2a", savedQuery.get_sDateMonth2a())
				.add("date_month2b", savedQuery.get_sDateMonth2b())
				.add("day_range_type", savedQuery.get_eDayRangeType())
				.add("date_day1_start", savedQuery.get_sDateDay1Start())
				.add("date_day1_end", savedQuery.get_sDateDay1End())
				.add("date_day2a_start", savedQuery.get_sDateDay2aStart())
				.add("date_day2a_end", savedQuery.get_sDateDay2aEnd())
				.add("date_day2b_start", savedQuery.get_sDateDay2bStart())
				.add("date_day2b_end", savedQuery.get_sDateDay2bEnd())
				.add("periodic_date_fld", savedQuery.get_iPeriodicDateFld())
				.add("periodic_time_unit", savedQuery.get_ePeriodicTimeUnit())
				.add("periodic_use_fiscal_year", savedQuery.get_bPeriodicUseFiscalYr())
				.add("number_of_periods", savedQuery.get_iNumberOfPeriods())
				.add("periodic_start_year", savedQuery.get_iPeriodicStartYear())
				.add("periodic_start_quarter", savedQuery.get_sPeriodicStartQuarter())
				.add("date_periodic_start_month", savedQuery.get_sDatePeriodicStartMonth())
				.add("date_periodic_start_day", savedQuery.get_sDatePeriodicStartDay())
				.add("xtab_type", savedQuery.get_eXTabType())
				.add("xtab_x_field", savedQuery.get_iXTabXField())
				.add("xtab_y_field", savedQuery.get_iXTabYField())
				.add("review_file_name", savedQuery.get_sReviewFileName())
				.build();
		statementExecutor.executeUpdate("updateQuery", params);
	}
	
	@Override
	public void updateStatus(StatResultFile resultFile) {
		statementExecutor.executeUpdate("updateStatus", Parameters.of("id", resultFile.get_idResultsFile(), "status", resultFile.get_eStatus()));
	}
	
	/**
	 * Every condition targets BIB records and uses the column name with its type suffix, such as
	 * "status:int", as the code; the value is turned into its string form with String.valueOf.
	 */
	private static Query condition(String column, Operator op, Object value) {
		return new TargetQuery(TargetSpec.builder().matchingRecordsOfType(RecordType.BIB).matchingCode(column).build(), Term.builder().usingOperator(op).withOperands(String.valueOf(value)).build());
	}

	/**
	 * Wraps a result set so a populate method can use logical column names while nameFor maps them
	 * to the actual names.
	 */
	private static class Data {
	    
	    private final ResultSet rset;
        /**
         * Applied to each name on every lookup; the identity mapping leaves names unchanged.
         */
        private final java.util.function.Function<String, String> nameFor;

        private Data(ResultSet rset) {
	        this(rset, java.util.function.Function.identity());
	    }
	    
	    private Data(ResultSet rset, java.util.function.Function<String, String> nameFor) {
	        this.rset = rset;
	        this.nameFor = nameFor;
	    }
	    
	    /**
	     * Each lookup reads rset when called, so the result depends on the row rset is positioned
	     * on at that moment.
	     */
	    private Optional<String> stringNamed(String name) {
	        return rset.getString(nameFor.apply(name));
	    }
	    
	    private Optional<Number> numberNamed(String name) {
	        return rset.getNumber(nameFor.apply(name));
	    }
	    
	    private Optional<Boolean> booleanNamed(String name) {
	        return rset.getBoolean(nameFor.apply(name));
	    }
	}
	
	/**
	 * Used to narrow the optional id found by findNoCallRow to an Integer.
	 */
	private static final Function<Number, Integer> toInt = new Function<Number, Integer>() {
		@Override
		public Integer apply(Number n) {
			return n.intValue();
		}
	};
}
