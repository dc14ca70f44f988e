package com.ixsavio.chronocomp.common.processor;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;

import java.io.File;
import java.io.Serializable;

/**
 * Générateur de services de traitement de données du balancier
 * L'implémentation est réalisée dans un module dédié
 */
public interface ProcessorFactory extends Serializable
{
    /**
     * Construit l'objet qui assure la conversion son et le filtrame instantané
     *
     * @return une instance d'un SignalProducer lié au mixer indiqué et configuré pour le format audio
     */
    SignalProducer getSignalProducer(IAudioFormat audioFormat, MixerInfo mixerInfo);

    /**
     * Construit le Producer depuis les données issues de getSignalProducer
     */
    BeatProducer getBeatProducer(SignalProducer signalProducer, double beatsPerSecond,
        boolean precise, double inputGain);

    /**
     * Construit le Producer depuis un fichier audio
     *
     * @param audioFile le WAV content le signal bancé
     * @param amplification l'orginal gain du fichier (typiquement 1000 µs)
     */
    BeatProducer getBeatProducer(File audioFile, double amplification, boolean loop,
        MixerInfo mixerInfo, double inputGain);

    /**
     * Construit le Signal depuis un fichier audio
     *
     * @param wavFile le WAV content le signal bancé
     */
    Signal getAudioFileSignalPreview(String wavFile, int duration, MixerInfo mixerInfo);

    /**
     * Construit le Signal complet depuis un fichier audio (non decimé)
     *
     * @param wavFile le WAV content le signal bancé
     * @param amplification l'orginal gain du fichier (typiquement 1000 µs)
     */
    Signal getAudioFileSignal(String wavFile, double amplification, boolean prefilterEnabled, MixerInfo mixerInfo);

    /**
     * Construit le Signal complet depuis un fichier audio (non decimé). Ne nécessite pas l'amplification. L'amplification
     * est déterminée automatiquement en interprétant le contenu du nom du fichier. Si ce dernier contient 4 chiffres en
     * premiere position, il s'agit d'une acquisition faite avec l'application ChronoComp.
     *
     *                  =>     xxxx_yyy_zzz  où xxxx est le nombre battement heure * 10.
     *
     * @param wavFile le WAV content le signal bancé
     */
    Signal getAudioFileSignal(String wavFile, MixerInfo mixerInfo);

    /**
     * Le détecteur de battements auto
     */
    BeatAutoDetector getBeatAutoDetector(SignalProducer signalProducer, double expectedBph, int tb[]);

    /**
     * Like getBeatAutoDetector, this takes the int array tb. Because ProcessorFactory extends
     * Serializable, any implementation must be serializable too.
     */
    BeatRateDetector getBeatRateDetector(int tb[]);

    /**
     * Le Beat Producer qui simule le comptage ou l'acquisition
     */
    BeatProducer getBeatProducerSimulator(double bph, POSITION pos);

    /**
     * Le Beat Producer qui simule le comptage ou l'acquisition
     */
    BeatProducer getBeatProducerSimulator(double bph, double amplitude, boolean prefilterEnabled, MixerInfo mixerInfo, double inputGain);
}
