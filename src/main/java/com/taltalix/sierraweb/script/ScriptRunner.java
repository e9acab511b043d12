/*
 * Drives the login dialog and the browse panel for scripted tests. The startup script is looked up
 * by class name at run time, and search runs a record query built from ten random letters.
 */
package com.taltalix.sierraweb.script;

import com.taltalix.ILSPanel;
import com.taltalix.ILSRangePanel;
import com.taltalix.ILSRangePanelModePanelFactory;
import com.taltalix.browse;
import com.taltalix.iiiloader;
import com.taltalix.testcommand;
import com.taltalix.testscript;

import java.util.Map;
import java.util.Random;

public class ScriptRunner extends ScriptContext {

	private iiiloader.SierraLoginDialog loginDialog;
	
	public ScriptRunner(iiiloader.SierraLoginDialog dialog, Map<String, String> properties) {
		super(properties);
		this.loginDialog = dialog;
	}
	
	@Override
	protected Script getStartupScript() {
		try {
			// Reflection keeps StartupScript optional: a missing class yields null, and other
			// instantiation failures print a stack trace and also yield null.
			Script script = (Script)Class.forName("com.taltalix.sierraweb.script.StartupScript").newInstance();
			return script;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// no startup script available
		}
		return null;
	}

	@Override
	public void login(String username, String password) {
		loginDialog.getPanel().setUsername(username);
		loginDialog.getPanel().setPassword(password);
		loginDialog.getPanel().getLoginButton().doClick();
	}

	@Override
	public void search() {
		ILSRangePanel p = ILSRangePanelModePanelFactory.getInstance();
		// The first child of the range panel is cast to ILSPanel, so any other component type
		// throws here.
		ILSPanel c = (ILSPanel)p.getComponent(0);
		browse b = c.getBrowse();
		
		Random r = new Random();
		StringBuilder searchString = new StringBuilder();
		// Builds exactly ten letters from a to z; for example, nextInt values 0 then 25 start the
		// string with "az", and the command becomes "a:record=t" followed by those letters.
		while (searchString.length() < 10) {
			int next = r.nextInt(26);
			searchString.append((char) ('a'+next));
		}
		
		testcommand t = new testcommand("a:record=t"+ searchString.toString());
		
		System.out.println("searching for: " + t.getParameter("record"));
		b.runCommand(t);
		
		testscript.notifyScript();
	}

}
