package com.ixsavio.chronocomp.common.processor;

/**
 *
 * Interface de consumer
 */
public interface Consumer
{
    /**
     * Envoi un seul echantillon en entrée du filtre
     */
    void consume(double sample);
}
