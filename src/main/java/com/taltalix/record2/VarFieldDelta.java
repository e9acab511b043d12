package com.taltalix.record2;

public interface VarFieldDelta
{
	/**
	 * Add a new varfield record. Empty id value indicates varfield should be
	 * inserted at position. Non-empty id is usually the parent field group id;
	 * otherwise varfield type is used to resolve field group. A few content
	 * object-vendor field types will use content object.
	 */
	public static final int INSERT = 0;

	/**
	 * Update existing varfield record IAW id and type. Non-empty content value
	 * will also update content object. Occ field indicates varfield
	 * correspondence with an existing instance of the field type if relevant.
	 */
	public static final int UPDATE = 1;

	/**
	 * Delete existing varfield record IAW id
	 */
	public static final int DELETE = 2;

	/**
	 * Reposition existing varfield record IAW id to occ position
	 */
	public static final int ORDER = 3;

	/**
	 * Add or update existing varfield record IAW id occ
	 */
	public static final int REPLACE = 4;

	/**
	 * Delete existing varfield record IAW id and all occs > 0
	 */
	public static final int DELETEALL = 5;

	/**
	 * Any int is accepted; nothing checks it against INSERT through DELETEALL.
	 */
	public int getAction();

	public int getType();

	public String getId();

	public char getFgt();

	public int getOcc();

	public String getMarc();

	public char getInd1();

	public char getInd2();

	public String getContent();

	/**
	 * An immutable snapshot of a Builder; the private constructor makes build the only way to
	 * create one.
	 */
	static class Impl implements VarFieldDelta
	{
		private final int action;
		private final int type;
		private final String id;
		private final char fgt;
		private final int occ;
		private final String marc;
		private final char ind1;
		private final char ind2;
		private final String content;

		private Impl(final Builder builder)
		{
			this.action = builder.action;
			this.type = builder.type;
			this.id = builder.id;
			this.fgt = builder.fgt;
			this.occ = builder.occ;
			this.marc = builder.marc;
			this.ind1 = builder.ind1;
			this.ind2 = builder.ind2;
			this.content = builder.content;
		}

		public int getAction()
		{
			return this.action;
		}

		public int getType()
		{
			return this.type;
		}

		public String getId()
		{
			return this.id;
		}

		public char getFgt()
		{
			return this.fgt;
		}

		public int getOcc()
		{
			return this.occ;
		}

		public String getMarc()
		{
			return this.marc;
		}

		public char getInd1()
		{
			return this.ind1;
		}

		public char getInd2()
		{
			return this.ind2;
		}

		public String getContent()
		{
			return this.content;
		}
	}

	/**
	 * Unset fields stay null, 0 or the zero char, so a fresh builder's action is INSERT. build
	 * copies the current values, so the builder can be reused.
	 */
	class Builder
	{
		private int action;
		private int type;
		private String id;
		private char fgt;
		private int occ;
		private String marc;
		private char ind1;
		private char ind2;
		private String content;

		/**
		 * Copies all nine values from any VarFieldDelta; chain further with-calls afterwards to
		 * change only some of them.
		 */
		public Builder copyOf(VarFieldDelta that)
		{
			return withAction (that.getAction ())
				.withType (that.getType ())
				.withId (that.getId ())
				.withFgt (that.getFgt ())
				.withOcc (that.getOcc ())
				.withMarc (that.getMarc ())
				.withInd1 (that.getInd1 ())
				.withInd2 (that.getInd2 ())
				.withContent (that.getContent ());
		}

		public Builder withAction(int n)
		{
			this.action = n;
			return this;
		}

		public Builder withType(int n)
		{
			this.type = n;
			return this;
		}

		public Builder withId(String s)
		{
			this.id = s;
			return this;
		}

		public Builder withFgt(final char c)
		{
			this.fgt = c;
			return this;
		}

		public Builder withOcc(final int n)
		{
			this.occ = n;
			return this;
		}

		public Builder withMarc(final String s)
		{
			this.marc = s;
			return this;
		}

		public Builder withInd1(final char c)
		{
			this.ind1 = c;
			return this;
		}

		public Builder withInd2(final char c)
		{
			this.ind2 = c;
			return this;
		}

		public Builder withContent(final String s)
		{
			this.content = s;
			return this;
		}

		public VarFieldDelta build()
		{
			return new VarFieldDelta.Impl (this);
		}
	}
}
