package com.taltalix.record.history;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class VarFieldChange
		extends Change<VarField> {

	private final char tag;
	private final String marc;
	private final int occNum;
	private final Optional<String> afterValue;
	private final Optional<String> beforeValue;

	private VarFieldChange( RecordKey recordKey, Date occurred,
													Optional<String> user, Optional<String> statGroup,
													Optional<String> app, Optional<String> process,
													Optional<VarField> before, Optional<VarField> after, int occNum ) {
		super( recordKey, occurred, user, statGroup, app, process, before, after );
		this.tag = before.or( after ).transform( toTag ).or( '\u0000' );
		this.marc = before.or( after ).transform( toMarc ).or( "" );
		this.afterValue = after.isPresent() ? after.transform( toafterValue ) : null;
		this.beforeValue = before.isPresent() ? before.transform( tobeforeValue ) : null;
		this.occNum = occNum;
	}

	private static final Function<VarField, Character> toTag = new Function<VarField, Character>() {
		@Override
		public Character apply( VarField field ) {
			return field.tag();
		}
	};

	private static final Function<VarField, String> toMarc = new Function<VarField, String>() {
		@Override
		public String apply( VarField field ) {
			return ( field.marcTag().isPresent() ? field.marcTag().get() : "" )
					+ " " + ( field.marcInd1().isPresent() ? field.marcInd1().get() : "" )
					+ ( field.marcInd2().isPresent() ? field.marcInd2().get() : "" );
		}
	};

	private static final Function<VarField, String> toafterValue = new Function<VarField, String>() {
		@Override
		public String apply( VarField field ) {
			return field.content();
		}
	};

	private static final Function<VarField, String> tobeforeValue = new Function<VarField, String>() {
		@Override
		public String apply( VarField field ) {
			return field.content();
		}
	};

	public char tag() {return this.tag;}

	public String afterValue() {return (afterValue != null) ? this.afterValue.get() : null;}
	
	public String beforeValue() {return (beforeValue != null) ? this.beforeValue.get() : null;}

	public String marc() {return this.marc;}

	public int occNum() {return this.occNum;}

	@Override
	public boolean equals( Object obj ) {
		if( obj == this ) return true;
		if( obj instanceof VarFieldChange ) {
			VarFieldChange that = (VarFieldChange) obj;
			return Objects.equal( this.recordKey(), that.recordKey() )
					&& Objects.equal( this.action(), that.action() )
					&& Objects.equal( this.occurredAt(), that.occurredAt() )
					&& Objects.equal( this.user(), that.user() )
					&& Objects.equal( this.statGroup(), that.statGroup() )
					&& Objects.equal( this.app(), that.app() )
					&& Objects.equal( this.process(), that.process() )
					&& Objects.equal( this.tag, that.tag )
					&& Objects.equal( this.occNum, that.occNum )
					&& Objects.equal( this.marc, that.marc )
					&& Objects.equal( this.before(), that.before())
					&& Objects.equal( this.after(), that.after() );
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode( recordKey(), action(), occurredAt(), user(), statGroup(), app(),
				process(), tag, occNum, marc, before(), after() );
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper( this.getClass() )
				.add( "recordKey", this.recordKey() )
				.add( "action", this.action().name() )
				.add( "occurredAt", this.occurredAt() )
				.add( "user", this.user().or("<none>") )
				.add( "statGroup", this.statGroup().or("<none>") )
				.add( "app", this.app().or("<none>") )
				.add( "process", this.process().or("<none>") )
				.add( "tag", this.tag )
				.add( "marc", this.marc )
				.add( "occNum",  this.occNum)
				.add( "before", before() )
				.add( "after", after() )
				.toString();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private RecordKey recordKey;
		private Date occurred;
		private String user;
		private String statGroup;
		private String app;
		private String process;
		private VarField before;
		private VarField after;
		private int occNum;
		
		public Builder forRecord( RecordKey key ) {
			this.recordKey = key;
			return this;
		}

		public Builder occurredAt( Date date ) {
			this.occurred = date;
			return this;
		}

		public Builder byUser( String value ) {
			this.user = value;
			return this;
		}

		public Builder byStatGroup( String value ) {
			this.statGroup = value;
			return this;
		}

		public Builder byApp( String value ) {
			this.app = value;
			return this;
		}

		public Builder byProcess( String value ) {
			this.process = value;
			return this;
		}

		public Builder from( VarField field ) {
			this.before = field;
			return this;
		}

		public Builder to( VarField field ) {
			this.after = field;
			return this;
		}
		
		public Builder withOccNum (int number){
			this.occNum = number;
			return this;
		}

		public VarFieldChange build() {
			return new VarFieldChange( this.recordKey, this.occurred,
																 Optional.fromNullable( this.user ),
																 Optional.fromNullable( this.statGroup ),
																 Optional.fromNullable( this.app ),
																 Optional.fromNullable( this.process ),
																 Optional.fromNullable( this.before ),
																 Optional.fromNullable( this.after )
																,this.occNum);
		}
	}
}
