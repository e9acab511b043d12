package com.taltalix;

import java.util.Hashtable;
import java.util.Vector;

/** 
 * This class contains a reusable options processor that works as
 * follows.<p><ul><li>
 * Arguments can contain options that are passed in from the command
 * line or from another method through an actual array of
 * strings.</li><li>
 *
 * The option fragment of the command line is that fragment that
 * occurs after arguments starting with a dash `-' letter such as
 * `-a -xyz -c'. Once the first non-option is reached, or the
 * terminator `--' is reached, all the subsequent fragments are
 * considered command line arguments.</li><li>
 *
 * Options can take a value, as in `-c abc' where `c' is the option
 * and `abc' is `c''s value. The same value can also be written as
 * `-cabc'.</li><li>
 *
 * Options with values are specified in the legal argument list. A
 * sequence of option characters form the options; an option followed
 * by a colon takes a value. A missing colon indicates no value. A
 * sequence `x:yz' indicates option `x' with a value, and options `y'
 * and `z' without.</li><li>
 *
 * Many options can be specified such as in the previous line.</li><li>
 *
 * An illegal option in the command line is reported, ends the option
 * processing and is remembered by hasArgumentErrors.</li><li>
 *
 * Options can be requested, options with values can have their values
 * accessed, and arguments can also be requested.</li><li>
 *
 * An argument starting with `--' ends the options and is itself
 * skipped. A dash by itself ends the options and is returned as the
 * first argument, so an invoker that expects `-' to mean stdin can
 * detect it.</li></ul>
 */
 public class iiiopt {

    String      	m_sLegalArgs;
    String      	m_sArgs[];
    int			m_nCurrentArg   	 = 0;
    int			m_nStartArg			= 0;
    boolean 	m_bInOptions  	 = true;
    int     	m_nOptionIndex   = 0;
    String  	m_sOptionValue;
    boolean 	m_bCompiled 	 = false;
    private Vector  	m_svArgs      	 = null;
    private Hashtable	m_shOptionValue  = null;
    private String		m_sOptionList    = null;
	private boolean 	m_bEncounteredProblems = false;

    /**
     * Creates an option handler.
     *
     * @param sLegalArgs the list of allowed options
     * @param sArgs      the list of command line arguments
     */
    public iiiopt (String sLegalArgs, String sArgs[]) {
        m_sLegalArgs = sLegalArgs;
        m_sArgs = sArgs;
    }

    /**
     * This method position the iterator to the next option
     * in the command line whenever it is called.
     * This method and getOptionValue should be called
     * in the same order.
     *
     * @return next option or 0 to indicate no more options
     */
    public char getNextOption() {
        // Cleared on every call so that getOptionValue returns null for options that take no
        // value.
        m_sOptionValue = null;
        // An index of 0 means the next argument has not been started; a nonzero index means the
        // parser is partway through a cluster such as "-xyz".
        if (m_nOptionIndex == 0) {
            if (!m_bInOptions) {
                return (char)0;
            }
            if (m_nCurrentArg >= m_sArgs.length) {
                m_nStartArg = m_nCurrentArg;
                m_bInOptions = false;
                return (char)0;
            }
            // The first non-dash argument ends the options and stays in place for
            // getFirstArgument.
            if (m_sArgs[m_nCurrentArg].length() == 0
                || m_sArgs[m_nCurrentArg].charAt(0) != '-') {
                m_nStartArg = m_nCurrentArg;
                m_bInOptions = false;
                return (char)0;
            }
            // A lone "-" ends the options and is kept as the first argument.
            if (m_sArgs[m_nCurrentArg].length() < 2) {
                m_nStartArg = m_nCurrentArg;
                m_bInOptions = false;
                return (char)0;
            }
            // Any argument starting with "--", such as "--foo", ends the options and is skipped.
            if (m_sArgs[m_nCurrentArg].charAt(1) == '-') {
                m_bInOptions = false;
                m_nCurrentArg ++; // skip the --
                m_nStartArg = m_nCurrentArg;
                return (char)0;
            }
            m_nOptionIndex = 1;
        }
        char cOption = m_sArgs[m_nCurrentArg].charAt(m_nOptionIndex);
        int  nIndex = m_sLegalArgs.indexOf((int)cOption);
        // Returns 0 just as at the end of the options; only hasArgumentErrors tells the two apart.
        if (nIndex == -1) {
            // Illegal option
            System.err.println("Illegal option "+cOption);
			m_bEncounteredProblems = true;
            m_nStartArg = m_nCurrentArg;
            m_bInOptions = false;
            m_nOptionIndex = 0;
            return (char)0;
        }
        // The index bound stops charAt from running past the end when the option is the last
        // character of the legal list. With "ab:c:def", b and c take values.
        if (nIndex < m_sLegalArgs.length()-1
            && m_sLegalArgs.charAt(nIndex+1) == ':') {
            // the option takes a value
            if (m_nOptionIndex < m_sArgs[m_nCurrentArg].length()-1) {
                // The rest of the argument is the value, so with "b:" the argument "-bad" gives
                // b="ad" rather than the flags a and d.
                m_sOptionValue = m_sArgs[m_nCurrentArg].substring(m_nOptionIndex+1);
                m_nCurrentArg ++;
            } else {
                if (m_nCurrentArg+1 < m_sArgs.length) {
                    // The next argument is taken as the value even if it starts with a dash: "-b
                    // -a" gives b="-a".
                    m_sOptionValue = m_sArgs[m_nCurrentArg+1];
                    m_nCurrentArg = m_nCurrentArg + 2;
                } else {
                    // The value stays null and the option is still returned.
                    System.err.println("iiiopt:No argument for option "+cOption);
					m_bEncounteredProblems = true;
                    m_nCurrentArg ++;
                }
            }
            m_nOptionIndex = 0;
        } else {
            // simply continue by going to next character
            if (m_nOptionIndex < m_sArgs[m_nCurrentArg].length()-1) {
                // Flags in a cluster come back one per call: "-ad" returns 'a' and then 'd'.
                m_nOptionIndex ++;
            } else {
                m_nCurrentArg ++;
                m_nOptionIndex = 0;
            }
        }
        return cOption;
    }

    /**
     * After calling getNextOption to get the option, call
     * this method to get its value.
     *
     * @return null 	if the option requires no value,
     * 		its value (a blank string is legal!)
     */
    public String getOptionValue() {
        return m_sOptionValue;
    }
    
    /**
     * This method returns the first argument beyond the options. To use
     * this method, call after a call to getNextOption which returns
     * 0 indicating that an argument or end of options
     * has been reached. Then call this method to get the first argument.
     * After that, call getNextArgument to get the remaining arguments.
     *
     * @return the next argument (actually, at the position of
     *         this call)
     */
    public String getFirstArgument() {    
        // Valid only after getNextOption has returned 0; before that m_nStartArg is 0 and the raw
        // options would be returned as arguments.
        m_nCurrentArg = m_nStartArg;
        return getNextArgument();
    }

    /**
     * As long as there are arguments, this method will return them.
     * If the argument list is exhausted, it will return a null.
     *
     * @return the next argument or null if none
     *
     */
    public String getNextArgument() {
        if (m_nCurrentArg < m_sArgs.length) {
            return m_sArgs[m_nCurrentArg ++];
        }
        return null;
    }
    
    /** 
     * This method handles the options and arguments
     * non-procedurally. Following this method,
     * the other methods such as hasOption or
     * getOptionValue can be called in any order.
     * Once a command line is parsed, it is not reparsed
     * again.
     */
    private void compileOptions() {
        // A separate parser leaves this object's iteration state untouched. Problems it finds are
        // carried back to this object, so hasArgumentErrors reports them as well.
        iiiopt opt = new iiiopt(m_sLegalArgs, m_sArgs);
        
        m_shOptionValue = new Hashtable();
        m_svArgs = new Vector();
        char cOption;
        String sValue;
        StringBuffer sOptions = new StringBuffer();

        while ((cOption = opt.getNextOption()) != (char)0) {
            sOptions.append(cOption);
            if ((sValue=opt.getOptionValue()) != null) {
                // A repeated option keeps its last value.
                m_shOptionValue.put(String.valueOf(cOption),sValue);
            }
        }
        m_sOptionList = sOptions.toString();
        if (opt.hasArgumentErrors()) m_bEncounteredProblems = true;
        String sArg;
        // Continues from where option parsing stopped. After an illegal option, that option's
        // argument and everything after it become arguments: with x illegal, "-x foo" yields "-x"
        // and "foo".
        while ((sArg=opt.getNextArgument()) != null) {
            m_svArgs.add(sArg);
        }
        m_bCompiled = true;
    }
    
    /**
     * This method returns true if the command line contains
     * the given option.
     */
    public boolean hasOption(char cOption) {
        if (!m_bCompiled) compileOptions();
        return m_sOptionList.indexOf((int)cOption) >= 0;
    }
    
    /**
     * Given an option, its value is returned. If it has no value,
     * then a null is returned.
     *
     * @param cOption the option
     * @return the value of the option
     */
    public String getOptionValue(char cOption) {
        if (!m_bCompiled) compileOptions();
        return (String)m_shOptionValue.get(String.valueOf(cOption));
    }
    
    /**
     * A command line can have many arguments. This method
     * returns a count of them.
     *
     * @return the number of arguments in the command line.
     */
    public int getArgumentCount() {
        if (!m_bCompiled) compileOptions();
        return m_svArgs.size();
    }
    
    /**
     * Returns the particular command line argument.
     *
     * @param nIndex index to the argument
     * @return the argument or null if not found
     */
    public String getArgument(int nIndex) {
        if (!m_bCompiled) compileOptions();
        // Negative indexes are not checked and make elementAt throw.
        if (nIndex < getArgumentCount())
            return (String)m_svArgs.elementAt(nIndex);
        return null;
    }
    
    public boolean hasArgumentErrors() {
    	return m_bEncounteredProblems;
    }
    
    //************************************************************************
    // main 
    //
    // debug main
    //************************************************************************

    public static void main(String[] sArgs) {
        // Demo specification: b and c take values, while a, d, e and f are flags.
        iiiopt opt = new iiiopt("ab:c:def", sArgs);
        char cOption;
        while ((cOption = opt.getNextOption()) != (char)0) {
            switch (cOption) {
                case 'a':
                    System.out.println("Got "+cOption);
                    break;
                case 'b':
                case 'c':
                    System.out.println("Got "+cOption+" = '"+opt.getOptionValue()+"'");
                    break;
                case 'd':
                    System.out.println("Got "+cOption);
                    break;
                case 'e':
                    System.out.println("Got "+cOption);
                    break;
                case 'f':
                    System.out.println("Got "+cOption);
                    break;
            }
        }
        int nArg = 0;
        String sArg;
        while ((sArg=opt.getNextArgument()) != null) {
            System.out.println("Arg["+(nArg ++)+"] = '"+sArg+"'");
        }
        if (opt.hasOption('a')) {
            System.out.println("Has Option -a");
        } else {
            System.out.println("Does not have option -a");
        }
        if (opt.hasOption('e')) {
            System.out.println("Has Option -e");
        } else {
            System.out.println("Does not have option -e");
        }
        if (opt.hasOption('d')) {
            System.out.println("Has Option -d");
        } else {
            System.out.println("Does not have option -d");
        }
        if (opt.hasOption('f')) {
            System.out.println("Has Option -f");
        } else {
            System.out.println("Does not have option -f");
        }
        if (opt.hasOption('b')) {
            System.out.println("option b has value ='"+opt.getOptionValue('b')+"'");
        } else {
            System.out.println("Does not have option -b");
        }
        if (opt.hasOption('c')) {
            System.out.println("option c has value ='"+opt.getOptionValue('c')+"'");
        } else {
            System.out.println("Does not have option -c");
        }
        for (int nArg2=0;nArg2<opt.getArgumentCount();nArg2++) {
            System.out.println("Arg["+nArg2+"] = '"+opt.getArgument(nArg2)+"'");
        }
    }

}
