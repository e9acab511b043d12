package com.taltalix;

import java.util.BitSet;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
A type of Set that understands ranges of characters.  Ranges
are in a-z format.
*/
public class charset {
   /**
    * Holds only ASCII positions; isValidChar limits members to 32..126, so 128 bits cover every
    * possible member.
    */
   private BitSet chars = new BitSet(128);

   /** For iteration order. */
   private char[] order = null;

   private int modCount;

/**
Constructs a set containing the chars in s.  If s = "^asdf" the set will
contain every valid char except asdf.
*/
   public charset(String s) {
      // Set to zero after initialize so that building the set never counts as a modification.
      initialize(s);
      modCount = 0;
   }

   /**
   #  @return true for values from space to '~' inclusive
   */
   private static final boolean isValidChar(char c) {
      return (c >= ' ' && c <= '~');
   }

   /**
    * Null or empty input leaves the set empty with order null, so iteration is ascending.
    */
   private void initialize(String s) {
      int len = (s != null ? s.length() : 0);
      if (len == 0) return;

      /* If first char is ^
      ** initialize to everything, remove the contents.
      */
      if (s.charAt(0) == '^') {
         /* Add all valid chars.
         */
         for (int i = 32; i <= 126; ++i) {
            chars.set(i);
         }

         /* If more than one ^, we want to skip.
         */
         int i;
         // Every leading '^' is skipped, so "^^^ab" and "^ab" build the same set.
         for (i = 0; i < len && s.charAt(i) == '^'; ++i);

         /* Initialize with right remainder of string, such that '^^^ab'
         ** contains (not (matches a or b)).
         */
         charset negated = new charset(i < len ? s.substring(i) : "");

         Iterator iter = negated.iterator();
         while (iter.hasNext()) chars.clear(iter.next());
      } else {
         /* Most chars.
         */
         order = new char[len];
         int orderIndex = 0;

         /*  Control chars, including TAB, are skipped.
         */
         for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if (!isValidChar(c)) continue;

            // Duplicates keep their first position: "bbaadd" iterates as b, a, d.
            if (!chars.get(c)) {
               chars.set(c);
               if (order != null) order[orderIndex++] = c;
            }
            // A '-' with nothing after it is taken literally: "a-" holds 'a' and '-'.
            if (i + 1 >= len) break;

            /* If a dash, add all in range.
            */
            if (s.charAt(i+1) == '-') {
               if (i+2 >= len) continue;

               // Once a range appears, insertion order is dropped for the whole set.
               order = null;
               char nextChar = s.charAt(i+2);
               // Fills from the end char down to c+1; for "a-z" that sets 'z' through 'b'. The
               // do-while always sets the end char, so "z-a" holds just 'z' and 'a'.
               do {
                  chars.set(nextChar);
                  -- nextChar;
               } while(nextChar > c);
               // Skips the '-'; the loop's own increment then lands on the end char, which is
               // already set.
               ++i;
            }
         }
         // Trims order to the distinct count, e.g. "bbaadd" gives length 3, not 6.
         if (order != null && orderIndex != order.length) {
            char[] tmp = new char[orderIndex];
            System.arraycopy(order, 0, tmp, 0, orderIndex);
            order = tmp;
         }
      }
   }

   /**
   #  @return whether the argument is in the set.
   */
   public boolean contains(char c) {
      return (isValidChar(c) && chars.get(c));
   }

   /**
   #  Add the character arg to the set.
   */
   public void add(char c) {
      // Invalid or already present chars change nothing and do not bump modCount.
      if (isValidChar(c) && !contains(c)) {
         chars.set(c);
         // New members go at the end of the iteration order.
         if (order != null) {
            char[] tmp = new char[order.length + 1];
            System.arraycopy(order, 0, tmp, 0, order.length);
            tmp[order.length] = c;
            order = tmp;
         }
         ++modCount;
      }
   }

   /**
   #  Remove the arg from the set if exists.
   */
   public void remove(char c) {
      // contains is false for invalid chars, so removing one is a no-op.
      if (contains(c)) {
         chars.clear(c);
         if (order != null) {
            if (order.length == 1) {
               order = new char[0];
            } else {
               char[] tmp = new char[order.length - 1];
               int tmpIndex = 0;
               for (int i = 0, len = order.length; i < len; ++i) {
                  if (order[i] != c) {
                     tmp[tmpIndex++] = order[i];
                  }
               }
               order = tmp;
            }
         }
         ++modCount;
      }
   }

   /**
   #  Enumerate the currently contained characters.
   */
   public interface Iterator {
      boolean hasNext();
      char next();
   }

   /**
    * Both iterators fail with ConcurrentModificationException on next() once add or remove has
    * changed the set after creation.
    */
   public Iterator iterator() {
      if (order != null) {
         return new OrderedIterator();
      } else {
         return new PlainIterator();
      }
   }

   private class PlainIterator implements Iterator {
      /**
       * Starts at -1 so the first advance lands on the lowest member, or on len when the set is
       * empty.
       */
      private int cursor = -1;
      private int len = 128;
      private int expectedModCount;

      private PlainIterator() {
         advance();
         expectedModCount = modCount;
      }

      public boolean hasNext() {
         return (cursor < len);
      }

      public char next() {
         if (expectedModCount != modCount) {
            throw new ConcurrentModificationException();
         }
         if (cursor >= len) throw new NoSuchElementException();
         char c = (char) cursor;
         advance();
         return c;
      }

      private void advance() {
         ++cursor;
         while (cursor < len && !contains((char) cursor)) {
            ++cursor;
         }
      }
   }

   private class OrderedIterator implements Iterator {
      private int cursor = 0;
      private int len;
      private int expectedModCount;

      private OrderedIterator() {
         // Length is captured once; a later change is caught by the modCount check before any
         // index is read.
         len = order.length;
         expectedModCount = modCount;
      }

      public boolean hasNext() {
         return (cursor < len);
      }

      public char next() {
         if (expectedModCount != modCount) {
            throw new ConcurrentModificationException();
         }
         try {
            char c = order[cursor];
            ++ cursor;
            return c;
         } catch(IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
         }
      }
   }

   public String toString() {
      // getClass() prints as "class com.taltalix.charset", so the text starts with that prefix.
      StringBuffer buf = new StringBuffer(getClass() + "=[");
      for (Iterator i = iterator(); i.hasNext(); ) {
         buf.append(i.next());
      }
      buf.append("]");
      return buf.toString();
   }

   /** Little test routine.
   */
   public static void main(String[] args) {
      String[] strs = { "a-z0-9", "^a-z", "ab^c-g", "-a-z", "bbaadd" };
      for (int i = 0; i < strs.length; ++i) {
         System.out.println(strs[i] + " => " + new charset(strs[i]).toString());
      }

      for (int i = 0; i < strs.length; ++i) {
         charset set = new charset(strs[i]);
         set.add('!');
         if (!set.contains('!')) {
            System.err.println("add failed for '" + strs[i] + "'");
         }
      }

      for (int i = 0; i < strs.length; ++i) {
         charset set = new charset(strs[i]);
         set.remove('a');
         if (set.contains('a')) {
            System.err.println("remove failed for '" + strs[i] + "'");
         }
      }
   }
}
