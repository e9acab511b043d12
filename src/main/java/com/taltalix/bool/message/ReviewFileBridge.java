/*
 * Flattens a ReviewFile into bean-style getters for messages and rebuilds one from such getters.
 * FromFile wraps a file in Impl, which reads the file and its definition at call time. ToFile
 * copies every getter into ReviewFile and ReviewFileDefinition builders. Status travels as a
 * single character through one bidirectional table. The definition's query travels as text,
 * produced by a swappable writer and parsed by a swappable reader.
 */
package com.taltalix.bool.message;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableBiMap;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.ReviewFileDefinition.Flag;
import com.taltalix.bool.domain.ReviewFileDefinitionReader;
import com.taltalix.bool.domain.ReviewFileDefinitionWriter;
import com.taltalix.record2.RecordType;

import java.util.Date;

public interface ReviewFileBridge {

	int getId();
	
	int getMax();
	
	char getStatusCode();
	
	Date getBoolDate();
	
	String getName();
	
	RecordType getRecordType();
	
	String getRecordRange();
	
	String getBoolQuery();
	
	Boolean isLookupCall();
	
	Boolean isLookup880();
	
	Boolean isCardSearch();
	
	Boolean isSearchHoldings();
	
	Boolean isStoreField();
	
	int getCount();
	
	String getUserName();
	
	String getOwnerName();
	
	String getSorterSpec();
	
	String getListerSpec();
	
	String getListExportSpec();
	
	
	/**
	 * Each status maps to exactly one character and back, so statusForCode and codeForStatus stay
	 * inverses of each other.
	 */
	ImmutableBiMap<Character,ReviewFile.Status> statusesByCode = ImmutableBiMap.<Character,ReviewFile.Status>builder()
		.put('c', ReviewFile.Status.COMPLETE)
		.put('e', ReviewFile.Status.EMPTY)
		.put('r', ReviewFile.Status.ERROR)
		.put('p', ReviewFile.Status.IN_PROGRESS)
		.put('l', ReviewFile.Status.LISTING)
		.put('s', ReviewFile.Status.SORTING)
		.put(' ', ReviewFile.Status.UNKNOWN)
		.build();

	/**
	 * A character that is not in the table, such as '\0', yields null rather than an exception;
	 * 'c' yields COMPLETE.
	 */
	Function<Character,ReviewFile.Status> statusForCode = Functions.forMap(statusesByCode, null);
	
	Function<ReviewFile.Status,Character> codeForStatus = Functions.forMap(statusesByCode.inverse(), null);
	
	/**
	 * These are shared instances, so swapping the reader or writer on them through the test hooks
	 * affects every caller.
	 */
	Function<ReviewFileBridge,ReviewFile> toFile = new ToFile();
	
	Function<ReviewFile,ReviewFileBridge> fromFile = new FromFile();
	
	
	public class FromFile implements Function<ReviewFile,ReviewFileBridge> {

		private static final ReviewFileDefinition EMPTY_DEFINITION = ReviewFileDefinition.builder().build();
		
		private ReviewFileDefinitionWriter definitionWriter = ReviewFileDefinitionWriter.Producing.multipleLines();
		
		
		@VisibleForTesting
		void writeDefinitionUsing(ReviewFileDefinitionWriter writer) {
			definitionWriter = writer;
		}
		
		@Override
		public ReviewFileBridge apply(ReviewFile file) {
			return new Impl(file);
		}
		
		public class Impl implements ReviewFileBridge {

			private final ReviewFile file;

			private Impl(ReviewFile file) {
				this.file = file;
			}
			
			@Override
			public int getId() {
				return file.id();
			}

			@Override
			public int getMax() {
				return file.capacity();
			}

			@Override
			public char getStatusCode() {
				ReviewFile.Status status = file.status();
				// A file with no status reports '\0', which ToFile maps back to a null status.
				return status != null ? codeForStatus.apply(file.status()) : '\0';
			}

			@Override
			public Date getBoolDate() {
				long timestamp = file.modifiedTimestamp();
				// A timestamp of zero or less reports no date, and ToFile then leaves the modified
				// time unset, so such a file round-trips without a timestamp.
				return timestamp > 0 ? new Date(timestamp) : null;
			}

			@Override
			public String getName() {
				return file.name().orNull();
			}

			@Override
			public RecordType getRecordType() {
				return definition().recordType();
			}

			@Override
			public String getRecordRange() {
				return definition().range().orNull();
			}

			@Override
			public String getBoolQuery() {
				String queryAsString = null;
				ReviewFileDefinition definition = definition();
				// Without a query the result is null. With a query that the writer cannot handle,
				// a fixed marker line is returned in place of the text.
				if (definition.query().isPresent()) {
					queryAsString = definitionWriter.canWrite(definition)
						? definitionWriter.write(definition)
						: "@CANNOT_WRITE_QUERY\n";
				}
				return queryAsString;
			}

			@Override
			public Boolean isLookupCall() {
				return hasFlag(Flag.LOOKUP_CALL);
			}

			@Override
			public Boolean isLookup880() {
				return hasFlag(Flag.LOOKUP_880);
			}

			@Override
			public Boolean isSearchHoldings() {
				return hasFlag(Flag.SEARCH_HOLDINGS);
			}

			@Override
			public Boolean isCardSearch() {
				return hasFlag(Flag.SEARCH_CARD);
			}

			@Override
			public Boolean isStoreField() {
				return hasFlag(Flag.STORE_BOXES);
			}
			
			/**
			 * Boxes the definition's answer to fit the Boolean getters.
			 */
			private Boolean hasFlag(ReviewFileDefinition.Flag flag) {
				return definition().hasFlag(flag);
			}
			
			private ReviewFileDefinition definition() {
				// A file without a definition behaves like the empty definition, so record type,
				// range, query and flags all read as unset.
				return file.definition().or(ReviewFileDefinition.EMPTY);
			}

			@Override
			public int getCount() {
				return file.size();
			}

			@Override
			public String getUserName() {
				return file.user().orNull();
			}

			@Override
			public String getOwnerName() {
				return file.owner().orNull();
			}

			@Override
			public String getSorterSpec() {
				return file.sortDefinition().orNull();
			}

			@Override
			public String getListerSpec() {
				return file.listDefinition().orNull();
			}

			@Override
			public String getListExportSpec() {
				return file.exportDefinition().orNull();
			}
			
		}
	}
	
	public class ToFile implements Function<ReviewFileBridge,ReviewFile> {
		
		private ReviewFileDefinitionReader definitionReader = ReviewFileDefinitionReader.Expecting.multipleLines();
		
		@VisibleForTesting
		void readDefinitionUsing(ReviewFileDefinitionReader reader) {
			definitionReader = reader;
		}
		
		@Override
		public ReviewFile apply(ReviewFileBridge bridge) {
			// An empty name becomes null, and an unmapped status character gives a null status.
			ReviewFile.Builder builder = ReviewFile
				.builder()
				.forId(bridge.getId())
				.withCapacity(bridge.getMax())
				.withStatus(statusForCode.apply(bridge.getStatusCode()))
				.named(Strings.emptyToNull(bridge.getName()))
				.definedBy(definitionFrom(bridge))
				.withSize(bridge.getCount())
				.usedBy(bridge.getUserName())
				.ownedBy(bridge.getOwnerName())
				.sortingDefinedBy(bridge.getSorterSpec())
				.listingDefinedBy(bridge.getListerSpec())
				.exportingDefinedBy(bridge.getListExportSpec());
			// The date is only applied when present, so the builder keeps its default modified
			// time otherwise.
			if (bridge.getBoolDate() != null) {
				builder.modifiedAt(bridge.getBoolDate().getTime());
			}
			return builder.build();
		}
		
		private ReviewFileDefinition definitionFrom(ReviewFileBridge bridge) {
			ReviewFileDefinition.Builder builder = ReviewFileDefinition
				.builder()
				.retrievingRecordsOfType(bridge.getRecordType())
				.belongingToRange(Strings.emptyToNull(Strings.nullToEmpty(bridge.getRecordRange()).trim()));
			if (bridge.getBoolQuery() != null) {
				// The whole definition text is parsed, but only its query is kept. A reader result
				// of null leaves the definition without a query.
				ReviewFileDefinition definition = definitionReader.read(bridge.getBoolQuery());
				if (definition != null) {
					builder.matching(definition.query().orNull());
				}
			}
			addFlagIfNecessary(builder, Flag.LOOKUP_CALL, bridge.isLookupCall());
			addFlagIfNecessary(builder, Flag.LOOKUP_880, bridge.isLookup880());
			addFlagIfNecessary(builder, Flag.SEARCH_CARD, bridge.isCardSearch());
			addFlagIfNecessary(builder, Flag.SEARCH_HOLDINGS, bridge.isSearchHoldings());
			addFlagIfNecessary(builder, Flag.STORE_BOXES, bridge.isStoreField());
			return builder.build();
		}
		
		private void addFlagIfNecessary(ReviewFileDefinition.Builder builder, Flag flag, Boolean value) {
			// A null flag value counts as false.
			if (Optional.fromNullable(value).or(false)) {
				builder.withFlag(flag);
			}
		}
	}
}
