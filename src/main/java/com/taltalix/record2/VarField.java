/*
 * Defines a variable-length field of a record. It carries an identity (id, full id, record hash),
 * a place in its FieldGroup, metadata, a single-character tag, an optional MARC tag with
 * indicators, and content. Impl is the concrete holder. Builder is the shown way to create one:
 * set values through its chained methods, then call build, which passes them into a new Impl.
 * Every value is fixed at build time except content, which setContent can replace.
 */
package com.taltalix.record2;

public interface VarField
{
	public Long getId();
	public String getFullId();
	public Long getRecordHash();
	
	
	// parent metadata
	public FieldGroup getGroup();
	public int getPosition();


	public FieldMetadata getMetadata();

	// static metadata
	public char getTag();
	public boolean isMarc();
	public String getMarcTag();
	public char getMarcIndicator1();
	public char getMarcIndicator2();


	public String getContent();
	public void setContent(String content);


	class Impl implements VarField
	{
		/**
		 * Renders the tag and a space; for MARC fields, the MARC tag and both indicators run
		 * together plus a space; then the content. For example, tag 'a', MARC tag "245",
		 * indicators '1' and '0' and content "|aTitle" give "a 24510 |aTitle", a non-MARC field
		 * gives "a |aTitle", and null content prints as "null".
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder ();
			sb.append(tag).append(" ");
			if (isMarc) {
				sb.append (marcTag).append (marcIndicator1).append (marcIndicator2).append (" ");
			}
			sb.append(content);
			return sb.toString();
		}

		private final Long						id;
		private final String					fullId;
		private final Long						recordHash;

		private final FieldGroup				group;
		private final int						position;


		private final FieldMetadata				metadata;


		private final char						tag;
		private final boolean					isMarc;
		private final String					marcTag;
		private final char						marcIndicator1;
		private final char						marcIndicator2;


		/**
		 * This is the only non-final field, so anyone holding the same Impl sees content changes
		 * made through setContent.
		 */
		private String							content;


		/**
		 * The constructor is private, so instances come from Builder.build. Values are stored
		 * exactly as passed, with no null or range checks.
		 */
		private Impl(Long id, String fullId, Long recordHash, FieldGroup group, int position, FieldMetadata metadata,
			char tag, boolean isMarc, String marcTag, char marcIndicator1, char marcIndicator2, String content)
		{
			this.id = id;
			this.fullId = fullId;
			this.recordHash = recordHash;
			this.group = group;
			this.position = position;
			this.metadata = metadata;
			this.tag = tag;
			this.isMarc = isMarc;
			this.marcTag = marcTag;
			this.marcIndicator1 = marcIndicator1;
			this.marcIndicator2 = marcIndicator2;
			this.content = content;

		}


		@Override
		public Long getId()
		{
			return this.id;
		}

		@Override
		public String getFullId()
		{
			return this.fullId;
		}

		@Override
		public Long getRecordHash()
		{
			return this.recordHash;
		}

		@Override
		public FieldGroup getGroup()
		{
			return this.group;
		}

		@Override
		public int getPosition()
		{
			return this.position;
		}

		@Override
		public FieldMetadata getMetadata()
		{
			return this.metadata;
		}

		@Override
		public char getTag()
		{
			return this.tag;
		}

		@Override
		public boolean isMarc()
		{
			return this.isMarc;
		}

		@Override
		public String getMarcTag()
		{
			return this.marcTag;
		}

		@Override
		public char getMarcIndicator1()
		{
			return this.marcIndicator1;
		}

		@Override
		public char getMarcIndicator2()
		{
			return this.marcIndicator2;
		}

		@Override
		public String getContent()
		{
			return this.content;
		}

		@Override
		public void setContent(String s)
		{
			this.content = s;
		}
	
	
	}

	/**
	 * Any field left unset keeps its Java default: null for objects, 0 for position, the zero char
	 * for tag and indicators, and false for isMarc. The builder can be reused, and each build
	 * takes its current values.
	 */
	class Builder
	{
		private Long						id;
		private String						fullId;
		private Long						recordHash;

		private FieldGroup					group;
		private int							position;


		private FieldMetadata				metadata;


		private char						tag;
		private boolean						isMarc;
		private String						marcTag;
		private char						marcIndicator1;
		private char						marcIndicator2;


		private String						content;


		public Builder()
		{
			super();
		}

		public Builder forId(Long value)
		{
			this.id = value;
			return this;
		}

		public Builder andFullId(String value)
		{
			this.fullId = value;
			return this;
		}

		public Builder andRecordHash(Long value)
		{
			this.recordHash = value;
			return this;
		}

		public Builder andGroup(FieldGroup value)
		{
			this.group = value;
			return this;
		}

		public Builder andPosition(int value)
		{
			this.position = value;
			return this;
		}

		public Builder andMetadata(FieldMetadata value)
		{
			this.metadata = value;
			return this;
		}

		public Builder andTag(char value)
		{
			this.tag = value;
			return this;
		}

		public Builder andIsMarc(boolean value)
		{
			this.isMarc = value;
			return this;
		}

		public Builder andMarcTag(String value)
		{
			this.marcTag = value;
			return this;
		}

		public Builder andMarcIndicator1(char value)
		{
			this.marcIndicator1 = value;
			return this;
		}

		public Builder andMarcIndicator2(char value)
		{
			this.marcIndicator2 = value;
			return this;
		}

		public Builder andContent(String value)
		{
			this.content = value;
			return this;
		}

		/**
		 * Each call creates a separate Impl, so a later setContent on one does not reach another.
		 */
		public VarField build()
		{
			return new VarField.Impl(this.id, this.fullId, this.recordHash, this.group, this.position, this.metadata,
				this.tag, this.isMarc, this.marcTag, this.marcIndicator1, this.marcIndicator2, this.content);
		}
	}
}
