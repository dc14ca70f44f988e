package com.ixsavio.chronocomp.standin;

import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.processor.Consumer;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;
import com.ixsavio.chronocomp.common.processor.SignalProducer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Test stand-in (see StandInProcessorFactory): the microphone through a javax.sound.sampled
 * TargetDataLine (of the mixer in MixerInfo.getPeer() when it is a Mixer.Info), opened and started
 * by start(); a thread queues the first channel's samples (16 or 8 bit PCM). Without a capture
 * device start() throws (IllegalArgumentException from AudioSystem, or IllegalStateException
 * wrapping javax's LineUnavailableException). nextSample() blocks until a sample comes and throws
 * IllegalStateException once halted and drained.
 */
final class StandInSignalProducer implements SignalProducer
{
    private static final long serialVersionUID = 1L;

    private final IAudioFormat format;
    private final MixerInfo mixerInfo;
    private transient TargetDataLine line;
    private final int[] queue = new int[1 << 20];
    private int head, count;
    private volatile boolean halted = true, overflow;

    StandInSignalProducer(IAudioFormat format, MixerInfo mixerInfo)
    {
        this.format = format;
        this.mixerInfo = mixerInfo;
    }

    @Override
    public synchronized void start()
    {
        if (line != null) {
            return;
        }
        AudioFormat af = new AudioFormat(format.getSampleRate(), format.getSampleSizeInBits(),
                format.getChannels(), format.isSigned(), format.isBigEndian());
        try {
            Object peer = mixerInfo == null ? null : mixerInfo.getPeer();
            line = peer instanceof Mixer.Info
                    ? (TargetDataLine) AudioSystem.getMixer((Mixer.Info) peer).getLine(new DataLine.Info(TargetDataLine.class, af))
                    : AudioSystem.getTargetDataLine(af);
            line.open(af);
        } catch (LineUnavailableException e) {
            line = null;
            throw new IllegalStateException("Capture line unavailable: " + e.getMessage(), e);
        }
        line.start();
        halted = false;
        Thread reader = new Thread(this::capture, "stand-in microphone");
        reader.setDaemon(true);
        reader.start();
    }

    private void capture()
    {
        int frame = line.getFormat().getFrameSize(), bits = format.getSampleSizeInBits();
        byte[] buf = new byte[frame * 1024];
        while (!halted) {
            int n = line.read(buf, 0, buf.length);
            synchronized (this) {
                for (int i = 0; i + frame <= n; i += frame) {
                    int v = bits == 8 ? (format.isSigned() ? buf[i] : (buf[i] & 0xFF) - 128)
                            : format.isBigEndian() ? (buf[i] << 8 | buf[i + 1] & 0xFF) : (buf[i + 1] << 8 | buf[i] & 0xFF);
                    if (count == queue.length) {
                        overflow = true;        // drop the oldest
                        head = (head + 1) % queue.length;
                        count--;
                    }
                    queue[(head + count++) % queue.length] = v;
                }
                notifyAll();
            }
        }
    }

    @Override
    public synchronized int nextSample()
    {
        while (count == 0) {
            if (halted) {
                throw new IllegalStateException("Signal producer halted");
            }
            try {
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        int v = queue[head];
        head = (head + 1) % queue.length;
        count--;
        return v;
    }

    @Override
    public void nextSamples(int[] samples)
    {
        for (int i = 0; i < samples.length; i++) {
            samples[i] = nextSample();
        }
    }

    @Override
    public synchronized int available()
    {
        return count;
    }

    @Override
    public void halt()
    {
        halted = true;
        TargetDataLine l = line;
        if (l != null) {
            l.stop();
            l.close();
        }
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public boolean isHalt()
    {
        return halted;
    }

    @Override
    public boolean isOverflow()
    {
        return overflow;
    }

    @Override
    public double getSampleRate()
    {
        return format.getSampleRate();
    }

    @Override
    public int getMaxInputLimit()
    {
        return (1 << (format.getSampleSizeInBits() - 1)) - 1;
    }

    @Override
    public void addConsumer(Consumer consumer)
    {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public void removeConsumer(Consumer consumer)
    {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public void setAudioFormat(IAudioFormat audioFormat)
    {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public Signal getSimulatedSignal(double amplification, double bph, double qAmplitudeAjust)
    {
        throw new UnsupportedOperationException("stand-in");
    }
}
