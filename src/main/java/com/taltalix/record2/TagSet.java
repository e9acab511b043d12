/*
 * Parses a tag specification string into a 128-bit set over printable ASCII, where "x-y" expands
 * to a range, and answers membership, intersection and iteration against it. The source string is
 * kept as given and drives isEmpty, containsAll, getTagString and toString. The bit set drives
 * contains, intersects and iteration. Nothing writes the fields after construction.
 */
package com.taltalix.record2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An immutable ordered set of unique tags.
 */
public class TagSet
{

	/**
	 * " -~" is the range from space to tilde, which covers every printable ASCII tag. Only this
	 * exact string makes containsAll true.
	 */
	public static final TagSet ALL = new TagSet (" -~");
	public static final TagSet EMPTY = new TagSet ("");

	private String m_sTags;
	private BitSet m_tags;
	private boolean m_bContainsAll;

	public TagSet(RecordFieldId... fieldId)
	{
		this(makeString (fieldId));
	}

	private static String makeString(RecordFieldId... fieldId) {
		if (fieldId.length == 1) {
			return String.valueOf (fieldId[0].getTag ());
		}

		StringBuilder sb = new StringBuilder ();
		for (RecordFieldId id : fieldId) {
			sb.append (id.getTag ());
		}
		return sb.toString ();
	}

	public TagSet(char... c)
	{
		this(new String (c));
	}

	/**
	 * A null string is treated as empty, and characters outside space..tilde are skipped. For
	 * "a-c", 'a' is set, the '-' starts a range, the loop sets 'c' then 'b' and stops at 'a', i
	 * steps past the '-', and 'c' is set again, giving {a,b,c}. A trailing '-', as in "a-", is
	 * kept as a literal tag.
	 */
	public TagSet(String s)
	{
		m_sTags = s = (s != null) ? s : "";

		m_tags = new BitSet (128);
		int len = m_sTags.length ();
		for (int i = 0; i < len; i++) {
			char c = s.charAt (i);
			if (! isValidChar (c)) {
				continue;
			}

			if (!m_tags.get (c)) {
				m_tags.set (c);
			}
			if (i + 1 >= len) {
				break;
			}
			if (m_sTags.charAt (i + 1) == '-') {
				// Range
				if (i + 2 >= len) {
					continue;
				}
				char nextChar = m_sTags.charAt (i + 2);
				// Fills downward from the range end to just above the start, which was already set
				// above.
				do {
					m_tags.set (nextChar);
					nextChar--;
				} while (nextChar > c);
				i++; // skip the '-'
			}
		}

		m_bContainsAll = m_sTags.equals (" -~");
	}

	private static final boolean isValidChar(char c) {
		return (c >= ' ' && c <= '~');
	}

	/**
	 * @return true if the tags string contains the specified tag
	 */
	public static boolean contains(String tags, RecordFieldId fieldId)
	{
		final char fieldTag = fieldId.getTag ();
		final String fieldTagString = String.valueOf (fieldId.getTag ());
		tags = (tags == null) ? "" : tags;
		// A literal occurrence of the tag, or the full range, answers true without building a set.
		// Only strings containing '-' need a full parse.
		if (tags.contains (fieldTagString) || tags.equals (" -~"))
			return true;
		else if (tags.contains ("-"))
			return new TagSet (tags).contains (fieldTag);
		else
			return false;
	}
	
	/**
	 * @return true if this object represents an empty tag set.
	 */
	public boolean isEmpty ()
	{
		// Emptiness is judged on the source string. A string whose characters all lie outside the
		// printable range is therefore not empty, even though it contains no tags.
		return "".equals (m_sTags);
	}

	/**
	 * @return true if the tag of the field id is in this tag set.
	 */
	public boolean contains(RecordFieldId id)
	{
		return contains (id.getTag ());
	}

	/**
	 * @return true if the specified tag is in tag set.
	 */
	public boolean contains(char c)
	{
		return isValidChar (c) && m_tags.get (c);
	}

	public Character[] toArray() {
		Iterator<Character> iter = iterator ();
		List<Character> listChars = new ArrayList<Character> ();
		while (iter.hasNext ())
			listChars.add (iter.next ());
		Character[] returnArray = new Character [listChars.size ()];
		return listChars.toArray (returnArray);
	}

	/**
	 * @return true if tag set contains all possible tags, false otherwise.
	 */
	public boolean containsAll()
	{
		return m_bContainsAll;
	}

	/**
	 * Iterates in ascending character order, not in the order of the source string; remove is
	 * unsupported.
	 */
	public Iterator<Character> iterator()
	{
		return new TagIterator ();
	}

	public boolean intersects(TagSet set)
	{
		if (set == null) {
			return false;
		}
		return m_tags.intersects (set.m_tags);
	}

	@Override
	public String toString()
	{
		return new StringBuffer ()
			.append (getClass ().getName ())
			.append ('[')
			.append ("tags=")
			.append (m_sTags)
			.append (']')
			.toString ()
		;
	}

	public String getTagString()
	{
		return m_sTags;
	}

	private class TagIterator implements Iterator<Character>
	{

		private int cursor = -1;
		private int len = 128;

		private TagIterator()
		{
			advance ();
		}

		@Override
		public boolean hasNext()
		{
			return cursor < len;
		}

		@Override
		public Character next()
		{
			if (cursor >= len) {
				throw new NoSuchElementException ();
			}
			final char c = (char) cursor;
			advance ();
			return c;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException ();
		}

		private void advance()
		{
			cursor++;
			while (cursor < len && !contains ((char) cursor)) {
				cursor++;
			}
		}
	}
}
