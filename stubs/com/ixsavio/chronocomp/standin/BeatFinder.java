package com.ixsavio.chronocomp.standin;

import com.ixsavio.chronocomp.common.lib.util.DoubleList;

/**
 * Test stand-in (see StandInProcessorFactory): finds, sample by sample, the start and the end
 * of each beat. The envelope is the square root of the Teager-Kaiser energy x[n]^2 - x[n-1]x[n+1]
 * (smooth and phase-free for a ringing click). A beat is triggered when the envelope crosses
 * noise + 30% of the recent beat peak; its start is where the envelope crosses half of its first
 * burst's peak; its end likewise for the next burst after a 2 ms refractory gap, within 0.3 beat
 * periods (the first one rising at least half as much above the running minimum as the largest
 * such rise). Both crossings are interpolated between samples. Beats without a second burst are
 * skipped. The first second (or 2.5 periods) is buffered to set the noise and peak levels, then
 * scanned from its start.
 */
final class BeatFinder
{
    private final double fs;
    private final int window, refractory, holdOff, calibration;
    private double[] env = new double[1 << 14];
    private long base;          // global index of env[0]
    private int len;            // envelope values held
    private long pos;           // next index to scan
    private long holdUntil;
    private double x1, x2;      // the two previous samples
    private long samples;
    private double noise, peak;
    private boolean calibrated;

    BeatFinder(double sampleRate, double beatsPerSecond)
    {
        fs = sampleRate;
        double period = sampleRate / beatsPerSecond;
        window = (int) (0.3 * period);
        holdOff = (int) (0.7 * period);
        refractory = (int) (0.002 * sampleRate);
        calibration = (int) Math.max(sampleRate, 2.5 * period);
    }

    /** Feeds one sample; appends the (start, end) pairs found, in seconds from the first sample, to out. */
    void add(double x, DoubleList out)
    {
        if (samples++ >= 1) {
            push(Math.sqrt(Math.max(0, x1 * x1 - x2 * x)));   // envelope of the previous sample
        }
        x2 = x1;
        x1 = x;
        if (!calibrated) {
            if (len < calibration) {
                return;
            }
            double[] sorted = java.util.Arrays.copyOf(env, len);
            java.util.Arrays.sort(sorted);
            noise = sorted[len / 2];
            peak = sorted[len - 1];
            calibrated = true;
        }
        for (; pos < base + len; pos++) {
            double threshold = noise + 0.3 * (peak - noise);
            double e = at(pos);
            if (pos < holdUntil || e < threshold || at(pos - 1) >= threshold) {
                if (e < threshold) {
                    noise += (e - noise) / fs;
                }
                continue;
            }
            if (pos + window >= base + len) {
                return;                 // wait for the whole beat window
            }
            analyse(pos, out);
            holdUntil = pos + holdOff;
        }
        compact();
    }

    private void analyse(long k, DoubleList out)
    {
        long i1 = k;
        for (long i = k; i <= k + refractory; i++) {
            if (at(i) > at(i1)) {
                i1 = i;
            }
        }
        double p1 = at(i1);
        peak += 0.3 * (p1 - peak);
        double start = crossing(i1, noise + 0.5 * (p1 - noise));

        // the burst rising most above the running minimum after the refractory gap
        long from = i1 + refractory, end = k + window;
        double min = at(from), maxRise = 0;
        for (long i = from; i <= end; i++) {
            min = Math.min(min, at(i));
            maxRise = Math.max(maxRise, at(i) - min);
        }
        if (maxRise < 0.1 * (p1 - noise) || maxRise < 3 * noise) {
            return;
        }
        min = at(from);
        for (long i = from; i <= end; i++) {
            min = Math.min(min, at(i));
            if (at(i) - min >= 0.5 * maxRise) {
                while (i < end && at(i + 1) > at(i)) {
                    i++;
                }
                out.add(start / fs);
                out.add(crossing(i, min + 0.5 * (at(i) - min)) / fs);
                return;
            }
        }
    }

    /** Walks back from a peak to where the envelope crosses the level; interpolated sample index. */
    private double crossing(long peakIndex, double level)
    {
        long j = peakIndex;
        while (j > base && at(j - 1) >= level) {
            j--;
        }
        if (j == base) {
            return j;
        }
        double a = at(j - 1), b = at(j);
        return j - 1 + (level - a) / (b - a);
    }

    private double at(long i)
    {
        return i < base ? 0 : env[(int) (i - base)];
    }

    private void push(double e)
    {
        if (len == env.length) {
            env = java.util.Arrays.copyOf(env, len * 2);
        }
        env[len++] = e;
    }

    /** Drops what lies well before the scan position. */
    private void compact()
    {
        int drop = (int) (pos - base) - window;
        if (calibrated && drop > env.length / 2) {
            System.arraycopy(env, drop, env, 0, len - drop);
            len -= drop;
            base += drop;
        }
    }
}
