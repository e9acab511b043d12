package com.taltalix;

import com.taltalix.SierraModes.Program;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SierraModesFactory {

	private static SierraModes modes = null;
		
	/**
	 * The instance is created lazily and shared by every static method below.
	 */
	public static SierraModes getInstance(){
		if(modes == null){
			modes = new SierraModes();
		}
		return modes;
	}
	
	/**
	 * Retrieve an instance of a NavMode by using the class name
	 * @param className , String
	 * @return NavMode
	 */
	public static NavMode getModeByClassName(String className){
		if(modes == null){
			getInstance();
		}
		return modes.getModeByClassName(className);
	}
	
	/** used to return the program/func service that goes along
	 * with the passed in navmode
	 * @param NavMode
	 * @return one of the modes defined in the Program class define in the SierraModes.java class - could be null
	 */
	public static String getProgramAssociatedWithMode(NavMode navMode){
		if(navMode==null)
			return null;
		if( modes == null ){
			getInstance();
		}
		return modes.findProgramUsedByMode(navMode);
	}
	
	public static String getProgramAssociatedWithModeForReadingEOs(NavMode navMode){
		if(navMode==null)
			return null;
		if( modes == null ){
			getInstance();
		}
		String secondary_program = null;
		// A secondary program takes precedence; otherwise this is the same as
		// getProgramAssociatedWithMode.
		secondary_program = modes.findSecondaryProgramUsedByMode(navMode);
		if(secondary_program != null)
			return secondary_program;

		return modes.findProgramUsedByMode(navMode);
	}
	
	/**
	 * 
	 * @param a List<String> where each String is contains Program services - 
	 * can be con or cvivi or car or sum
	 * @return Vector<String> - the program services sorted by program name,
	 * or null if the list is null or empty
	 */
	public static Vector<String> sortProgramsByProgramName(List<String> programs){
		
		if(programs!=null&&!programs.isEmpty()){
			// Keyed by Program, so duplicates in the input collapse to one entry.
			HashMap<Program, String> map = new HashMap<Program, String>();
            Iterator<String> iter = programs.iterator();
            while ( iter.hasNext() ){
                  String program = iter.next();
                  // Enum constant names are upper case, so "car" must become "CAR" to match.
                  // Unknown names make valueOf throw; they are logged and skipped, so the result
                  // may be empty.
                  program = program.toUpperCase();
                  try{
                	  Program matching_program = Enum.valueOf(Program.class, program);
                      map.put(matching_program, SierraModes.getProgramName(matching_program));
                  } catch(Exception e){
                	  iiilog.sysprint("sortProgramsByProgramName " + program + " is invalid");
                  }
            }
            return sortByValue(map);
		}
		return null;
	}
	
	/**
	 * 
	 * @param String program - the program name in string form
	 * for example car or cvivi
	 * @return Vector<String> go_values - will return null is program name is null
	 * or if what is passed in is not a recognizable program
	 */
	public static Vector<String> getGoMenuValuesByProgram(String program){
		Program matching_program = null;
		if(program==null||program.equals(""))
			return null;
		program = program.toUpperCase();
		try{
			matching_program = Enum.valueOf(Program.class, program);
		} catch(Exception e){
			iiilog.sysprint("getGoMenuValuesByProgram " + program + " is invalid");
			return null;
		}
		// Both overloads upper-case and look up the name the same way. An unknown name gives null,
		// not an empty vector.
		return getGoMenuValuesByProgram(matching_program);
	}
	
	/**
	 * 
	 * @param Program program - the program
	 * for example - car or eos
	 * @return Vector<String> go_values - will return null is program is null
	 */
	public static Vector<String> getGoMenuValuesByProgram(Program program){
		if(program==null)
			return null;
		if(modes==null){
			getInstance();
		}
		Vector<String> go_values = modes.findAllGoEntriesByProgram(program);
	
		// Sorted in place in natural string order. The mnemonic variant below returns its entries
		// unsorted.
		Collections.sort(go_values);
		
		return go_values;
	}
	
	/**
	 * 
	 * @param String program - the program name in string form
	 * for example car or cvivi
	 * @return Vector<String> go_values - will return null is program name is null
	 * or if what is passed in is not a recognizable program
	 */
	public static Vector<String> getGoMenuMnemonicValuesByProgram(String program){
		Program matching_program = null;
		if(program==null||program.equals(""))
			return null;
		program = program.toUpperCase();
		try{
			matching_program = Enum.valueOf(Program.class, program);
		} catch(Exception e){
			iiilog.sysprint("getGoMenuMnemonicValuesByProgram " + program + " is invalid");
			return null;
		}
		return getGoMenuMnemonicValuesByProgram(matching_program);
	}
	
	/**
	 * 
	 * @param Program program - the program
	 * for example - car or eos
	 * @return Vector<String> go_values - will return null is program is null
	 */
	public static Vector<String> getGoMenuMnemonicValuesByProgram(Program program){
		if(program==null)
			return null;
		if(modes==null){
			getInstance();
		}
		return modes.findAllGoMenuMnemonicEntriesByProgram(program);
	}
	
	/**
	 * 
	 * @param Map map
	 * @return Vector<String> - a list of String values with the correct sorting
	 * based on the value (the program name). The String is the key (the program service)
	 */
	public static Vector<String> sortByValue(Map map) {
        List list = new LinkedList(map.entrySet());
        // Values must be mutually Comparable. Collections.sort is stable, so equal values keep the
        // map's iteration order.
        Collections.sort(list, new Comparator() {
             public int compare(Object o1, Object o2) {
                  return ((Comparable) ((Map.Entry) (o1)).getValue())
                 .compareTo(((Map.Entry) (o2)).getValue());
             }
        });

       Vector<String> result = new Vector<String>();
       for (Iterator it = list.iterator(); it.hasNext();) {
           Map.Entry entry = (Map.Entry)it.next();
           // Keys are returned in value order. Values "B" for X and "A" for Y give [Y, X].
           result.add(entry.getKey().toString());
       }
       return result;
  } 

}
