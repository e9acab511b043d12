package com.taltalix.local;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Class is used for parsing the command-line options pased to a program. Options must
 * be specified before any arguments (not (currently) intermixed). Once this string is
 * specified, options/arguments are retrieved one at a time using getNextOption or
 * getNextArgument. Once these functions return '\0' or null, getFirstArgument/getNextArgument
 * may be called to loop through the arguments again.<br><br>
 * Options are first come first served. Specifying duplicates will overwrite <br>
 * Specifying unrecognized options is an error
 */

public class iiiopt{
	/**
	 * Option letters; a letter followed by ':' takes a value. For example, "ab:c:def" means b and
	 * c take values.
	 */
	String m_sLegalArgs;	//String the contain the options
	String[] m_sArgs;		//The command line user provided
	int m_nCurrentArg=0;	//The current element in m_sArgs being processed
	int m_nStartArg=0;		//The first element processed as an argument
	boolean m_bInOptions=true;//true if we are processing options
	int m_nOptionIndex=0;	//The character index to the current option within the current argument
	String m_sOptionValue;	//Holds the option value
	/**
	 * Set once compileOptions has run, so the has/get accessors parse the command line only once.
	 */
	boolean m_bCompiled=false;
	
	private Vector		m_svArgs=null;
	private Hashtable	m_shOptionValue=null;
	private String		m_sOptionList=null;
	private boolean     m_bEncounteredProblems=false;
/**
 * iiiopt contstructor.<br>
 * @param sLegalArgs String Expected options
 * @param sArgs String[]	Command line arguments
 */
public iiiopt(String sLegalArgs,String[] sArgs){
	m_sLegalArgs=sLegalArgs;
	m_sArgs=sArgs;
}
/**
 * Returns the next option from the command line arguments
 * @return Returns the next option, '\0' if no more options
 */
public char getNextOption(){
	int		nIndex;
	char	cOption;
	
	m_sOptionValue=null;
	// Zero means the next call starts a new argument. Nonzero means it is still inside a grouped
	// argument such as "-ad".
	if (m_nOptionIndex==0) {
		if (!m_bInOptions)
			return(0);
		if (m_nCurrentArg>=m_sArgs.length) {
			m_nStartArg=m_nCurrentArg;
			m_bInOptions=false;
			return(0);
		}
		// The first argument not starting with '-' ends the options and becomes the first
		// argument.
		if (m_sArgs[m_nCurrentArg].length()==0||m_sArgs[m_nCurrentArg].charAt(0)!='-') {
			m_nStartArg=m_nCurrentArg;
			m_bInOptions=false;
			return(0);
		}
		// A lone "-" is kept as an argument, not an option.
		if (m_sArgs[m_nCurrentArg].length()<2){//just a - on there
			m_nStartArg=m_nCurrentArg;
			m_bInOptions=false;
			return(0);
		}
		// Any argument starting with "--" ends the options. It is consumed, and the arguments
		// start after it.
		if (m_sArgs[m_nCurrentArg].charAt(1)=='-') {//That is it for args
			m_bInOptions=false;
			m_nCurrentArg++;	//Skip over the -- argument
			m_nStartArg=m_nCurrentArg; //Set this as the first argument
			return(0);
		}
		//Skip over the actual -
		m_nOptionIndex=1;
	}
	
	cOption=m_sArgs[m_nCurrentArg].charAt(m_nOptionIndex);
	
	nIndex=m_sLegalArgs.indexOf(cOption);
	// Returns '\0' and ends option parsing here; the arguments start at this argument.
	if (nIndex==-1) {	//Illegal option
		System.err.println("Illegal option "+cOption);
		m_bEncounteredProblems=true;
		m_nStartArg=m_nCurrentArg;
		m_bInOptions=false;
		m_nOptionIndex=0;
		return(0);
	} else if (nIndex<(m_sLegalArgs.length()-1)&&(m_sLegalArgs.charAt(nIndex+1)==':')) {
	//REcognized option and there should be a value
		if (m_nOptionIndex<(m_sArgs[m_nCurrentArg].length()-1)) {
			// The value is attached: "-bfoo" gives "foo", and "-abfoo" gives a, then b with "foo".
			m_sOptionValue=m_sArgs[m_nCurrentArg].substring(m_nOptionIndex+1);
			m_nCurrentArg++;//Go onto the next  argument in the group
		} else if((m_nCurrentArg+1)<(m_sArgs.length)) {
			// The value is the next argument, as in "-b foo", even if that argument starts with
			// '-'.
			m_sOptionValue=m_sArgs[m_nCurrentArg+1];
			m_nCurrentArg+=2;
		} else{//No more arguments!
			System.err.println("iiiopt:No argument for option "+cOption);
			m_bEncounteredProblems=true;
			// The option is still returned, but getOptionValue() gives null.
			m_nCurrentArg++;
	 	}
		m_nOptionIndex=0;
	} else {	//Recognized option and no value needed
		if (m_nOptionIndex<(m_sArgs[m_nCurrentArg].length()-1)) {
			// A grouped flag such as "-ad" yields a, then d on the next call.
			m_nOptionIndex++;//Start looking at the next character.
		} else {
			m_nCurrentArg++;
			m_nOptionIndex=0;
		}
	}
	
	return(cOption);
}
/**
 * Returns the option value for the last option parsed
 * @return String Option value, may be null
 */
public String getOptionValue(){
	return(m_sOptionValue);
}
/**
 * Returns the first argument parsed after option parsing
 * @return String Null if no argument
 */
public String getFirstArgument(){
	// Rewinds to where option parsing stopped, so the arguments can be walked again.
	m_nCurrentArg=m_nStartArg;
	return(getNextArgument());
}
/**
 * Returns the next argument parsed after option parsing
 * @return String Null if no more arguments
 */
public String getNextArgument(){
	if (m_nCurrentArg<m_sArgs.length) {
		return(m_sArgs[m_nCurrentArg++]);
	} else
		return(null);
}

private void compileOptions() {
	// Parses with a separate instance, so this object's getNextOption/getNextArgument position is
	// left unchanged. Problems it finds are carried back to this object.
	iiiopt	 opt=new iiiopt(m_sLegalArgs,m_sArgs);
	char	 cOption;
	String	 sValue;
	String	 sArg;
	StringBuffer sOptions=new StringBuffer();

	m_shOptionValue=new Hashtable();
	m_svArgs=new Vector(); 

	while((cOption=opt.getNextOption())!='\0') {
		// A repeated option is appended again. hasOption only tests presence.
		sOptions.append(cOption);
		if ((sValue=opt.getOptionValue())!=null) {
			// Keyed by the one-character string. A repeated option overwrites its earlier value.
			// Options without a value are not stored.
			m_shOptionValue.put(String.valueOf(cOption),sValue);
		}
	}
	m_sOptionList=sOptions.toString();
	if (opt.hasArgumentErrors())
		m_bEncounteredProblems=true;

	// Continues from where the option loop stopped.
	while((sArg=opt.getNextArgument())!=null) {
		m_svArgs.add(sArg);
	}
	m_bCompiled=true;
}

public boolean hasOption(char cOption) {
	if (!m_bCompiled)
		compileOptions();
	return m_sOptionList.indexOf(cOption)>=0;
}

public String getOptionValue(char cOption) {
	if (!m_bCompiled)
		compileOptions();
	return (String) m_shOptionValue.get(String.valueOf(cOption));
}

public int getArgumentCount() {
	if (!m_bCompiled)
		compileOptions();
	return m_svArgs.size();
}

public String getArgument(int nIndex) {
	if (!m_bCompiled)
		compileOptions();
	// Indexes past the end return null.
	if (nIndex < getArgumentCount())
		return (String)m_svArgs.elementAt(nIndex);
	else
		return null;
}

/**
 * True once getNextOption, or the parse behind hasOption and the other accessors, has met an
 * unknown option or a missing value.
 */
public boolean hasArgumentErrors() {
	return m_bEncounteredProblems;
}
/**
 * Test Main
 */
public static void main(String[] sArgs) {
	iiiopt opt = new iiiopt("ab:c:def", sArgs);
	char c;

	while ((c = opt.getNextOption()) != '\0') {
		switch(c) {
			case 'a':
				System.out.println("Got "+c);
				break;
			case 'b':
			case 'c':
				System.out.println("Got "+c+" = '"+opt.getOptionValue()+"'");
				break;
			case 'd':
			case 'e':
			case 'f':
				System.out.println("Got "+c);
				break;
			default:
				break;
		}
	}
	String sArg;
	int nArg=0;
	while ((sArg = opt.getNextArgument()) != null) {
		System.out.println("Arg["+nArg+"] = '"+sArg+"'");
		nArg++;
	}

	// hasOption parses afresh on its own copy, independent of the loops above.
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
		System.out.println("option b has value ='"+opt.getOptionValue('b'));
	} else {
		System.out.println("Does not have option -b");
	}
	if (opt.hasOption('c')) {
		System.out.println("option c has value ='"+opt.getOptionValue('c')+"'");
	} else {
		System.out.println("Does not have option -c");
	}
	for(nArg=0;nArg<opt.getArgumentCount();nArg++) {
		System.out.println("Arg["+nArg+"] = '"+opt.getArgument(nArg)+"'");
	}
}
}
