/*
 * Declares operations on printers, desktop options, functions, workflows and system option groups
 * that an implementation must supply. No behaviour is fixed here, so null handling, the order of
 * returned lists and failure modes all depend on the implementation. Workflows are addressed in
 * several ways: by integer id, by name, by an id together with a name, or through the
 * String-to-Integer map that getWorkflowKeys returns.
 */
package com.taltalix.iiienv;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IIIEnvManager {
	public Collection<Printer> getPrinters();
	public void uploadPrinters(Collection<Printer> printers);
	public Printer getPrinterByCodeNum(int codeNum);

	public Collection<DesktopOption> getDesktopOptions();

	public DesktopOption getDesktopOptionByCode(String code);
	
	public Collection<Function> getFunctions();
	
	public List<WorkflowSummary> getWorkflowsSummary(String functionCode);

	public List<FunctionSummary> getAssignedFunctionsForWorkflow(int workflowId);
	
	public List<FunctionSummary> getUnassignedFunctionsForWorkflow(int workflowId);
	
	public void updateFunctionsForWorkflow(int wid, String wname, String wcode, List<String> afm, List<String> ufm, String owner);

	public WorkflowSummary getWorkflowSummary(int wid, String wname);
	
	public void deleteWorkflows(Collection<String> wnames);

	public boolean isWorkflowNameExist(String wname);

	public int createWorkflow(String wname, String wcode, List<String> fcodes, String owner);

	public String deleteWorkflow(int wid);
	
	public void updateFunctionsWithOrderForWorkflow(int wid, String wname, String wcode, List<String> afm, List<String> ufm, List<String> fm, Map<String,Integer> functionDisplayOrderMap, String owner);

	public int createWorkflowWithFunctions(String wname, String description, List<String> afm, Map<String,Integer> functionDisplayOrderMap, String owner);

	public void updateStatusForFunctions(Map<String,String> functionCodeMap);

	public Collection<SystemOptionGroup> getSystemOptionGroups();
	
	public void uploadSystemOptionGroups(Collection<SystemOptionGroup> systemOptionGroups);

	public SystemOptionGroup getSystemOptionGroupByCodeNum(int codeNum);
	
	public void disableFunctions(Collection<String> functionCodes);

	public Map<String, Integer> getWorkflowKeys();
	
	/**
	 * Interface methods are implicitly public, so these two are as visible as the others even
	 * though they omit the modifier.
	 */
	List<WorkflowBase> getWorkflows();

	void copyWorkflow(WorkflowBase workflow);
}
