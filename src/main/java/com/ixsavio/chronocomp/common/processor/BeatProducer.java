package com.ixsavio.chronocomp.common.processor;

import java.io.IOException;

/**
 * Source de balancier (micro, fichier ou simulation)
 */
public interface BeatProducer
{
    /**
     * This double duplicates AbstractBeatFilter's float constant of the same name and value. The
     * two are independent.
     */
    public static final double HP_FILTER_CUT_FREQUENCY = 1000; // Hz

    /**
     *  Demarre la lecture de la source
     */
    void start();

    /**
     * Stoppe la lecture de la source.
     */
    void halt();
    
    /**
     * @return true si la la lecture a été stoppée
     */
    boolean isHalt();

    /**
     * La dernière lecture exécutée a été supérieure au maximum autorisé
     * @return true si valeur supérieure au maximum 
     */
    boolean isOverflow();

    /**
     * @return le chronogram de la source
     */
    Chronogram getChronogram();

    int available() throws IOException;

    double readDouble() throws IOException;
}
