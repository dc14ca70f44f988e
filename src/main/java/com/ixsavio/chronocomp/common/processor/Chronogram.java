package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

/**
 * Interface d'un chronogram (capture audio)
 */
public interface Chronogram
{
    /**
     * @return l'amplification minimale possible
     */
    double getMinAmplification();

    /**
     * @return l'amplification maxuim eappliquée au signal lu
     */
    double getMaxAmplification();

    /**
     * @return le gain minimal possible
     */
    double getMinGain();

    /**
     * @return le gain maximum applicable au signal lu
     */
    double getMaxGain();

    /**
     * @return les donnees du dernier enregistrement.
     */
    Info getData();

    /**
     * @return Les donnees depuis le debut de l'acquisition
     */
    Info getTotalKeptData();

    /**
     * Retourne les données de l'enregistrement en cours. Existe aussi dans Info.getSignal()
     * @return les données de l'enregistrement en cours.
     */
    Signal getTotalKeptSignal();

    /**
     * Raccourci de getTotalKeptSignal().getSamples()
     * @return les sampleset de l'enregistrement (on porte tout...)
     */
    double[] getTotalKeptSamples();

    /**
     * Le temps voulu pour l'acquisition, correspondant à ce chronogram. Spécifié par l'utilisateur.
     *
     * Utiliser plutot getTotalAcqTime() pour connaitre le temps d'acquisition.
     *
     * @return le temps, en secondes
     */
    double getAcqTime();

    /**
     * @return le temps d'acquisition total
     */
    double getTotalAcqTime();

    /**
     * @return la valeur maximaleau dela aquelle il y a eu clipping. La valeur max d'un echantillon est donc cette valeur, * le gain
     */
    double getMaxInputLimit();

    /**
     * @return le nombre de battements par seconde. Existe aussi dans Info.getSignal()
     */
    double getBeatsPerSecond();

    /**
     * @return le calibre du mouvement.
     */
    Calibre getCalibre();

    /**
     * Met à jour ou change le calibre du mouvement
     */
    void setCalibre(Calibre calibre);

    /**
     * Info describes one recording. getData() gives the last one, getTotalKeptData() everything
     * since the start. getTacPx and getTacPy are parallel arrays: index i of one pairs with index
     * i of the other, so both must keep the same length. getGain returns an int, so a fractional
     * gain cannot be expressed through it. getMaxInputLimit is a double here but an int in
     * SignalProducer.
     */
    public interface Info
    {
        /**
         * @return le gain applicable à chacun des échantillons. Defaut = 1
         * La valeur retournée ne peut pas être inférieure à getMinAmplification.
         * @see Chronogram.Info#getTacPx
         * @see Chronogram.Info#getTacPy
         */
        int getGain();

        /**
         * @return l'amplitude max possible des signaux
         */
        double getMaxAmplitude();

        /**
         * @return la valeur de l'amplification courante (ou par défaut) en microsecondes
         * Cette valeur vaut toujours supérieure ou égale à getMinGain()
         * @see Chronogram.Info#getTacPx
         */
        double getAmplification();

        /**
         * Le signal débarrassé des spikes (pas info ni settings)
         */
        Signal getSignal();

        /**
         * L'index de la courbe TicTac compressée et amplifiée. Autant de valeurs que pour getTacPy
         */
        double[] getTacPx();

        /**
         * L'amplitude de la courbe TicTac compressée et amplifiée. Autant de valeurs que pour getTacPx
         */
        double[] getTacPy();
    }
}
