/*
 * TEST STAND-IN of the licensed signal processor - for tests only.
 *
 * The real processor is an implementation of ProcessorFactory delivered by the licence server and
 * looked up by ProcessorFacade as com.ixsavio.chronocomp.common.processor.impl.ProcessorFactoryImpl.
 * This plain stand-in lets tests reach microphone measurement, WAV measurement and automatic
 * beat-rate detection: they install it with ProcessorFacade.setProcessorFactory(new
 * StandInProcessorFactory()). It lives under stubs/ (Maven test sources only): it is never on the
 * program's classpath nor in its jar, and it is deliberately NOT named ...impl.ProcessorFactoryImpl,
 * so nothing passes the licence check because of it.
 *
 * It does the real work simply (no canned answers): WAV reading with AudioUtil, beat finding on the
 * Teager-Kaiser envelope (BeatFinder), beat rate by autocorrelation refined with the beat starts,
 * microphone capture through javax.sound.sampled. Members the program never calls throw
 * UnsupportedOperationException. Amplification, input gain, prefilter and mixer arguments of the
 * WAV paths are ignored.
 */
package com.ixsavio.chronocomp.standin;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.common.lib.audio.AudioUtil;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.audio.UnsupportedAudioFileException;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.processor.BeatAutoDetector;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.BeatRateDetector;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;
import com.ixsavio.chronocomp.common.processor.ProcessorFactory;
import com.ixsavio.chronocomp.common.processor.SignalProducer;
import com.ixsavio.chronocomp.ent.Config;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

public class StandInProcessorFactory implements ProcessorFactory
{
    private static final long serialVersionUID = 1L;

    /** Microphone capture; the line is opened by start(). */
    @Override
    public SignalProducer getSignalProducer(IAudioFormat audioFormat, MixerInfo mixerInfo)
    {
        return new StandInSignalProducer(audioFormat, mixerInfo);
    }

    /** Beats of the samples of signalProducer (started by the BeatProducer's start()). */
    @Override
    public BeatProducer getBeatProducer(SignalProducer signalProducer, double beatsPerSecond,
                                        boolean precise, double inputGain)
    {
        return new StandInBeatProducer(null, false, signalProducer, signalProducer.getSampleRate(),
                beatsPerSecond, signalProducer.getMaxInputLimit());
    }

    /** Beats of a WAV file, at its beat rate measured within Config.beatRates' range. */
    @Override
    public BeatProducer getBeatProducer(File audioFile, double amplification, boolean loop,
                                        MixerInfo mixerInfo, double inputGain)
    {
        Signal signal = read(audioFile);
        double beatsPerSecond = new StandInBeatRateDetector(Config.beatRates).getBeatRate(signal);
        return new StandInBeatProducer(signal.getValues(), loop, null, signal.getFE(), beatsPerSecond, 32767);
    }

    /** The samples of a 16-bit mono WAV file. */
    @Override
    public Signal getAudioFileSignal(String wavFile, double amplification, boolean prefilterEnabled,
                                     MixerInfo mixerInfo)
    {
        return read(new File(wavFile));
    }

    /** Detector answering in beats per second, with references among tb (bph). */
    @Override
    public BeatRateDetector getBeatRateDetector(int[] tb)
    {
        return new StandInBeatRateDetector(tb);
    }

    /** Throws EntException (undeclared by ProcessorFactory, caught by its callers) as the processor does. */
    @SneakyThrows(EntException.class)
    private static Signal read(File file)
    {
        try {
            return AudioUtil.readWave(file);
        } catch (IOException e) {
            throw new EntException(EntException.ERROR.IO_ERROR, e.getMessage());
        } catch (UnsupportedAudioFileException e) {
            throw new EntException(EntException.ERROR.AUDIO_FILE_ERROR, "Not a 16-bit mono PCM WAV file: " + file);
        }
    }

    @Override
    public Signal getAudioFileSignalPreview(String wavFile, int duration, MixerInfo mixerInfo)
    {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public Signal getAudioFileSignal(String wavFile, MixerInfo mixerInfo)
    {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public BeatAutoDetector getBeatAutoDetector(SignalProducer signal, double expectedBph, int[] tb)
    {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public BeatProducer getBeatProducerSimulator(double bph, POSITION pos)
    {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public BeatProducer getBeatProducerSimulator(double bph, double amplitude, boolean prefilterEnabled,
                                                 MixerInfo mixerInfo, double inputGain)
    {
        throw new UnsupportedOperationException("stand-in");
    }
}
