/*
 * Checks ClassVersions both through main, with System.out captured, and through getVersion
 * directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The version look-up that `java ClassVersions <class>` prints. */
public class ClassVersionsTest
{
   @Test
   public void mainPrintsTheVersionLineOfTheNamedClass()
   {
      // System.out is swapped for a buffer and restored in finally, so a failing main cannot leave
      // later tests printing into the buffer.
      PrintStream old = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setOut(new PrintStream(out, true));
      try {
         ClassVersions.main(new String[] { "milmainpanel" });
      } finally {
         System.setOut(old);
      }
      assertTrue(out.toString(), out.toString().startsWith("milmainpanel version = milmainpanel.java 320."));
   }

   @Test
   public void nameMustBeFollowedByADot()
   {
      assertTrue(ClassVersions.getVersion("Invoice").startsWith("Invoice.java "));
      // A class with no version line gives this placeholder text rather than null.
      assertEquals("<Fund not found>", ClassVersions.getVersion("Fund"));
   }
}
