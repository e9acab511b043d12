/*
 * Creates wrapper objects by reflection, calling a constructor that takes a single XOM Element.
 * When findImplClass yields no class, the given class itself is instantiated, and any reflection
 * failure is rethrown as an unchecked RuntimeException.
 */
package com.taltalix.darcconv;

import java.lang.reflect.Constructor;

import nu.xom.Element;

class ImplFactory
{
    public static <T> T newInstance(Class<T> clazz, Element e)
    {
        Class<? extends T> implClass = null;
        if (clazz.isInterface())
        {
            implClass = findImplClass(clazz);
        }
        
        if (implClass == null)
        {
            implClass = clazz; 
        }
        
        try
        {
            Constructor<? extends T> ctor = implClass.getDeclaredConstructor(new Class[]{Element.class});
            return ctor.newInstance(new Object[]{e});
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * For a class, reports the simple name of its first declared interface, so the class must
     * implement at least one.
     */
    public static String lookUpName(Class clazz)
    {
        String name = clazz.isInterface() 
            ? clazz.getSimpleName() 
            : clazz.getInterfaces()[0].getSimpleName();
        return name;
    }
   
    private static <T> Class<? extends T> findImplClass(Class<T> t)
    {
        return null;
    }
}
