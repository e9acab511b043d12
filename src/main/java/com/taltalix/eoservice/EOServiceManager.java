/*
 * Declares a source of named values looked up by name, group and program, each with a caller
 * default, plus listing every name and reading an environment variable by name.
 */
package com.taltalix.eoservice;

import java.util.List;

public interface EOServiceManager {
	String EONAME = "eoname";
	String EOGROUP = "eogroup";
	String PROGRAM = "program";
	String EOVALUE = "eovalue";
	String DEFAULTVALUE = "defaultvalue";
	int UNABLE_TO_GET_EO = 0;

	String getString(String sEoName, int nGroup, String sProgram,
			String sDefault);
	
	int getInt(String sEoName, int nGroup, String sProgram, int nDefault);

	boolean getBoolean(String sEoName, int nGroup, String sProgram,
			boolean bDefault);

	List<String> getAllEos();

	String getEnv(String sVar); 
}
