package com.taltalix.print_templates.filters;

import java.lang.reflect.Method;

/**
 * An extension of ProgramListFilter that specifically checks to see if the application is
 * running in INNReach mode.
 * 
 * @see ProgramListFilter
 */
public class ProgramListWithINNReachFilter extends ProgramListFilter
{
	/**
	 * Primary constructor.
	 * 
	 * @param programNames an array of program names to register.
	 */
	public ProgramListWithINNReachFilter(String... programNames)
	{
		super(programNames);
	}
	
	/**
	 * Returns True if the application is running in INNReach mode, and false
	 * otherwise.
	 * 
	 * @return True if the application is running in INNReach mode, and false
	 * otherwise.
	 */
	private boolean isINNReachable()
	{
		try
		{
			// Reflection lets a missing class count as not INNReach instead of failing to load.
			Class appContextClass = Class.forName("com.taltalix.AppContext");
			
			Method method = appContextClass.getDeclaredMethod("getAppContext");

			// getAppContext is called as a static method, hence the null receiver.
			Object appContext = method.invoke(null);

			if (appContext == null)
			{
				return false;
			}

			method = appContextClass.getDeclaredMethod("isINNReachable");

			Object innReachable = method.invoke(appContext);

			if (innReachable == null)
			{
				return false;
			}
			
			// Only a value equal to Boolean.TRUE counts; any other result is false.
			return innReachable.equals(Boolean.TRUE) ? true : false;
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
		catch (Throwable e)
		{
			// Any other failure, including an exception thrown by the invoked methods, is printed
			// and treated as false.
			e.printStackTrace();

			return false;
		}
		
	}
	
	/**
	 * Returns True if the filter is valid for the specified program.
	 * 
	 * @param currentProgram the currently registered program.
	 * @return True if the filter is valid for the specified program.
	 */
	@Override
	public boolean isValid(String currentProgram)
	{
		// The list check runs first, so the reflective lookup happens only for listed programs.
		return super.isValid(currentProgram) && isINNReachable();
	}
}
