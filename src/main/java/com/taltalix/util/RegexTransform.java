/*
 * Wraps a compiled java.util.regex pattern and a replacement string so that strings can be
 * rewritten sed-style. The transform is built either from one delimited command or from separate
 * pattern, replacement and flag arguments. Every constructor funnels into compilePattern, and
 * letter flags pass through stringToFlags, which can also switch on global replacement. apply then
 * replaces the first match, or every match when global, and records whether anything matched for
 * didLastApplyMatch. Any failure to build leaves an identity transform that returns its input
 * unchanged.
 */
package com.taltalix.util;

import com.taltalix.iiiopt;
import com.taltalix.iiitok;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexTransform {

    /**
     * Stays true until a pattern compiles, so null arguments, a short command or a syntax error
     * all leave an identity transform.
     */
    private boolean m_bJustReturnOriginal = true;
    /**
     * Not a Pattern flag: it is set by the g letter or by setGlobalReplace, and apply reads it on
     * each call.
     */
    private boolean m_bGlobalReplace = false;
    /**
     * Cleared at the start of every apply, so it reflects only the most recent call.
     */
    private boolean m_bMatchInLastApply = false;
    /**
     * Only a letter's presence in a flags string matters, so order and repeats make no difference,
     * and letters not listed here are ignored.
     */
    public static final String sGlobalReplace = "g";
    public static final String sIgnoreCase = "i";
    public static final String sUnicodeCase = "u";
    public static final String sDotAll = "a";
    public static final String sMultiLine = "m";
    public static final String sUnixLines = "d";
    public static final String sCanonEqual = "e";
    public static final String sComments = "c";

    private Pattern m_pattern;
    private String m_sReplacement;

    // The first character of the command is used as the delimiter: /pattern/replacement/flags
    public RegexTransform(String sCommand) {
        if (sCommand == null || sCommand.equals(""))
            return;
        // For /a/X/g the code takes element 1 as the pattern a, element 2 as the replacement X and
        // element 3 as the flags g.
        Vector vComponents = iiitok.split(sCommand, sCommand.substring(0, 1));
        // Without both a pattern and a replacement, the object stays an identity transform.
        if (vComponents.size() < 3)
            return;

        if (vComponents.size() == 3)
            compilePattern((String) vComponents.elementAt(1), (String) vComponents.elementAt(2), 0);
        else
            compilePattern((String) vComponents.elementAt(1), (String) vComponents.elementAt(2), stringToFlags((String) vComponents.elementAt(3)));
    }

    public RegexTransform(String sRegexPattern, String sReplacement, int nFlags) {
        compilePattern(sRegexPattern, sReplacement, nFlags);
    }

    public RegexTransform(String sRegexPattern, String sReplacement, String sFlags) {
        compilePattern(sRegexPattern, sReplacement, stringToFlags(sFlags));
    }

    public RegexTransform(String sRegexPattern, String sReplacement) {
        compilePattern(sRegexPattern, sReplacement, 0);
    }

    private void compilePattern(String sRegexPattern, String sReplacement, int nFlags) {
        if (sRegexPattern == null || sReplacement == null)
            return;
        try {
            // Both fields are assigned only on a successful compile. A PatternSyntaxException
            // leaves m_pattern null and m_bJustReturnOriginal true, so apply never reaches the
            // null pattern.
            m_pattern = Pattern.compile(sRegexPattern, nFlags);
            m_sReplacement = sReplacement;
            m_bJustReturnOriginal = false;
        } catch (PatternSyntaxException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Callers evaluate it before Pattern.compile, so its side effect on m_bGlobalReplace is
     * already in place. For ig it returns CASE_INSENSITIVE and sets global replacement.
     */
    private int stringToFlags(String sFlags) {
        int nFlags = 0;
        if (sFlags == null)
            return nFlags;
        if (sFlags.indexOf(sGlobalReplace) > -1)
            m_bGlobalReplace = true;
        if (sFlags.indexOf(sIgnoreCase) > -1)
            nFlags |= Pattern.CASE_INSENSITIVE;
        if (sFlags.indexOf(sUnicodeCase) > -1)
            nFlags |= Pattern.UNICODE_CASE;
        if (sFlags.indexOf(sDotAll) > -1)
            nFlags |= Pattern.DOTALL;
        if (sFlags.indexOf(sMultiLine) > -1)
            nFlags |= Pattern.MULTILINE;
        if (sFlags.indexOf(sUnixLines) > -1)
            nFlags |= Pattern.UNIX_LINES;
        if (sFlags.indexOf(sCanonEqual) > -1)
            nFlags |= Pattern.CANON_EQ;
        if (sFlags.indexOf(sComments) > -1)
            nFlags |= Pattern.COMMENTS;
        return nFlags;
    }

    /**
     * Overrides whatever the flags string chose and takes effect on the next apply.
     */
    public void setGlobalReplace(boolean bValue) {
        m_bGlobalReplace = bValue;
    }

    public String apply(String sTarget) {
        m_bMatchInLastApply = false;
        if (m_bJustReturnOriginal || sTarget == null)
            return sTarget;
        try {
            Matcher matcher = m_pattern.matcher(sTarget);
            StringBuffer sNewString = new StringBuffer();
            // appendReplacement copies the text before the match plus the expanded replacement, so
            // $1 means group 1. Without global mode the loop stops after one match: /a/X/ turns
            // aaa into Xaa, while /a/X/g gives XXX.
            while (matcher.find()) {
                m_bMatchInLastApply = true;
                matcher.appendReplacement(sNewString, m_sReplacement);
                if (!m_bGlobalReplace)
                    break;
            }
            // Copies the input after the last replacement. With no match at all, it copies the
            // whole target, so the result equals the input.
            matcher.appendTail(sNewString);
            return new String(sNewString);
        } catch (Exception e) {
            m_bMatchInLastApply = false;
            System.out.println("Bad regex transform:");
            System.out.println("Pattern=" + m_pattern.pattern());
            System.out.println("Replacement=" + m_sReplacement);
            System.out.println("Applied to string=" + sTarget);
            System.out.println(e.getMessage());
            return sTarget;
        }
    }

    public boolean isIdentityTransform() {
        return m_bJustReturnOriginal;
    }

    public boolean didLastApplyMatch() {
        return m_bMatchInLastApply;
    }

    /**
     * Reports a mismatch only by printing; it neither counts failures nor changes the exit status.
     */
    private static void testIt(RegexTransform transform, String sTarget, String sExpected) {
        System.out.println("Testing target=" + sTarget);
        if (!transform.apply(sTarget).equals(sExpected))
            System.out.println("FAILED:did not generate " + sExpected
                    + ", generated=" + transform.apply(sTarget));
    }

    /**
     * Option t runs the built-in checks and exits, and option v prints a version line and exits.
     * Otherwise standard input is processed line by line.
     */
    public static void main(String[] sArgs) {
        iiiopt options = new iiiopt("tv", sArgs);
        if (options.hasOption('v')) {
            System.out.println("166@(#) RegexTransform.java 320.1@(#) 12/5/05 16:40:17");
            System.exit(0);
        }
        if (options.hasOption('t')) {
            RegexTransform transform = new RegexTransform("/a/X/");
            testIt(transform, "abc", "Xbc");
            testIt(transform, "cba", "cbX");
            testIt(transform, "aaa", "Xaa");
            transform = new RegexTransform("/a/X/g");
            testIt(transform, "abc", "Xbc");
            testIt(transform, "cba", "cbX");
            testIt(transform, "aaa", "XXX");
            transform = new RegexTransform("/a/X/ig");
            testIt(transform, "abc", "Xbc");
            testIt(transform, "Abc", "Xbc");
            testIt(transform, "cbA", "cbX");
            testIt(transform, "AaA", "XXX");
            transform = new RegexTransform("/hay(.*?)stack/$1/ig");
            testIt(transform, "hayneedlestack", "needle");
            testIt(transform, "hayXstackhayYstack", "XY");
            testIt(transform, "haXstack", "haXstack");
            System.exit(0);
        }
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
            // A null command yields an identity transform, so lines read before the first command
            // are echoed unchanged.
            RegexTransform transform = new RegexTransform(null);
            String sLine;
            while ((sLine = input.readLine()) != null) {
                // Only lines beginning with a slash are taken as new commands, so commands typed
                // here must use slash as the delimiter.
                if (sLine.startsWith("/")) {
                    System.out.println("New transform:" + sLine);
                    transform = new RegexTransform(sLine);
                }
                else {
                    String sNewLine = transform.apply(sLine);
                    System.out.println("old:" + sLine + "\nnew:" + sNewLine);
                }
            }
            System.out.println("starting");
            // Built with flags 0, so global replacement is off and abcaaaaaa becomes bbcaaaaaa.
            RegexTransform transform2 = new RegexTransform("a", "b");
            System.out.println("built");
            String sInString = "abcaaaaaa";
            String sOutString = transform2.apply(sInString);
            System.out.println(sInString + " = > " + sOutString);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
