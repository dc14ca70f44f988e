package com.ixsavio.chronocomp.standin;

import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.BeatRateDetector;

/**
 * Test stand-in (see StandInProcessorFactory): the beat rate, in beats per second, of a signal.
 * A coarse period comes from the autocorrelation of the envelope (1 ms blocks, 8 ms moving sum;
 * the shortest lag whose correlation reaches 60% of the best, so that tick-tock = 2 periods is not
 * taken); the fine one from least-squares lines (one for ticks, one for tocks, common slope)
 * through the beat starts BeatFinder finds with it. The signal to noise
 * ratio is the normalised autocorrelation at that lag (0..1).
 */
final class StandInBeatRateDetector implements BeatRateDetector
{
    private final int[] rates;
    private double quality;

    StandInBeatRateDetector(int[] rates)
    {
        this.rates = rates.clone();
    }

    @Override
    public double getBeatRate(Signal sig)
    {
        double fs = sig.getFE();
        double[] x = sig.getValues();
        int block = (int) Math.max(1, Math.round(fs / 1000));
        double[] b = new double[x.length / block], e = new double[b.length];
        for (int i = 1; i + 1 < b.length * block; i++) {
            b[i / block] += Math.sqrt(Math.max(0, x[i] * x[i] - x[i - 1] * x[i + 1]));
        }
        double mean = 0, sum = 0;
        for (int i = 0; i < b.length; i++) {     // 8 ms moving sum, wider than a usual beat error
            sum += b[i] - (i >= 8 ? b[i - 8] : 0);
            e[i] = sum;
            mean += sum / b.length;
        }
        for (int i = 0; i < e.length; i++) {
            e[i] -= mean;
        }
        int minRate = Integer.MAX_VALUE, maxRate = 0;
        for (int r : rates) {
            minRate = Math.min(minRate, r);
            maxRate = Math.max(maxRate, r);
        }
        double lagRate = fs / block * 3600;       // lag (in blocks) = lagRate / bph
        int lo = (int) (lagRate / maxRate / 1.15), hi = Math.min(e.length / 2, (int) (lagRate / minRate * 1.15));
        if (lo + 2 > hi) {
            throw new IllegalArgumentException("Signal too short for the beat rates");
        }
        double[] r = new double[hi + 2];
        double best = 0;
        for (int lag = lo; lag <= hi + 1; lag++) {
            double sxy = 0, sxx = 0, syy = 0;
            for (int i = 0; i + lag < e.length; i++) {
                sxy += e[i] * e[i + lag];
                sxx += e[i] * e[i];
                syy += e[i + lag] * e[i + lag];
            }
            r[lag] = sxx > 0 && syy > 0 ? sxy / Math.sqrt(sxx * syy) : 0;
            best = Math.max(best, r[lag]);
        }
        int lag = lo + 1;
        while (lag < hi && !(r[lag] >= 0.6 * best && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1])) {
            lag++;
        }
        quality = Math.max(0, Math.min(1, r[lag]));
        double d = r[lag - 1] - 2 * r[lag] + r[lag + 1];
        double period = (lag + (d < 0 ? 0.5 * (r[lag - 1] - r[lag + 1]) / d : 0)) * block / fs;

        // refine with the beat starts
        BeatFinder finder = new BeatFinder(fs, 1 / period);
        DoubleList pairs = new DoubleList();
        for (double v : x) {
            finder.add(v, pairs);
        }
        int n = pairs.size() / 2;
        if (n < 3) {
            return 1 / period;
        }
        double[] beat = new double[n];
        double[] sn = new double[2], st = new double[2], snn = new double[2], snt = new double[2];
        int[] count = new int[2];
        for (int i = 0; i < n; i++) {
            beat[i] = i == 0 ? 0 : beat[i - 1] + Math.rint((pairs.get(2 * i) - pairs.get(2 * i - 2)) / period);
            int k = (int) beat[i] % 2;          // ticks and tocks apart: the beat error drops out
            double t = pairs.get(2 * i);
            count[k]++;
            sn[k] += beat[i];
            st[k] += t;
            snn[k] += beat[i] * beat[i];
            snt[k] += beat[i] * t;
        }
        double num = 0, den = 0;
        for (int k = 0; k < 2; k++) {
            if (count[k] > 0) {
                num += snt[k] - sn[k] * st[k] / count[k];
                den += snn[k] - sn[k] * sn[k] / count[k];
            }
        }
        double slope = num / den;
        return 1 / slope;
    }

    @Override
    public double getBeatsPerHourRef(double beatsPerHour)
    {
        int ref = rates[0];
        for (int r : rates) {
            if (Math.abs(r - beatsPerHour) < Math.abs(ref - beatsPerHour)) {
                ref = r;
            }
        }
        return ref;
    }

    @Override
    public double getSignalNoiseRatio()
    {
        return quality;
    }

    @Override
    public Signal[] getFilteredSignals()
    {
        throw new UnsupportedOperationException("stand-in");
    }
}
