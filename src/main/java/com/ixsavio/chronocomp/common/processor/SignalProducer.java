package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

import java.io.Serializable;

/**
 *
 * Source de signal sonore (microphone ou signal simulé)
 */
public interface SignalProducer extends Serializable
{
    /**
     * 3000 ms, that is 3 seconds.
     */
    public static final long JOIN_DELAY_MILLISECONDS = 3000;

    /**
     * Demarre la générationd e signal
     */
    void start();
    
    /**
     * Stoppe la génération de signal
     */
    void halt();

    /**
     * @return l'indication que la génération du signal a été terminée volontairement
     */
    boolean isHalt();

    /**
     * @return true s'il y a eu un excédent d'échantillons
     */
    boolean isOverflow();

    /**
     * @return la fréquence d'échantillonnage
     */
    double getSampleRate();

    /**
     * La prochaine issue de la pile d'échantillons capturée
     * @see #available() 
     * @return la valeur du prochain échantillon
     */
    int nextSample();

    /**
     * Les données suivantes issues de la pile d'échantillons capturée
     * @see #available()
     */
    void nextSamples(int[] samples);

    /**
     * @return le nombre d'échantillons de différence entre ce qui est disponible et ce que l'on a déjà lu
     */
    int available();

    /**
     * @return la valeur maximaleau dela aquelle il y a eu clipping. La valeur max d'un echantillon est donc cette valeur, * le gain
     */
    int getMaxInputLimit();
    
    /**
     * Consumers take single samples through Consumer.consume(double), whereas nextSample and
     * nextSamples return int values.
     */
    void addConsumer(Consumer consumer);

    void removeConsumer(Consumer consumer);

    /**
     * INFLUE SUR tous les ProdcuerSignal existant à cette instance !
     */
    void setAudioFormat(IAudioFormat audioFormat);

    /**
     * Retourne un signal simulé
     * @param amplification valeur du gain
     * @param bph fréquence du balancier
     * @return le signal simulé
     */
    Signal getSimulatedSignal(double amplification, double bph, double qAmplitudeAjust);

}
