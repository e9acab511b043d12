/*
 * Holds one variable field: a single-character tag, an optional MARC tag and two optional
 * indicators, plus text content. Builder collects these as plain nullable values, and build()
 * turns null MARC parts into absent Optionals and null content into an empty string, so content()
 * never returns null for a built field. equals, hashCode and toString each use all five fields.
 */
package com.taltalix.record.history;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class VarField {
	private final char tag;
	private final Optional<String> marcTag;
	private final Optional<Character> marcInd1;
	private final Optional<Character> marcInd2;
	private String content;

	private VarField( char tag, Optional<String> marcTag,
										Optional<Character> marcInd1, Optional<Character> marcInd2,
										String content ) {
		this.tag = tag;
		this.marcTag = marcTag;
		this.marcInd1 = marcInd1;
		this.marcInd2 = marcInd2;
		this.content = content;
	}

	public char tag() {return this.tag;}

	public Optional<String> marcTag() {return this.marcTag;}

	public Optional<Character> marcInd1() {return this.marcInd1;}

	public Optional<Character> marcInd2() {return this.marcInd2;}

	public String content() {return this.content;}

	@Override
	public boolean equals( Object obj ) {
		if( obj == this ) return true;
		if( obj instanceof VarField ) {
			VarField that = (VarField) obj;
			// The char tag is boxed for Objects.equal; the Optionals match when both are absent or
			// hold equal values.
			return Objects.equal( this.tag, that.tag )
					&& Objects.equal( this.marcTag, that.marcTag )
					&& Objects.equal( this.marcInd1, that.marcInd1 )
					&& Objects.equal( this.marcInd2, that.marcInd2 )
					&& Objects.equal( this.content, that.content );
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( tag, marcTag, marcInd1, marcInd2, content );
	}

	@Override
	public String toString() {
		return Objects.toStringHelper( this.getClass() )
				.add( "tag", this.tag )
				.add( "marcTag", this.marcTag )
				.add( "marcInd1", this.marcInd1 )
				.add( "marcInd2", this.marcInd2 )
				.add( "content", this.content )
				.toString();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private char tag;
		private String marcTag;
		private Character marcInd1;
		private Character marcInd2;
		private String content;

		public Builder withTag( char value ) {
			this.tag = value;
			return this;
		}

		public Builder withMarcTag( String value ) {
			this.marcTag = value;
			return this;
		}

		public Builder withMarcInd1( Character value ) {
			this.marcInd1 = value;
			return this;
		}

		public Builder withMarcInd2( Character value ) {
			this.marcInd2 = value;
			return this;
		}

		public Builder withContent( String value ) {
			this.content = value;
			return this;
		}

		/**
		 * Example: a builder given only withTag('a') yields tag 'a', absent marcTag and
		 * indicators, and content "".
		 */
		public VarField build() {
			return new VarField( this.tag,
													 Optional.fromNullable( this.marcTag ),
													 Optional.fromNullable( this.marcInd1 ),
													 Optional.fromNullable( this.marcInd2 ),
													 Strings.nullToEmpty( this.content ) );
		}
	}

}
