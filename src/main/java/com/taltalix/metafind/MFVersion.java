/*
 * Builds a diagnostic report that pairs each listed class from the com.taltalix.html,
 * com.taltalix.metafind and com.taltalix.webapps packages with the string its static getVersion()
 * returns. getClassVersions builds the list. Each time it reaches a statement whose cache field is
 * still null, it resolves that Class through classForName and stores it in the field, and later
 * calls reuse what was stored. classForName turns the checked ClassNotFoundException into an
 * unchecked NoClassDefFoundError, so the long run of list expressions needs no try block.
 * getVersion supplies this class's own version, which also appears in the report, and no call
 * order is required because the caches fill themselves on demand.
 */
package com.taltalix.metafind;

import com.taltalix.html.BaseInput;
import com.taltalix.html.CheckboxInput;
import com.taltalix.html.HiddenInput;
import com.taltalix.html.RadiobuttonInput;
import com.taltalix.html.SelectInput;
import com.taltalix.html.TextInput;
import com.taltalix.webapps.MilWSFileProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static: one version method, one lookup helper, and one package-private Class
 * cache field for each report entry, each named after the class it caches.
 */
public class MFVersion
{
  /**
   * Builds a report of "fully.qualified.ClassName = version" strings, one per listed class.
   * Example: "com.taltalix.metafind.MFVersion = 320.37". The list holds Strings only and is never
   * empty. Entries appear in the order of the statements below, not sorted by name. A caller that
   * needs sorted output must sort the list itself. Any class that cannot be found ends the call
   * with NoClassDefFoundError instead of an entry.
   */
  public static List getClassVersions()
  {
    // A new list is created on every call, so a caller that sorts or edits the returned list
    // changes neither later results nor the cached Class fields. With the raw List type, elements
    // are typed as Object, but every element added below is a String built by concatenation.
    List list = new ArrayList();
    // Each entry follows one pattern. If the cache field is null, classForName loads the class by
    // its literal name, and the assignment both stores and yields that Class; otherwise the stored
    // Class is used. For example, on the first call baseInputClass is null, so the lookup runs and
    // is stored, and the entry becomes "com.taltalix.html.BaseInput" + " = " +
    // BaseInput.getVersion(). On later calls only getName and getVersion run.
    list.add(((baseInputClass == null) ? ((baseInputClass = classForName("com.taltalix.html.BaseInput"))) : baseInputClass).getName() + " = " + BaseInput.getVersion());
    // Within one statement, the null test, the assignment and the fallback must all name the same
    // field, and the literal must name the class whose getVersion is called. If a field were
    // mismatched, the entry would show one class's name beside another class's version, or would
    // reuse a Class stored by a different statement.
    list.add(((checkboxInputClass == null) ? ((checkboxInputClass = classForName("com.taltalix.html.CheckboxInput"))) : checkboxInputClass).getName() + " = " + CheckboxInput.getVersion());
    list.add(((hiddenInputClass == null) ? ((hiddenInputClass = classForName("com.taltalix.html.HiddenInput"))) : hiddenInputClass).getName() + " = " + HiddenInput.getVersion());
    list.add(((radiobuttonInputClass == null) ? ((radiobuttonInputClass = classForName("com.taltalix.html.RadiobuttonInput"))) : radiobuttonInputClass).getName() + " = " + RadiobuttonInput.getVersion());
    list.add(((selectInputClass == null) ? ((selectInputClass = classForName("com.taltalix.html.SelectInput"))) : selectInputClass).getName() + " = " + SelectInput.getVersion());
    // This is the last of the com.taltalix.html entries. Those classes are imported above, while
    // the metafind classes named below resolve without imports because they share this package.
    list.add(((textInputClass == null) ? ((textInputClass = classForName("com.taltalix.html.TextInput"))) : textInputClass).getName() + " = " + TextInput.getVersion());
    // Entries from here through MFZ39RecordUtil cover com.taltalix.metafind. The entries above cover
    // com.taltalix.html.
    list.add(((mfAbortClass == null) ? ((mfAbortClass = classForName("com.taltalix.metafind.MFAbort"))) : mfAbortClass).getName() + " = " + MFAbort.getVersion());
    // Java evaluates the left operand of each + before the right, so the class lookup, and any
    // NoClassDefFoundError it throws, happens before that class's getVersion is called. If the
    // error propagates, the entries already added are lost along with the local list.
    list.add(((mfAbortManagerClass == null) ? ((mfAbortManagerClass = classForName("com.taltalix.metafind.MFAbortManager"))) : mfAbortManagerClass).getName() + " = " + MFAbortManager.getVersion());
    list.add(((mfAboutClass == null) ? ((mfAboutClass = classForName("com.taltalix.metafind.MFAbout"))) : mfAboutClass).getName() + " = " + MFAbout.getVersion());
    list.add(((mfAboutRequestClass == null) ? ((mfAboutRequestClass = classForName("com.taltalix.metafind.MFAboutRequest"))) : mfAboutRequestClass).getName() + " = " + MFAboutRequest.getVersion());
    list.add(((mfAccessClass == null) ? ((mfAccessClass = classForName("com.taltalix.metafind.MFAccess"))) : mfAccessClass).getName() + " = " + MFAccess.getVersion());
    list.add(((mfAccountClass == null) ? ((mfAccountClass = classForName("com.taltalix.metafind.MFAccount"))) : mfAccountClass).getName() + " = " + MFAccount.getVersion());
    list.add(((mfAccountMapClass == null) ? ((mfAccountMapClass = classForName("com.taltalix.metafind.MFAccountMap"))) : mfAccountMapClass).getName() + " = " + MFAccountMap.getVersion());
    list.add(((mfAccountMapXMLClass == null) ? ((mfAccountMapXMLClass = classForName("com.taltalix.metafind.MFAccountMapXML"))) : mfAccountMapXMLClass).getName() + " = " + MFAccountMapXML.getVersion());
    list.add(((mfActionClass == null) ? ((mfActionClass = classForName("com.taltalix.metafind.MFAction"))) : mfActionClass).getName() + " = " + MFAction.getVersion());
    list.add(((mfAdvancedSearchCategoryWebFormClass == null) ? ((mfAdvancedSearchCategoryWebFormClass = classForName("com.taltalix.metafind.MFAdvancedSearchCategoryWebForm"))) : mfAdvancedSearchCategoryWebFormClass).getName() + " = " + MFAdvancedSearchCategoryWebForm.getVersion());
    // The cached Class is used only for getName(). That yields the binary name, which for these
    // top-level classes is the same text as the literal passed to classForName.
    list.add(((mfAdvancedSearchResourceGroupWebFormClass == null) ? ((mfAdvancedSearchResourceGroupWebFormClass = classForName("com.taltalix.metafind.MFAdvancedSearchResourceGroupWebForm"))) : mfAdvancedSearchResourceGroupWebFormClass).getName() + " = " + MFAdvancedSearchResourceGroupWebForm.getVersion());
    list.add(((mfAdvancedSearchResourceWebFormClass == null) ? ((mfAdvancedSearchResourceWebFormClass = classForName("com.taltalix.metafind.MFAdvancedSearchResourceWebForm"))) : mfAdvancedSearchResourceWebFormClass).getName() + " = " + MFAdvancedSearchResourceWebForm.getVersion());
    list.add(((mfAdvancedSearchWebFormClass == null) ? ((mfAdvancedSearchWebFormClass = classForName("com.taltalix.metafind.MFAdvancedSearchWebForm"))) : mfAdvancedSearchWebFormClass).getName() + " = " + MFAdvancedSearchWebForm.getVersion());
    list.add(((mfAssortedDataClass == null) ? ((mfAssortedDataClass = classForName("com.taltalix.metafind.MFAssortedData"))) : mfAssortedDataClass).getName() + " = " + MFAssortedData.getVersion());
    list.add(((mfBaseWebFormClass == null) ? ((mfBaseWebFormClass = classForName("com.taltalix.metafind.MFBaseWebForm"))) : mfBaseWebFormClass).getName() + " = " + MFBaseWebForm.getVersion());
    list.add(((mfBaseXMLClass == null) ? ((mfBaseXMLClass = classForName("com.taltalix.metafind.MFBaseXML"))) : mfBaseXMLClass).getName() + " = " + MFBaseXML.getVersion());
    list.add(((mfCategoryClass == null) ? ((mfCategoryClass = classForName("com.taltalix.metafind.MFCategory"))) : mfCategoryClass).getName() + " = " + MFCategory.getVersion());
    list.add(((mfCategoryWebFormClass == null) ? ((mfCategoryWebFormClass = classForName("com.taltalix.metafind.MFCategoryWebForm"))) : mfCategoryWebFormClass).getName() + " = " + MFCategoryWebForm.getVersion());
    list.add(((mfChangeLanguageActionClass == null) ? ((mfChangeLanguageActionClass = classForName("com.taltalix.metafind.MFChangeLanguageAction"))) : mfChangeLanguageActionClass).getName() + " = " + MFChangeLanguageAction.getVersion());
    list.add(((mfChangeLanguageFormClass == null) ? ((mfChangeLanguageFormClass = classForName("com.taltalix.metafind.MFChangeLanguageForm"))) : mfChangeLanguageFormClass).getName() + " = " + MFChangeLanguageForm.getVersion());
    list.add(((mfCleanuperatorClass == null) ? ((mfCleanuperatorClass = classForName("com.taltalix.metafind.MFCleanuperator"))) : mfCleanuperatorClass).getName() + " = " + MFCleanuperator.getVersion());
    list.add(((mfCommonUtilClass == null) ? ((mfCommonUtilClass = classForName("com.taltalix.metafind.MFCommonUtil"))) : mfCommonUtilClass).getName() + " = " + MFCommonUtil.getVersion());
    // Class.forName loads and initializes this class like every other entry, so a class that fails
    // to link or to initialize ends the whole report here. It does not leave out just this one
    // line.
    list.add(((mfConfigurationServletClass == null) ? ((mfConfigurationServletClass = classForName("com.taltalix.metafind.MFConfigurationServlet"))) : mfConfigurationServletClass).getName() + " = " + MFConfigurationServlet.getVersion());
    list.add(((mfConnectToMuseBridgeActionClass == null) ? ((mfConnectToMuseBridgeActionClass = classForName("com.taltalix.metafind.MFConnectToMuseBridgeAction"))) : mfConnectToMuseBridgeActionClass).getName() + " = " + MFConnectToMuseBridgeAction.getVersion());
    list.add(((mfConnectorMapClass == null) ? ((mfConnectorMapClass = classForName("com.taltalix.metafind.MFConnectorMap"))) : mfConnectorMapClass).getName() + " = " + MFConnectorMap.getVersion());
    list.add(((mfConnectorMapXMLClass == null) ? ((mfConnectorMapXMLClass = classForName("com.taltalix.metafind.MFConnectorMapXML"))) : mfConnectorMapXMLClass).getName() + " = " + MFConnectorMapXML.getVersion());
    // The list order is exactly the statement order, and here Disconnect comes before Directory.
    // Moving or inserting a statement therefore shifts the position of every later entry.
    list.add(((mfDisconnectFromMuseBridgeActionClass == null) ? ((mfDisconnectFromMuseBridgeActionClass = classForName("com.taltalix.metafind.MFDisconnectFromMuseBridgeAction"))) : mfDisconnectFromMuseBridgeActionClass).getName() + " = " + MFDisconnectFromMuseBridgeAction.getVersion());
    list.add(((mfDirectoryUtilClass == null) ? ((mfDirectoryUtilClass = classForName("com.taltalix.metafind.MFDirectoryUtil"))) : mfDirectoryUtilClass).getName() + " = " + MFDirectoryUtil.getVersion());
    list.add(((mfErrorWebFormClass == null) ? ((mfErrorWebFormClass = classForName("com.taltalix.metafind.MFErrorWebForm"))) : mfErrorWebFormClass).getName() + " = " + MFErrorWebForm.getVersion());
    // Closely related classes such as the two ExtendSession actions each get their own field and
    // their own line. Two classes that return the same version string still produce two separate
    // entries, because the list never merges duplicates.
    list.add(((mfExtendSessionInAuxActionClass == null) ? ((mfExtendSessionInAuxActionClass = classForName("com.taltalix.metafind.MFExtendSessionInAuxAction"))) : mfExtendSessionInAuxActionClass).getName() + " = " + MFExtendSessionInAuxAction.getVersion());
    list.add(((mfExtendSessionInMainActionClass == null) ? ((mfExtendSessionInMainActionClass = classForName("com.taltalix.metafind.MFExtendSessionInMainAction"))) : mfExtendSessionInMainActionClass).getName() + " = " + MFExtendSessionInMainAction.getVersion());
    list.add(((mfFatalErrorWebFormClass == null) ? ((mfFatalErrorWebFormClass = classForName("com.taltalix.metafind.MFFatalErrorWebForm"))) : mfFatalErrorWebFormClass).getName() + " = " + MFFatalErrorWebForm.getVersion());
    list.add(((mfFileUtilClass == null) ? ((mfFileUtilClass = classForName("com.taltalix.metafind.MFFileUtil"))) : mfFileUtilClass).getName() + " = " + MFFileUtil.getVersion());
    list.add(((mfGetNextPageActionClass == null) ? ((mfGetNextPageActionClass = classForName("com.taltalix.metafind.MFGetNextPageAction"))) : mfGetNextPageActionClass).getName() + " = " + MFGetNextPageAction.getVersion());
    list.add(((mfGetPrevPageActionClass == null) ? ((mfGetPrevPageActionClass = classForName("com.taltalix.metafind.MFGetPrevPageAction"))) : mfGetPrevPageActionClass).getName() + " = " + MFGetPrevPageAction.getVersion());
    list.add(((mfGetXMLSearchResultsActionClass == null) ? ((mfGetXMLSearchResultsActionClass = classForName("com.taltalix.metafind.MFGetXMLSearchResultsAction"))) : mfGetXMLSearchResultsActionClass).getName() + " = " + MFGetXMLSearchResultsAction.getVersion());
    list.add(((mfHelpWebFormClass == null) ? ((mfHelpWebFormClass = classForName("com.taltalix.metafind.MFHelpWebForm"))) : mfHelpWebFormClass).getName() + " = " + MFHelpWebForm.getVersion());
    list.add(((mfICEConnectUtilClass == null) ? ((mfICEConnectUtilClass = classForName("com.taltalix.metafind.MFICEConnectUtil"))) : mfICEConnectUtilClass).getName() + " = " + MFICEConnectUtil.getVersion());
    list.add(((mfICECoreMapClass == null) ? ((mfICECoreMapClass = classForName("com.taltalix.metafind.MFICECoreMap"))) : mfICECoreMapClass).getName() + " = " + MFICECoreMap.getVersion());
    list.add(((mfICECoreMapXMLClass == null) ? ((mfICECoreMapXMLClass = classForName("com.taltalix.metafind.MFICECoreMapXML"))) : mfICECoreMapXMLClass).getName() + " = " + MFICECoreMapXML.getVersion());
    list.add(((mfICEResponseHarvesterClass == null) ? ((mfICEResponseHarvesterClass = classForName("com.taltalix.metafind.MFICEResponseHarvester"))) : mfICEResponseHarvesterClass).getName() + " = " + MFICEResponseHarvester.getVersion());
    list.add(((mfJavaScriptUtilClass == null) ? ((mfJavaScriptUtilClass = classForName("com.taltalix.metafind.MFJavaScriptUtil"))) : mfJavaScriptUtilClass).getName() + " = " + MFJavaScriptUtil.getVersion());
    list.add(((mfKeepICESessionAliveActionClass == null) ? ((mfKeepICESessionAliveActionClass = classForName("com.taltalix.metafind.MFKeepICESessionAliveAction"))) : mfKeepICESessionAliveActionClass).getName() + " = " + MFKeepICESessionAliveAction.getVersion());
    list.add(((mfLoadSearchPageActionClass == null) ? ((mfLoadSearchPageActionClass = classForName("com.taltalix.metafind.MFLoadSearchPageAction"))) : mfLoadSearchPageActionClass).getName() + " = " + MFLoadSearchPageAction.getVersion());
    list.add(((mfLogoffClass == null) ? ((mfLogoffClass = classForName("com.taltalix.metafind.MFLogoff"))) : mfLogoffClass).getName() + " = " + MFLogoff.getVersion());
    list.add(((mfLogoffAccountActionClass == null) ? ((mfLogoffAccountActionClass = classForName("com.taltalix.metafind.MFLogoffAccountAction"))) : mfLogoffAccountActionClass).getName() + " = " + MFLogoffAccountAction.getVersion());
    list.add(((mfLogoffRequestClass == null) ? ((mfLogoffRequestClass = classForName("com.taltalix.metafind.MFLogoffRequest"))) : mfLogoffRequestClass).getName() + " = " + MFLogoffRequest.getVersion());
    list.add(((mfLogonClass == null) ? ((mfLogonClass = classForName("com.taltalix.metafind.MFLogon"))) : mfLogonClass).getName() + " = " + MFLogon.getVersion());
    list.add(((mfLogonAccountActionClass == null) ? ((mfLogonAccountActionClass = classForName("com.taltalix.metafind.MFLogonAccountAction"))) : mfLogonAccountActionClass).getName() + " = " + MFLogonAccountAction.getVersion());
    list.add(((mfLogonRequestClass == null) ? ((mfLogonRequestClass = classForName("com.taltalix.metafind.MFLogonRequest"))) : mfLogonRequestClass).getName() + " = " + MFLogonRequest.getVersion());
    list.add(((mfMetaFindMapClass == null) ? ((mfMetaFindMapClass = classForName("com.taltalix.metafind.MFMetaFindMap"))) : mfMetaFindMapClass).getName() + " = " + MFMetaFindMap.getVersion());
    list.add(((mfMetaFindMapXMLClass == null) ? ((mfMetaFindMapXMLClass = classForName("com.taltalix.metafind.MFMetaFindMapXML"))) : mfMetaFindMapXMLClass).getName() + " = " + MFMetaFindMapXML.getVersion());
    list.add(((mfMuseLogonInfoClass == null) ? ((mfMuseLogonInfoClass = classForName("com.taltalix.metafind.MFMuseLogonInfo"))) : mfMuseLogonInfoClass).getName() + " = " + MFMuseLogonInfo.getVersion());
    list.add(((mfMusePeerMapClass == null) ? ((mfMusePeerMapClass = classForName("com.taltalix.metafind.MFMusePeerMap"))) : mfMusePeerMapClass).getName() + " = " + MFMusePeerMap.getVersion());
    list.add(((mfMusePeerMapXMLClass == null) ? ((mfMusePeerMapXMLClass = classForName("com.taltalix.metafind.MFMusePeerMapXML"))) : mfMusePeerMapXMLClass).getName() + " = " + MFMusePeerMapXML.getVersion());
    list.add(((mfOptionsClass == null) ? ((mfOptionsClass = classForName("com.taltalix.metafind.MFOptions"))) : mfOptionsClass).getName() + " = " + MFOptions.getVersion());
    list.add(((mfPageNavigatorClass == null) ? ((mfPageNavigatorClass = classForName("com.taltalix.metafind.MFPageNavigator"))) : mfPageNavigatorClass).getName() + " = " + MFPageNavigator.getVersion());
    list.add(((mfProfileMapClass == null) ? ((mfProfileMapClass = classForName("com.taltalix.metafind.MFProfileMap"))) : mfProfileMapClass).getName() + " = " + MFProfileMap.getVersion());
    list.add(((mfProfileXMLClass == null) ? ((mfProfileXMLClass = classForName("com.taltalix.metafind.MFProfileXML"))) : mfProfileXMLClass).getName() + " = " + MFProfileXML.getVersion());
    list.add(((mfPVerifyActionClass == null) ? ((mfPVerifyActionClass = classForName("com.taltalix.metafind.MFPVerifyAction"))) : mfPVerifyActionClass).getName() + " = " + MFPVerifyAction.getVersion());
    list.add(((mfPVerifyStrutsFormClass == null) ? ((mfPVerifyStrutsFormClass = classForName("com.taltalix.metafind.MFPVerifyStrutsForm"))) : mfPVerifyStrutsFormClass).getName() + " = " + MFPVerifyStrutsForm.getVersion());
    list.add(((mfPVerifyWebFormClass == null) ? ((mfPVerifyWebFormClass = classForName("com.taltalix.metafind.MFPVerifyWebForm"))) : mfPVerifyWebFormClass).getName() + " = " + MFPVerifyWebForm.getVersion());
    list.add(((mfRequestClass == null) ? ((mfRequestClass = classForName("com.taltalix.metafind.MFRequest"))) : mfRequestClass).getName() + " = " + MFRequest.getVersion());
    list.add(((mfResultClass == null) ? ((mfResultClass = classForName("com.taltalix.metafind.MFResult"))) : mfResultClass).getName() + " = " + MFResult.getVersion());
    // The version part is whatever the target's getVersion returns, turned into text by string
    // concatenation. A null return would appear as the word null rather than raising an exception.
    list.add(((mfResultsMapClass == null) ? ((mfResultsMapClass = classForName("com.taltalix.metafind.MFResultsMap"))) : mfResultsMapClass).getName() + " = " + MFResultsMap.getVersion());
    list.add(((mfResourceClass == null) ? ((mfResourceClass = classForName("com.taltalix.metafind.MFResource"))) : mfResourceClass).getName() + " = " + MFResource.getVersion());
    list.add(((mfResourceWebFormClass == null) ? ((mfResourceWebFormClass = classForName("com.taltalix.metafind.MFResourceWebForm"))) : mfResourceWebFormClass).getName() + " = " + MFResourceWebForm.getVersion());
    list.add(((mfResourceGroupWebFormClass == null) ? ((mfResourceGroupWebFormClass = classForName("com.taltalix.metafind.MFResourceGroupWebForm"))) : mfResourceGroupWebFormClass).getName() + " = " + MFResourceGroupWebForm.getVersion());
    // Each version call is a direct static call, so a listed class without a static getVersion
    // makes this file fail to compile rather than fail at run time.
    list.add(((mfSearchClass == null) ? ((mfSearchClass = classForName("com.taltalix.metafind.MFSearch"))) : mfSearchClass).getName() + " = " + MFSearch.getVersion());
    list.add(((mfSearchActionClass == null) ? ((mfSearchActionClass = classForName("com.taltalix.metafind.MFSearchAction"))) : mfSearchActionClass).getName() + " = " + MFSearchAction.getVersion());
    list.add(((mfSearchManagerClass == null) ? ((mfSearchManagerClass = classForName("com.taltalix.metafind.MFSearchManager"))) : mfSearchManagerClass).getName() + " = " + MFSearchManager.getVersion());
    list.add(((mfSearchMapClass == null) ? ((mfSearchMapClass = classForName("com.taltalix.metafind.MFSearchMap"))) : mfSearchMapClass).getName() + " = " + MFSearchMap.getVersion());
    list.add(((mfSearchMapXMLClass == null) ? ((mfSearchMapXMLClass = classForName("com.taltalix.metafind.MFSearchMapXML"))) : mfSearchMapXMLClass).getName() + " = " + MFSearchMapXML.getVersion());
    list.add(((mfSearchRequestClass == null) ? ((mfSearchRequestClass = classForName("com.taltalix.metafind.MFSearchRequest"))) : mfSearchRequestClass).getName() + " = " + MFSearchRequest.getVersion());
    list.add(((mfSearchResultsBeanClass == null) ? ((mfSearchResultsBeanClass = classForName("com.taltalix.metafind.MFSearchResultsBean"))) : mfSearchResultsBeanClass).getName() + " = " + MFSearchResultsBean.getVersion());
    list.add(((mfSearchResultsStandardWebFormClass == null) ? ((mfSearchResultsStandardWebFormClass = classForName("com.taltalix.metafind.MFSearchResultsStandardWebForm"))) : mfSearchResultsStandardWebFormClass).getName() + " = " + MFSearchResultsStandardWebForm.getVersion());
    list.add(((mfSearchResultsTabbedWebFormClass == null) ? ((mfSearchResultsTabbedWebFormClass = classForName("com.taltalix.metafind.MFSearchResultsTabbedWebForm"))) : mfSearchResultsTabbedWebFormClass).getName() + " = " + MFSearchResultsTabbedWebForm.getVersion());
    list.add(((mfSearchStrutsFormClass == null) ? ((mfSearchStrutsFormClass = classForName("com.taltalix.metafind.MFSearchStrutsForm"))) : mfSearchStrutsFormClass).getName() + " = " + MFSearchStrutsForm.getVersion());
    list.add(((mfSearchWebFormClass == null) ? ((mfSearchWebFormClass = classForName("com.taltalix.metafind.MFSearchWebForm"))) : mfSearchWebFormClass).getName() + " = " + MFSearchWebForm.getVersion());
    // MFSearchResultsWebForm is added after MFSearchWebForm, apart from the other MFSearchResults
    // entries, and its cache field sits in the matching position below.
    list.add(((mfSearchResultsWebFormClass == null) ? ((mfSearchResultsWebFormClass = classForName("com.taltalix.metafind.MFSearchResultsWebForm"))) : mfSearchResultsWebFormClass).getName() + " = " + MFSearchResultsWebForm.getVersion());
    list.add(((mfSimpleSearchCategoryWebFormClass == null) ? ((mfSimpleSearchCategoryWebFormClass = classForName("com.taltalix.metafind.MFSimpleSearchCategoryWebForm"))) : mfSimpleSearchCategoryWebFormClass).getName() + " = " + MFSimpleSearchCategoryWebForm.getVersion());
    list.add(((mfSimpleSearchResourceGroupWebFormClass == null) ? ((mfSimpleSearchResourceGroupWebFormClass = classForName("com.taltalix.metafind.MFSimpleSearchResourceGroupWebForm"))) : mfSimpleSearchResourceGroupWebFormClass).getName() + " = " + MFSimpleSearchResourceGroupWebForm.getVersion());
    list.add(((mfSimpleSearchResourceWebFormClass == null) ? ((mfSimpleSearchResourceWebFormClass = classForName("com.taltalix.metafind.MFSimpleSearchResourceWebForm"))) : mfSimpleSearchResourceWebFormClass).getName() + " = " + MFSimpleSearchResourceWebForm.getVersion());
    list.add(((mfSimpleSearchWebFormClass == null) ? ((mfSimpleSearchWebFormClass = classForName("com.taltalix.metafind.MFSimpleSearchWebForm"))) : mfSimpleSearchWebFormClass).getName() + " = " + MFSimpleSearchWebForm.getVersion());
    list.add(((mfSortUtilClass == null) ? ((mfSortUtilClass = classForName("com.taltalix.metafind.MFSortUtil"))) : mfSortUtilClass).getName() + " = " + MFSortUtil.getVersion());
    list.add(((mfStatusWidgetClass == null) ? ((mfStatusWidgetClass = classForName("com.taltalix.metafind.MFStatusWidget"))) : mfStatusWidgetClass).getName() + " = " + MFStatusWidget.getVersion());
    list.add(((mfStopSearchActionClass == null) ? ((mfStopSearchActionClass = classForName("com.taltalix.metafind.MFStopSearchAction"))) : mfStopSearchActionClass).getName() + " = " + MFStopSearchAction.getVersion());
    list.add(((mfTabbedSearchWebFormClass == null) ? ((mfTabbedSearchWebFormClass = classForName("com.taltalix.metafind.MFTabbedSearchWebForm"))) : mfTabbedSearchWebFormClass).getName() + " = " + MFTabbedSearchWebForm.getVersion());
    list.add(((mfTaskClass == null) ? ((mfTaskClass = classForName("com.taltalix.metafind.MFTask"))) : mfTaskClass).getName() + " = " + MFTask.getVersion());
    list.add(((mfTokenClass == null) ? ((mfTokenClass = classForName("com.taltalix.metafind.MFToken"))) : mfTokenClass).getName() + " = " + MFToken.getVersion());
    // This is the entry for this class itself, so getVersion() is called unqualified. It always
    // yields "com.taltalix.metafind.MFVersion = 320.37".
    list.add(((mfVersionClass == null) ? ((mfVersionClass = classForName("com.taltalix.metafind.MFVersion"))) : mfVersionClass).getName() + " = " + getVersion());
    list.add(((mfVerifySessionActionClass == null) ? ((mfVerifySessionActionClass = classForName("com.taltalix.metafind.MFVerifySessionAction"))) : mfVerifySessionActionClass).getName() + " = " + MFVerifySessionAction.getVersion());
    list.add(((mfViewAllResultsActionClass == null) ? ((mfViewAllResultsActionClass = classForName("com.taltalix.metafind.MFViewAllResultsAction"))) : mfViewAllResultsActionClass).getName() + " = " + MFViewAllResultsAction.getVersion());
    list.add(((mfViewTabbedResultsActionClass == null) ? ((mfViewTabbedResultsActionClass = classForName("com.taltalix.metafind.MFViewTabbedResultsAction"))) : mfViewTabbedResultsActionClass).getName() + " = " + MFViewTabbedResultsAction.getVersion());
    list.add(((mfXMLUtilClass == null) ? ((mfXMLUtilClass = classForName("com.taltalix.metafind.MFXMLUtil"))) : mfXMLUtilClass).getName() + " = " + MFXMLUtil.getVersion());
    // This is the last metafind entry, and its field mfZ39RecordUtilClass is also the last
    // metafind cache declared below.
    list.add(((mfZ39RecordUtilClass == null) ? ((mfZ39RecordUtilClass = classForName("com.taltalix.metafind.MFZ39RecordUtil"))) : mfZ39RecordUtilClass).getName() + " = " + MFZ39RecordUtil.getVersion());
    // This is the only entry from com.taltalix.webapps. It is kept last, after the metafind block.
    list.add(((milWSFileProtoClass == null) ? ((milWSFileProtoClass = classForName("com.taltalix.webapps.MilWSFileProto"))) : milWSFileProtoClass).getName() + " = " + MilWSFileProto.getVersion());
    // This return is reached only if every lookup and version call succeeded. On any failure the
    // partly filled list is discarded, but Class fields stored by earlier statements stay set, so
    // the next call skips those lookups.
    return list;
  }

  /**
   * Returns a String literal, so every call yields the same interned String. getClassVersions uses
   * it for this class's own entry, and callers can read it directly without building the whole
   * report.
   */
  public static String getVersion()
  {
    // The version is kept as text and concatenated verbatim into the report. Changing this literal
    // changes both the MFVersion entry and every direct caller's result.
    return "320.37";
  }

  /**
   * Package-private, so other classes in com.taltalix.metafind can call it as well. The
   * one-argument Class.forName resolves names through the defining class loader of MFVersion, so a
   * class visible only to another loader is reported as missing.
   */
  static Class classForName(String className)
  {
	  // ClassNotFoundException is checked, and getClassVersions declares no throws clause.
	  // Converting it here is what lets each lookup sit inside a plain expression.
	  try
	  {
		  // Besides locating the class, this form also initializes it, so the first report can run
		  // the static initializers of any listed class not yet initialized. Class.forName can
		  // also throw LinkageError or ExceptionInInitializerError, which this method does not
		  // catch.
		  return Class.forName(className);
	  }
	  catch (ClassNotFoundException e)
	  {
	  	// NoClassDefFoundError is an Error, so it is unchecked and is not caught by catch
	  	// (Exception e) handlers in callers. Only the message text is copied; the
	  	// ClassNotFoundException is not attached as the cause.
	  	throw new NoClassDefFoundError(e.getMessage());
  	}
  }

  /**
   * These are the caches for the com.taltalix.html entries. Each static field starts null, is set
   * by the first getClassVersions call that reaches its statement, and is then shared by all later
   * calls while this MFVersion class stays loaded.
   */
  static Class baseInputClass;
  /**
   * The cache fields are neither volatile nor synchronized, so two threads making their first call
   * at the same time may each run the lookup. Each thread simply stores the Class that
   * Class.forName returned to it.
   */
  static Class checkboxInputClass;
  static Class hiddenInputClass;
  static Class radiobuttonInputClass;
  static Class selectInputClass;
  static Class textInputClass;

  /**
   * These caches serve the com.taltalix.metafind entries. They are declared in roughly the same order
   * as the statements in getClassVersions.
   */
  static Class mfAbortClass;
  /**
   * Each cache is read only by its own statement in getClassVersions within this class. The fields
   * are package-private, so other classes in the package can also read or reset them, and a field
   * reset to null is simply looked up again on the next call.
   */
  static Class mfAbortManagerClass;
  static Class mfAboutClass;
  static Class mfAboutRequestClass;
  static Class mfAccessClass;
  static Class mfAccountClass;
  static Class mfAccountMapClass;
  static Class mfAccountMapXMLClass;
  static Class mfActionClass;
  static Class mfAdvancedSearchCategoryWebFormClass;
  static Class mfAdvancedSearchResourceGroupWebFormClass;
  static Class mfAdvancedSearchResourceWebFormClass;
  static Class mfAdvancedSearchWebFormClass;
  static Class mfAssortedDataClass;
  static Class mfBaseWebFormClass;
  static Class mfBaseXMLClass;
  static Class mfCategoryClass;
  static Class mfCategoryWebFormClass;
  static Class mfChangeLanguageActionClass;
  static Class mfChangeLanguageFormClass;
  static Class mfCleanuperatorClass;
  static Class mfCommonUtilClass;
  static Class mfConfigurationServletClass;
  static Class mfConnectToMuseBridgeActionClass;
  static Class mfConnectorMapClass;
  static Class mfConnectorMapXMLClass;
  static Class mfDisconnectFromMuseBridgeActionClass;
  static Class mfDirectoryUtilClass;
  static Class mfErrorWebFormClass;
  static Class mfExtendSessionInAuxActionClass;
  static Class mfExtendSessionInMainActionClass;
  static Class mfFatalErrorWebFormClass;
  static Class mfFileUtilClass;
  static Class mfGetNextPageActionClass;
  static Class mfGetPrevPageActionClass;
  static Class mfGetXMLSearchResultsActionClass;
  static Class mfHelpWebFormClass;
  static Class mfICEConnectUtilClass;
  static Class mfICECoreMapClass;
  static Class mfICECoreMapXMLClass;
  static Class mfICEResponseHarvesterClass;
  static Class mfJavaScriptUtilClass;
  static Class mfKeepICESessionAliveActionClass;
  static Class mfLoadSearchPageActionClass;
  static Class mfLogoffClass;
  static Class mfLogoffAccountActionClass;
  static Class mfLogoffRequestClass;
  static Class mfLogonClass;
  static Class mfLogonAccountActionClass;
  static Class mfLogonRequestClass;
  static Class mfMetaFindMapClass;
  static Class mfMetaFindMapXMLClass;
  static Class mfMuseLogonInfoClass;
  static Class mfMusePeerMapClass;
  static Class mfMusePeerMapXMLClass;
  static Class mfOptionsClass;
  static Class mfPageNavigatorClass;
  static Class mfProfileMapClass;
  static Class mfProfileXMLClass;
  static Class mfPVerifyActionClass;
  static Class mfPVerifyStrutsFormClass;
  static Class mfPVerifyWebFormClass;
  static Class mfRequestClass;
  static Class mfResultClass;
  static Class mfResultsMapClass;
  static Class mfResourceClass;
  static Class mfResourceWebFormClass;
  static Class mfResourceGroupWebFormClass;
  static Class mfSearchClass;
  static Class mfSearchActionClass;
  static Class mfSearchManagerClass;
  static Class mfSearchMapClass;
  static Class mfSearchMapXMLClass;
  static Class mfSearchRequestClass;
  static Class mfSearchResultsBeanClass;
  static Class mfSearchResultsStandardWebFormClass;
  static Class mfSearchResultsTabbedWebFormClass;
  static Class mfSearchStrutsFormClass;
  static Class mfSearchWebFormClass;
  static Class mfSearchResultsWebFormClass;
  static Class mfSimpleSearchCategoryWebFormClass;
  static Class mfSimpleSearchResourceGroupWebFormClass;
  static Class mfSimpleSearchResourceWebFormClass;
  static Class mfSimpleSearchWebFormClass;
  static Class mfSortUtilClass;
  static Class mfStatusWidgetClass;
  static Class mfStopSearchActionClass;
  static Class mfTabbedSearchWebFormClass;
  static Class mfTaskClass;
  static Class mfTokenClass;
  /**
   * Holds the Class for MFVersion itself, found by name like the others rather than through a
   * class literal. Because this code already runs inside MFVersion, its own defining loader
   * returns the class that is already loaded.
   */
  static Class mfVersionClass;
  static Class mfVerifySessionActionClass;
  static Class mfViewAllResultsActionClass;
  static Class mfViewTabbedResultsActionClass;
  static Class mfXMLUtilClass;
  /**
   * Declaration order has no effect on behaviour. Only the order of the statements in
   * getClassVersions decides the order of the report.
   */
  static Class mfZ39RecordUtilClass;

  /**
   * This field caches the single com.taltalix.webapps class listed last in getClassVersions.
   */
  static Class milWSFileProtoClass;
}
