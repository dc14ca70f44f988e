package com.ixsavio.chronocomp.standin;

import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;

/**
 * Test stand-in (see StandInProcessorFactory): keeps every sample and every (start, end) beat
 * interval. getData() covers the last 10 beats; tac pulses are drawn as in unnamed.DemoChronogram
 * (4 points per interval, half the maximum amplitude high). Gains and amplifications are constants.
 */
final class StandInChronogram implements Chronogram
{
    private final double sampleRate, beatsPerSecond, maxInputLimit, acqTime;
    private final DoubleList samples = new DoubleList(1 << 16);
    private final DoubleList starts = new DoubleList(), ends = new DoubleList();
    private Calibre calibre;

    StandInChronogram(double sampleRate, double beatsPerSecond, double maxInputLimit)
    {
        this.sampleRate = sampleRate;
        this.beatsPerSecond = beatsPerSecond;
        this.maxInputLimit = maxInputLimit;
        this.acqTime = 10 / beatsPerSecond;
    }

    synchronized void addSample(double s)
    {
        samples.add(s);
    }

    synchronized void addInterval(double start, double end)
    {
        starts.add(start);
        ends.add(end);
    }

    @Override
    public synchronized Info getData()
    {
        int from = Math.max(0, samples.size() - (int) (acqTime * sampleRate));
        return new Snapshot(from);
    }

    @Override
    public synchronized Info getTotalKeptData()
    {
        return new Snapshot(0);
    }

    @Override
    public synchronized Signal getTotalKeptSignal()
    {
        return new BasicSignal(sampleRate, samples.getAsArray());
    }

    @Override
    public double[] getTotalKeptSamples()
    {
        return getTotalKeptSignal().getValues();
    }

    @Override
    public double getAcqTime()
    {
        return acqTime;
    }

    @Override
    public synchronized double getTotalAcqTime()
    {
        return samples.size() / sampleRate;
    }

    @Override
    public double getMaxInputLimit()
    {
        return maxInputLimit;
    }

    @Override
    public double getBeatsPerSecond()
    {
        return beatsPerSecond;
    }

    @Override
    public synchronized Calibre getCalibre()
    {
        return calibre;
    }

    @Override
    public synchronized void setCalibre(Calibre calibre)
    {
        this.calibre = calibre;
    }

    @Override
    public double getMinAmplification()
    {
        return 1;
    }

    @Override
    public double getMaxAmplification()
    {
        return 1;
    }

    @Override
    public double getMinGain()
    {
        return 0;
    }

    @Override
    public double getMaxGain()
    {
        return 0;
    }

    /** Samples from index 'from' on, and the intervals starting there, timed from that sample. */
    private final class Snapshot implements Info
    {
        private final Signal signal;
        private final double maxAmplitude;
        private final double[] px, py;

        Snapshot(int from)
        {
            double[] all = samples.getAsArray();
            double[] values = java.util.Arrays.copyOfRange(all, from, all.length);
            double max = 0;
            for (double v : values) {
                max = Math.max(max, Math.abs(v));
            }
            signal = new BasicSignal(sampleRate, values);
            maxAmplitude = max;
            double t0 = from / sampleRate;
            DoubleList x = new DoubleList(), y = new DoubleList();
            for (int i = 0; i < starts.size(); i++) {
                if (starts.get(i) >= t0) {
                    double s = starts.get(i) - t0, e = ends.get(i) - t0;
                    x.addAll(new double[] {s, s, e, e});
                    y.addAll(new double[] {0, max / 2, max / 2, 0});
                }
            }
            px = x.getAsArray();
            py = y.getAsArray();
        }

        @Override
        public int getGain()
        {
            return 0;
        }

        @Override
        public double getMaxAmplitude()
        {
            return maxAmplitude;
        }

        @Override
        public double getAmplification()
        {
            return 1;
        }

        @Override
        public Signal getSignal()
        {
            return signal;
        }

        @Override
        public double[] getTacPx()
        {
            return px;
        }

        @Override
        public double[] getTacPy()
        {
            return py;
        }
    }
}
