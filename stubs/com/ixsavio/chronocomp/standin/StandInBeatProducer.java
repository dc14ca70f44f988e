package com.ixsavio.chronocomp.standin;

import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.common.processor.SignalProducer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Test stand-in (see StandInProcessorFactory): a thread running BeatFinder over the samples of a
 * WAV file (as fast as the reader reads, optionally looping) or of a SignalProducer, filling the
 * Chronogram and handing out each beat as two doubles (start, end) in seconds from the first
 * sample through a pipe, as unnamed.DemoData.DemoBeatProducer does. halt() closes the pipe so a
 * blocked reader gets an IOException; at the end of the file the pipe is drained, isHalt() turns
 * true and the reader then gets an EOFException.
 */
final class StandInBeatProducer extends Thread implements BeatProducer
{
    private final double[] file;                // the WAV samples, or null
    private final boolean loop;
    private final SignalProducer source;        // or the microphone
    private final BeatFinder finder;
    private final StandInChronogram chronogram;
    private final PipedInputStream pipeIn;
    private final DataInputStream in;
    private final DataOutputStream out;
    private volatile boolean halted = true, overflow;

    StandInBeatProducer(double[] file, boolean loop, SignalProducer source, double sampleRate,
                        double beatsPerSecond, double maxInputLimit)
    {
        super("stand-in beat producer");
        setDaemon(true);
        this.file = file;
        this.loop = loop;
        this.source = source;
        finder = new BeatFinder(sampleRate, beatsPerSecond);
        chronogram = new StandInChronogram(sampleRate, beatsPerSecond, maxInputLimit);
        try {
            PipedOutputStream pipeOut = new PipedOutputStream();
            pipeIn = new PipedInputStream(pipeOut, 1 << 14);
            in = new DataInputStream(pipeIn);
            out = new DataOutputStream(pipeOut);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void start()
    {
        if (source != null) {
            source.start();         // a failure to open the line surfaces here
        }
        halted = false;
        super.start();
    }

    @Override
    public void halt()
    {
        halted = true;
        if (source != null) {
            source.halt();
        }
        try {
            pipeIn.close();
        } catch (IOException ignore) {
        }
    }

    @Override
    public void run()
    {
        DoubleList pairs = new DoubleList();
        int next = 0;
        try {
            while (!halted) {
                double x;
                if (file != null) {
                    if (next == file.length) {
                        if (!loop || next == 0) {
                            break;
                        }
                        next = 0;
                    }
                    x = file[next++];
                } else {
                    x = source.nextSample();
                }
                overflow = Math.abs(x) >= chronogram.getMaxInputLimit();
                chronogram.addSample(x);
                finder.add(x, pairs);
                for (int i = 0; i + 1 < pairs.size(); i += 2) {
                    chronogram.addInterval(pairs.get(i), pairs.get(i + 1));
                    out.writeDouble(pairs.get(i));
                    out.writeDouble(pairs.get(i + 1));
                }
                pairs.clear();
            }
        } catch (IOException | IllegalStateException e) {
            // halted: pipe closed, or the signal producer stopped
        }
        try {
            while (!halted && pipeIn.available() > 0) {
                Thread.sleep(10);       // let the reader drain the pipe before saying "halt"
            }
            out.close();                // the reader then gets EOFException
        } catch (IOException | InterruptedException ignore) {
        }
        halted = true;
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
    public Chronogram getChronogram()
    {
        return chronogram;
    }

    @Override
    public int available() throws IOException
    {
        return in.available();
    }

    @Override
    public double readDouble() throws IOException
    {
        return in.readDouble();
    }
}
