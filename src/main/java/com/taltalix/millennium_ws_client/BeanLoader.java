/*
 * Gives static, lazily cached access to the Spring beans of the web-service client. Each getter
 * checks its own static field. On the first call, or while that field is still null, it asks the
 * shared RetrieveMillenniumWSBean for the bean by its exact Spring name, casts it and stores it. A
 * null result is stored as null, so the lookup is repeated on the next call. loadBean instead
 * finds a bean by type in the application context and skips the name lookup.
 */
package com.taltalix.millennium_ws_client;

import com.taltalix.bib.BibManager;
import com.taltalix.bool.BoolManager;
import com.taltalix.branch.BranchManager;
import com.taltalix.circ.CircManager;
import com.taltalix.codedproperty.CodedPropertyManager;
import com.taltalix.diac.DiacManager;
import com.taltalix.diac.stand.StandRule;
import com.taltalix.ermservice.ErmserviceManager;
import com.taltalix.fine.FineManager;
import com.taltalix.holdutil.HoldutilManager;
import com.taltalix.iiiuser.IIIUserManager;
import com.taltalix.phraseindex.PhraseIndexManager;
import com.taltalix.recordhash.RecordHashManager;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.recordproperty.BibLevelProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.LanguageProperty;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyCategory;
import com.taltalix.vendor.VendorManager;

import org.springframework.beans.factory.BeanFactoryUtils;

public class BeanLoader
{
    /**
     * Created when this class is initialized, and its constructor loads the shared Spring context
     * once, so any RetrieveMillenniumWSBean.setContextPath call must come before this class is
     * first used.
     */
    private static RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();

    private static StandRule standRule = null;

    private static PhraseIndexManager phraseManager = null;

    private static RecordProfileManager recordProfileManager = null;

    private static RecordHashManager recordhashManager = null;

    private static VendorManager vendorManager = null;

    private static CircManager circManager = null;

    private static BranchManager branchManager = null;

    private static CodedPropertyManager<MaterialProperty, MaterialPropertyCategory> materialPropertyManager = null;

    private static CodedPropertyManager<LanguageProperty, CodedPropertyCategory> languagePropertyManager = null;

    private static CodedPropertyManager<BibLevelProperty, CodedPropertyCategory> bibLevelPropertyManager = null;

    private static BoolManager boolManager = null;

    private static ErmserviceManager ermManager = null;

    private static DiacManager m_DiacManager;

    private static IIIUserManager m_userManager = null;

    private static BibManager m_bibManager = null;

    private static FineManager fineManager = null;

    private static HoldutilManager holdutilManager = null;

    /**
     * The cast throws ClassCastException if the bean named "diacManager" is of another type; each
     * named getter below casts the same way.
     */
    public static DiacManager getDiacManager()
    {
        if (m_DiacManager == null)
            m_DiacManager = (DiacManager)beanFinder.findBeanByName("diacManager");
        return m_DiacManager;
    }

    public static StandRule getStandRule()
    {
        if (standRule == null)
            standRule = (StandRule)beanFinder.findBeanByName("standRule");
        return standRule;
    }

    public static IIIUserManager getIIIUserManager()
    {
        if (m_userManager == null)
            m_userManager = (IIIUserManager)beanFinder.findBeanByName("iiiUserManager");
        return m_userManager;
    }

    public static BibManager getBibManager()
    {
        if (m_bibManager == null)
            m_bibManager = (BibManager)beanFinder.findBeanByName("bibManager");
        return m_bibManager;
    }

    public static PhraseIndexManager getPhraseIndexManager()
    {
        if (phraseManager == null)
            phraseManager = (PhraseIndexManager)beanFinder.findBeanByName("phraseManager");
        return phraseManager;
    }

    public static RecordProfileManager getRecordProfileManager()
    {
        // The name here is "recordprofileManager" with a lowercase p; each string passed to
        // findBeanByName must match a bean id in the Spring context exactly.
        if (recordProfileManager == null)
            recordProfileManager = (RecordProfileManager)beanFinder
                    .findBeanByName("recordprofileManager");
        return recordProfileManager;
    }

    public static RecordHashManager getRecordHashManager()
    {
        if (recordhashManager == null)
            recordhashManager = (RecordHashManager)beanFinder.findBeanByName("recordHashManager");
        return recordhashManager;
    }

    public static VendorManager getVendorManager()
    {
        if (vendorManager == null)
            vendorManager = (VendorManager)beanFinder.findBeanByName("vendorManager");
        return vendorManager;
    }

    public static CircManager getCircManager()
    {
        if (circManager == null)
            circManager = (CircManager)beanFinder.findBeanByName("circManager");
        return circManager;
    }

    public static CodedPropertyManager<MaterialProperty, MaterialPropertyCategory> getMaterialPropertyManager()
    {
        // Raw CodedPropertyManager cast: the generic parameters are erased at runtime, so a
        // manager for another property type would not be caught here.
        if (materialPropertyManager == null)
            materialPropertyManager = (CodedPropertyManager)beanFinder
                    .findBeanByName("materialPropertyManager");
        return materialPropertyManager;
    }

    public static CodedPropertyManager<LanguageProperty, CodedPropertyCategory> getLanguagePropertyManager()
    {
        if (languagePropertyManager == null)
            languagePropertyManager = (CodedPropertyManager)beanFinder
                    .findBeanByName("languagePropertyManager");
        return languagePropertyManager;
    }

    public static CodedPropertyManager<BibLevelProperty, CodedPropertyCategory> getBibLevelPropertyManager()
    {
        if (bibLevelPropertyManager == null)
            bibLevelPropertyManager = (CodedPropertyManager)beanFinder
                    .findBeanByName("bibLevelPropertyManager");
        return bibLevelPropertyManager;
    }

    public static FineManager getFineManager()
    {
        if (fineManager == null)
            fineManager = (FineManager)beanFinder.findBeanByName("fineManager");
        return fineManager;
    }

    public static HoldutilManager getHoldutilManager()
    {
        if (holdutilManager == null)
            holdutilManager = (HoldutilManager)beanFinder.findBeanByName("holdutilManager");
        return holdutilManager;
    }

    public static BranchManager getBranchManager()
    {
        if (branchManager == null)
            branchManager = (BranchManager)beanFinder.findBeanByName("branchManager");
        return branchManager;
    }

    public static BoolManager getBoolManager()
    {
        // Unlike the getters above, a failed lookup is reported on standard error, but the null is
        // still returned and the lookup is tried again on the next call.
        if (boolManager == null)
        {
            boolManager = (BoolManager)beanFinder.findBeanByName("boolManager");
            if (boolManager == null)
            {
                System.err.println("Cannot retrieve 'boolManager'");
            }
        }
        // May be null when neither the context nor a test supplier provides the bean, so callers
        // must check.
        return boolManager;
    }

    public static ErmserviceManager getErmserviceManager()
    {
        if (ermManager == null)
        {
            ermManager = (ErmserviceManager)beanFinder.findBeanByName("ermserviceManager");
            if (ermManager == null)
            {
                System.err.println("Cannot retrieve 'ermManager'");
            }
        }
        return ermManager;
    }

    /**
     * Retrieves a Spring bean of the given type from the Spring application context.
     * @param <T> the bean type
     * @param clazz the bean type
     * @return the loaded bean
     */
    public static <T> T loadBean(Class<T> clazz)
    {
        // Reads the context directly, so a supplier installed with
        // RetrieveMillenniumWSBean.supplyBeansUsing has no effect here. Spring's beanOfType throws
        // if no bean or more than one bean matches the type. getApplicationContext returns null
        // when the context failed to load.
        Object bean = BeanFactoryUtils.beanOfType(beanFinder.getApplicationContext(), clazz);
        return clazz.cast(bean);
    }
}
