package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.ent.EntException;

/**
 * Centralise l'accès au générateur DSP de l'application.
 *
 * Designs pattern: bridge. Le concrete est implémenté dans DSP.
 */
public class ProcessorFacade
{
    /**
     * Resolves to com.ixsavio.chronocomp.common.processor.impl.ProcessorFactoryImpl. Renaming or
     * moving ProcessorFactory changes the class that is looked up.
     */
    public static final String PROCESSOR_FACTORY_CLASS_NAME = ProcessorFactory.class.getPackage().getName() +
            ".impl." + ProcessorFactory.class.getSimpleName() + "Impl";

    /**
     * Shared by every caller. init and setProcessorFactory both overwrite it, and the last call
     * wins.
     */
    private static ProcessorFactory processorFactory;

    /**
     * Charge l'implémentation via le ClassLoader fourni.
     * @see #setProcessorFactory
     * @throws EntException en cas d'exception interne
     */
    public static void init(ClassLoader classLoader) throws EntException
    {
        try {
            // Replaces any factory already set, including one given through setProcessorFactory.
            // newInstance needs a public no-argument constructor.
            processorFactory = (ProcessorFactory) classLoader.loadClass(PROCESSOR_FACTORY_CLASS_NAME).newInstance();
        } catch (Throwable e) {
            throw new EntException(EntException.ERROR.INSTALL_ERROR, e);
        }
    }

    /**
     * Point d'entrée. Utiliser ce mécanisme sous Android.
     * @param processorFactory
     * @see #init(java.lang.ClassLoader)
     */
    public static void setProcessorFactory(ProcessorFactory processorFactory)
    {
        ProcessorFacade.processorFactory = processorFactory;
    }

    /**
     * Retourne le moteur de traitement DSP souhaité.
     * @throws EntException en cas d'erreur d'initialisation
     */
    public static ProcessorFactory getProcessorFactory() throws EntException
    {
        // Loads through this class's own class loader, and only when nothing has been set or
        // loaded yet.
        if (processorFactory == null) {
            try {
                processorFactory = (ProcessorFactory)Class.forName(PROCESSOR_FACTORY_CLASS_NAME).newInstance();
            } catch (Throwable e) {
                throw new EntException(EntException.ERROR.INSTALL_ERROR);
            }
        }
        return processorFactory;
    }

    /**
     * @return true si le module de traitement est installé et accessible depuis l'application
     */
    public static boolean isPocessorInstalled()
    {
        // Besides answering, this caches the loaded factory. A failure is ignored and leaves the
        // field null, so a later call tries again.
        if (processorFactory == null) {
            try {
                processorFactory = (ProcessorFactory)Class.forName(PROCESSOR_FACTORY_CLASS_NAME).newInstance();

            } catch (Throwable ignore) {
            }
        }
        if (processorFactory != null) {
            return true;        // L'interface est bien instanciée
        }
        return false;
    }
}
