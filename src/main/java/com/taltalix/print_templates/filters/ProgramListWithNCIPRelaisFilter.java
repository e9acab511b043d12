/*
 * Narrows the inherited program-name filter so that a name passes only when the parent accepts it
 * and an application context, looked up reflectively at run time, reports isNCIPRealisEnabled as
 * true.
 */
package com.taltalix.print_templates.filters;

import java.lang.reflect.Method;

public class ProgramListWithNCIPRelaisFilter extends ProgramListFilter {

	public ProgramListWithNCIPRelaisFilter(String ... programNames) {
		super(programNames);
	}
	
	@Override
	public boolean isValid(String programName) {
		// Short-circuits, so the reflective lookup runs only for names the parent already accepts.
		return super.isValid(programName) && isNCIPRelaisEnabled();
	}
	
	private boolean isNCIPRelaisEnabled() {
		try {
			Class<?> appContextClass = Class.forName("com.taltalix.AppContext");
			Method method = appContextClass.getDeclaredMethod("getAppContext");
			Object appContext = method.invoke(null);
			if (appContext == null) {
				return false;
			}
			method = appContextClass.getDeclaredMethod("isNCIPRealisEnabled");
			Object isNCIPEnabled = method.invoke(appContext);
			// Only a result equal to Boolean.TRUE counts; null or any other value means disabled.
			return isNCIPEnabled == null ? false : isNCIPEnabled.equals(Boolean.TRUE);
		} catch (ClassNotFoundException ex) {
			return false;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}
	}

}
