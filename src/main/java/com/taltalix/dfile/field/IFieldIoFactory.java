package com.taltalix.dfile.field;

import java.util.Collection;

/**
 * This factory decouples the builder module from the implementation of
 * the field builders and printers.
 */
public abstract class IFieldIoFactory {

   /**
    * Null until some subclass is constructed.
    */
   private static IFieldIoFactory INSTANCE;
   
   
   protected IFieldIoFactory() {
      // Every construction replaces the global instance, so the most recently built factory wins.
      // It is registered before the subclass constructor body has run.
      setInstance(this);
   }
   
   private static void setInstance(IFieldIoFactory instance) {
      INSTANCE = instance;
   }
   
   public static IFieldIoFactory getInstance() {
      return INSTANCE;
   }
   
   /**
    * Get all field builders. This is useful for registration purposes.
    * 
    * @return
    */
   public abstract Collection<? extends IFieldBuilder> allFieldBuilders();
   
   /**
    * Construct a new var field builder. This MUST not return null.
    * 
    * @param updateCode 
    * @return A var field builder.
    */
   public abstract IFieldBuilder newFieldBuilder(String updateCode);
   
   /**
    * Get all field formatters. This is useful for registration purposes.
    * 
    * @return
    */
   public abstract Collection<? extends IFieldPrinter> allFieldPrinters();
   
   /**
    * Construct a new field printer. This MUST not return null.
    * 
    * @param updateCode 
    * @return A field printer.
    */
   public abstract IFieldPrinter newFieldPrinter(String updateCode);
}
